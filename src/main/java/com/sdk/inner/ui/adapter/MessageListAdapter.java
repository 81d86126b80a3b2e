/*
 * Turns a list of NewsBean items into message rows that show title and creation time, graying
 * titles of messages already read. Recycled rows keep their text views in a ViewHolder stored as
 * the view tag. Read state comes from the FloatMessageManager cache string.
 */
package com.sdk.inner.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sdk.inner.bean.NewsBean;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends ArrayAdapter {
    private ArrayList<NewsBean> newsList;

    public MessageListAdapter(Context context, int textViewResourceId, List<NewsBean> objects) {
        super(context, textViewResourceId, objects);
        // The cast means callers must pass an ArrayList; this same list backs both the superclass
        // count and getItem.
        newsList = (ArrayList<NewsBean>) objects;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsBean newsBean = (NewsBean) getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // Layout and ids are resolved by name at runtime; the holder lookups happen once per
            // inflated view, not on each reuse.
            view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutResIDByName(getContext(), "zw_item_message"), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.newsContent = view.findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_tv_message_title"));
            viewHolder.newsDate = view.findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_tv_message_date"));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.newsContent.setText(newsBean.getTitle());
        viewHolder.newsDate.setText(newsBean.getCreate_time());
        // Read ids are matched as *id* tokens, and the leading "*" lets the first id match too.
        // For example, cache "3*12*" becomes "*3*12*", which contains "*12*" but not "*2*". An id
        // matches only when the cache follows it with "*".
        if (("*" + FloatMessageManager.getInstance().getReadMessageIdsCache()).contains("*" + newsBean.getId() + "*")) {
            viewHolder.newsContent.setTextColor(Color.GRAY);
        } else {
            viewHolder.newsContent.setTextColor(Color.rgb(243, 92, 20));
        }
        return view;
    }

    class ViewHolder {
        TextView newsContent;
        TextView newsDate;
    }
}
