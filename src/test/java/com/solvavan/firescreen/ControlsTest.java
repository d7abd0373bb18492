/*
 * Robolectric tests for the share panel, ImageTextView's inline images, and SPUtil's saving of
 * string sets and lists. The share test registers six ACTION_SEND targets before any grid is
 * built. It opens the overflow dialog from the last grid cell and checks that picking an app sends
 * the text and finishes the screen. It then checks that the picked app leads the grid on a later
 * screen. The ImageTextView test recomputes the expected span width from the text paint and the
 * display density.
 */
package com.solvavan.firescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.solvavan.firescreen.ui.BaseActivity;
import com.solvavan.firescreen.util.SPUtil;
import com.solvavan.firescreen.util.ShareUtil;
import com.solvavan.firescreen.view.ImageTextView;
import com.solvavan.firescreen.view.ShareView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** The share controls and ImageTextView, placed on a screen as the app's screens would. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * Binds a ShareView to the screen and asks it to share the text "hello". Idling the main
     * looper runs queued work so the cells exist before child 0 of the ShareView is read as the
     * RecyclerView.
     */
    private static RecyclerView shareGrid(BaseActivity screen) {
        ShareView share = new ShareView(screen);
        share.bindActivity(screen);
        screen.setContentView(share);
        share.setShareFile("hello", ShareUtil.TYPE_TEXT);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) share.getChildAt(0);
    }

    private static String label(RecyclerView grid, int cell) {
        return ((TextView) grid.getChildAt(cell).findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void shareViewListsAppsMoreOpensDialogAndTappedAppLeadsNextTime() throws Exception {
        // Six apps are more than the grid shows: it holds three apps plus a More cell, and the
        // dialog lists the other three, so 6 = 3 + 3.
        for (int i = 0; i < 6; i++) {
            ComponentName app = new ComponentName("com.example.app" + i, "com.example.app" + i + ".ShareActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType(ShareUtil.TYPE_TEXT);
            // Each app needs both an activity entry and a filter for ACTION_SEND with the text
            // type, so the package manager's query for share targets finds it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        }
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecyclerView grid = shareGrid(screen);
        // Four cells: three apps followed by the More label at index 3.
        assertEquals(4, grid.getChildCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.more), label(grid, 3));

        // Apps 0 to 2 fill the grid, so the dialog holds apps 3, 4 and 5; its cell 1 is
        // com.example.app4.
        grid.getChildAt(3).performClick();
        RecyclerView rest = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rest.getChildCount());
        rest.getChildAt(1).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.app4.ShareActivity", sent.getComponent().getClassName());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing finishes the screen the ShareView was bound to through bindActivity.
        assertTrue(screen.isFinishing());

        // A fresh screen reflects the earlier tap: app4 now sits in cell 0, so tapping it starts
        // the same activity.
        BaseActivity next = Robolectric.buildActivity(BaseActivity.class).setup().get();
        grid = shareGrid(next);
        grid.getChildAt(0).performClick();
        assertEquals("com.example.app4.ShareActivity", shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
    }

    @Test
    public void imageTextViewAppendsImagesScaledToTextHeight() {
        ImageTextView text = new ImageTextView(RuntimeEnvironment.getApplication());
        text.setImage(R.drawable.sp_1);
        text.appendImage(R.drawable.sp_2);
        Spanned spanned = (Spanned) text.getText();
        ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        Paint paint = text.getPaint();
        // The text height is the sum of the ascent and descent magnitudes.
        float textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());
        float density = text.getResources().getDisplayMetrics().density;
        // the 90 x 160 placeholders are scaled to the text height; the gap of 5dp follows each
        int expected = (int) (90 * density * (textHeight / (160 * density))) + (int) (5 * density);
        // Worked case: at density 1 with a text height of 32, the width is 90 * 32 / 160 = 18,
        // plus 5, giving 23 for each of the two spans.
        for (ImageSpan span : spans) {
            assertEquals(expected, span.getSize(paint, spanned, 0, spanned.length(), null));
        }
    }

    @Test
    public void savedSetsAndListsKeepEveryValue() {
        // One set is saved by key, then a list and a string are saved together through the array
        // form of put.
        SPUtil.put("set", new HashSet<>(Arrays.asList("a", "b")));
        SPUtil.put(new String[] {"list", "after"}, new Object[] {Arrays.asList("c", "d"), "e"});
        // Each key is read back with an empty default. The list comes back as a set, so neither
        // order nor duplicates are checked, and "after" shows that the batch put also stored the
        // value after the list.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), SPUtil.get("set", Collections.<String>emptySet()));
        assertEquals(new HashSet<>(Arrays.asList("c", "d")), SPUtil.get("list", Collections.<String>emptySet()));
        assertEquals("e", SPUtil.get("after", ""));
    }
}
