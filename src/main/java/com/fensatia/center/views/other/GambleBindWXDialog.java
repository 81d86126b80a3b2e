/*
 * Builds a themed dialog from resources looked up by name. Its close icon only dismisses the
 * dialog, while the bind button first calls the listener's bindWX and then dismisses.
 */
package com.fensatia.center.views.other;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fensatia.center.utils.ResourceUtil2;

/**
 * Asks a player of the red-bag game, right after login, to bind WeChat. The button hands on to
 * the listener and closes.
 */
public class GambleBindWXDialog extends Dialog {

    public GambleBindWXDialog(Activity mActivity, final GambleBindWXDialogListener listener) {
        // The theme, the layout and both view ids are resolved by name through ResourceUtil2, so
        // they must exist in the host's resources.
        super(mActivity, ResourceUtil2.getInstance().getStyleIdByName("GambleDialog"));
        setContentView(ResourceUtil2.getInstance().getLayoutIdByName("gamble_dialog_bind_wx"));

        ImageView btn_close = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_btn_close"));
        Button btn_bind = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_btn_bind_wx"));

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, and only when the button is tapped.
                listener.bindWX();
                dismiss();
            }
        });
    }

    public interface GambleBindWXDialogListener {
        void bindWX();
    }
}
