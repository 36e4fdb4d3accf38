/*
 * Supplies one shared palette plus two ways to build the same themed controls: real Android
 * Buttons styled with gradient drawables, ripples and a press-scale animation, and the matching
 * shapes painted straight onto a Canvas by custom views. Button creation funnels through
 * configure, which turns a leading marker character in the label into an icon name, styles the
 * button with restyle, then attaches the icon with buttonIcon. Both paths end in icon, which draws
 * stroked vector glyphs around a translated origin. The Paint arguments are owned by the caller
 * and reused, so each drawing method sets every Paint property it depends on.
 */
package com.jalsaria.capybaras.math;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** Shared UI palette, view styling and Canvas-drawn controls. */
final class UiTheme {
    /**
     * Opaque ARGB colours; the top byte FF means full alpha, which matters to surface, where only
     * colours with alpha above 220 get an outline.
     */
    static final int SURFACE = 0xFFFFFEF9;
    static final int MINT = 0xFFDBF2E6;
    static final int PEACH = 0xFFFFEAD5;
    static final int LINE = 0xFFD0E5DF;
    static final int BACKGROUND = 0xFFF1FAF7;
    static final int SOFT = 0xFFDEF0EB;
    static final int PRIMARY = 0xFF2C7C7A;
    static final int GOLD = 0xFFE8B14D;
    static final int MUTED = 0xFF607B81;
    static final int INK = 0xFF1E3F46;
    static final int DANGER = 0xFFAC5D54;

    /**
     * Shared typefaces picked by the bold flags: MEDIUM when bold, REGULAR otherwise.
     */
    private static final Typeface REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    private static final Typeface MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    /**
     * Parallel to ART: the index of a name here selects its bitmap in ART.
     */
    private static final String[] ICONS = {
            "food", "shirt", "toy", "bath", "book", "run", "gear", "home",
            "back", "next", "play", "pause", "close", "sound", "mute", "exit"};
    /**
     * Slots start null, and artIcon skips a null slot and tries the next name match.
     */
    private static final Bitmap[] ART = new Bitmap[ICONS.length];

    static void init(Context context) {
    }

