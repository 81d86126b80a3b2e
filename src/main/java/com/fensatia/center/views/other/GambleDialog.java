/*
 * Builds one of several modal dialogs from named resources looked up through ResourceUtil2: a
 * two-button confirm, a one-button tip, a waiting spinner, a logging-in panel with a
 * switch-account button, and a progress panel. Each Build method replaces the content view and
 * returns the same dialog, so a caller builds first and then calls show. The confirm and tip
 * builders share initView and route button taps to a GambleDialogListener. The waiting and
 * logging-in builders capture the layout's AnimationDrawable, which show starts and dismiss stops.
 */
package com.fensatia.center.views.other;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatia.center.utils.ResourceUtil2;

/**
 * Only one Build method should be applied per instance, because each one calls setContentView and
 * replaces whatever the previous one inflated.
 */
public class GambleDialog extends Dialog {
    private TextView txt_Title,txt_Content;
    private Button btn_Ensure,btn_Cancel;
    private View view_Middle_Line;
    private Activity mActivity;
    private GambleDialogListener gambleDialogListener;
    /**
     * Set only by BuildWaiting and BuildLogining; it stays null for the confirm, tip and progress
     * layouts, so show and dismiss skip it there.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Stays false unless setEnsureWithoutDismiss runs, and it matters only for the confirm and tip
     * layouts, whose ensure button reads it.
     */
    private boolean ensureWithoutDismiss;

    public GambleDialog(Activity mActivity) {
        super(mActivity, ResourceUtil2.getInstance().getStyleIdByName("GambleDialog"));
        this.mActivity = mActivity;
    }

    /**
     * Inflates the shared confirm layout and wires both buttons. Each button calls the listener
     * first and then dismisses, so the dialog closes even when no listener is set; after
     * setEnsureWithoutDismiss the ensure button leaves it open.
     */
    private void initView(){
        setContentView(ResourceUtil2.getInstance().getLayoutIdByName("gamble_dialog"));

        txt_Title = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_dialog_title"));
        txt_Content = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_dialog_content"));

        view_Middle_Line = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_dialog_middle_line"));
        btn_Ensure = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_dialog_ensure"));
        btn_Cancel = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_dialog_cancel"));

        btn_Ensure.setOnClickListener(new View.OnClickListener() {//确定
            @Override
            public void onClick(View v) {
                if (gambleDialogListener!=null){
                    gambleDialogListener.ensure();
                }
                if (!ensureWithoutDismiss) {
                    dismiss();
                }
            }
        });

        // Cancel always dismisses. Closing with the back key on a cancelable dialog does not reach
        // the listener, because only this button calls cancel().
        btn_Cancel.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                if (gambleDialogListener!=null){
                    gambleDialogListener.cancel();
                }
                dismiss();
            }
        });
    }

    /**
     * Calls initView first because the text views and buttons exist only after the layout is set.
     * The listener is stored afterwards, which works because it is read only when a button is
     * tapped.
     */
    public GambleDialog BuildConfirm(String title,String content,String ensureText,String cancelText,boolean canCancel, GambleDialogListener gambleDialogListener){
        initView();

        txt_Title.setText(title);
        txt_Content.setText(content);
        btn_Ensure.setText(ensureText);
        btn_Cancel.setText(cancelText);
        setCancelable(canCancel);

        this.gambleDialogListener = gambleDialogListener;
        return this;
    }

    public GambleDialog BuildTips(String title,String content,String ensureText,boolean canCancel,GambleDialogListener gambleDialogListener){
        initView();

        txt_Title.setText(title);
        txt_Content.setText(content);
        btn_Ensure.setText(ensureText);
        setCancelable(canCancel);
        this.gambleDialogListener = gambleDialogListener;

        // The cancel button keeps its click handler but is removed from layout with GONE, together
        // with the divider, so ensure is the only choice left.
        btn_Cancel.setVisibility(View.GONE);
        view_Middle_Line.setVisibility(View.GONE);

        return this;
    }

    /**
     * Does not call initView, so the confirm fields stay unset, and setCancelable(false) leaves
     * dismiss as the only way to close it. The spinner image's drawable must be an
     * AnimationDrawable for the cast.
     */
    public GambleDialog BuildWaiting(String tips){
        setContentView(ResourceUtil2.getInstance().getLayoutIdByName("gamble_waiting"));
        setCancelable(false);

        TextView txt_tips = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_waiting_tips"));
        txt_tips.setText(tips);

        ImageView loading_img = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_loading_img"));
        animationDrawable = (AnimationDrawable)loading_img.getDrawable();

        return this;
    }

    public GambleDialog BuildLogining(String name, GambleDialogListener listener){
        setContentView(ResourceUtil2.getInstance().getLayoutIdByName("gamble_dialog_logining"));
        setCancelable(false);

        ImageView loading_img = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_loading_img"));
        animationDrawable = (AnimationDrawable)loading_img.getDrawable();

        TextView txt_tips = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_dialog_waiting_tips"));
        // Shows the name after a fixed account label; for example, name "abc" gives "账号: abc".
        txt_tips.setText("账号: "+name);

        Button btn_switch = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_switch_account"));
        // The switch button calls ensure() on the passed listener and leaves the dialog open.
        // Nothing in this layout ever calls cancel().
        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ensure();
            }
        });

        return this;
    }

    /**
     * Looks up the same title and content ids as the confirm layout, but inside a different
     * layout. It has no buttons and no animation, so it closes only through dismiss, or by the
     * back key when canCancel is true.
     */
    public GambleDialog BuildProgress(String title,String text,boolean canCancel){
        setContentView(ResourceUtil2.getInstance().getLayoutIdByName("gamble_dialog_progress_center"));
        setCancelable(canCancel);

        TextView textView = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_dialog_title"));
        textView.setText(title);

        textView = findViewById(ResourceUtil2.getInstance().getIdByName("gamble_dialog_content"));
        textView.setText(text);


        return this;
    }

    /**
     * Keeps the dialog open when the ensure button is tapped.
     */
    public void setEnsureWithoutDismiss() {
        ensureWithoutDismiss = true;
    }

    /**
     * 接口
     */
    public interface GambleDialogListener{
        void ensure();
        void cancel();
    }

    @Override
    public void show() {
        super.show();
        // Starts the spinner only after the window is shown and only if it is not already running,
        // so showing again does not restart it.
        if (animationDrawable!=null&&!animationDrawable.isRunning()){
            animationDrawable.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the spinner after the window is removed, so a dismissed waiting dialog does not
        // keep animating.
        if (animationDrawable!=null&&animationDrawable.isRunning()){
            animationDrawable.stop();
        }
    }
}
