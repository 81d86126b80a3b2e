/*
 * Describes one menu entry: its kind, a drawable resource name picked from that kind in the
 * constructor, and a click handler that can be swapped later.
 */
package com.sdk.inner.ui.floatmenu;

import android.view.View;

/**
 * 菜单项
 */
public class MenuItem {
    private TYPE type;
    private String icon;
    private View.OnClickListener onClickListener;
    private int diameter = 50;

    /**
     * Each of the six TYPE values maps to its own icon name; switching on a null type throws
     * NullPointerException.
     */
    public MenuItem(TYPE type, View.OnClickListener onClickListener) {
        this.type = type;
        this.onClickListener = onClickListener;
        switch (type) {
            case NEWS:
                icon = "game_menu_news";
                break;
            case SERVICE:
                icon = "game_menu_service";
                break;
            case GIFT:
                icon = "game_menu_gift";
                break;
            case GAME:
                icon = "game_menu_game";
                break;
            case USER:
                icon = "game_menu_user";
                break;
            case LOGOUT:
                icon = "game_menu_logout";
                break;
            default:
                break;
        }
    }

    public TYPE getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * A value added here needs a matching case in the constructor, or its icon stays null.
     */
    public enum TYPE {
        NEWS, SERVICE, GIFT, GAME, USER, LOGOUT
    }
}
