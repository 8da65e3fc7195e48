/*
 * Presents Location entries in a spinner, showing each name both in the closed view and in the
 * drop-down list. Each location's own id serves as its item id. Both view methods inflate a fresh
 * layout on every call instead of reusing convertView.
 */
package ir.eltevan.app.chidane.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.Location;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class LocationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Location> locs;

    public LocationAdapter(ArrayList<Location> locs) {
        this.locs = locs;
        inflater = LayoutInflater.from(G.context);
    }

    @Override
    public int getCount() {
        return locs.size();
    }

    @Override
    public Object getItem(int i) {
        return locs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the location's own id rather than its position, so selection by id
        // follows the data even if the order changes.
        return locs.get(i).id;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The incoming convertView is overwritten by a new inflation, so nothing is recycled here.
        convertView = inflater.inflate(R.layout.spinner_layout_count, viewGroup, false);

        TextView mTextView = (TextView) convertView.findViewById(R.id.textSpinnerLayoutCount);
        mTextView.setText(locs.get(i).name);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup viewGroup) {
        // The drop-down row uses its own layout, separate from the closed spinner view, but shows
        // the same name.
        View layout = inflater.inflate(R.layout.item_spinner_dropdown, viewGroup, false);
        TextView textItemSpinnerDropDown = (TextView) layout.findViewById(R.id.textItemSpinnerDropDown);
        textItemSpinnerDropDown.setText(locs.get(position).name);
        return layout;
    }

    class CompleteListViewHolder {
        public TextView mTVItem;

        public CompleteListViewHolder(View base) {
            this.mTVItem = (TextView) base.findViewById(R.id.locationText);
        }
    }
}
