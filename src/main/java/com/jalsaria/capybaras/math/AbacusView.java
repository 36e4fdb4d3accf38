/*
 * Draws an AbacusModel as a frame with three rods and a beam, and animates beads toward resting
 * places derived from the model. Taps and vertical drags on a bead become model edits. onDraw
 * recomputes the frame bounds and bead positions that onTouchEvent hit-tests, so hit-testing is
 * only meaningful after a draw. After each edit the view updates its content description, reports
 * the value through Changed and redraws. refresh() updates the description and redraws when the
 * model changes from outside.
 */
package com.jalsaria.capybaras.math;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

final class AbacusView extends View {
    private final AbacusModel model;
    private final Changed changed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Current drawn y of each bead, indexed [rod][bead]; bead 0 is the upper bead, and lower bead
     * 1 is the one nearest the beam.
     */
    private final float[][] positions = new float[3][5];
    private float frameTop, frameBottom, beam, beadH;
    /**
     * initial makes the next draw snap beads to their targets instead of easing; showValue adds
     * the number above the frame and pushes the frame down.
     */
    private boolean initial = true, showValue = true;
    /**
     * Rod and bead held by the current touch, or -1 when none.
     */
    private int rod = -1, bead = -1;
    private float downY;

    interface Changed { void changed(int value); }

    AbacusView(Context context, AbacusModel model, Changed changed) {
        super(context);
        this.model = model;
        this.changed = changed;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setFocusable(true);
        setSoundEffectsEnabled(false);
        describe();
    }

    void showValue(boolean show) { showValue = show; invalidate(); }
    void refresh() { describe(); invalidate(); }
    private float dp(float value) { return UiTheme.dp(getContext(), value); }

    private void describe() {
        setContentDescription("Абакус. Число " + model.value()
                + ". Сотни " + model.digit(0) + ", десятки " + model.digit(1)
                + ", единицы " + model.digit(2) + ". Сдвигайте косточки к перекладине.");
    }

    /**
     * Splits the width minus 34 dp margins on each side into three equal columns and returns a
     * column centre; for a width equal to 368 dp, rod 1 sits at 34 + 300 × 0.5 = 184 dp.
     */
    private float rodX(int rod) { return dp(34) + (getWidth() - dp(68)) * (rod + 0.5f) / 3f; }

