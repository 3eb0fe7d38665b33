/*
 * Glide bitmap transformation that center-crops the image to the requested size, then redraws it
 * with rounded corners whose radius is converted from dp. transform does the crop, and roundBitmap
 * paints the result through a shader clipped to a rounded rectangle.
 */
package app.support;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * 图片修剪
 */
public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * The radius this instance draws with, in pixels.
     */
    public float radius;

    /**
     * Uses the system display density; for example, 8 dp at density 2.0 gives a radius of 16 px.
     */
    public RoundedCornersTransform(int dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        this.radius = dp * scale;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the corners fall on the final outWidth×outHeight image, not on the
        // source.
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return roundBitmap(pool, bitmap);
    }

    public Bitmap roundBitmap(BitmapPool pool, Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        // The target has the same size as the crop, so the CLAMP shader maps pixels one to one.
        Bitmap result = pool.get(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bmp, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, (float) bmp.getWidth(), (float) bmp.getHeight());
        // Only the rounded rectangle is painted, so the corner areas keep whatever the target
        // held, which is transparent for a newly created bitmap.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    /**
     * Nothing is written into the digest, so the radius has no part in Glide's disk cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
