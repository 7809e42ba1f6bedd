/*
 * Picasso transformation that redraws an image into a new bitmap of the same size. Only a rounded
 * rectangle, shrunk by inset on every side and with corners of the given radius, is kept; the rest
 * stays transparent.
 */
package com.torberio.bagibagi.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    private final int radius;
    private final int inset;

    public CircleTransformation(int radius, int inset) {
        this.radius = radius;
        this.inset = inset;
    }

    @Override public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Example: a 100x100 source with inset 5 and radius 45 gives a 90x90 rect whose corners
        // meet, so the visible part is a circle.
        RectF rect = new RectF(inset, inset, source.getWidth() - inset, source.getHeight() - inset);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override public String key() {
        return "circle";
    }
}
