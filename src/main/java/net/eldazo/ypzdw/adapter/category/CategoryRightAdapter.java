package net.eldazo.ypzdw.adapter.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Category;

/**
 * Child categories of the selected parent on the category screen.
 */
public class CategoryRightAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<Category> categories;

    public CategoryRightAdapter(Context context, ArrayList<Category> categories) {
        mLayoutInflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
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
            convertView = mLayoutInflater.inflate(R.layout.layout_category_right_item, viewGroup, false);
            holder.name = (TextView) convertView.findViewById(R.id.category_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(categories.get(i).getCatename());
        return convertView;
    }

    static class ViewHolder {
        TextView name;
    }
}
