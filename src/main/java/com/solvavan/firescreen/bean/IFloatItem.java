/*
 * Pairs an overlay view with the window parameters used to add it.
 */
package com.solvavan.firescreen.bean;

import android.view.View;
import android.view.WindowManager;

public interface IFloatItem {
    WindowManager.LayoutParams getLayoutParams();
    View getView();
}
