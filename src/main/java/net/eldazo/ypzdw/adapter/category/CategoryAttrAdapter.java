/*
 * Backs an expandable list in which each group is a CategoryAttr and its children are the entries
 * of that group's value list. getGroupView shows the group name, the chosen value or a "未选择"
 * placeholder, and an arrow and colour that follow the expanded state. getChildView shows each
 * entry's name with a check icon when its isSelect flag is set. Both views reuse recycled rows
 * through a holder stored in the view tag. The adapter reads the caller's list directly, so
 * changes to it appear on the next redraw.
 */
package net.eldazo.ypzdw.adapter.category;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.CategoryAttr;

public class CategoryAttrAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mLayoutInflater;
    private Resources res;

    /**
     * Shared with the caller rather than copied, so group and child positions index straight into
     * this list and its value sub-lists.
     */
    private ArrayList<CategoryAttr> categoryAttrs;

    public CategoryAttrAdapter(Context context,ArrayList<CategoryAttr> categoryAttrs){
        this.categoryAttrs = categoryAttrs;
        mLayoutInflater = LayoutInflater.from(context);
        this.res = context.getResources();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categoryAttrs.get(groupPosition).value.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position is unique only within one group; two groups can both hold a child
        // with id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // The row text and check state are refreshed on every call, because a recycled convertView
        // still carries the previous child's state.
        final CategoryAttr.Attr attr = categoryAttrs.get(groupPosition).value.get(childPosition);
        ChildViewHolder holder = null;
        // Views are looked up only when a new row is inflated; recycled rows take the cached
        // holder from the tag instead of calling findViewById again.
        if(convertView == null){
            holder = new ChildViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_attr_child_item,parent,false);
            holder.name = (TextView) convertView.findViewById(R.id.attr_child_name);
            holder.check = (ImageView) convertView.findViewById(R.id.attr_child_check);
            convertView.setTag(holder);
        }else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.name.setText(attr.attrname);
        if(attr.isSelect){
            holder.check.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or
            // not a row is checked.
            holder.check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categoryAttrs.get(groupPosition).value.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryAttrs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categoryAttrs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the group's id string, so a group keeps its id across reorders as long as
        // that string is unchanged; hasStableIds returning true relies on this.
        return categoryAttrs.get(groupPosition).id.hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CategoryAttr categoryAttr = categoryAttrs.get(groupPosition);
        ParentViewHolder holder =  null;
        if(convertView == null){
            holder = new ParentViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_attr_parent_item,parent,false);
            holder.name = (TextView) convertView.findViewById(R.id.attr_parent_name);
            holder.attrName = (TextView) convertView.findViewById(R.id.attr_select_name);
            holder.arrow = (ImageView) convertView.findViewById(R.id.attr_parent_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }
        holder.name.setText(categoryAttr.name);
        // An empty or null attrName means nothing is chosen in this group, so the placeholder is
        // shown instead.
        if(TextUtils.isEmpty(categoryAttr.attrName)){
            holder.attrName.setText("未选择");
        } else{
            holder.attrName.setText(categoryAttr.attrName);
        }

        // Both branches set the colour and the arrow, since a recycled row may have been drawn in
        // the other state.
        if(isExpanded){
            holder.name.setTextColor(res.getColor(R.color.blue_clr));
            holder.arrow.setImageResource(R.mipmap.ic_arrow_up);
        }else{
            holder.name.setTextColor(res.getColor(R.color.text2_clr));
            holder.arrow.setImageResource(R.mipmap.ic_arrow2);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ParentViewHolder {
        TextView name;
        TextView attrName;
        ImageView arrow;
    }

    static class ChildViewHolder {
        TextView name;
        ImageView check;
    }

}
