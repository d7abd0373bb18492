/*
 * Supplies the window parameters and the inflated float_updata layout for one floating overlay,
 * and lets that overlay take input focus.
 */
package com.solvavan.firescreen.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.solvavan.firescreen.App;
import com.solvavan.firescreen.R;
import com.solvavan.firescreen.util.WindowUtil;

public class FloatUpdataItem implements IFloatItem {
    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams lp = WindowUtil.getDefaultLayoutParams();
        // Without this flag cleared, the overlay window could not receive key input focus.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return lp;
    }

    @Override
    public View getView() {
        // Inflated from the application context with no parent view; it is made focusable in touch
        // mode as well as normally.
        View v = LayoutInflater.from(App.getInstance()).inflate(R.layout.float_updata, null);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        return v;
    }
}
