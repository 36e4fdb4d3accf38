/*
 * Deforms a bitmap through a grid mesh whose vertex positions MotionGeometry recomputes on each
 * draw, reusing one vertex array.
 */
package com.jalsaria.capybaras.math;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

final class LiveMotion {
    // (32 + 1) x (48 + 1) mesh points, two coordinates each.
    private final float[] verts = new float[(MotionGeometry.COLS + 1) * (MotionGeometry.ROWS + 1) * 2];

    void draw(Canvas canvas, Bitmap bitmap, float width, float height, long now,
              int character, boolean celebrating, boolean sleep, Paint paint) {
        // verts is refilled before every drawBitmapMesh, so its contents hold only for the current
        // call.
        MotionGeometry.fill(verts, width, height, now, character, celebrating, sleep);
        canvas.drawBitmapMesh(bitmap, MotionGeometry.COLS, MotionGeometry.ROWS, verts, 0, null, 0, paint);
    }
}
