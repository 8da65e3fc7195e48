/*
 * Lets the user enter an order quantity for each PrCompany in a RecyclerView, writing valid
 * entries straight back into the item's count field. Each holder owns one CounListener, attached
 * to its EditText once at creation. onBindViewHolder points that listener at the new position
 * before setting the text. Both the text the adapter writes and the user's typing then update the
 * item currently shown.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ir.eltevan.app.chidane.Models.PrCompany;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class ProductCompanyAdapter extends RecyclerView.Adapter<ProductCompanyAdapter.MyHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PrCompany> prs;

    public ProductCompanyAdapter(Context context, ArrayList<PrCompany> prs) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.prs = prs;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_pr_company2, parent, false);
        // A new listener is created per holder, not per item; updatePosition points it at an item
        // on each bind.
        MyHolder holder = new MyHolder(v, new CounListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        // This must come before countEt.setText below: setText fires afterTextChanged, which would
        // otherwise write this item's count into the item the holder showed before.
        holder.myCustomEditTextListener.updatePosition(position);

        PrCompany pr = prs.get(position);
        holder.nameTv.setText(pr.name);
        holder.priceTv.setText(G.setNumberDecimal(Double.parseDouble(pr.price + "")) + " " + Utils.currencyUnit());
        holder.countTv.setText(String.valueOf(pr.maxCount));
        holder.countEt.setText(String.valueOf(pr.count));
        holder.maxCount = pr.maxCount;
        holder.descTv.setText(pr.Desc);
        holder.desc2Tv.setText(pr.Cdesc);
        holder.brandTv.setText(pr.Brand);
    }


    @Override
    public int getItemCount() {
        return prs.size();
    }

    /**
     * Limits typed counts: text is cut to at most nine characters so Integer.parseInt stays within
     * int range (999999999 is below 2147483647). A value above pr.maxCount loses its last
     * character.
     */
    class CounListener implements TextWatcher {
        PrCompany pr;
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Looks the item up at the current position on every change, so the field pr only ever
            // holds the last edited item.
            pr = prs.get(position);
            // Removes the tenth character as soon as one is typed, which keeps the text at nine
            // characters.
            if (editable.length() > 9)
                editable.replace(9, 10, "");
            // Empty text leaves pr.count at its previous value.
            if (editable.length() > 0) {
                int count = Integer.parseInt(editable.toString());
                // Example: with maxCount 50, typing 5 then 7 gives 57, which exceeds 50, so the 7
                // is removed. That edit calls this method again with 5, which is then stored as
                // the count.
                if (count > pr.maxCount)
                    editable.replace(editable.length() - 1, editable.length(), "");
                else
                    pr.count = count;
            }
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView nameTv, priceTv, countTv, descTv, desc2Tv, brandTv;
        EditText countEt;
        CounListener myCustomEditTextListener;
        int maxCount;

        public MyHolder(View v, CounListener myCustomEditTextListener) {
            super(v);
            this.myCustomEditTextListener = myCustomEditTextListener;
            nameTv = (TextView) v.findViewById(R.id.nameTv);
            priceTv = (TextView) v.findViewById(R.id.priceTv);
            countEt = (EditText) v.findViewById(R.id.countEt);
            countTv = (TextView) v.findViewById(R.id.countTv);
            descTv = (TextView) v.findViewById(R.id.description);
            desc2Tv = (TextView) v.findViewById(R.id.description2);
            brandTv = (TextView) v.findViewById(R.id.brandTv);

            countEt.addTextChangedListener(myCustomEditTextListener);
        }
    }
}
