/*
 * Lists delivery options as rows with a radio button, a description and a price, and lets one
 * option be chosen at a time. The chosen position and its RadioButton are kept in fields shared by
 * all rows. A click unchecks the previous button, records the new one and writes the option's id
 * to InfoBuy.DELIVERY_ID for other code to read.
 */
package ir.eltevan.app.chidane.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import ir.eltevan.app.chidane.custom.InfoBuy;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemDelivery;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class AdapterDelivery extends BaseAdapter {

    private ArrayList<ItemDelivery> mDataSet;
    /**
     * -1 matches no row, so every radio button starts unchecked.
     */
    private int mSelectedPosition = -1;//no selection by default
    /**
     * Kept so a click on another row can uncheck this button directly without rebuilding the list.
     */
    private RadioButton mSelectedRB;

    public AdapterDelivery(ArrayList<ItemDelivery> mDataSet) {
        this.mDataSet = mDataSet;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Every call inflates a new row, so the checked state is rebuilt from mSelectedPosition
        // each time.
        View row = G.inflater.inflate(R.layout.item_delivery, viewGroup, false);

        TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);
        TextView txtPriceDelivery = (TextView) row.findViewById(R.id.txtPriceDelivery);
        RadioButton radioName = (RadioButton) row.findViewById(R.id.radioName);


        final ItemDelivery itemDelivery = mDataSet.get(position);
        radioName.setText(itemDelivery.getName());
        radioName.setChecked(position == mSelectedPosition);
        if (position == mSelectedPosition)
            mSelectedRB = radioName;
        txtDescription.setText(itemDelivery.getDescription());

        // A cost of exactly 0 shows the free label; any other value shows the formatted cost with
        // the currency unit on the next line.
        if (itemDelivery.getCost() == 0)
            txtPriceDelivery.setText(G.context.getResources().getString(R.string.free));
        else
            txtPriceDelivery.setText(G.setNumberDecimal(itemDelivery.getCost()) + "\n " + Utils.currencyUnit());


        radioName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected leaves it checked; otherwise the
                // previously checked button, if any, is cleared.
                if (position != mSelectedPosition && mSelectedRB != null) {
                    mSelectedRB.setChecked(false);

                }

                mSelectedPosition = position;
                mSelectedRB = (RadioButton) v;
                InfoBuy.DELIVERY_ID = itemDelivery.getId();

            }
        });
        return row;
    }

}
