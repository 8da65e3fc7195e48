/*
 * Feeds the global G.item_poll_group list to a Spinner, showing each group's name. getView builds
 * the closed spinner face from spinner_layout, and getDropDownView builds the open list rows from
 * item_spinner_dropdown, each with its own holder type. Tapping the closed face stores that
 * group's id in the static PollActivity.idGid.
 */
package ir.eltevan.app.chidane.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.eltevan.app.chidane.activity.PollActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemPollGroups;

import www.photonsec.ir.R;

public class AdapterPollGroupSpinner extends BaseAdapter {
    private LayoutInflater inflater;

    public AdapterPollGroupSpinner() {
        inflater = LayoutInflater.from(G.context);
    }

    @Override
    public int getCount() {
        // The count is read from the global poll group list on every call.
        return G.item_poll_group.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ItemPollGroups.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder;
        // Each method casts the tag to its own holder class, so a view inflated here must only
        // come back to getView.
        if (convertView == null) {
            v = inflater.inflate(R.layout.spinner_layout, parent, false);
            holder = new ViewHolder();
            holder.textSpinnerLayout = v.findViewById(R.id.textSpinnerLayout);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final ItemPollGroups itemBrands = G.item_poll_group.get(position);
        holder.textSpinnerLayout.setText(itemBrands.name);

        // Only the closed face sets idGid. The dropdown rows built below get no listener.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PollActivity.idGid = itemBrands.id;
            }
        });

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder2 holder;
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_spinner_dropdown, parent, false);
            holder = new ViewHolder2();
            holder.textItemSpinnerDropDown = v.findViewById(R.id.textItemSpinnerDropDown);
            v.setTag(holder);
        } else {
            holder = (ViewHolder2) v.getTag();
        }

        // Indexed by position, so position must stay below G.item_poll_group.size().
        final ItemPollGroups itemBrands = G.item_poll_group.get(position);

        holder.textItemSpinnerDropDown.setText(itemBrands.name);

        return v;
    }


    class ViewHolder {
        TextView textSpinnerLayout;
    }

    class ViewHolder2 {
        TextView textItemSpinnerDropDown;
    }
}
