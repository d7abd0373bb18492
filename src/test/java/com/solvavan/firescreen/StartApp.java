/*
 * Launches the update server, opens MainActivity and prints the label of each menu entry. It then
 * idles the main looper for up to about 5 s so a dialog from the update check can appear. The
 * menu, with any dialog drawn centred over it, is rendered into one bitmap and saved as a PNG. The
 * server process is destroyed in finally, whether or not the steps succeed.
 */
package com.solvavan.firescreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvavan.firescreen.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start here (not one of the tests): mvn -B test -Dtest=StartApp. Robolectric creates the manifest's App,
 * MainActivity opens against stubs/UpdateServer.java serving stubs/releases.tsv; the menu's labels and any update
 * dialog are printed and the screen is written to target/start.png. Native graphics: x86_64 only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starting the server first sets the firescreen.update_url property before MainActivity is
        // built.
        Process server = UpdateServerProcess.start("stubs/releases.tsv");
        try {
            MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
            int[] entries = {R.id.tv_more, R.id.btn_click_broken, R.id.btn_fire, R.id.btn_broken, R.id.btn_blue,
                    R.id.btn_lightning, R.id.btn_updata};
            for (int id : entries) {
                System.out.println("menu: " + ((TextView) menu.findViewById(id)).getText());
            }
            Dialog dialog = null;
            // Polls 250 times 20 ms apart, idling the main looper each time, and stops at the
            // first dialog seen.
            for (int i = 0; i < 250 && dialog == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }
            View screen = menu.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out width and height.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            screen.draw(canvas);
            if (dialog != null) {
                TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("update dialog: " + title.getText() + " / " + message.getText());
                View box = dialog.getWindow().getDecorView();
                // Centres the dialog by shifting half the size difference. For example, an
                // 800-wide screen and a 600-wide dialog give an x offset of 100.
                canvas.translate((shot.getWidth() - box.getWidth()) / 2f, (shot.getHeight() - box.getHeight()) / 2f);
                box.draw(canvas);
            }
            try (OutputStream png = new FileOutputStream("target/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("screenshot: target/start.png");
        } finally {
            server.destroy();
        }
    }
}
