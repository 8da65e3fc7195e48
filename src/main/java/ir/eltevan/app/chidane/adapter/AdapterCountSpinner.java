/*
 * Shows a list of integers in a spinner, building a fresh row on every call from one layout for
 * the closed view and another for the dropdown.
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

public class AdapterCountSpinner extends BaseAdapter {
    ArrayList<Integer> listCount = new ArrayList<>();
    int position1;
    private LayoutInflater inflater;

    public AdapterCountSpinner(ArrayList<Integer> listCount, int position) {
        this.listCount = listCount;
        position1 = position;
        inflater = LayoutInflater.from(G.context);
    }

    @Override
    public int getCount() {
        return listCount.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the stored number: with listCount [5, 10], getItem(1) is 1,
        // and the 10 must be read from listCount.
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // The offered view is ignored, so every call inflates a new row.
        view = inflater.inflate(R.layout.spinner_layout_count, viewgroup, false);

        TextView textSpinnerLayoutCount = (TextView) view.findViewById(R.id.textSpinnerLayoutCount);
        // String concatenation turns the Integer into text, because an int passed to setText would
        // be read as a string resource id.
        textSpinnerLayoutCount.setText("" + listCount.get(i));


        return view;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewgroup) {

        View row = inflater.inflate(R.layout.item_spinner_dropdown, viewgroup, false);
        TextView textItemSpinnerDropDown = (TextView) row.findViewById(R.id.textItemSpinnerDropDown);
        textItemSpinnerDropDown.setText("" + listCount.get(i));
        return row;
    }

}
