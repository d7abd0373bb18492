/*
 * Shows one of several full-screen overlay effects after a delay and removes it again when the
 * device is shaken. Each show call first checks the overlay permission. It then records the chosen
 * item and its view and adds an invisible ready view. Once the configured wait has passed and
 * enough touch events have been counted, the ready view is swapped for the effect view and shake
 * detection starts. A shake reaches onShaked, which removes the effect, brings MainActivity
 * forward and stops the sensor. All state lives in the single instance, so only one effect is
 * tracked at a time.
 */
package com.solvavan.firescreen.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solvavan.firescreen.App;
import com.solvavan.firescreen.R;
import com.solvavan.firescreen.bean.FloatBlueItem;
import com.solvavan.firescreen.bean.FloatBrokenItem;
import com.solvavan.firescreen.bean.FloatElectricItem;
import com.solvavan.firescreen.bean.FloatUpdataItem;
import com.solvavan.firescreen.bean.IFloatItem;
import com.solvavan.firescreen.ui.MainActivity;
import com.solvavan.firescreen.util.OpsUtil;
import com.solvavan.firescreen.util.SPUtil;
import com.solvavan.firescreen.util.WindowUtil;

import java.util.ArrayList;

public class ScreenFloatHelper implements ShakeSensorHelper.OnShakeListener {
    /**
     * Start of the current ready phase in epoch milliseconds; touches that arrive before
     * mReadyTime plus mNeedWaitTime are ignored.
     */
    private long mReadyTime;
    private long mNeedWaitTime;
    /**
     * Touches still needed after the wait. The ready view's listener counts it down, and every
     * show call reloads it from settings.
     */
    private int mClickTimes;
    private View mReadyView;
    /**
     * Item and view chosen by the last show call. mShowingFloatView goes back to null once
     * removed, which is how removeShowing tells whether anything is on screen.
     */
    private IFloatItem mShowingFloatItem;
    private View mShowingFloatView;
    /**
     * Five broken-screen items in fixed order; getItem and showBroken index into this list, so
     * valid positions run from 0 to 4.
     */
    private ArrayList<FloatBrokenItem> mBrokenItems;
    private FloatBlueItem mBlueItem;
    private FloatElectricItem mElectricItem;
    private FloatUpdataItem mUpdataItem;

    private ScreenFloatHelper() {
        init();
    }

