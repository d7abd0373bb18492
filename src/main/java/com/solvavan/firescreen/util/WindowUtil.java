/*
 * Attaches and detaches overlay windows through the WindowManager service. getDefaultLayoutParams
 * builds full-display, non-focusable parameters with an overlay type chosen by API level, and
 * getNormalLayoutParams extends them so the window ignores touches. The add and remove helpers
 * report success as a boolean. The display size comes from UIUtil, so UIUtil's context must be set
 * first.
 */
package com.solvavan.firescreen.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class WindowUtil {

    /**
     * Returns false when the service is missing or addView throws, and the exception is discarded.
     */
    public static boolean addView2Window(Context context, View view, WindowManager.LayoutParams lp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            try {
                wm.addView(view, lp);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * false also covers a view that was never added, because removeView throws in that case and
     * the exception is discarded.
     */
    public static boolean removeViewFromWindow(Context context, View view) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            try {
                wm.removeView(view);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static WindowManager.LayoutParams getNormalLayoutParams() {
        WindowManager.LayoutParams params = getDefaultLayoutParams();
        // NOT_TOUCHABLE passes every touch to whatever lies beneath, and LAYOUT_NO_LIMITS lets the
        // window extend past the screen edges.
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        return params;
    }

    public static WindowManager.LayoutParams getDefaultLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                getOverlayLayoutParamsType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        |WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.RGBA_8888);

        params.dimAmount = 0.4f;
        params.gravity = Gravity.START | Gravity.TOP;
        // Width and height are overwritten with the display size, so the WRAP_CONTENT passed to
        // the constructor has no effect.
        params.width = UIUtil.getDisplayMetrics().widthPixels;
        params.height = UIUtil.getDisplayMetrics().heightPixels;
        params.y = 0;
        params.x = 0;
        params.type = getOverlayLayoutParamsType();
        return params;
    }

    private static int getOverlayLayoutParamsType() {
        int type;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays. Both of the other
        // branches use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        return type;
    }
}
