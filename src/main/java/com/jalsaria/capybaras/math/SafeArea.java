/*
 * Sizes a panel to sit centered inside a FrameLayout and pads a root view by the system-bar and
 * display-cutout insets. centerPanel adds the panel full-size. A global layout listener then
 * clamps its width and height to the root's padded area minus margins on every layout pass. apply
 * supplies that padding on API 30 and up.
 */
package com.jalsaria.capybaras.math;

import android.graphics.Insets;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;

final class SafeArea {
    private SafeArea() {}

    static void centerPanel(final FrameLayout root, final View panel, final int maxWidthDp, final int maxHeightDp, final int marginDp) {
        root.addView(panel, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Once the panel is removed or moved elsewhere, the listener unregisters itself.
                if (panel.getParent() != root) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                if (root.getWidth() == 0 || root.getHeight() == 0) return;
                int margin = UiTheme.dp(root.getContext(), marginDp);
                // Clamped to at least 1 px so large margins never give a zero or negative size; a
                // 400 px root with no padding and a 16 px margin gives 368.
                int available = Math.max(1, root.getWidth() - root.getPaddingLeft() - root.getPaddingRight() - margin * 2);
                int availableH = Math.max(1, root.getHeight() - root.getPaddingTop() - root.getPaddingBottom() - margin * 2);
                int width = Math.min(available, UiTheme.dp(root.getContext(), maxWidthDp));
                // A non-positive max height means fill all the available height.
                int height = maxHeightDp <= 0 ? availableH : Math.min(availableH, UiTheme.dp(root.getContext(), maxHeightDp));
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
                // Reassigns only on change, since setLayoutParams requests another layout that
                // would fire this listener again.
                if (lp.width != width || lp.height != height) {
                    lp.width = width;
                    lp.height = height;
                    panel.setLayoutParams(lp);
                }
            }
        });
    }

    static void apply(View root) {
        if (Build.VERSION.SDK_INT < 30) return;
        root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                Insets base = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                v.setPadding(base.left, base.top, base.right, base.bottom);
                // The insets are returned unconsumed, so children still receive them.
                return insets;
            }
        });
        root.requestApplyInsets();
    }
}
