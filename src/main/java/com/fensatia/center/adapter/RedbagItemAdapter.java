/*
 * Binds a list of red-bag entries to the rows of a list view. Each row is inflated from a layout
 * looked up by name through ResourceUtil2, and its child views are cached in a Holder kept in the
 * view's tag. A row shows the entry's count and content text. Its button's background, label and
 * clickability follow the entry's status, and a click is passed to the entry's own listener.
 */
package com.fensatia.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fensatia.center.beans.RedBagBean;
import com.fensatia.center.utils.ResourceUtil2;

import java.util.ArrayList;

public class RedbagItemAdapter extends BaseAdapter {
    /**
     * The caller's list object itself is kept, not a copy, so changes the caller makes to it are
     * what getCount and getView see.
     */
    private ArrayList<RedBagBean> redBagBeans;
    private Context mContext;

    public RedbagItemAdapter(Context context, ArrayList<RedBagBean> redbagList) {
        mContext = context;
        redBagBeans = redbagList;
    }

    @Override
    public int getCount() {
        return redBagBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When no recycled row is given, the row is inflated with attachToRoot false so the parent
        // list attaches it itself. The three child views are then looked up once and stored in the
        // tag, and a recycled row reuses them without another lookup.
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_redbag_item"), parent, false);
            holder = new Holder();
            holder.tv_title = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_title"));
            holder.tv_content = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_content"));
            holder.button = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_btn_redbag_get"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_title.setText(redBagBeans.get(position).getNums() + " 红包");
        // Appending an empty string turns the content into a String, so a null content shows as
        // the text "null".
        holder.tv_content.setText(redBagBeans.get(position).getContent() + "");
        // A new listener replaces whatever a recycled row's button had, so a click always reaches
        // the listener of the entry at this position.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redBagBeans.get(position).getRedBagListener().onReceive();
            }
        });
        // This runs after setOnClickListener, which marks a button clickable, so the
        // setClickable(false) in cases 2 and 0 is not undone. Status 1 enables the button, while 2
        // and 0 use the disabled drawable with different labels. Any other status leaves the
        // button as the recycled row last had it.
        switch (redBagBeans.get(position).getStatus()) {
            case 1:
                holder.button.setBackground(ResourceUtil2.getInstance().getDrawableByName("gamble_base_btn_selector_redbag"));
                holder.button.setText("可领取");
                holder.button.setClickable(true);
                break;
            case 2:
                holder.button.setBackground(ResourceUtil2.getInstance().getDrawableByName("gamble_base_btn_selector_redbag_disable"));
                holder.button.setText("已领取");
                holder.button.setClickable(false);
                break;
            case 0:
                holder.button.setBackground(ResourceUtil2.getInstance().getDrawableByName("gamble_base_btn_selector_redbag_disable"));
                holder.button.setText("未可领");
                holder.button.setClickable(false);
                break;
        }
        return convertView;
    }

    class Holder {
        TextView tv_title;
        TextView tv_content;
        Button button;
    }
}
