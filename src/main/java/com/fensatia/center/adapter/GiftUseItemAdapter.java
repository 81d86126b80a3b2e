/*
 * Binds claimed gifts into rows with title, content, usage and code text, plus a button that calls
 * the entry's gift listener. Unlike the claim list, the button has no status states. Row views are
 * reused through a tagged holder.
 */
package com.fensatia.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fensatia.center.beans.GiftUseBean;
import com.fensatia.center.utils.ResourceUtil2;

import java.util.ArrayList;

public class GiftUseItemAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<GiftUseBean> giftUseBeans;

    public GiftUseItemAdapter(Context context, ArrayList<GiftUseBean> beans) {
        this.mContext = context;
        this.giftUseBeans = beans;
    }

    @Override
    public int getCount() {
        return giftUseBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the GiftUseBean.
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
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_gift_item_copy"), parent, false);
            holder = new Holder();
            holder.tv_title = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_gift_title"));
            holder.tv_content = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_gift_content"));
            holder.tv_usage = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_gift_usage"));
            holder.tv_cdk = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_gift_cd_key"));

            holder.button = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_btn_gift_copy"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_title.setText(giftUseBeans.get(position).getTitle());
        holder.tv_content.setText(giftUseBeans.get(position).getContent());
        holder.tv_usage.setText(giftUseBeans.get(position).getHelp());
        holder.tv_cdk.setText(giftUseBeans.get(position).getCdk());

        // A new listener is set on every bind, so a recycled view always acts on the entry now
        // shown at this position.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftUseBeans.get(position).getGiftListener().onSend();
            }
        });

        return convertView;
    }

    class Holder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_usage;
        TextView tv_cdk;
        Button button;
    }
}
