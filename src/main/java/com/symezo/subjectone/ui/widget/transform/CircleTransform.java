/*
 * A Picasso transformation that cuts out the centred square and draws it through a bitmap shader
 * into a rounded rectangle whose corner radius a subclass picks. Half the side gives a circle;
 * CircleCornerForm uses an eighth.
 */
package com.symezo.subjectone.ui.widget.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Crops the picture to a centred circle. */
public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // A 400×300 picture gives size 300 and the offsets (50, 0).
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = cornerRadius(size);
        new Canvas(result).drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
        // createBitmap can return source itself when the crop covers the whole bitmap, so the
        // check recycles it only once; Picasso expects the source to be recycled when a new bitmap
        // is returned.
        if (square != source) square.recycle();
        source.recycle();
        return result;
    }

    /** Half the side gives a circle. */
    protected float cornerRadius(int size) {
        return size / 2f;
    }

    @Override
    public String key() {
        // Picasso puts this key into its cache key, so circle and rounded-corner results are
        // cached apart.
        return "circle";
    }
}