    @Override
    public void onShaked() {
        removeShowing();
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, so the instance
     * is created lazily and exactly once.
     */
    private static class ScreenFloatHelperHolder {
        private static final ScreenFloatHelper instance = new ScreenFloatHelper();
    }

    public static ScreenFloatHelper getInstance() {
        return ScreenFloatHelperHolder.instance;
    }

    private void init() {
        mBrokenItems = new ArrayList<>();
        mBrokenItems.add(new FloatBrokenItem(R.drawable.sp_1));
        mBrokenItems.add(new FloatBrokenItem(R.drawable.sp_2));
        mBrokenItems.add(new FloatBrokenItem(R.drawable.sp_3));
        mBrokenItems.add(new FloatBrokenItem(R.drawable.sp_4));
        mBrokenItems.add(new FloatBrokenItem(R.drawable.sp_5));
        mBlueItem = new FloatBlueItem();
        mElectricItem = new FloatElectricItem();
        mUpdataItem = new FloatUpdataItem();
        // The instance stays registered with the shake helper from here on; only onShaked acts on
        // its callbacks.
        ShakeSensorHelper.getInstance().addListener(this);
    }

    /**
     * Seconds to wait before touches count, kept in shared preferences; getWaitTime falls back to
     * 5.
     */
    public void setWaitTime(int time) {
        SPUtil.put("wait_time", time);
    }

    public int getWaitTime() {
        return SPUtil.get("wait_time", 5);
    }

    /**
     * Touch events needed once the wait is over, kept in shared preferences; getClickTimes falls
     * back to 3.
     */
    public void setClickTimes(int times) {
        SPUtil.put("click_times", times);
    }

    public int getClickTimes() {
        return SPUtil.get("click_times", 3);
    }

    public int getCount() {
        return mBrokenItems.size();
    }

    public FloatBrokenItem getItem(int position) {
        return mBrokenItems.get(position);
    }

    /**
     * Returns true only when overlays may be drawn. Otherwise it shows a dialog whose button opens
     * the overlay permission screen and returns false, so the caller's show attempt ends and must
     * be repeated after the user grants it.
     */
    private boolean checkOps(Activity activity) {
        if (!OpsUtil.canDrawOverlays(activity)) {
            new AlertDialog.Builder(activity).setMessage(R.string.dialog_app_permissions)
                    .setPositiveButton(R.string.open_float_window, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OpsUtil.manageDrawOverlays(activity.getApplicationContext());
                        }
                    }).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * position must be between 0 and getCount() - 1, or ArrayList.get throws. Returns false when
     * the permission is missing or the ready view could not be added.
     */
    public boolean showBroken(Activity activity, int position) {
        if (checkOps(activity)) {
            mShowingFloatItem = mBrokenItems.get(position);
            mShowingFloatView = mShowingFloatItem.getView();
            return showReadyView();
        }
        return false;
    }

    public boolean showUpdata(Activity activity) {
        if (checkOps(activity)) {
            mShowingFloatItem = mUpdataItem;
            mShowingFloatView = mShowingFloatItem.getView();
            return showReadyView();
        }
        return false;
    }

    public boolean showElectric(Activity activity) {
        if (checkOps(activity)) {
            mShowingFloatItem = mElectricItem;
            mShowingFloatView = mShowingFloatItem.getView();
            return showReadyView();
        }
        return false;
    }

    public boolean showBlue(Activity activity) {
        if (checkOps(activity)) {
            mShowingFloatItem = mBlueItem;
            mShowingFloatView = mShowingFloatItem.getView();
            return showReadyView();
        }
        return false;
    }

    /**
     * With nothing showing, this only stops the sensor. Otherwise it also takes the effect off
     * screen and starts MainActivity.
     */
    public void removeShowing() {
        if (mShowingFloatView != null) {
            WindowUtil.removeViewFromWindow(App.getInstance(), mShowingFloatView);
            mShowingFloatView = null;
            goHome();
        }
        ShakeSensorHelper.getInstance().stop();
    }

    private void goHome() {
        Intent intent = new Intent();
        // NEW_TASK is set because MainActivity is started from the application context rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(App.getInstance(), MainActivity.class);
        App.getInstance().startActivity(intent);
    }

    /**
     * Resets timing for this show. With the defaults of 5 s and 3 touches, mNeedWaitTime is 5000
     * ms, and the effect appears on the third touch event that arrives more than 5000 ms after
     * this call.
     */
    private boolean showReadyView() {
        mReadyTime = System.currentTimeMillis();
        mNeedWaitTime = getWaitTime() * 1000L;
        mClickTimes = getClickTimes();

        // The view and its listener are built once and reused; the listener reads the fields, so
        // each call changes its behaviour through the values just reset.
        if (mReadyView == null) {
            mReadyView = new View(App.getInstance());
            mReadyView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Every event handed to the listener, not only taps, lowers the counter once
                    // the wait has passed; returning false leaves the event unconsumed.
                    if (System.currentTimeMillis() - mReadyTime > mNeedWaitTime) {
                        --mClickTimes;
                        if (mClickTimes <= 0) {
                            // The ready view leaves the window before the effect view is added, so
                            // the two are not on screen together.
                            WindowUtil.removeViewFromWindow(App.getInstance(), mReadyView);
                            ScreenFloatHelper.this.show();
                        }
                    }
                    return false;
                }
            });
        }
        WindowManager.LayoutParams params = WindowUtil.getDefaultLayoutParams();
        // These flags are added to WindowUtil's defaults for the ready view only; the effect view
        // uses its item's own layout parameters.
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        return WindowUtil.addView2Window(App.getInstance(), mReadyView, params);
    }

    private boolean show() {
        // Shake detection runs only while an effect is shown; removeShowing stops it again.
        ShakeSensorHelper.getInstance().start();
        return WindowUtil.addView2Window(App.getInstance(), mShowingFloatView, mShowingFloatItem.getLayoutParams());
    }

    /**
     * Of the shake callbacks, only onShaked does anything here.
     */
    @Override
    public void onRemoved() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
