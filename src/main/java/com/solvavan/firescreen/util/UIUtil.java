/*
 * Static helpers for resources, toasts, view inflation and dp/px conversion, all built on one
 * application Context held in sContext, plus helpers for views, the soft keyboard and the system
 * bars. Almost every method goes through getContext, which throws until sContext is assigned, so
 * sContext must be set before the first call. The name-based lookups turn a name into an id with
 * getIdentifier in the app's own package, then call the id-based version. Several methods check
 * Build.VERSION.SDK_INT to use the newer framework call where one exists, and two reach framework
 * internals by reflection.
 */
package com.solvavan.firescreen.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class UIUtil {

    private static final String TAG = "UIUtils";
    /**
     * Shared application Context, which must be set before the other helpers are used.
     */
    public static Context sContext;

    private UIUtil() {
        // Throwing here stops even reflective construction from producing an instance.
        throw new RuntimeException("can't construct this class");
    }

    /** 获取Context */
    public static Context getContext() {
        // Fails at once with a message rather than handing null to callers.
        if (sContext != null) {
            return sContext;
        } else {
            throw new RuntimeException(
                    "please assign BaseApp or subclass in AndroidManifest.xml");
        }
    }

    /** 获取包名 */
    private static String getPackageName() {
        return getContext().getPackageName();
    }

    /** 获取Resources */
    public static Resources getResources() {
        return getContext().getResources();
    }

    /** 获取DisplayMetrics */
    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    /** 获取屏幕大小 */
    public static Point getRealScreenSize() {
        WindowManager wm = (WindowManager) UIUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Returns null when the window service is unavailable. Otherwise it returns the full
        // display size in pixels as reported by getRealSize.
        if (null != wm) {
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            return point;
        }
        return null;
    }

    /** 通过名称获取资源ID */
    public static int getIdentifier(String resName, String type) {
        // Returns 0 when this package has no resource of that name and type, and the id-based
        // getters then throw Resources.NotFoundException.
        return getResources().getIdentifier(resName, type, getPackageName());
    }

    /** 获取字符串 */
    public static String getString(int id) {
        return getContext().getString(id);
    }

    /** 获取字符串(通过名称) */
    public static String getString(String id) {
        return getString(getIdentifier(id, "string"));
    }

    /** 格式化字符串 */
    public static String format(int resId, Object... args) {
        return format(getString(resId), args);
    }

    /** 格式化字符串 */
    public static String format(String pattern, Object... args) {
        // String.format uses the default locale here.
        return String.format(pattern, args);
    }

    /** 获取字符串数组 */
    public static String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    /** 获取int数组 */
    public static int[] getIntArray(int id) {
        return getResources().getIntArray(id);
    }

    /** 获取颜色 */
    public static int getColor(int id) {
        // From API 23 the theme-aware overload is called with a null theme. Older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(id, null);
        } else {
            return getResources().getColor(id);
        }
    }

    /** 获取颜色(通过名称) */
    public static int getColor(String id) {
        return getColor(getIdentifier(id, "color"));
    }

    public static int getColor(int id, Resources.Theme theme) {
        // Before API 23 the theme argument is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(id, theme);
        } else {
            return getResources().getColor(id);
        }
    }

    /** 获取Drawable */
    public static Drawable getDrawable(int id) {
        // From API 21 the overload that takes a theme is called, with null passed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(id, null);
        } else {
            return getResources().getDrawable(id);
        }
    }

    /** 获取Drawable(通过名称) */
    public static Drawable getDrawable(String id) {
        return getDrawable(getIdentifier(id, "drawable"));
    }

    public static Drawable getDrawable(int id, Resources.Theme theme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Before API 21 the theme argument is ignored.
            return getResources().getDrawable(id, theme);
        } else {
            return getResources().getDrawable(id);
        }
    }

    public static float getDimension(int id) {
        return getResources().getDimension(id);
    }

    /** 获取尺寸(通过名称) */
    public static float getDimension(String id) {
        return getDimension(getIdentifier(id, "dimen"));
    }

    /**
     * Truncates the pixel value. getDimensionPixelSize below rounds instead and keeps any non-zero
     * size at least one pixel.
     */
    public static int getDimensionPixelOffset(int id) {
        return getResources().getDimensionPixelOffset(id);
    }

    public static int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /** 显示短吐司 */
    public static void sts(final int id) {
        sts(getString(id));
    }

    /** 显示短吐司 */
    public static void sts(final String msg) {
        // The toast is shown through the application Context, so it is not tied to any Activity.
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** 显示长吐司 */
    public static void lts(final int id) {
        lts(getString(id));
    }

    /** 显示长吐司 */
    public static void lts(final String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /** Inflate视图 */
    public static View inflate(int id) {
        // With a null parent, the layout_ attributes of the root tag are not turned into layout
        // params.
        return inflate(id, null);
    }

    /** Inflate视图 */
    public static View inflate(final int id, ViewGroup parent) {
        return inflate(id, parent, false);
    }

    /** Inflate视图 */
    public static View inflate(final int id, ViewGroup parent,
            boolean attachToRoot) {
        // The views are themed by the application Context rather than by an Activity.
        return ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(id, parent,
                attachToRoot);
    }

    /** 是否是UI线程 */
    public static boolean isUIThread() {
        // Compares the calling thread's id with the id of the main looper's thread.
        return (Thread.currentThread().getId()) == getContext()
                .getMainLooper().getThread().getId();
    }

    /** dp->px */
    public static int dp2px(float dp) {
        // Truncates toward zero. For example, 10.5dp at density 1.5 is 15.75px, and 15 is
        // returned.
        return (int) dp2pxF(dp);
    }

    /** dp->px */
    public static float dp2pxF(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** px->dp */
    public static int px2dp(float px) {
        // Adds 0.5 before truncating so the result rounds. For example, 31px at density 2 is
        // 15.5dp, and 16 is returned.
        return (int) (px2dpF(px) + 0.5);
    }

    /** px->dp */
    public static float px2dpF(float px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * 功能描述：获取堆栈中位于栈顶的activity <br>
     * 
     * @return 堆栈最上层的activity
     */
    public static Activity getCurrentTopActivity() throws ClassNotFoundException,
            IllegalArgumentException, SecurityException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException, NoSuchFieldException {
        // Reads the current ActivityThread and its private mActivities map by reflection. A
        // missing class, method or field surfaces as one of the declared exceptions.
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
        // Returns the first record that is neither paused nor stopped, in the map's iteration
        // order. Returns null if every record is paused or stopped.
        for (Object activityRecord : activities.values()) {
            Class<?> activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            Field stoppedField = activityRecordClass.getDeclaredField("stopped");
            pausedField.setAccessible(true);
            stoppedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord) && !stoppedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(activityRecord); // 获取到当前栈顶的activity.
            }
        }
        return null;
    }

    /**
     * 方法名称：hideSoftKeyboard<br>
     * 功能描述：如果视图处于输入状态，则隐藏软键盘<br>
     */
    public static void hideSoftKeyboard(View v) {
        final Context ctx = getContext();

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is serving this view.
        if (imm.isActive(v)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示软键盘
     * 
     * @param v
     *            View
     */
    public static void showSoftKeyboard(View v) {
        final Context ctx = getContext();
        // The keyboard is requested only if the view takes focus, and SHOW_IMPLICIT lets the
        // system decline the request.
        if (v.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void removeView(View v) {
        if (v != null) {
            ViewParent parent = v.getParent();
            // A null or detached view is a no-op.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(v);
            }
        }
    }

    public static void visible(View v, boolean b) {
        if (v != null) {
            // false gives INVISIBLE, so the view keeps its layout space.
            v.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static void gone(View v, boolean b) {
        if (v != null) {
            // The flag works the opposite way to visible: true hides the view with GONE, and false
            // shows it.
            v.setVisibility(b ? View.GONE : View.VISIBLE);
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        if (activity != null) {
            Rect rect = new Rect();
            Window window = activity.getWindow();
            View top = window.getDecorView();
            // The top of the window's visible frame is used as the status bar height. A null
            // activity gives -1.
            top.getWindowVisibleDisplayFrame(rect);
            return rect.top;
        }
        return -1;
    }

    /**
     * 方法名称：collapseStatusBar <br>
     * 功能描述：收起"通知栏" <br>
     */
    public static void collapseStatusBar() {
        // Any failure, including a missing field, method or service, is swallowed, so the call
        // then does nothing.
        int currentApiVersion = Build.VERSION.SDK_INT;
        try {
            Method collapseStatusBar = null;
            Class<?> forName = Class.forName("android.app.StatusBarManager");
            Field field = Context.class.getField("STATUS_BAR_SERVICE");
            field.setAccessible(true);
            // STATUS_BAR_SERVICE is a static field, so the argument passed to get is ignored.
            String statusbarService = (String) field.get(String.class);
            Object service = getContext().getSystemService(statusbarService);
            if (service != null) {
                // API 16 and below use collapse, and later releases use collapsePanels.
                if (currentApiVersion <= Build.VERSION_CODES.JELLY_BEAN) {
                    collapseStatusBar = forName.getMethod("collapse");
                } else {
                    collapseStatusBar = forName.getMethod("collapsePanels");
                }
                collapseStatusBar.setAccessible(true);
                collapseStatusBar.invoke(service);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 方法名称：hideSystemNavigationBar<br>
     * 功能描述：隐藏手机底部"系统条" <br>
     * 
     * @param activity
     */
    public static void hideSystemNavigationBar(Activity activity) {
        // On API 12 to 18 the navigation bar is only hidden, and it comes back on the next user
        // interaction.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {// lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            // IMMERSIVE_STICKY keeps the bar hidden, showing it only briefly after a swipe. On API
            // 11 and below this method does nothing.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide navigation bar
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
