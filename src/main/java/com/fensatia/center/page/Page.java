package com.fensatia.center.page;

import android.view.View;

/**
 * One page of a container that shows a page at a time (account centre, login dialog).
 */
public interface Page {
    View getContent();

    void onShow();
}
