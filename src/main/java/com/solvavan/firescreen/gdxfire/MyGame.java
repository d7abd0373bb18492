/*
 * Draws a particle fire effect along touch drags with libGDX. Unlike FireGame, a touch-down spawns
 * nothing, and each effect is started on its first rendered frame instead of when it is added.
 * Drag events obtain a pooled effect, place it at the touch point and wrap it in
 * FireParticleEffect. render then starts and draws every wrapped effect, and afterwards disposes
 * and removes those that have completed. Every access to the live list holds lock.
 */
package com.solvavan.firescreen.gdxfire;

import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

public class MyGame implements ApplicationListener{
    private ParticleEffectPool particleEffectPool;
    private SpriteBatch spriteBatch;
    private int particleCount;
    private int particleLevel;
    private int particleIndex;

    private final Object lock = new Object();

    /**
     * Live effects, each wrapped so that it is started exactly once.
     */
    private ArrayList<FireParticleEffect> peArray = new ArrayList<FireParticleEffect>();

    private static ParticleEffect particleEffect;

    private void addFire(int x,int y) {
        synchronized (lock){
            ParticleEffect pe = particleEffectPool.obtain();
            // Flips y from top-down touch coordinates to bottom-up drawing coordinates: y=100 on a
            // 1280-pixel-high screen becomes 1180.
            pe.setPosition(x, Gdx.graphics.getHeight() - y);
            // The effect is not started here; FireParticleEffect.start does that during the next
            // render.
            peArray.add(new FireParticleEffect(pe));
        }

    }

    @Override
    public void create() {
        spriteBatch = new SpriteBatch();

        particleEffect = new ParticleEffect();
        particleEffect.load(Gdx.files.internal("data/normal.p"), Gdx.files.internal("data/"));

        // The pool has an initial capacity of 5 and can keep up to 200 freed effects.
        particleEffectPool = new ParticleEffectPool(particleEffect, 5, 200);
        InputProcessor inputProcessor = new InputProcessor() {
            @Override
            public boolean keyDown(int keycode) {
                return false;
            }

            @Override
            public boolean keyUp(int keycode) {
                return false;
            }

            @Override
            public boolean keyTyped(char character) {
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Only logs the press; flames come from touchDragged alone.
                Log.e("touchDown", "按下"+screenX+"--"+screenY);
                return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                addFire(screenX, screenY);
                // Returning true marks the drag as handled.
                return true;
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                return false;
            }

            @Override
            public boolean scrolled(float amountX, float amountY) {
                return false;
            }
        };
        Gdx.input.setInputProcessor(inputProcessor);


    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void render () {

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0, 0);
        ArrayList<FireParticleEffect> snapshot;
        synchronized (lock){
            // The copy is iterated so the cleanup loop below can remove entries from peArray
            // without disturbing its own indices.
            snapshot = (ArrayList)peArray.clone();
            Log.e("localArrayList","localArrayList"+snapshot.size());
            // The batch is begun even when there are no effects, so begin and end always pair up.
            spriteBatch.begin();

            if(snapshot.size()>0){
                for (int i = 0; i< snapshot.size(); i++) {
                    FireParticleEffect particle = snapshot.get(i);
                    // After the first call, start does nothing, so calling it every frame only
                    // starts effects added since the last frame.
                    particle.start();
                    particle.draw(spriteBatch,Gdx.graphics.getDeltaTime() );
                }
            }

            spriteBatch.end();

            // remove finished effects after drawing
            for (int i = 0; i< snapshot.size(); i++) {
                FireParticleEffect particle = snapshot.get(i);
                // Completion is checked after drawing, so an effect that finishes during this
                // frame has still been drawn once.
                if (!particle.isComplete()) {
                    continue;
                }
                // The finally block removes the effect from the live list even if dispose throws,
                // so a failing effect is not retried on every frame.
                try {
                    particle.dispose();
                } finally {
                    peArray.remove(particle);
                }
            }
        }

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // The batch is released first; then the live effects, the pool and the template are
        // disposed under the lock.
        spriteBatch.dispose();
        synchronized (lock){
            for (int i = 0; i < peArray.size(); i++) {
                FireParticleEffect pe = peArray.get(i);
                pe.dispose();
            }
            peArray.clear();
            particleEffectPool.clear();
            particleEffect.dispose();
        }
    }

    public void setParticleLevel(int particleLevel) {
        this.particleLevel = particleLevel;
    }

    /**
     * Wraps a pooled effect with a started flag, so render can call start on every frame without
     * restarting the effect.
     */
    class FireParticleEffect {
        boolean hasStarted;
        ParticleEffect particleEffect;

        FireParticleEffect(ParticleEffect pe) {
            this.particleEffect = pe;

        }

        // starts the effect only on the first draw
        void start() {
            if (!hasStarted) {
                particleEffect.start();
                hasStarted = true;
            }
        }

        void dispose() {
            // Clearing the flag means the wrapper would start its effect again if start were
            // called after disposal.
            hasStarted = false;
            particleEffect.dispose();
        }

        boolean isComplete() {
            return particleEffect.isComplete();
        }

        void draw(Batch batch, float delta) {
            particleEffect.draw(batch, delta);
        }

        void allowCompletion() {
            particleEffect.allowCompletion();
        }
    }
}
