/*
 * Spinner adapter over a list of Depot entries, showing each depot's name in the closed spinner
 * and in its dropdown. getItem returns the Depot and getItemId its id, so the spinner's selected
 * id is the depot id.
 */
package ir.eltevan.app.chidane.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.eltevan.app.chidane.Models.Depot;
import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class DepotAdapter extends BaseAdapter
{

    private LayoutInflater inflater;
    private ArrayList<Depot> depots;

    public DepotAdapter(ArrayList<Depot> depots)
    {
        this.depots = depots;
        inflater = LayoutInflater.from(G.context);
    }

    @Override
    public int getCount() {
        return depots.size();
    }

    @Override
    public Object getItem(int position) {
        return depots.get(position);
    }

    @Override
    public long getItemId(int position) {

        return depots.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View row = inflater.inflate(R.layout.spinner_layout, parent, false);
        TextView make = (TextView) row.findViewById(R.id.textSpinnerLayout);
        Depot item = depots.get(position);
        make.setText(item.name);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown uses its own layout, separate from the closed spinner's.
        View row = inflater.inflate(R.layout.item_spinner_dropdown, parent, false);
        TextView txtItemSpinnerDropDown = (TextView) row.findViewById(R.id.textItemSpinnerDropDown);
        Depot item = depots.get(position);
        txtItemSpinnerDropDown.setText(item.name);
        return row;
    }
}
