/*
 * Backs an expandable list of blog categories. listDataHeader gives the group titles in order, and
 * listDataChild maps each title to the child categories it holds. children() resolves a group by
 * its title and yields an empty list when the map has none, so counts and views work before a
 * group's children arrive. A header shows its arrow only when the G.item_blog_category entry at
 * the same position has has_child, so the two lists must share one order. Tapping a child's label
 * starts BlogPostsActivity with the child's id and name.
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

import ir.eltevan.app.chidane.activity.BlogPostsActivity;
import ir.eltevan.app.chidane.library.G;
import ir.eltevan.app.chidane.service.ItemBlogChildCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import www.photonsec.ir.R;

/**
 * Blog drawer tree: root categories (G.item_blog_category, in header order) with the children
 * loaded so far, keyed by header title. A child opens its posts.
 */
public class ExpandableListAdapterPostsBlog extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> listDataHeader;
    private final HashMap<String, ArrayList<ItemBlogChildCategory>> listDataChild;

    public ExpandableListAdapterPostsBlog(Context context, List<String> listDataHeader,
                                          HashMap<String, ArrayList<ItemBlogChildCategory>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    /**
     * The lookup goes by title, so two groups with the same title share one child list.
     */
    private ArrayList<ItemBlogChildCategory> children(int groupPosition) {
        ArrayList<ItemBlogChildCategory> children = listDataChild.get(listDataHeader.get(groupPosition));
        // The empty fallback is a new list each call and is never stored in the map, so anything
        // added to it is lost.
        return children != null ? children : new ArrayList<ItemBlogChildCategory>();
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds reports false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_header_blog_category, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lblListHeaderBlog)).setText(listDataHeader.get(groupPosition));
        ImageView imgDownHeaderCategory = (ImageView) convertView.findViewById(R.id.imgDownHeaderCategory);
        // The bounds check lets headers with no matching G.item_blog_category entry bind without
        // failing; they show no arrow.
        boolean hasChild = groupPosition < G.item_blog_category.size() && G.item_blog_category.get(groupPosition).has_child;
        imgDownHeaderCategory.setVisibility(hasChild ? View.VISIBLE : View.GONE);
        // The arrow points up while the group is open and down while it is closed.
        imgDownHeaderCategory.setImageResource(isExpanded ? R.drawable.ic_up : R.drawable.ic_down);
        // The spinner is hidden on every bind, so a reused header never carries one over.
        convertView.findViewById(R.id.progressBarHeaderCategory).setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_blog_category, parent, false);
        }
        // This uses the same title lookup as getChild; childPosition must lie within that title's
        // list.
        final ItemBlogChildCategory child = children(groupPosition).get(childPosition);
        TextView lblListItemBlog = (TextView) convertView.findViewById(R.id.lblListItemBlog);
        lblListItemBlog.setText(child.name);
        // The listener is set on the label at every bind, so a recycled row opens the child it now
        // shows.
        lblListItemBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, BlogPostsActivity.class);
                intent.putExtra("ParentId", child.id);
                intent.putExtra("Title", child.name);
                G.currentActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
