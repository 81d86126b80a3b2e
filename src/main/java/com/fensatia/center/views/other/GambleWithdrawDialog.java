/*
 * Lets the user pick one withdrawal amount from radio buttons built from the bean's exchange
 * string, and submits it through a listener. Each option is tagged with its amount and greyed out
 * when the balance is below it; picking such an option still selects it but shows a toast. The
 * ensure button ignores taps within three seconds of the last accepted tap and requires a choice.
 * It then passes the chosen amount, with two zeros appended, to doWithdraw and closes the dialog.
 */
package com.fensatia.center.views.other;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fensatia.center.beans.RedBagWithdrawBean;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ToastUtil;

public class GambleWithdrawDialog extends Dialog {
    private int balance = 0;//余额
    private Activity mActivity;
    private GambleWithdrawDialogListener gambleWithdrawDialogListener;

    private EditText et_withdraw_amount;
    private RadioGroup radioGroup_money;
    private TextView tv_withdraw_limit;
    private Button btn_ensure;
    private final int TIME = 3000;
    private long lastClickTime = 0;

    /**
     * Set by each option's own click listener, not by the group's check listener, and stays empty
     * until an option is tapped.
     */
    private String withdrawAmount = "";//选择的提现金额

    public GambleWithdrawDialog(Activity mActivity, int balance, RedBagWithdrawBean bean, GambleWithdrawDialogListener gambleWithdrawDialogListener) {
        super(mActivity, ResourceUtil2.getInstance().getStyleIdByName("GambleDialog"));
        this.mActivity = mActivity;
        this.balance = balance;
        this.gambleWithdrawDialogListener = gambleWithdrawDialogListener;

        setContentView(ResourceUtil2.getInstance().getLayoutIdByName("gamble_dialog_withdraw"));

        et_withdraw_amount = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_et_withdraw_amount"));
        radioGroup_money = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_redbag_radio_group"));
        tv_withdraw_limit = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_redbag_withdraw_limit"));
        btn_ensure = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_dialog_ensure"));

        //动态添加RadioButton
        LogUtils.logError("GambleCenter_Common",bean.getExchange());
        // Strips the brackets and splits on commas. For example, "[5,10,20]" gives "5", "10" and
        // "20", and each becomes one option in that order.
        String[] arrays = bean.getExchange().replace("[","").replace("]","").split(",");
        for (String array : arrays) {
            addRadioButton(radioGroup_money,array);
        }

        tv_withdraw_limit.setText(bean.getLimit());

        radioGroup_money.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                RadioButton radioButton = radioGroup.findViewById(checkId);
                // The tag holds the option's amount string. With a balance of 8, picking the "10"
                // option shows the toast but leaves it checked.
                if (balance < Integer.parseInt(String.valueOf(radioButton.getTag()))){
                    ToastUtil.showToast(mActivity,"您的可提现金额未达要求!");
                }
            }
        });

        btn_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The double-click check runs before the empty check. A tap with nothing selected
                // still starts the three-second window, so a quick retry after choosing is
                // ignored.
                if (gambleWithdrawDialogListener !=null&&!isFastDoubleClick()){
                    if (TextUtils.isEmpty(withdrawAmount)){
                        ToastUtil.showToast(mActivity,"请先选择金额!");
                        return;
                    }

                    // Appends two zeros to the chosen string, so "5" is sent as "500".
                    gambleWithdrawDialogListener.doWithdraw(withdrawAmount+"00");
                    dismiss();
                }
            }
        });
    }

    private void addRadioButton(RadioGroup radioGroup, String money){
        RadioButton radioButton = new RadioButton(mActivity);
        radioButton.setTag(money);
        radioButton.setText(money+"红包");
        radioButton.setTextSize(getPixelsFromDp(6));
        radioButton.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        radioButton.setTextColor(Color.BLACK);
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawAmount = money;
            }
        });

        Drawable drawable = mActivity.getResources().getDrawable(ResourceUtil2.getInstance().getDrawableIdByName("gamble_redbag_radio_button_selector"));
        drawable.setBounds(0, 0, getPixelsFromDp(18), getPixelsFromDp(18));
        radioButton.setCompoundDrawables(drawable, null, null, null);
        radioGroup.addView(radioButton);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getPixelsFromDp(90), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,getPixelsFromDp(5),0,getPixelsFromDp(5));
        radioButton.setLayoutParams(layoutParams);
        // Greys options above the balance, for example balance 8 with money "10"; they stay
        // selectable.
        if (balance < Integer.parseInt(money)) {
            radioButton.setTextColor(Color.GRAY);
        }
    }

    private int getPixelsFromDp(int dp){
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts dp to pixels with integer math against the 160 dpi baseline. For example, 18 dp
        // at 480 dpi gives 480*18/160 = 54, and any fraction is truncated.
        return dm.densityDpi * dp / DisplayMetrics.DENSITY_DEFAULT;
    }

    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Returns true for a gap strictly between 0 and 3000 ms without updating lastClickTime, so
        // the window is measured from the last accepted tap. The first tap always passes because
        // lastClickTime starts at 0.
        if (0 < timeD && timeD < TIME) {
            return true;
        }

        lastClickTime = time;
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public interface GambleWithdrawDialogListener{
        void doWithdraw(String amount);
    }

}
