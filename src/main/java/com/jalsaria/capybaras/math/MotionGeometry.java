/*
 * Deforms a (COLS+1)×(ROWS+1) vertex grid over time for animation. Time comes from ms plus a
 * per-id phase offset and drives breathing, a body tilt, mouth and ear rotations, sway and an
 * optional sleep bob. fill writes x,y pairs row by row into out, so out needs at least 2×33×49 =
 * 3234 floats. Each effect is a small rotation that smoothstep masks blend into regions of the
 * grid.
 */
package com.jalsaria.capybaras.math;

final class MotionGeometry {
    static final int COLS = 32, ROWS = 48;
    // Writes the animated (x, y) positions of a (COLS + 1) x (ROWS + 1) vertex grid into out.
    static void fill(float[] out, float w, float h, long ms, int id, boolean joy, boolean sleep) {
        double time = ms / 1000.0 + id * .73;
        float breathe = (float) Math.sin(time * 1.8f) * .004f;
        float bodyTurn = (float) Math.sin(time * .85f) * .014f;
        float mouth = (joy ? .055f : .025f) * (float) Math.sin(time * (joy ? 3.4f : 1.6f));
        float ear = (float) Math.sin(time * 1.5f) * .022f;
        float twinkle = sleep ? .004f * (1f + (float) Math.sin(time * 5f)) : 0f;
        boolean alt = id == 2;
        float baseline = alt ? .36f : .49f;
        int index = 0;
        for (int row = 0; row <= ROWS; row++) for (int col = 0; col <= COLS; col++) {
            float u = col / (float) COLS, v = row / (float) ROWS;
            float ox = (u - .5f) * w;
            // localBreath is 1 for v ≤ baseline − .15 and fades to 0 at v ≥ baseline + .02, so the
            // tilt, pivoting about the grid centre on the baseline row, only bends rows on one
            // side.
            float anchor = baseline + .02f - v;
            float localBreath = smooth(anchor / .17f);
            float rel = v - baseline;
            float oy = rel * h;
            float x = ox + (ox * (float) Math.cos(bodyTurn) - oy * (float) Math.sin(bodyTurn) - ox) * localBreath;
            float y = (v - 1f) * h + localBreath * (ox * (float) Math.sin(bodyTurn) + oy * (float) Math.cos(bodyTurn) - oy);
            // bodyMask is nonzero only for baseline < v < .8 (.72 for id 2). The mouth rotation is
            // further limited to u above .61 and pivots at u = .74; the ear rotation is limited to
            // u below .39 and pivots at u = .26.
            float bodyMask = smooth(rel / .14f) * smooth(((alt ? .72f : .8f) - v) / .14f);
            float muzzle = smooth((u - .61f) / .22f) * bodyMask;
            float mx = (u - .74f) * w;
            x += (mx * (float) Math.cos(-mouth) - oy * (float) Math.sin(-mouth) - mx) * muzzle;
            y += (mx * (float) Math.sin(-mouth) + oy * (float) Math.cos(-mouth) - oy) * muzzle;
            float ears = smooth((.39f - u) / .22f) * bodyMask;
            float ex = (u - .26f) * w;
            x += ears * (ex * (float) Math.cos(ear) - oy * (float) Math.sin(ear) - ex);
            y += ears * (ex * (float) Math.sin(ear) + oy * (float) Math.cos(ear) - oy);
            // Sway and bob scale with (1 − v), and every mask is 0 at v = 1, so the last row
            // always stays at y = 0 with x unchanged.
            float sway = (float) Math.sin(time * .95f) * h * .004f * (1f - v);
            x += sway;
            y -= h * (breathe + twinkle) * (1f - v);
            out[index++] = x; out[index++] = y;
        }
    }
    /**
     * Clamped smoothstep: 0 below 0, 1 above 1; e.g. 0.5 gives 0.5 and 0.25 gives 0.15625.
     */
    private static float smooth(float x) { x = Math.max(0f, Math.min(1f, x)); return x * x * (3f - 2f * x); }
}
