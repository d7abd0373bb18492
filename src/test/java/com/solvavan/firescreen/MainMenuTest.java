/*
 * Robolectric tests for MainActivity's menu entries, the help screen's link to overlay settings,
 * and ClickBrokenView's tap recording. click builds a fresh menu for each entry and returns what
 * that menu started, so each check sees only its own click. Entries that show floating screens are
 * checked with permission not yet granted and then granted. The tap test reads the view's private
 * points list by reflection.
 */
package com.solvavan.firescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.solvavan.firescreen.gdxfire.FireActivity;
import com.solvavan.firescreen.ui.ClickBrokenActivity;
import com.solvavan.firescreen.ui.DirectionActivity;
import com.solvavan.firescreen.ui.ElectricActivity;
import com.solvavan.firescreen.ui.MainActivity;
import com.solvavan.firescreen.view.ClickBrokenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.List;

/** The menu, help and click-broken screens. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private MainActivity openMenu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A new menu for each click keeps activities started by earlier clicks out of the result.
     */
    private Intent click(int id) {
        MainActivity menu = openMenu();
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void menuEntriesStartTheirScreens() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // These four entries open their screens with a plain start.
        assertEquals(DirectionActivity.class.getName(), click(R.id.tv_more).getComponent().getClassName());
        assertEquals(ClickBrokenActivity.class.getName(), click(R.id.btn_click_broken).getComponent().getClassName());
        assertEquals(FireActivity.class.getName(), click(R.id.btn_fire).getComponent().getClassName());
        assertEquals(ElectricActivity.class.getName(), click(R.id.btn_lightning).getComponent().getClassName());

        MainActivity menu = openMenu();
        menu.findViewById(R.id.btn_broken).performClick();
        // The broken entry starts its picker for a result with request code 100 and leaves the
        // menu open.
        assertEquals(100, shadowOf(menu).getNextStartedActivityForResult().requestCode);
        assertFalse(menu.isFinishing());

        menu = openMenu();
        // With overlay permission not granted in this test, the update entry shows a dialog and
        // keeps the menu open.
        menu.findViewById(R.id.btn_updata).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(menu.isFinishing());

        // Once permission is granted, the blue entry shows its screen and finishes the menu.
        ShadowSettings.setCanDrawOverlays(true);
        menu = openMenu();
        menu.findViewById(R.id.btn_blue).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void helpOpensOverlayPermissionSettings() {
        DirectionActivity help = Robolectric.buildActivity(DirectionActivity.class).setup().get();
        help.findViewById(R.id.tv_more).performClick();
        // The intent is read from the application's started activities, not the activity's,
        // because the help link starts it through the application context.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:com.solvavan.firescreen"), settings.getData());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void everyTapLeavesOneMarkWhereTapped() throws Exception {
        ClickBrokenActivity screen = Robolectric.buildActivity(ClickBrokenActivity.class).setup().get();
        View content = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof ClickBrokenView);
        tap(content, 100, 200);
        tap(content, 300, 400);
        // points is private, so it is read by reflection. It holds one Point per tap, in tap
        // order.
        Field field = ClickBrokenView.class.getDeclaredField("points");
        field.setAccessible(true);
        List<Point> points = (List<Point>) field.get(content);
        assertEquals(2, points.size());
        assertEquals(new Point(100, 200), points.get(0));
        assertEquals(new Point(300, 400), points.get(1));
    }

    /**
     * A tap is a DOWN and an UP at the same spot, 50 ms apart.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
