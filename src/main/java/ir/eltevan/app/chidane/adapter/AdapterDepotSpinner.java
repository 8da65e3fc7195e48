/*
 * Same pattern as the company spinner but for Depot objects. Each row shows the depot's name, and
 * the closed and dropdown views use separate layouts shared with the company spinner, with the
 * same TextView id. Holders cached in the view tags avoid repeated lookups.
 */
package ir.eltevan.app.chidane.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.eltevan.app.chidane.Models.Depot;
import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;

import www.photonsec.ir.R;

public class AdapterDepotSpinner extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Public and read on every call, so edits made by the caller only show after
     * notifyDataSetChanged.
     */
    public ArrayList<Depot> depots;

    public AdapterDepotSpinner(ArrayList<Depot> companies) {
        this.depots = companies;
        inflater = LayoutInflater.from(G.context);
    }

    @Override
    public int getCount() {
        return depots.size();
    }

    @Override
    public Object getItem(int i) {
        return depots.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The depot's id becomes the item id, so a Spinner's selected item id is that id rather
        // than the position.
        return depots.get(i).id;

    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A holder is created only for a newly inflated view; recycled views return their tagged
        // holder.
        if (view == null) {
            view = inflater.inflate(R.layout.item_company_spinner, viewGroup, false);
            holder = new ViewHolder();
            holder.textSpinnerLayout = (TextView) view.findViewById(R.id.txtCompanySpinner);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        Log.d("ppooos", "getView: "  +  i);

       Depot company = depots.get(i);
        holder.textSpinnerLayout.setText(company.name);
        return view;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        ViewHolder2 holder;
        // The cast assumes recycled dropdown views were built here and so carry a ViewHolder2.
        if (view == null) {
            view = inflater.inflate(R.layout.item_company_spinner2, viewGroup, false);
            holder = new ViewHolder2();
            holder.textSpinnerLayout = (TextView) view.findViewById(R.id.txtCompanySpinner);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }

        Depot company = depots.get(i);

        holder.textSpinnerLayout.setText(company.name);
        return view;
    }

    class ViewHolder {
        TextView textSpinnerLayout;

    }

    class ViewHolder2 {
        TextView textSpinnerLayout;

    }
}
