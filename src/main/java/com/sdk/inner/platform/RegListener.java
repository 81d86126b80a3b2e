/*
 * Hears of a float menu click and of a finished registration.
 */
package com.sdk.inner.platform;

import com.sdk.inner.ui.floatmenu.MenuItem;

public interface RegListener {

    void onFloatMenuClick(MenuItem.TYPE type);

    void onRegResult();
}
