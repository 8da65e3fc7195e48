/*
 * Builds the list of sizes to offer for the colour and company held in G.ColorId and G.CompanyId,
 * keeping only sizes with stock in G.productCounts. A prompt entry is put first whenever at least
 * one size qualifies. Both the closed view and the drop-down rows show each entry's Name.
 */
package ir.eltevan.app.chidane.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.eltevan.app.chidane.Models.ProductCount;
import ir.eltevan.app.chidane.Models.Size;
import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class AdapterSizeSpinner2 extends BaseAdapter{

    private LayoutInflater inflater;
    /**
     * Filled by the constructor; position 0 holds the prompt whenever the list is not empty.
     */
    public ArrayList<Size> sizes = new ArrayList<>();

    public AdapterSizeSpinner2(ArrayList<Size> sizesC) {
        this.inflater = LayoutInflater.from(G.context);
        // Sizes are added in the order of the stock records and, within a record, in the order of
        // sizesC, once per matching record, so a size matched by two records appears twice.
        // Example: records for S with count 3 and M with count 0 under the current colour and
        // company give the prompt followed by S.
        for (int i=0;i<G.productCounts.size();i++){
            ProductCount count = G.productCounts.get(i);
            if (count.ColorId == G.ColorId && count.DistributionId == G.CompanyId) {
                for (int j = 0; j < sizesC.size(); j++) {
                    Size size = sizesC.get(j);
                    if (count.SizeId==size.Id && count.Count>0) {
                        sizes.add(size);
                    }
                }
            }
        }
        // With no stocked size the list stays empty and gets no prompt, so getCount returns 0.
        if (sizes.size()>0){
            Size size = new Size();
            size.Name = "سایز خود را انتخاب نمایید.";
            sizes.add(0,size);
        }
    }

    @Override
    public int getCount() {
        return sizes.size();
    }

    @Override
    public Object getItem(int position) {
        return sizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the size's own Id, not its position; the prompt's Id is whatever a new Size
        // holds.
        return sizes.get(position).Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.spinner_layout, parent, false);
            holder = new ViewHolder();

            holder.textSpinnerLayout = (TextView) view.findViewById(R.id.textSpinnerLayout);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Size size = sizes.get(position);

        holder.textSpinnerLayout.setText(size.Name);

        return view;
    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder2 holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_spinner_dropdown, parent, false);
            holder = new ViewHolder2();

            holder.textItemSpinnerDropDown = (TextView) view.findViewById(R.id.textItemSpinnerDropDown);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }

        Size size = sizes.get(position);


        holder.textItemSpinnerDropDown.setText(size.Name);


        return view;
    }

    class ViewHolder {
        TextView textSpinnerLayout;

    }
    class ViewHolder2 {
        TextView textItemSpinnerDropDown;

    }

}
