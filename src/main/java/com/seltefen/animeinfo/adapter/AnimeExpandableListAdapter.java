/*
 * Feeds an ExpandableListView from a SparseArray of Group objects whose keys double as group
 * positions, each group holding a list of Child entries. Group rows show the group's string. Child
 * rows show the entry's text, carry its click listener and show or hide an avatar that Picasso
 * loads from the entry's image URL. Rows are inflated only when the list offers no view to reuse,
 * so every bind must set all row state again.
 */
package com.seltefen.animeinfo.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltefen.animeinfo.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the groups of the anime info screen, keyed 0..n-1 in display order, with their entries.
 */
public class AnimeExpandableListAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    /**
     * Looked up with the position used as the key, so the keys must be exactly 0..n-1: with keys
     * 0, 1 and 3, getGroupCount gives 3 but position 2 finds no group.
     */
    private final SparseArray<Group> groups;

    public AnimeExpandableListAdapter(Activity activity, ExpandableListView list, SparseArray<Group> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Child getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, and childPosition repeats across groups, so the list is told
        // they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listrow_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.groupView)).setText(getGroup(groupPosition).getString());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listrow_child, parent, false);
        }
        Child child = getChild(groupPosition, childPosition);
        TextView textView = (TextView) convertView.findViewById(R.id.childView);
        textView.setText(child.getText());
        // Set on every bind, even to null, so a reused row never keeps the listener of the entry
        // it showed before.
        textView.setOnClickListener(child.getOnClickListener());

        ImageView avatar = (ImageView) convertView.findViewById(R.id.childViewAvatar);
        // Both branches set the visibility because a reused row may come from an entry of the
        // other kind.
        if (child.getImageURL() != null) {
            avatar.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(child.getImageURL()).into(avatar);
        } else {
            avatar.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