    /**
     * Converts density-independent units to whole pixels, e.g. 18 at density 2.0 gives 36 px and
     * at density 1.5 gives 27 px.
     */
    static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Solid rounded rectangle; in restyle it serves as the ripple mask, so the ripple is clipped
     * to the same 18 dp corners as the fill.
     */
    static GradientDrawable shape(Context context, int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, radiusDp));
        return drawable;
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels, so text follows the user's
     * font-size setting.
     */
    static void type(TextView view, int sp, int color, boolean bold) {
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setTypeface(bold ? MEDIUM : REGULAR);
    }

    /**
     * Linear mix of each RGB channel toward b and keeps a's alpha; e.g. PRIMARY (44,124,122) mixed
     * 0.14 toward white gives (74,142,141).
     */
    private static int blend(int a, int b, float amount) {
        int alpha = Color.alpha(a);
        return Color.argb(alpha,
                Math.round(Color.red(a) * (1f - amount) + Color.red(b) * amount),
                Math.round(Color.green(a) * (1f - amount) + Color.green(b) * amount),
                Math.round(Color.blue(a) * (1f - amount) + Color.blue(b) * amount));
    }

    /**
     * Weighted brightness test: SURFACE scores about 253.7 and counts as pale, while PRIMARY
     * scores about 99.9 and does not.
     */
    private static boolean pale(int color) {
        return Color.red(color) * 0.299f + Color.green(color) * 0.587f
                + Color.blue(color) * 0.114f > 185f;
    }

    /**
     * Can be called again on an already configured button to change its colours, because every
     * call replaces the background and text colour.
     */
    static void restyle(Button button, Context context, int color, int textColor) {
        button.setTextColor(textColor);
        // Vertical three-stop gradient: a lighter top, the base colour in the middle and a
        // slightly darker bottom.
        GradientDrawable fill = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                blend(color, 0xFFFFFFFF, 0.14f), color,
                blend(color, 0xFF285352, 0.06f)});
        fill.setCornerRadius(dp(context, 18));
        boolean paleFill = pale(color);
        // Pale fills get the soft LINE border and darker fills get a mid-teal one, so the edge
        // stays visible against either.
        fill.setStroke(dp(context, 1), paleFill ? LINE : 0xFF8DBDB5);
        // The ripple tint depends on the fill: a faint translucent teal on pale buttons and
        // translucent white on dark ones.
        button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(paleFill ? 0x192C7C7A : 0x25FFFFFF),
                fill, shape(context, 0xFFFFFFFF, 18)));
    }

    /**
     * Builds a text button; a recognised leading marker in label becomes a drawn icon (see
     * configure).
     */
    static Button button(Context context, String label, int color,
                         int textColor, Runnable action) {
        return configure(new Button(context), context, label, color, textColor, action);
    }

    /** Real icons are painted directly on the button, independent of local fonts. */
    static Button iconButton(Context context, String icon, Runnable action) {
        // The anonymous subclass paints the vector icon over the normal button drawing; the empty
        // label leaves configure with no compound icon, so this glyph is the only one drawn.
        return configure(new Button(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The icon radius is 31% of the shorter side, e.g. a 48×40 px button gives radius
                // 12.4 px.
                float size = Math.min(getWidth(), getHeight()) * 0.31f;
                UiTheme.icon(canvas, paint, icon, getWidth() / 2f, getHeight() / 2f,
                        size, PRIMARY);
            }
        }, context, "", SURFACE, INK, action);
    }

    /**
     * setCompoundDrawables, unlike the intrinsic-bounds variant, needs drawables that already have
     * bounds, which ArtDrawable sets in its constructor; a null icon clears any left-hand
     * drawable.
     */
    static void buttonIcon(Button button, Context context, String icon, String label) {
        button.setText(label);
        button.setCompoundDrawablePadding(dp(context, 7));
        button.setCompoundDrawables(icon == null ? null
                : new ArtDrawable(icon, dp(context, 23)), null, null, null);
    }

    /**
     * The text argument is rewritten locally: marker characters are removed before the text is set
     * as the label.
     */
    private static Button configure(Button button, Context context, String text, int color,
                                    int textColor, Runnable action) {
        // Only the first matching branch applies; prefix markers keep the trimmed rest of the
        // label, while the two lone-character labels become icon-only buttons with empty text.
        String icon = null;
        if (text.startsWith("\u2715")) {
            icon = "close";
            text = text.substring(1).trim();
        } else if (text.startsWith("\u266B") || text.startsWith("\u25B6")) {
            icon = "play";
            text = text.substring(1).trim();
        } else if (text.startsWith("\u2161")) {
            icon = "pause";
            text = text.substring(1).trim();
        } else if (text.equals("\u2039")) {
            icon = "back";
            text = "";
        } else if (text.equals("\u203A")) {
            icon = "next";
            text = "";
        } else if (text.equals("\u0412\u044B\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044B")) {
            icon = "exit";
        }

        // Text size 16 in medium weight uses the caller's colour, which restyle sets again.
        button.setAllCaps(false);
        type(button, 16, textColor, true);
        button.setSoundEffectsEnabled(false);
        // TextView and View each keep their own minimum size, so both pairs are zeroed to let the
        // small padding decide the button's size.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(dp(context, 12), dp(context, 4),
                dp(context, 12), dp(context, 4));
        button.setGravity(android.view.Gravity.CENTER);
        button.setMaxLines(2);
        button.setIncludeFontPadding(false);
        restyle(button, context, color, textColor);
        buttonIcon(button, context, icon, text);

        // Press-down/release scale animation.
        button.setStateListAnimator(null);
        // The default state-list animator is removed just above, so this fixed 2 dp elevation does
        // not shift when the button is pressed.
        button.setElevation(dp(context, 2));
        // Inside onTouch the local int action shadows the Runnable parameter of the same name; the
        // Runnable is still used by the click listener below.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view,
                                              MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    button.animate().scaleX(0.985f).scaleY(0.985f)
                            .setDuration(80).start();
                } else if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    button.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                }
                // Returning false leaves the event unconsumed, so the normal press state, ripple
                // and click handling still run after the scale animation.
                return false;
            }
        });
        // The action runs on every click with no extra guard, and the click sound is off
        // (setSoundEffectsEnabled(false) above).
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                action.run();
            }
        });
        return button;
    }

    /**
     * Draws centred text at baseline cy; sp goes straight into Paint.setTextSize, so it is a pixel
     * size on this path.
     */
    static void label(Canvas canvas, Paint paint, String text, float cx, float cy,
                      float sp, int color, boolean bold) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color));
        paint.setTextSize(sp);
        paint.setTypeface(bold ? MEDIUM : REGULAR);
        paint.setFakeBoldText(false);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, cx, cy, paint);
    }

    /**
     * Draws a raised card: a translucent copy 5 px lower acts as a shadow, then the fill, then a
     * thin inner outline. The Paint is left in FILL style with no shader.
     */
    static void surface(Canvas canvas, Paint paint, float left, float top, float right,
                        float bottom, int color, float radius) {
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // Setting the shader to null first matters because button leaves a gradient shader on the
        // same Paint otherwise.
        paint.setColor(0x151D4A46);
        canvas.drawRoundRect(new RectF(left, top + 5f, right, bottom + 5f),
                radius, radius, paint);
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
        // Translucent fills (alpha 220 or less) skip the outline; opaque ones get LINE when pale
        // or a faint light edge when dark.
        if (Color.alpha(color) > 220) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.4f);
            paint.setColor(pale(color) ? LINE : 0x77DFF6EA);
            canvas.drawRoundRect(new RectF(left + 0.7f, top + 0.7f,
                    right - 0.7f, bottom - 0.7f), radius, radius, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Canvas counterpart of the themed Button. Everything is drawn between save and restore, so
     * the primary scale does not leak to later drawing.
     */
    static void button(Canvas canvas, Paint paint, Paint text, float left, float top,
                       float right, float bottom, String label, int color, boolean primary) {
        canvas.save();
        // The 0.985 scale around the centre matches the press-down scale of real buttons.
        if (primary) {
            canvas.scale(0.985f, 0.985f, (left + right) / 2f, (top + bottom) / 2f);
        }
        // Corner radius is 30% of the height, capped at 32, e.g. height 80 gives 24 and height 120
        // gives 32.
        float radius = Math.min(32f, (bottom - top) * 0.30f);
        surface(canvas, paint, left, top, right, bottom, color, radius);
        // The gradient is drawn 1 px inside the surface so the surface's shadow and outline still
        // show around it.
        paint.setShader(new LinearGradient(0, top, 0, bottom,
                new int[] {blend(color, 0xFFFFFFFF, 0.16f), color,
                        blend(color, 0xFF44315E, 0.08f)}, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(left + 1, top + 1, right - 1, bottom - 1),
                radius, radius, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(0x70FFFFFF);
        canvas.drawRoundRect(new RectF(left + 3f, top + 3f, right - 3f, bottom - 4f),
                radius - 2f, radius - 2f, paint);
        paint.setStyle(Paint.Style.FILL);
        // Size and typeface are set before reading the font metrics so they describe the text
        // label will draw.
        text.setTextSize(26f);
        text.setTypeface(MEDIUM);
        Paint.FontMetrics metrics = text.getFontMetrics();
        // Ascent is negative, so this baseline centres the glyphs vertically, e.g. top 0, bottom
        // 80, ascent −24, descent 6 gives 49.
        float centerY = (top + bottom - metrics.ascent - metrics.descent) / 2f;
        label(canvas, text, label, (left + right) / 2f, centerY,
                26f, pale(color) ? INK : 0xFFFFFFFF, true);
        canvas.restore();
    }

    /** Draws a bundled raster icon; returns false when none is available. */
    static boolean artIcon(Canvas canvas, Paint paint, String kind, float cx,
                           float cy, float size) {
        // "up" reuses the left-pointing back bitmap turned 90° clockwise about the centre.
        if (kind.equals("up")) {
            canvas.save();
            canvas.rotate(90f, cx, cy);
            boolean draw = artIcon(canvas, paint, "back", cx, cy, size);
            canvas.restore();
            return draw;
        }
        // "moon" is drawn with the book image; other names must match an entry in ICONS exactly.
        String wanted = kind.equals("moon") ? "book" : kind;
        for (int i = 0; i < ICONS.length; i++) {
            if (ICONS[i].equals(wanted) && ART[i] != null) {
                Bitmap image = ART[i];
                // size is treated as a half-extent: the bitmap fits a square of side 2·size with
                // its aspect kept, e.g. 64×32 px at size 24 becomes 48×24.
                float target = size * 2f;
                float scale = Math.min(target / image.getWidth(),
                        target / image.getHeight());
                float width = image.getWidth() * scale;
                float height = image.getHeight() * scale;
                paint.setShader(null);
                paint.setColor(0xFFFFFFFF);
                paint.setAlpha(255);
                canvas.drawBitmap(image, null, new RectF(cx - width / 2,
                        cy - height / 2, cx + width / 2, cy + height / 2), paint);
                return true;
            }
        }
        return false;
    }

    /** Scale-independent vector icons; all sizes fit inside the supplied radius. */
    static void icon(Canvas canvas, Paint paint, String kind, float cx, float cy,
                     float radius, int color) {
        canvas.save();
        // After this translate every glyph is drawn around (0,0), and the stroke width scales with
        // radius, so each glyph keeps its proportions at any size.
        canvas.translate(cx, cy);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.14f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Path path = new Path();

        // An unmatched kind draws nothing but still changes the Paint's colour, width and join.
        if (kind.equals("gear")) {
            canvas.drawCircle(0, 0, radius * 0.46f, paint);
            canvas.drawCircle(0, 0, radius * 0.16f, paint);
            // Eight spokes 45° apart run from just outside the outer ring (0.47 of radius) out to
            // 0.65 of radius.
            for (int i = 0; i < 8; i++) {
                double a = Math.PI * i / 4.0;
                canvas.drawLine((float) Math.cos(a) * radius * 0.47f,
                        (float) Math.sin(a) * radius * 0.47f,
                        (float) Math.cos(a) * radius * 0.65f,
                        (float) Math.sin(a) * radius * 0.65f, paint);
            }
        } else if (kind.equals("book")) {
            canvas.drawRoundRect(-radius * 0.62f, -radius * 0.46f,
                    radius * 0.62f, radius * 0.46f, radius * 0.12f,
                    radius * 0.12f, paint);
            canvas.drawLine(0, -radius * 0.46f, 0, radius * 0.46f, paint);
            canvas.drawLine(-radius * 0.43f, -radius * 0.17f,
                    -radius * 0.18f, -radius * 0.17f, paint);
            canvas.drawLine(radius * 0.18f, -radius * 0.17f,
                    radius * 0.43f, -radius * 0.17f, paint);
            canvas.drawLine(-radius * 0.43f, radius * 0.12f,
                    -radius * 0.18f, radius * 0.12f, paint);
            canvas.drawLine(radius * 0.18f, radius * 0.12f,
                    radius * 0.43f, radius * 0.12f, paint);
        } else if (kind.equals("back") || kind.equals("next")) {
            // The sign mirrors one chevron: back points left with its tip at −0.28·radius, and
            // next flips it to point right.
            float side = kind.equals("back") ? 1f : -1f;
            path.moveTo(side * radius * 0.22f, -radius * 0.52f);
            path.lineTo(side * radius * -0.28f, 0);
            path.lineTo(side * radius * 0.22f, radius * 0.52f);
            canvas.drawPath(path, paint);
        } else if (kind.equals("pause")) {
            canvas.drawLine(-radius * 0.22f, -radius * 0.50f, -radius * 0.22f, radius * 0.50f, paint);
            canvas.drawLine(radius * 0.22f, -radius * 0.50f, radius * 0.22f, radius * 0.50f, paint);
        } else if (kind.equals("close")) {
            canvas.drawLine(-radius * 0.40f, -radius * 0.40f, radius * 0.40f, radius * 0.40f, paint);
            canvas.drawLine(-radius * 0.40f, radius * 0.40f, radius * 0.40f, -radius * 0.40f, paint);
        } else if (kind.equals("check")) {
            path.moveTo(-radius * 0.5f, 0f);
            path.lineTo(-radius * 0.1f, radius * 0.4f);
            path.lineTo(radius * 0.55f, -radius * 0.45f);
            canvas.drawPath(path, paint);
        } else if (kind.equals("play")) {
            path.moveTo(-radius * 0.28f, -radius * 0.49f);
            path.lineTo(radius * 0.45f, 0);
            path.lineTo(-radius * 0.28f, radius * 0.49f);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        } else if (kind.equals("exit")) {
            canvas.drawRoundRect(-radius * 0.60f, -radius * 0.60f,
                    radius * 0.05f, radius * 0.60f, radius * 0.12f,
                    radius * 0.12f, paint);
            canvas.drawLine(-radius * 0.12f, 0, radius * 0.58f, 0, paint);
            path.moveTo(radius * 0.30f, -radius * 0.25f);
            path.lineTo(radius * 0.58f, 0);
            path.lineTo(radius * 0.30f, radius * 0.25f);
            canvas.drawPath(path, paint);
        } else if (kind.equals("sound") || kind.equals("mute")) {
            path.moveTo(-radius * 0.58f, -radius * 0.20f);
            path.lineTo(-radius * 0.30f, -radius * 0.20f);
            path.lineTo(0, -radius * 0.46f);
            path.lineTo(0, radius * 0.46f);
            path.lineTo(-radius * 0.30f, radius * 0.20f);
            path.lineTo(-radius * 0.58f, radius * 0.20f);
            path.close();
            canvas.drawPath(path, paint);
            if (kind.equals("sound")) {
                canvas.drawArc(radius * 0.02f, -radius * 0.37f,
                        radius * 0.55f, radius * 0.37f, -65f, 130f, false, paint);
            } else {
                canvas.drawLine(radius * 0.15f, -radius * 0.30f,
                        radius * 0.58f, radius * 0.30f, paint);
            }
        } else if (kind.equals("home")) {
            path.moveTo(-radius * 0.60f, 0);
            path.lineTo(0, -radius * 0.52f);
            path.lineTo(radius * 0.60f, 0);
            canvas.drawPath(path, paint);
            canvas.drawRoundRect(-radius * 0.40f, 0, radius * 0.40f,
                    radius * 0.50f, radius * 0.06f, radius * 0.06f, paint);
        }
        // Only style and cap are reset for callers; stroke width, join and colour stay as set
        // here.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.BUTT);
        canvas.restore();
    }

    /**
     * Square tile of side 2·radius, tinted SOFT when selected, with its glyph at 70% of the tile's
     * half-width.
     */
    static void iconButton(Canvas canvas, Paint paint, String kind, float cx,
                           float cy, float radius, boolean selected) {
        surface(canvas, paint, cx - radius, cy - radius, cx + radius, cy + radius,
                selected ? SOFT : SURFACE, Math.min(22f, radius * 0.60f));
        icon(canvas, paint, kind, cx, cy, radius * 0.70f, PRIMARY);
    }

    /**
     * Compound drawable that paints a vector glyph via icon rather than an ART bitmap, so it
     * follows PRIMARY at any pixel size.
     */
    private static final class ArtDrawable extends Drawable {
        private final String name;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        ArtDrawable(String name, int size) {
            this.name = name;
            this.size = size;
            // Bounds are set here because buttonIcon passes this drawable to setCompoundDrawables,
            // which uses existing bounds as they are.
            setBounds(0, 0, size, size);
        }

        @Override public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // A radius of 0.49 of the shorter side keeps glyphs whose points reach 0.65 of radius,
            // plus stroke, inside the bounds.
            UiTheme.icon(canvas, paint, name, bounds.centerX(), bounds.centerY(),
                    Math.min(bounds.width(), bounds.height()) * 0.49f, PRIMARY);
        }

        @Override public int getIntrinsicWidth() { return size; }
        @Override public int getIntrinsicHeight() { return size; }
        @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
        @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); }
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
