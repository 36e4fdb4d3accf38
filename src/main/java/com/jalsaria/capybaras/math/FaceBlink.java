/*
 * Builds a blink overlay by masking a closed-eye image to a soft ellipse. It also gives a
 * time-based blink opacity that Characters uses to fade that overlay in and out.
 */
package com.jalsaria.capybaras.math;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

final class FaceBlink {
    static Bitmap overlay(Bitmap body, Bitmap closedGrid, boolean guitar) {
        int width = body.getWidth(), height = body.getHeight();
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Maps the unit square onto an ellipse centred horizontally near the top fifth of the
        // body; the guitar flag gives a flatter, slightly lower ellipse.
        maskCanvas.translate(width * 0.500f, height * (guitar ? 0.216f : 0.209f));
        maskCanvas.scale(width * 0.460f, height * (guitar ? 0.092f : 0.140f));
        // Fully opaque out to 74% of the radius, then fading to transparent at the rim.
        paint.setShader(new RadialGradient(0, 0, 1f,
                new int[]{0xffffffff, 0xffffffff, 0x00000000},
                new float[]{0f, 0.74f, 1f}, Shader.TileMode.CLAMP));
        maskCanvas.drawRect(-1, -1, 1, 1, paint);
        paint.setShader(null);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(closedGrid, null, new RectF(0, 0, width, height), paint);
        // Keep the closed-eye image only inside the soft elliptical mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        mask.recycle();
        return result;
    }

    static float amount(long now, int character) {
        // Each character blinks in the last 400 ms of a 5.3 s cycle, offset by 947 ms per
        // character. It closes over 140 ms, stays shut for 72 ms and reopens over 188 ms. For
        // example, progress 0.2 gives smooth(0.571) ≈ 0.61.
        long cycle = (now + character * 947L) % 5300L;
        if (cycle < 4900L) return 0f;
        float progress = (cycle - 4900L) / 400f;
        if (progress < 0.35f) return smooth(progress / 0.35f);
        if (progress < 0.53f) return 1f;
        return 1f - smooth((progress - 0.53f) / 0.47f);
    }

    private static float smooth(float value) {
        // Smoothstep: 0 at 0 and 1 at 1, with zero slope at both ends.
        return value * value * (3f - 2f * value);
    }
}
