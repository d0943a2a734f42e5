/*
 * Shows one image per ShopDesc entry by loading its pic into a row's image view. Each row is
 * inflated once and keeps its image view in a ViewHolder set as the row's tag, so recycled rows
 * skip the findViewById lookup.
 */
package net.eldazo.ypzdw.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.ShopDesc;
import net.eldazo.ypzdw.tool.util.ImageUitl;

//资质adapter
public class ShopZiZhiAdapter extends BaseAdapter {
    private Context context;
    private List<ShopDesc> shopDescList;
    private LayoutInflater mLayoutInflater;

    public ShopZiZhiAdapter(Context context, List<ShopDesc> shopDescLists) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.shopDescList = shopDescLists;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getItem are not asked for any position.
        return shopDescList == null ? 0 : shopDescList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopDescList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with false applies the parent's layout params without attaching
            // the row; the adapter view attaches it itself.
            convertView = mLayoutInflater.inflate(R.layout.zizhi_list_item, parent, false);
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.zizhi_image);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row always carries the holder tagged on it when it was inflated above.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ShopDesc shopDesc = shopDescList.get(position);
        ImageUitl.load(shopDesc.pic, viewHolder.image);
        return convertView;
    }

    /**
     * Holds the one image view of a row, tagged onto the row view.
     */
    static class ViewHolder {
        SimpleDraweeView image;
    }
}
