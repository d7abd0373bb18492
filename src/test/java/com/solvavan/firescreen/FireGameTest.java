/*
 * Drives the fire game from FireActivity's button to the back press under Robolectric. The test
 * plays the GL thread's part by calling AndroidGraphics' renderer callbacks with a proxy GL10,
 * then dispatches a down and a move touch. It reads FireGame's private peArray by reflection to
 * check two things. Each touch adds a particle effect at the touch point, and finished effects
 * leave the list.
 */
package com.solvavan.firescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.solvavan.firescreen.gdxfire.FireActivity;
import com.solvavan.firescreen.gdxfire.FireGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** The fire game, from FireActivity's button to back. */
@RunWith(RobolectricTestRunner.class)
public class FireGameTest {

    @Test
    public void touchesSpawnEffectsDrawnUntilComplete() throws Exception {
        FireActivity fire = Robolectric.buildActivity(FireActivity.class).setup().get();
        fire.findViewById(R.id.btn_start_fire).performClick();
        Intent start = shadowOf(fire).getNextStartedActivity();
        assertTrue(fire.isFinishing());
        // The launcher is built from the intent the button started, as the system would do.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class, start).setup().get();
        assertTrue(launcher.getApplicationListener() instanceof FireGame);

        // The phone's GL thread: a GL10 that reports OpenGL ES 2.0, and the renderer callbacks.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
        AndroidGraphics graphics = (AndroidGraphics) launcher.getGraphics();
        // The surface is created, sized 480 x 800 and drawn once before any touch, so the game is
        // set up when the touch events arrive.
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, 480, 800);
        graphics.onDrawFrame(gl);

        long now = SystemClock.uptimeMillis();
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 260, 0));
        // Time passes before the next frame, which is the one that handles the queued down and
        // move touches.
        SystemClock.sleep(100);
        graphics.onDrawFrame(gl);
        List<ParticleEffect> effects = effects(launcher.getApplicationListener());
        assertEquals(2, effects.size());
        ParticleEmitter first = effects.get(0).getEmitters().first();
        assertEquals(100f, first.getX(), 0f);
        // Screen y 200 becomes 600 in the game's coordinates, whose y axis runs up from the bottom
        // of the 800-pixel-high surface; x stays 100.
        assertEquals(800f - 200f, first.getY(), 0f);

        // Allows up to 30 frames 100 ms apart, about 3 s, for both effects to finish. The loop
        // stops early once the list is empty.
        for (int frame = 0; frame < 30 && !effects.isEmpty(); frame++) {
            SystemClock.sleep(100);
            graphics.onDrawFrame(gl);
        }
        assertTrue(effects.isEmpty());

        launcher.onBackPressed();
        assertEquals(FireActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    /**
     * Returns the field's own list, so frames drawn after this call change what the caller holds.
     */
    private static List<ParticleEffect> effects(Object game) throws Exception {
        Field field = FireGame.class.getDeclaredField("peArray");
        field.setAccessible(true);
        return (List<ParticleEffect>) field.get(game);
    }
}
