/*
 * Feeds a PinnedSectionListView from the entries of G.item_specifications, using each entry's type
 * as its view type. Type 0 rows are section headers, which the list pins and shows with a bold
 * serif title and no value. Other rows show a name and value pair. getView and the view-type
 * methods all index the same shared list, so it must not change between the list asking for a
 * row's type and binding that row.
 */
package ir.eltevan.app.chidane.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.eltevan.app.chidane.custom.PinnedSectionListView;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemSpecifications;

import www.photonsec.ir.R;

public class AdapterListSpecifications extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    public int TypePin = 0;

    private LayoutInflater inflater;

    public AdapterListSpecifications() {
        inflater = LayoutInflater.from(G.context);

    }


    @Override
    public int getCount() {
        return G.item_specifications.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_specifications, viewGroup, false);
            viewHolder = new ViewHolder();

            viewHolder.txtTitleItemSpecifications = (TextView) view.findViewById(R.id.txtTitleItemSpecifications);
            viewHolder.txtValueItemSpecifications = (TextView) view.findViewById(R.id.txtValueItemSpecifications);
            viewHolder.lnrMainItemSpecifications = (LinearLayout) view.findViewById(R.id.lnrMainItemSpecifications);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ItemSpecifications itemSpecifications = G.item_specifications.get(position);

        viewHolder.txtTitleItemSpecifications.setText(itemSpecifications.name);
        viewHolder.txtValueItemSpecifications.setText(itemSpecifications.value);

        // type 0 is a pinned section header
        if (itemSpecifications.type == 0) {
            viewHolder.lnrMainItemSpecifications.setBackgroundColor(G.context.getResources().getColor(R.color.background_activity));
            viewHolder.txtTitleItemSpecifications.setTextColor(G.context.getResources().getColor(R.color.caption_color_dark));
            viewHolder.txtTitleItemSpecifications.setTypeface(Typeface.SERIF, Typeface.BOLD);
            viewHolder.txtValueItemSpecifications.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Type 0 is the only pinned type, matching the header styling in getView.
        return viewType == 0;
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types, so every entry's type must be 0 or 1; ListView fails on any
        // other value from getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ItemSpecifications itemSpecifications = G.item_specifications.get(position);

        // The entry's own type field is returned directly as the view type.
        return itemSpecifications.type;
    }

    class ViewHolder {
        TextView txtTitleItemSpecifications;
        TextView txtValueItemSpecifications;
        LinearLayout lnrMainItemSpecifications;

    }


}
