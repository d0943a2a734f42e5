/*
 * List adapter over child categories: getView reuses recycled rows through a ViewHolder tag and
 * sets each row's text from getCatename and its colour from isSelect. The selection itself lives
 * on the Category objects in the caller's list, so changing it means updating those objects and
 * calling notifyDataSetChanged.
 */
package net.eldazo.ypzdw.adapter.category;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Category;

/**
 * Child categories in the category picker of the product list; the picked one (isSelect) is
 * highlighted.
 */
public class SelectCategoryRightAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Resources resources;
    private ArrayList<Category> categories;

    public SelectCategoryRightAdapter(Context context, ArrayList<Category> categories) {
        mLayoutInflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_select_category_right_item, viewGroup, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Category item = categories.get(i);
        holder.name.setText(item.getCatename());
        // Set on every bind, including the unselected colour, so a recycled row never keeps the
        // highlight of the category it showed before.
        holder.name.setTextColor(resources.getColor(item.isSelect() ? R.color.blue_clr : R.color.text_clr));
        return convertView;
    }

    static class ViewHolder {
        TextView name;
    }
}
