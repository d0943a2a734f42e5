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
import net.eldazo.ypzdw.temp.CategoryList;

/**
 * Parent categories of the category screen; the row at setSelection is highlighted.
 */
public class CategoryLeftAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Resources resources;
    private ArrayList<CategoryList> categoryLists;
    private int selectPosition = -1;

    public CategoryLeftAdapter(Context context, ArrayList<CategoryList> categoryLists) {
        mLayoutInflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.categoryLists = categoryLists;
    }

    @Override
    public int getCount() {
        return categoryLists == null ? 0 : categoryLists.size();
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
            convertView = mLayoutInflater.inflate(R.layout.layout_select_category_left_item, viewGroup, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(categoryLists.get(i).getCatename());
        if (i == selectPosition) {
            holder.name.setBackgroundColor(resources.getColor(R.color.white_clr));
            holder.name.setTextColor(resources.getColor(R.color.blue_clr));
        } else {
            holder.name.setBackgroundColor(resources.getColor(R.color.bg_clr));
            holder.name.setTextColor(resources.getColor(R.color.text_clr));
        }
        return convertView;
    }

    public void setSelection(int pos) {
        this.selectPosition = pos;
    }

    static class ViewHolder {
        TextView name;
    }
}
