/*
 * Binds claimable gift entries into rows. Each row shows title, content, usage, total and
 * remaining numbers and limit, plus a claim button whose look and clickability follow the entry's
 * status. A button tap calls that entry's own gift listener, and row views are reused through a
 * tagged holder.
 */
package com.fensatia.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fensatia.center.beans.GiftGetBean;
import com.fensatia.center.utils.ResourceUtil2;

import java.util.ArrayList;

public class GiftGetItemAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<GiftGetBean> giftGetBeans;

    public GiftGetItemAdapter(Context context, ArrayList<GiftGetBean> beans) {
        this.mContext = context;
        this.giftGetBeans = beans;
    }

    @Override
    public int getCount() {
        return giftGetBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the GiftGetBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_gift_item_get"), parent, false);
            holder = new Holder();
            holder.tv_title = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_gift_title"));
            holder.tv_content = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_gift_content"));
            holder.tv_usage = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_gift_usage"));
            holder.tv_num_total = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_gift_num_total"));
            holder.tv_num = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_gift_num"));
            holder.tv_limit = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_gift_limit"));

            holder.button = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_btn_gift_get"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_title.setText(giftGetBeans.get(position).getTitle());
        holder.tv_content.setText(giftGetBeans.get(position).getContent());
        holder.tv_usage.setText(giftGetBeans.get(position).getHelp());
        holder.tv_num_total.setText(giftGetBeans.get(position).getCount());
        holder.tv_num.setText(giftGetBeans.get(position).getNum());
        holder.tv_limit.setText(giftGetBeans.get(position).getLimit());

        // setOnClickListener makes the button clickable. The status switch below must therefore
        // run after it for the disabled states to hold.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftGetBeans.get(position).getGiftListener().onSend();
            }
        });

        // Status 0 (not yet claimable) and status 2 (already claimed) both show the disabled
        // drawable and turn clicks off. Status 1 shows the active drawable and enables clicks. Any
        // other value sets nothing, so a recycled row keeps the button background and text of the
        // row it showed before.
        switch (giftGetBeans.get(position).getStatus()) {
            case 0:
                holder.button.setBackground(ResourceUtil2.getInstance().getDrawableByName("gamble_gift_game_detail_button_disable"));
                holder.button.setText("未可领");
                holder.button.setClickable(false);
                break;
            case 1:
                holder.button.setBackground(ResourceUtil2.getInstance().getDrawableByName("gamble_gift_game_detail_button"));
                holder.button.setText("可领取");
                holder.button.setClickable(true);
                break;
            case 2:
                holder.button.setBackground(ResourceUtil2.getInstance().getDrawableByName("gamble_gift_game_detail_button_disable"));
                holder.button.setText("已领取");
                holder.button.setClickable(false);
                break;
            default:
                break;
        }

        return convertView;
    }

    class Holder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_usage;
        TextView tv_num_total;
        TextView tv_num;
        TextView tv_limit;
        Button button;
    }
}
