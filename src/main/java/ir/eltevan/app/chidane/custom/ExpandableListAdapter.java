/*
 * Feeds a two-level category list: each group is a header title from _listDataHeader, and its
 * children are the ItemChildCategory entries stored under that same title in _listDataChild. Group
 * and child views are inflated once and then reused, with their text, arrow icon and click handler
 * rebound on every call. Tapping a child opens either a further category screen or a product list,
 * depending on whether that child has children of its own.
 */
package ir.eltevan.app.chidane.custom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.eltevan.app.chidane.activity.CategoryActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemCategory;
import ir.eltevan.app.chidane.service.ItemChildCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import www.photonsec.ir.R;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;

    private List<String> _listDataHeader; // header titles

    // child items keyed by header title

    private HashMap<String, ArrayList<ItemChildCategory>> _listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,

                                 HashMap<String, ArrayList<ItemChildCategory>> listChildData) {

        this._context = context;

        this._listDataHeader = listDataHeader;

        this._listDataChild = listChildData;

    }

    /**
     * Resolves the group's title first, then indexes into that title's child list; a title missing
     * from the map makes get return null, and this call then throws.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;

    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ItemChildCategory itemChildCategory = (ItemChildCategory) getChild(groupPosition, childPosition);

        // A recycled row is reused as it is; only a missing one is inflated.
        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) this._context

                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.item_list_child_category,

                    null);


        }

        TextView txtListChild = (TextView) convertView

                .findViewById(R.id.lblListItemChildCategory);

        txtListChild.setText(itemChildCategory.name);

        // The listener is set on every bind, so a recycled row opens the item it now shows, not
        // the one it showed before.
        txtListChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Children with sub-categories open CategoryActivity with their id as IdParent;
                // leaf children open ListProductActivity with IsList false and their id as
                // IdParentProduct, and both pass the name as Title.
                if (itemChildCategory.has_child) {
                    Intent intent = new Intent(G.context, CategoryActivity.class);
                    intent.putExtra("Title", itemChildCategory.name);
                    intent.putExtra("IdParent", itemChildCategory.id);
                    // Started from G.currentActivity rather than the adapter's context, so that
                    // field must be set.
                    G.currentActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(G.context, ListProductActivity.class);
                    intent.putExtra("IdParentProduct", itemChildCategory.id);
                    intent.putExtra("IsList", false);
                    intent.putExtra("Title", itemChildCategory.name);
                    G.currentActivity.startActivity(intent);
                }
            }
        });

        return convertView;

    }

    @Override

    public int getChildrenCount(int groupPosition) {

        // Same lookup as getChild; the count is the size of that title's list.
        int count = this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();

        return count;

    }

    @Override

    public Object getGroup(int groupPosition) {

        return this._listDataHeader.get(groupPosition);

    }

    @Override

    public int getGroupCount() {

        return this._listDataHeader.size();

    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;

    }

    @Override

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) this._context

                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.item_header_category, null);

        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeaderCategory);

        ImageView imgDownHeaderCategory = (ImageView) convertView.findViewById(R.id.imgDownHeaderCategory);

        getChildrenCount(groupPosition);

        // The arrow depends on G.item_category at the same position, so that list must line up
        // index for index with the header list, or the wrong arrow shows or the lookup throws.
        ItemCategory itemCategory = G.item_category.get(groupPosition);

        if (itemCategory.has_child) {

            imgDownHeaderCategory.setVisibility(View.VISIBLE);

        } else {

            imgDownHeaderCategory.setVisibility(View.GONE);

        }

        // Up arrow when expanded, down arrow when collapsed, whether or not the arrow is visible.
        if (isExpanded) {

            imgDownHeaderCategory.setImageResource(R.drawable.ic_up);

        } else {

            imgDownHeaderCategory.setImageResource(R.drawable.ic_down);

        }

        lblListHeader.setText(headerTitle);

        return convertView;

    }

    @Override
    public boolean hasStableIds() {

        return false;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;

    }

}
