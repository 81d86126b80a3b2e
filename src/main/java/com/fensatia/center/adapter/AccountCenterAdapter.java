/*
 * Shows a fixed menu of account page rows. Each row pairs a name with an icon drawable looked up
 * by name, and row views are reused through a tagged holder.
 */
package com.fensatia.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatia.center.utils.ResourceUtil2;

public class AccountCenterAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * icons runs parallel to itemNames: entry i names the drawable for row i. It must be at least
     * as long as itemNames, which sets the row count.
     */
    private String[] icons;
    private String[] itemNames;

    public AccountCenterAdapter(Context context, String[] itemNames, String[] icons) {
        this.mContext = context;
        this.itemNames = itemNames;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return itemNames.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the item name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // Layout and view ids are resolved by name at run time, so gamble_account_page_item,
            // gamble_icon and gamble_tv_item_name must exist as resources.
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_account_page_item"), parent, false);
            holder = new Holder();
            holder.imageView = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_icon"));
            holder.textView = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_item_name"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.imageView.setImageResource(ResourceUtil2.getInstance().getDrawableIdByName(icons[position]));
        holder.textView.setText(itemNames[position]);
        return convertView;
    }

    class Holder {
        ImageView imageView;
        TextView textView;
    }
}
