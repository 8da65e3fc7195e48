/*
 * Shows categories as an expandable list: each group row is an ItemCategory from the header list,
 * and its children are the ItemChildCategory list stored in the map under that category's name.
 * Rows are inflated from their layouts on first use, and recycled views are refilled on later
 * calls. Tapping a child's text, or its image, which forwards the tap, opens a nested category
 * screen (closing the current one) or a product list. Category images load through the shared
 * ImageLoader only while MySettings.ShowCatsImg is set; otherwise the image view is hidden.
 */
package ir.eltevan.app.chidane.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import ir.eltevan.app.chidane.activity.CategoryActivity;
import ir.eltevan.app.chidane.activity.ListProductActivity;
import ir.eltevan.app.chidane.helper.Utils;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.library.MySettings;
import ir.eltevan.app.chidane.service.ItemCategory;
import ir.eltevan.app.chidane.service.ItemChildCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import www.photonsec.ir.R;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<ItemCategory> _listDataHeader;
    /**
     * Keyed by category name, so every header's name needs an entry here: getChild and
     * getChildrenCount call methods on the looked-up list directly.
     */
    private HashMap<String, ArrayList<ItemChildCategory>> _listDataChild;
    LayoutInflater inflater;
    private DisplayImageOptions options;

    public ExpandableListAdapter(Context context, List<ItemCategory> listDataHeader,
                                 HashMap<String, ArrayList<ItemChildCategory>> listChildData) {
        this._context = context;
        inflater = LayoutInflater.from(context);
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        // The loader options are built only when category images are enabled at construction, and
        // otherwise stay null.
        if (MySettings.ShowCatsImg) {
            // Cached in memory and on disk, with the logo shown while loading, for an empty URI
            // and on failure, and corners rounded by 5 pixels.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnLoading(R.drawable.ic_logo)
                    .showImageForEmptyUri(R.drawable.ic_logo)
                    .showImageOnFail(R.drawable.ic_logo)
                    .displayer(new RoundedBitmapDisplayer(5))
                    .build();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPositition) {
        // Two lookups: groupPosition picks the header, its name picks the child list, and
        // childPosition indexes that list; group 2, child 0 returns the first child stored under
        // header 2's name.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).name).get(childPositition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group, so children of different groups share ids,
        // which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ItemChildCategory itemChildCategory = (ItemChildCategory) getChild(groupPosition, childPosition);

        ItemCategory itemCategory = G.item_category.get(groupPosition);


        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_child_category, null);
        }

        final TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItemChildCategory);
        final ImageView ivCat = (ImageView) convertView.findViewById(R.id.ivCat);

        // The listener is rebuilt on every bind so it captures this row's current item, not the
        // one a recycled view showed before.
        txtListChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A child with its own children reopens the category screen with itself as parent;
                // finish() removes the current screen, so Back skips it.
                if (itemChildCategory.has_child) {
                    Intent intent = new Intent(G.context, CategoryActivity.class);
                    intent.putExtra("Title", itemChildCategory.name);
                    intent.putExtra("IdParent", itemChildCategory.id);
                    intent.putExtra("Forbid", (itemChildCategory.forbid));
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();
                } else {
                    Intent intent = new Intent(G.context, ListProductActivity.class);
                    intent.putExtra("IdParentProduct", itemChildCategory.id);
                    intent.putExtra("IsList", false);
                    intent.putExtra("Title", itemChildCategory.name);
                    intent.putExtra("Forbid", (itemChildCategory.forbid));
                    intent.putExtra("HasFilter", (itemChildCategory.has_filter));
                    intent.putExtra("IsCategory", true);
                    G.currentActivity.startActivity(intent);
                }
            }
        });

        txtListChild.setText(itemChildCategory.name);

        if (MySettings.ShowCatsImg) {
            // A null or blank link shows the logo directly, without a network request.
            if (Utils.isNullOrWhitespace(itemChildCategory.pic_link)) {
                ivCat.setImageResource(R.drawable.ic_logo);
            } else {
                ImageLoader.getInstance().displayImage(Utils.BuildUrl(itemChildCategory.pic_link), ivCat, options);
            }
            // The image tap reuses the text's click listener through callOnClick, so both follow
            // one navigation path.
            ivCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    txtListChild.callOnClick();
                }
            });
        } else {
            ivCat.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).name).size();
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
        ItemCategory headerTitle = (ItemCategory) getGroup(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_header_category, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeaderCategory);
        final ImageView ivCat = (ImageView) convertView.findViewById(R.id.ivCat);
        ImageView imgDownHeaderCategory = (ImageView) convertView.findViewById(R.id.imgDownHeaderCategory);

        // The arrow state comes from the global G.item_category at the same index, so that list
        // must line up with the header list position by position.
        ItemCategory itemCategory = G.item_category.get(groupPosition);

        if (itemCategory.has_child) {
            imgDownHeaderCategory.setVisibility(View.VISIBLE);
        } else {
            imgDownHeaderCategory.setVisibility(View.GONE);
        }

        // The arrow points up while the group is open and down while it is closed.
        if (isExpanded) {
            imgDownHeaderCategory.setImageResource(R.drawable.ic_up);
        } else {
            imgDownHeaderCategory.setImageResource(R.drawable.ic_down);
        }

        lblListHeader.setText(headerTitle.name);


        if (MySettings.ShowCatsImg) {
            if (Utils.isNullOrWhitespace(headerTitle.pic_link)) {
                ivCat.setImageResource(R.drawable.ic_logo);
            } else {
                ImageLoader.getInstance().displayImage(Utils.BuildUrl(headerTitle.pic_link), ivCat, options);
            }
        } else {
            ivCat.setVisibility(View.GONE);
        }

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
