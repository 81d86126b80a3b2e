/*
 * Lists the news messages held by FloatMessageManager and tracks which ones have been read. The
 * read set is one string of IDs, each followed by '*'. It is loaded from shared preferences under
 * a key ending with the login's getU() value when the dialog is created, and written back in
 * onStop. Tapping an item opens a FloatMessageContentDialog; on the first read of that item it
 * also appends the ID, hands the string to FloatMessageManager, lowers the manager's new-message
 * count and refreshes the home panel's badges. A null or empty list shows the no-message view
 * instead of the list.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.inner.bean.NewsBean;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.adapter.MessageListAdapter;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;

import java.util.ArrayList;

public class FloatMessageListDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private MessageListAdapter messageListAdapter;

	private StringBuilder readedMessageSb = new StringBuilder();
	private ArrayList<NewsBean> newsList;
	private String readMessageIdCache;
	private String[] readedMessageIds;
	private FloatMessageContentDialog floatMessageContenDialog;
	private ListView zw_lv_message;

	public FloatMessageListDialog(Context context) {
		super(context);
		this.context = context;
		// The list reference is captured once at construction, and onCreate and the item handler
		// both use this reference.
		newsList = FloatMessageManager.getInstance().getNewsList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_message"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		zw_lv_message = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_lv_message"));
		TextView tv_message_no = findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_message_no"));
		ControlUI.getInstance().mFloatMessageListDialog = this;
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Must run before the click listener is installed, because the handler reads and extends
		// readMessageIdCache.
		initMessageState();
		if (newsList != null && newsList.size() != 0) {
			messageListAdapter = new MessageListAdapter(context, ResourceUtil.getLayoutResIDByName(getContext(), "zw_item_message"), newsList);
			zw_lv_message.setAdapter(messageListAdapter);
			zw_lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A new content dialog is built for every tap, each showing the tapped
					// NewsBean.
					floatMessageContenDialog = new FloatMessageContentDialog(context, newsList.get(position));
					floatMessageContenDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					floatMessageContenDialog.getWindow().setGravity(Gravity.BOTTOM);
					floatMessageContenDialog.show();

					// The leading '*' makes every stored ID delimited on both sides, so one ID
					// cannot match inside another. For example, the cache "11*2*" becomes
					// "*11*2*", which contains "*2*" but not "*1*".
					if (!("*" + readMessageIdCache).contains("*" + newsList.get(position).getId() + "*")) {
						readMessageIdCache = readMessageIdCache + newsList.get(position).getId() + "*";
						FloatMessageManager.getInstance().setReadMessageIdsCache(readMessageIdCache);
						// The manager gets the updated read string before the list is redrawn, so
						// items can render their read state from it.
						messageListAdapter.notifyDataSetChanged();
						// The new-message count drops by one only on an item's first read, because
						// already-read IDs skip this block.
						FloatMessageManager.getInstance().setNewMessageSize(FloatMessageManager.getInstance().getNewMessageSize() - 1);
						if (ControlUI.getInstance().mFloatHomeDialog != null) {
							ControlUI.getInstance().mFloatHomeDialog.setRedPointState();
						}
					}

				}
			});

		} else {
			tv_message_no.setVisibility(View.VISIBLE);
			zw_lv_message.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving on every stop keeps reads made in this session even though onCreate reloads the
		// cache from preferences.
		saveReadMessageCache();
	}

	/**
	 * 读取已读消息ID缓存
	 */
	private void initMessageState() {
		// Loads the per-user read-ID string, written by saveReadMessageCache in the same
		// '*'-terminated format.
		readMessageIdCache = CommonFunctionUtils.getStringKeyForValue(context, "zw_readed_message_id" + ControlCenter.getInstance().getBaseInfo().login.getU());
		LogUtil.d("已读信息：" + readMessageIdCache);
	}
	
	/**
	 * 保存已读消息
	 */
	private void saveReadMessageCache() {
		LogUtil.d("保存信息：" + readMessageIdCache);
		CommonFunctionUtils.setSharePreferences(context, "zw_readed_message_id" + ControlCenter.getInstance().getBaseInfo().login.getU(), readMessageIdCache);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			dismiss();
			if (ControlUI.getInstance().mFloatHomeDialog != null) {
				ControlUI.getInstance().mFloatHomeDialog.show();
			}
		}
	}

	private void rankMessageList() {
		newsList = FloatMessageManager.getInstance().getNewsList();
		// Reordering happens only while the manager reports unread messages; the resulting list
		// replaces the manager's list.
		if (FloatMessageManager.getInstance().getNewMessageSize() != 0) {
			String readMessageIdsCache = FloatMessageManager.getInstance().getReadMessageIdsCache();
			ArrayList<NewsBean> tempList = new ArrayList<NewsBean>(newsList);
			for (int i = 0; i < newsList.size(); i++) {
				NewsBean newsBean = newsList.get(i);
				if (readMessageIdsCache.contains(newsBean.getId())) {
					tempList.remove(i);
					tempList.add(newsBean);
				}
			}
			FloatMessageManager.getInstance().setNewsList(tempList);
		}

	}
}
