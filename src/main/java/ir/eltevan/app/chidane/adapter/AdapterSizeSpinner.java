/*
 * Backs a size spinner with the entries of G.item_size_name whose count is above zero, copied into
 * a static list when the adapter is built. The closed view and the drop-down rows use different
 * layouts, and both show the entry's name.
 */
package ir.eltevan.app.chidane.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemSizeName;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class AdapterSizeSpinner extends BaseAdapter{

    private LayoutInflater inflater;
    /**
     * Static, so all instances share it: each constructor clears and refills it, which also
     * changes what any earlier adapter shows.
     */
    public static ArrayList<ItemSizeName> item_size_name = new ArrayList<>();

    public AdapterSizeSpinner() {
        item_size_name.clear();
        this.inflater = LayoutInflater.from(G.context);
        for (int i=0;i<G.item_size_name.size();i++){
            ItemSizeName item_size_name_default = G.item_size_name.get(i);
            // Entries with a count of zero or below are left out, so spinner positions index this
            // filtered list, not G.item_size_name. For example, counts 2, 0 and 5 give two rows,
            // and position 1 is the third source entry.
            if (item_size_name_default.count > 0){
                item_size_name.add(item_size_name_default);
            }

        }
    }

    @Override
    public int getCount() {
        return item_size_name.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ItemSizeName; the entry is item_size_name at
        // that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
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

        ItemSizeName itemBrands = item_size_name.get(position);


        holder.textSpinnerLayout.setText(itemBrands.name);


        return view;
    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The drop-down uses its own holder type because its rows are inflated from a different
        // layout than the closed view.
        ViewHolder2 holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_spinner_dropdown, parent, false);
            holder = new ViewHolder2();

            holder.textItemSpinnerDropDown = (TextView) view.findViewById(R.id.textItemSpinnerDropDown);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }

        ItemSizeName itemSizeName = item_size_name.get(position);


        holder.textItemSpinnerDropDown.setText(itemSizeName.name);


        return view;
    }

    class ViewHolder {
        TextView textSpinnerLayout;

    }
    class ViewHolder2 {
        TextView textItemSpinnerDropDown;

    }

}
