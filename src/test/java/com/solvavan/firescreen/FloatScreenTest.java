/*
 * Robolectric tests for the floating screens that ScreenFloatHelper puts over other apps: the
 * broken-glass picker, the blue, update and lightning screens, and removal by shaking. setUp sets
 * the helper's wait to 1 s and its touch count to 2. touchReadyView relies on those values to walk
 * a floating view past its waiting phase. windowViews picks out the overlay windows so each step
 * can count them alone. The helper is a single shared instance, so its settings and shown windows
 * carry from step to step within a test.
 */
package com.solvavan.firescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvavan.firescreen.helper.ScreenFloatHelper;
import com.solvavan.firescreen.helper.ShakeSensorHelper;
import com.solvavan.firescreen.ui.ElectricActivity;
import com.solvavan.firescreen.ui.MainActivity;
import com.solvavan.firescreen.ui.SelectBrokenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The floating screens, from their menu entries to the shake that removes them. */
@RunWith(RobolectricTestRunner.class)
public class FloatScreenTest {
    private android.app.Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The helper is shared, so these settings hold for every step that follows.
        ScreenFloatHelper.getInstance().setWaitTime(1);
        ScreenFloatHelper.getInstance().setClickTimes(2);
    }

    /** The floating windows: the ones over other apps, not the activities' and dialogs'. */
    private List<View> windowViews() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) views.add(view);
        }
        return views;
    }

    private static void touch(View view, int times) {
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            // Each touch is dispatched as ACTION_OUTSIDE at (10, 10), the action a window receives
            // for touches outside its area.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 10, 10, 0));
        }
    }

    /** Touches the ready view: before the wait time (set to 1 s), then the set number of times (2) after it. */
    private View touchReadyView() throws InterruptedException {
        List<View> views = windowViews();
        assertEquals(1, views.size());
        View ready = views.get(0);
        // Two touches during the wait leave the same view in place, so touches before the wait
        // time do not count.
        touch(ready, 2);
        assertSame(ready, windowViews().get(0));
        // Sleeping 1.1 s passes the 1 s wait. The single touch after it is still one short of the
        // two required, so the view stays.
        Thread.sleep(1100);
        touch(ready, 1);
        assertSame(ready, windowViews().get(0));
        // The second touch after the wait reaches the count of 2. The single overlay present
        // afterwards is returned, and callers check its drawable or colour.
        touch(ready, 1);
        views = windowViews();
        assertEquals(1, views.size());
        return views.get(0);
    }

    private static int flags(View view) {
        return ((WindowManager.LayoutParams) view.getLayoutParams()).flags;
    }

    @Test
    public void brokenScreenAsksPermissionThenCoversScreenAfterWaitAndTouches() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The broken entry opens SelectBrokenActivity for a result, and the picker is built from
        // that intent so its result can be handed back to the menu.
        menu.findViewById(R.id.btn_broken).performClick();
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        SelectBrokenActivity picker = Robolectric.buildActivity(SelectBrokenActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        // Five crack images are offered.
        assertEquals(5, grid.getAdapter().getItemCount());

        // Without overlay permission, picking shows the permission dialog, keeps the picker open
        // and adds no window.
        ShadowSettings.setCanDrawOverlays(false);
        grid.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(picker.isFinishing());
        assertTrue(windowViews().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        grid.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Handing RESULT_OK back to the menu, as the system would, makes the menu show the chosen
        // screen and finish.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(menu.isFinishing());

        View crack = touchReadyView();
        // Cell 1 maps to drawable sp_2, and FLAG_NOT_TOUCHABLE must be set so touches pass through
        // the crack image.
        assertEquals(R.drawable.sp_2, shadowOf(((ImageView) crack).getDrawable()).getCreatedFromResId());
        assertTrue((flags(crack) & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
    }

    @Test
    public void blueUpdateAndLightningScreensShowFocusable() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // With permission denied, ElectricActivity stays open behind the permission dialog.
        ElectricActivity blocked = Robolectric.buildActivity(ElectricActivity.class).setup().get();
        assertFalse(blocked.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowSettings.setCanDrawOverlays(true);
        // Expected background colours for the blue, update and lightning screens, in loop order.
        int[] colours = {0xFF0000AA, 0xFF006D5B, 0xFF2A1250};
        for (int i = 0; i < 3; i++) {
            if (i < 2) {
                MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
                // Steps 0 and 1 go through the menu's blue and update buttons. Step 2 starts
                // ElectricActivity directly, which finishes once the screen is under way.
                menu.findViewById(i == 0 ? R.id.btn_blue : R.id.btn_updata).performClick();
                assertTrue(menu.isFinishing());
            } else {
                assertTrue(Robolectric.buildActivity(ElectricActivity.class).setup().get().isFinishing());
            }
            View shown = touchReadyView();
            assertEquals(colours[i], ((ColorDrawable) shown.getBackground()).getColor());
            // Unlike the crack, these screens take focus: FLAG_NOT_FOCUSABLE must be clear and the
            // view must be focusable.
            assertEquals(0, flags(shown) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            assertTrue(shown.isFocusable());
            // the menu's next start removes it
            Robolectric.buildActivity(MainActivity.class).setup();
            // The empty list also means the next loop step starts with no overlay, which
            // touchReadyView's single-view check needs.
            assertTrue(windowViews().isEmpty());
        }
    }

    @Test
    public void shakeVibratesRemovesScreenAndBringsBackMenu() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // An accelerometer is added to the sensor manager before the blue screen is shown.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.btn_blue).performClick();
        touchReadyView();
        shadowOf(Looper.getMainLooper()).idle();
        // Queued work runs and earlier started activities are cleared, so the only started
        // activity left to check is the one the shake causes.
        shadowOf(app).clearNextStartedActivities();

        // Three readings on x, y and z: at rest, a nudge of 1 on x, then a jump to 40 on x. Only
        // the last one must remove the screen.
        float[][] moves = {{0, 0, 9.8f}, {1, 0, 9.8f}, {40, 0, 9.8f}};
        for (int i = 0; i < moves.length; i++) {
            // The readings are spaced 100 ms apart.
            Thread.sleep(100);
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, moves[i]).build());
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 1) {
                // a small movement does nothing
                assertEquals(1, windowViews().size());
            }
        }
        assertTrue(windowViews().isEmpty());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Polls up to 50 times 20 ms apart, about 1 s, for a vibration to be recorded, then
        // expects it to last 300 ms.
        for (int i = 0; i < 50 && shadowOf(vibrator).getMilliseconds() == 0; i++) Thread.sleep(20);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // After the shake, the helper is no longer registered as a sensor listener.
        assertFalse(shadowSensors.hasListener(ShakeSensorHelper.getInstance()));
    }
}
