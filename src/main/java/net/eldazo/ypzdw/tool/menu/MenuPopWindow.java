/*
 * Builds a popup menu list from two parallel arrays: drawable ids and string resource ids. getMenu
 * inflates the layout, attaches the adapter and sizes the PopupWindow from the number of names.
 * setMenuClick must run after getMenu, because mListView is only assigned there. The adapter reads
 * icons[i] alongside names[i] for each row, so icons needs at least as many entries as names.
 */
package net.eldazo.ypzdw.tool.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.util.UIUtil;

public class MenuPopWindow {

    private PopupWindow mPopupWindow;
    private int[] icons;
    private int[] names;
    private Context mContext;

    private LayoutInflater mLayoutInflater;
    private ListView mListView;

    public MenuPopWindow(Context context, int[] icons, int[] names) {
        mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.icons = icons;
        this.names = names;
    }

    public PopupWindow getMenu() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_more_fuc, null, false);
        mListView = (ListView) view.findViewById(R.id.more_fuc_lv);
        // The value 2 is View.OVER_SCROLL_NEVER, so the list shows no overscroll effect.
        mListView.setOverScrollMode(2);

        if (names != null && names.length != 0) {
            mListView.setAdapter(new MenuAdapter());
        }
        // Width is fixed at 100 dp, and height is 44 dp per item plus 17 dp. For example, three
        // names give 3 * 44 + 17 = 149 dp, which dipToPx then converts to pixels.
        mPopupWindow = new PopupWindow(view, UIUtil.dipToPx(mContext, 100), UIUtil.dipToPx(mContext, names.length * 44 + 17));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // With a background drawable set, the focusable and outside-touchable window can be
        // dismissed by a touch outside it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        return mPopupWindow;
    }

    public void setMenuClick(AdapterView.OnItemClickListener itemClick) {
        mListView.setOnItemClickListener(itemClick);
    }


    public class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter shows one row per entry in names.
            return names.length;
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
            // A fresh row inflates the item layout and caches its two views in a ViewHolder stored
            // as the tag. A recycled convertView reuses that tag and skips the lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.layout_more_fuc_item, viewGroup, false);
                holder.img = (ImageView) convertView.findViewById(R.id.menu_icon);
                holder.name = (TextView) convertView.findViewById(R.id.menu_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.img.setImageResource(icons[i]);
            holder.name.setText(mContext.getString(names[i]));
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView name;
        }
    }
}