    /**
     * Active beads rest against the beam: the upper one just above it, the lower ones stacked
     * below from bead 1 outward at 1.1 bead heights. Inactive beads rest against the frame edge,
     * with lower bead 4 lowest. This uses beam, beadH and the frame bounds set by onDraw.
     */
    private float target(int rod, int bead) {
        if (bead == 0) return model.upper(rod) ? beam - beadH * 0.65f : frameTop + beadH * 0.9f;
        return bead <= model.lower(rod)
                ? beam + beadH * (0.72f + (bead - 1) * 1.1f)
                : frameBottom - beadH * (0.8f + (4 - bead) * 1.1f);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // A resize makes cached positions stale, so the next draw snaps beads into place and any
        // held bead is dropped.
        initial = true;
        bead = -1;
        rod = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        frameTop = dp(showValue ? 43 : 18);
        frameBottom = height - dp(34);
        // Too short to hold a frame: nothing is drawn, and positions and initial stay as they
        // were.
        if (frameBottom <= frameTop) return;
        beam = frameTop + (frameBottom - frameTop) * 0.3f;
        // Bead height is capped at 28 dp and otherwise shrinks so 5.8 bead heights fit between the
        // beam and the frame bottom, room for four lower beads spaced 1.1 apart.
        beadH = Math.min(dp(28), (frameBottom - beam) / 5.8f);
        if (showValue) {
            UiTheme.label(canvas, text, String.valueOf(model.value()), width / 2,
                    dp(31), dp(26), UiTheme.INK, true);
        }

        paint.setShader(new LinearGradient(0, frameTop, width, frameBottom,
                new int[]{0xfff0d9b8, 0xffceae82, 0xffe9cda5}, null,
                Shader.TileMode.CLAMP));
        paint.setShadowLayer(dp(5), 0, dp(3), 0x245a4430);
        canvas.drawRoundRect(dp(10), frameTop - dp(8), width - dp(10), frameBottom + dp(10),
                dp(20), dp(20), paint);
        paint.clearShadowLayer();
        paint.setShader(null);
        paint.setColor(0xfffff4df);
        canvas.drawRoundRect(dp(22), frameTop + dp(5), width - dp(22), frameBottom - dp(2),
                dp(12), dp(12), paint);

        for (int i = 0; i < 3; i++) {
            float x = rodX(i);
            paint.setColor(0xffb99c79);
            paint.setStrokeWidth(dp(4));
            canvas.drawLine(x, frameTop + dp(7), x, frameBottom - dp(7), paint);
        }
        paint.setShader(new LinearGradient(0, beam - dp(6), 0, beam + dp(6),
                0xffc49d72, 0xffa78058, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(dp(16), beam - dp(6), width - dp(16), beam + dp(6),
                dp(4), dp(4), paint);
        paint.setShader(null);

        boolean animating = false;
        for (int rod = 0; rod < 3; rod++) {
            for (int bead = 0; bead < 5; bead++) {
                float destination = target(rod, bead);
                // On the first draw after construction or a resize, beads jump straight to their
                // targets.
                if (initial) positions[rod][bead] = destination;
                else {
                    // Ease each bead towards its resting place.
                    float delta = destination - positions[rod][bead];
                    // Each frame closes 28% of the gap, so a 100 px move leaves 72, then about 52.
                    // Once the gap is at most 0.3 px, the bead snaps to its target and stops
                    // requesting frames.
                    positions[rod][bead] += delta * 0.28f;
                    if (Math.abs(delta) > 0.3f) animating = true;
                    else positions[rod][bead] = destination;
                }
                float x = rodX(rod), y = positions[rod][bead];
                // The smaller of a ninth of the inner width and 1.25 bead heights keeps each bead
                // narrower than its rod's column.
                float halfWidth = Math.min((getWidth() - dp(70)) / 9f, beadH * 1.25f);
                float halfHeight = beadH * 0.46f;
                // Active beads take their rod's own colour; inactive ones share a neutral colour.
                boolean active = bead == 0 ? model.upper(rod) : bead <= model.lower(rod);
                int base = active
                        ? new int[]{0xff61a997, 0xff86b7c8, 0xffe6b15d}[rod]
                        : 0xffc7b393;
                paint.setShadowLayer(dp(2), 0, dp(2), 0x305c4831);
                paint.setShader(new LinearGradient(0, y - halfHeight, 0, y + halfHeight,
                        new int[]{mix(base, Color.WHITE, 0.35f), base, mix(base, 0xff6f5545, 0.13f)},
                        null, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight,
                        halfHeight * 0.7f, halfHeight * 0.7f, paint);
                paint.clearShadowLayer();
                paint.setShader(null);
                paint.setColor(0x66ffffff);
                paint.setStrokeWidth(dp(1.4f));
                canvas.drawLine(x - halfWidth * 0.5f, y - halfHeight * 0.45f,
                        x + halfWidth * 0.5f, y - halfHeight * 0.45f, paint);
                // The shaders of the next bead and of the next frame take the paint's alpha.
                paint.setAlpha(255);
            }
        }
        initial = false;
        String[] names = {"Сотни", "Десятки", "Единицы"};
        for (int i = 0; i < 3; i++) {
            UiTheme.label(canvas, text, names[i], rodX(i), height - dp(9),
                    dp(12), UiTheme.MUTED, false);
        }
        // Redraws continue only while some bead is still moving.
        if (animating) postInvalidateOnAnimation();
    }

    /**
     * Blends each RGB channel linearly: amount 0 gives from, amount 1 gives to. Color.rgb makes
     * the result fully opaque.
     */
    private int mix(int from, int to, float amount) {
        float back = 1 - amount;
        return Color.rgb((int) (Color.red(from) * back + Color.red(to) * amount),
                (int) (Color.green(from) * back + Color.green(to) * amount),
                (int) (Color.blue(from) * back + Color.blue(to) * amount));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Touches outside the frame are not consumed, so the parent receives them.
            if (event.getY() < frameTop || event.getY() > frameBottom) return false;
            // Picks the bead whose centre is nearest the touch within 50 dp; if no bead is that
            // close, the touch is declined.
            float best = dp(50);
            rod = -1;
            bead = -1;
            for (int currentRod = 0; currentRod < 3; currentRod++) {
                for (int currentBead = 0; currentBead < 5; currentBead++) {
                    float distance = (float) Math.hypot(event.getX() - rodX(currentRod),
                            event.getY() - positions[currentRod][currentBead]);
                    if (distance < best) {
                        best = distance;
                        rod = currentRod;
                        bead = currentBead;
                    }
                }
            }
            if (rod < 0) return false;
            downY = event.getY();
            // Keeps scrolling parents from taking over the gesture while a bead is held.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            rod = -1;
            bead = -1;
            getParent().requestDisallowInterceptTouchEvent(false);
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (rod >= 0) {
                float dy = event.getY() - downY;
                // Under 7 dp of vertical travel counts as a tap and toggles the bead. A longer
                // drag sets the state by direction: down engages the upper bead, up raises lower
                // beads through this one, and down drops this one and those below it.
                if (Math.abs(dy) < dp(7)) {
                    model.toggle(rod, bead);
                } else if (bead == 0) {
                    model.upper(rod, dy > 0);
                } else {
                    model.lower(rod, dy < 0 ? bead : bead - 1);
                }
                performClick();
                describe();
                if (changed != null) changed.changed(model.value());
                invalidate();
            }
            rod = -1;
            bead = -1;
            getParent().requestDisallowInterceptTouchEvent(false);
            return true;
        }
        // Other actions, such as moves, are consumed so the rest of the gesture keeps arriving
        // here.
        return true;
    }

    @Override
    public boolean performClick() {
        // Reports the click as handled whether or not a listener is attached.
        super.performClick();
        return true;
    }
}
