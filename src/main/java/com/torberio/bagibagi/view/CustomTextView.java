/*
 * TextView whose three constructors all apply the Roboto_Medium.ttf font from the app assets, so
 * views created from XML or from code both get it.
 */
package com.torberio.bagibagi.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setCustomFont();
    }

    public CustomTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setCustomFont();
    }

    public CustomTextView(final Context context) {
        super(context);

        setCustomFont();
    }

    /**
     * Loads a new Typeface from assets for each view instance; the asset must exist under exactly
     * this file name.
     */
    private void setCustomFont() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto_Medium.ttf");
        setTypeface(tf);
    }


}
