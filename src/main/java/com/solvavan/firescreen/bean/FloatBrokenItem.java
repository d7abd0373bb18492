/*
 * Describes one floating crack overlay by its drawable resource. getView builds an ImageView from
 * that resource, and getLayoutParams supplies the window parameters from
 * WindowUtil.getNormalLayoutParams.
 */
package com.solvavan.firescreen.bean;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvavan.firescreen.App;
import com.solvavan.firescreen.util.WindowUtil;

/**
 * A crack image over the whole screen; touches pass through it to the phone.
 */
public class FloatBrokenItem implements IFloatItem {
    private int resId;

    public FloatBrokenItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return WindowUtil.getNormalLayoutParams();
    }

    @Override
    public View getView() {
        // Each call creates a fresh ImageView. FIT_XY stretches the crack image to fill the
        // window, ignoring its aspect ratio.
        ImageView v = new ImageView(App.getInstance());
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        v.setImageResource(resId);
        return v;
    }
}
