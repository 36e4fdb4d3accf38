/*
 * Loads a body image and a blink overlay for each of five characters, and draws them through
 * LiveMotion's mesh deformation. The blink overlay fades in with FaceBlink's timing. draw places a
 * character by its ground centre and height. stage wraps a pair of characters in a self-redrawing
 * View with a gradient backdrop and drifting dots. One Paint and one LiveMotion are shared by
 * every draw.
 */
package com.jalsaria.capybaras.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

final class Characters {
    static final String[] NAMES = {"Капа", "Рыжик", "Бублик", "Умка", "Пуговка"};
    final Bitmap[] bodies = new Bitmap[5];
    final Bitmap[] eyes = new Bitmap[5];
    private final LiveMotion motion = new LiveMotion();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    Characters(Context context) {
        for (int i = 0; i < 5; i++) {
            int body = context.getResources().getIdentifier("buddy_" + i, "drawable", context.getPackageName());
            int blink = context.getResources().getIdentifier("closed_" + i, "drawable", context.getPackageName());
            bodies[i] = BitmapFactory.decodeResource(context.getResources(), body);
            Bitmap closed = BitmapFactory.decodeResource(context.getResources(), blink);
            // The closed-eye image is cut to a soft region over the face; character 2 gets a
            // different mask placement.
            eyes[i] = FaceBlink.overlay(bodies[i], closed, i == 2);
            // Only the masked copy is kept, so the decoded closed-eye image is released right
            // away.
            closed.recycle();
        }
    }

    void draw(Canvas canvas, int character, float groundCenter, float groundY,
              float height, long now, boolean pleasant) {
        Bitmap bitmap = bodies[character];
        // Width follows the bitmap's aspect ratio at the requested height.
        float width = height * bitmap.getWidth() / (float) bitmap.getHeight();
        canvas.save();
        // Moves the origin to the ground point, so the mesh is laid out relative to the
        // character's feet.
        canvas.translate(groundCenter, groundY);
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        // pleasant is passed for both of LiveMotion's celebrating and sleep flags.
        motion.draw(canvas, bitmap, width, height, now, character, pleasant, pleasant, paint);
        float blink = FaceBlink.amount(now, character);
        if (blink > 0f) {
            // The overlay is drawn with the same mesh on top, its alpha following the blink
            // amount, then restored for the next call.
            paint.setAlpha((int) (blink * 255));
            motion.draw(canvas, eyes[character], width, height, now, character, pleasant, pleasant, paint);
            paint.setAlpha(255);
        }
        canvas.restore();
    }

    View stage(Context context, int character, boolean pleasant) {
        return new View(context) {
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            @Override protected void onDraw(Canvas canvas) {
                float width = getWidth(), height = getHeight();
                long now = SystemClock.uptimeMillis();
                fill.setShader(new LinearGradient(0, 0, width, height,
                        0xffe9f6ef, 0xffffedd7, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(0, 0, width, height, UiTheme.dp(context, 26), UiTheme.dp(context, 26), fill);
                fill.setShader(null);
                for (int i = 0; i < 9; i++) {
                    // Nine dots across the width bob on a sine of uptime with a period of about
                    // 13.8 s (2π × 2200 ms), each one radian out of phase with the last.
                    float sparkle = height * (0.2f + 0.12f * (float) Math.sin(now / 2200.0 + i));
                    fill.setColor(Color.argb(80, 255, 208, 98));
                    canvas.drawCircle(width * (0.08f + i * 0.113f), sparkle,
                            UiTheme.dp(context, 2 + i % 2), fill);
                }
                // The next frame's background gradient takes the paint's alpha.
                fill.setAlpha(255);
                // Pair height is bounded by both the height and the width so two characters fit
                // side by side.
                float pairHeight = Math.min(height * 0.86f, width * 0.59f);
                // The chosen character stands on the left; its partner is character 1 when 0 is
                // chosen, otherwise 0. Characters 4 and 2 get their own scale.
                int left = character, right = character == 0 ? 1 : 0;
                float leftHeight = pairHeight * (left == 4 ? 0.72f : left == 2 ? 1.0f : 0.92f);
                Characters.this.draw(canvas, left, width * 0.31f, height * 0.95f, leftHeight, now, pleasant);
                Characters.this.draw(canvas, right, width * 0.71f, height * 0.95f, pairHeight / 1.12f, now, pleasant);
                // Animates at about 30 frames per second, and only while the view is visible.
                if (isShown() && getWindowVisibility() == View.VISIBLE) postInvalidateDelayed(33);
            }
        };
    }
}
