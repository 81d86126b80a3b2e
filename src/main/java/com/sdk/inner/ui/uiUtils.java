package com.sdk.inner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The platform's images, loaded from the assets folder zwsdk (name.png), and the "get code" button's backgrounds.
 */
public class uiUtils {
    private static final String ASSETS_DIR = "zwsdk";

    /**
     * Every image of the folder by name without ".png"; null when the folder is missing, empty or an image
     * does not decode.
     */
    public static HashMap<String, Bitmap> loadAssetsImg(Context context) {
        HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
        try {
            for (String file : context.getAssets().list(ASSETS_DIR)) {
                InputStream in = context.getAssets().open(ASSETS_DIR + "/" + file);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) {
                    return null;
                }
                map.put(file.replace(".png", ""), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map.isEmpty() ? null : map;
    }

    public static Bitmap getResBitmap(String name) {
        return uiState.getRes(name);
    }

    /** The "get code" button when it can be pressed. */
    public static Drawable createAuthDrawable() {
        return createButton(Color.rgb(243, 92, 20));
    }

    /** The "get code" button while the last code is still valid. */
    public static Drawable createAuthDrawableN() {
        return createButton(Color.GRAY);
    }

    private static Drawable createButton(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(8);
        return drawable;
    }
}
