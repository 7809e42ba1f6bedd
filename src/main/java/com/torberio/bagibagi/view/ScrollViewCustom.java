/*
 * ScrollView that forwards scroll changes and raw touches to one OnScrollViewListener, and whose
 * scrolling can be switched off. When scrolling is off, it stops intercepting touches from its
 * children and refuses the gesture at ACTION_DOWN.
 */
package com.torberio.bagibagi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewCustom extends ScrollView {

    private boolean scrollingEnabled = true;

    private OnScrollViewListener scrollListener;

    public void setOnScrollViewListener(OnScrollViewListener itemListener) {
        scrollListener = itemListener;
    }

    public ScrollViewCustom(final Context context) {
        super(context);
    }

    public ScrollViewCustom(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewCustom(final Context context, final AttributeSet attrs,
                            final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    /**
     * The listener is called before ScrollView's own handling and without a null check, here and
     * in onTouchEvent, so it must be set before the view scrolls or is touched.
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        Log.i("onTouchEvent","onTouchEvent i touch 2\ufffd" + ev.getAction());

        // Returning false leaves touches with the child views, so the scroll view does not take
        // over a drag.
        if( !scrollingEnabled ) {
            return false;
        } else {
            return super.onInterceptTouchEvent( ev );
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The listener sees every event, but its boolean result is ignored.
        scrollListener.handleTouch(ev);
        switch( ev.getAction() ) {
            case MotionEvent.ACTION_DOWN: // Ignore the touch while scrolling is disabled.
                // Returning false from ACTION_DOWN means Android sends no further events of that
                // gesture to this view.
                return scrollingEnabled ? super.onTouchEvent( ev ) : scrollingEnabled;
            default:break;

        }
        return super.onTouchEvent( ev );
    }
}
