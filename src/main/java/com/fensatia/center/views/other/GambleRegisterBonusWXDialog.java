/*
 * Shows a fixed bonus popup whose layout and both buttons are set up in the constructor, so it is
 * ready to show right after creation. The close image only dismisses. The get button first asks
 * FloatBallManager to open the red bag page and then dismisses.
 */
package com.fensatia.center.views.other;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fensatia.center.floatball.FloatBallManager;
import com.fensatia.center.utils.ResourceUtil2;

public class GambleRegisterBonusWXDialog extends Dialog {
    private Activity mActivity;
    private ImageView btn_close;
    private Button btn_getBonus;

    public GambleRegisterBonusWXDialog(Activity mActivity){
        super(mActivity,ResourceUtil2.getInstance().getStyleIdByName("GambleDialog"));
        this.mActivity = mActivity;

        setContentView(ResourceUtil2.getInstance().getLayoutIdByName("gamble_dialog_register_bonus"));

        btn_close = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_btn_close"));
        btn_getBonus = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_btn_redbag_bonus_get"));

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_getBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatBallManager.getInstance().showRedBagPage();
                dismiss();
            }
        });
    }
}
