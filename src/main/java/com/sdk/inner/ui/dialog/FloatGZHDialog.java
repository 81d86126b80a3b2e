/*
 * Dialog with a close button and a text view. Tapping the text copies the string resource named
 * gzh to the system clipboard and confirms with a toast.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.inner.utils.ResourceUtil;

public class FloatGZHDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView gzhText;

    public FloatGZHDialog(Context context) {
        // The theme is looked up by name at runtime, so a full-screen style resource must exist
        // under that name.
        super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
        this.context=context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_gongzhonghao"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
        // Width fills the screen while height wraps the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gzhText =findViewById(ResourceUtil.getIdResIDByName(getContext(),"gongzhonghao_click_copy"));
        gzhText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
            dismiss();
        }
        // Checked separately from the close button, so each click is tested against both ids.
        if(v.getId()==ResourceUtil.getIdResIDByName(getContext(),"gongzhonghao_click_copy")){
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText("Label", context.getString(ResourceUtil.getStringResIDByName(getContext(),"gzh")));
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
            Toast.makeText(context,"复制成功",Toast.LENGTH_SHORT).show();
        }
    }
}
