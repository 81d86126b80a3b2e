/*
 * Gives an input row one indicator image that appears while any of its EditText children has focus
 * and hides when that child loses focus. The attribute constructor adds the image as a child.
 * onFinishInflate runs after the XML children are added and attaches a focus listener to each
 * EditText. All of those fields share the single indicator.
 */
package com.fensatia.center.views.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fensatia.center.utils.ResourceUtil2;

public class GambleEditLinearLayout extends LinearLayout {
    private ImageView imageView;

    public GambleEditLinearLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates the indicator. Because it is added before the inflated
     * children, it sits first in the row.
     */
    public GambleEditLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setBackgroundResource(ResourceUtil2.getInstance().getDrawableIdByName("gamble_login_register_org_line"));
        // Using INVISIBLE rather than GONE keeps the image's space reserved, so the row does not
        // shift when focus makes it visible.
        imageView.setVisibility(View.INVISIBLE);
        LayoutParams imageLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        addView(imageView,imageLayoutParam);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            if (view instanceof EditText){
                view.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }

                    }
                });
            }
        }
    }
}
