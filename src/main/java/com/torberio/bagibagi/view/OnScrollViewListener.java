/*
 * Receives every touch event and every scroll change from ScrollViewCustom.
 */
package com.torberio.bagibagi.view;

import android.view.MotionEvent;

public interface OnScrollViewListener {
    boolean handleTouch(MotionEvent ev);
    void onScrollChanged(ScrollViewCustom scrollView, int x, int y, int oldX, int oldY);
}
