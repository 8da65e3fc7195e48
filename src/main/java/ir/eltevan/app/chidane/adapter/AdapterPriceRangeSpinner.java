/*
 * Gives the price filter's min and max spinners their labels from a list of strings, using the
 * company spinner's layouts. The closed spinner and the drop-down use different layouts, and bind
 * inflates a new view whenever a recycled view belongs to the other layout.
 */
package ir.eltevan.app.chidane.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;

import www.photonsec.ir.R;

/**
 * Price bound labels for the filter's min and max spinners, drawn like the company spinner.
 */
public class AdapterPriceRangeSpinner extends BaseAdapter {

    /**
     * Held by reference, so later changes to the caller's list show after the spinner redraws.
     */
    private final ArrayList<String> prices;
    private final LayoutInflater inflater;

    public AdapterPriceRangeSpinner(ArrayList<String> prices) {
        this.prices = prices;
        inflater = LayoutInflater.from(G.context);
    }

    @Override
    public int getCount() {
        return prices.size();
    }

    @Override
    public Object getItem(int position) {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return bind(position, view, parent, R.layout.item_company_spinner);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return bind(position, view, parent, R.layout.item_company_spinner2);
    }

    private View bind(int position, View view, ViewGroup parent, int layout) {
        // The tag records which layout a view came from. A missing tag or the other layout's id
        // makes equals return false, so a view built for the closed spinner is never reused in the
        // drop-down.
        if (view == null || !Integer.valueOf(layout).equals(view.getTag())) {
            view = inflater.inflate(layout, parent, false);
            view.setTag(layout);
        }
        ((TextView) view.findViewById(R.id.txtCompanySpinner)).setText(prices.get(position));
        return view;
    }
}
