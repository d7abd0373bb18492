/*
 * Draws a particle fire effect wherever the screen is touched or dragged, using libGDX. create
 * loads the effect template from effectPath into a pool. Each touch obtains a copy from the pool,
 * places it at the touch point, starts it and adds it to a live list. render draws every live
 * effect each frame and drops the ones that have finished. The live list is only read or changed
 * while holding lock.
 */
package com.solvavan.firescreen.gdxfire;

import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

public class FireGame implements ApplicationListener{
    private String effectPath = "data/normal.p";
    private ParticleEffectPool particleEffectPool;
    private SpriteBatch spriteBatch;
    private int particleCount;
    private int particleLevel;
    private int particleIndex;

    /**
     * Guards peArray across addFire, render and dispose.
     */
    private final Object lock = new Object();

    private ArrayList<ParticleEffect> peArray = new ArrayList<ParticleEffect>();

    /**
     * Template that the pool copies. Because it is static, every instance shares it and the latest
     * create overwrites it.
     */
    private static ParticleEffect particleEffect;

    private void addFire(int x,int y) {
        synchronized (lock) {
            ParticleEffect pe = particleEffectPool.obtain();
            // Touch y grows downward from the top while drawing y grows upward, so y is flipped:
            // on a 1920-pixel-high screen a touch at y=100 lands at 1820.
            pe.setPosition(x, Gdx.graphics.getHeight() - y);
            pe.start();
            peArray.add(pe);
        }
    }

    @Override
    public void create() {
        spriteBatch = new SpriteBatch();

        particleEffect = new ParticleEffect();
        particleEffect.load(Gdx.files.internal(effectPath), Gdx.files.internal("data/"));

        // The pool has an initial capacity of 5 and keeps at most 20 freed effects.
        particleEffectPool = new ParticleEffectPool(particleEffect, 5, 20);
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
                Log.e("touchDown", "touchDown" + screenX + "--" + screenY);

                addFire(screenX,screenY);

                return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // Each drag event spawns a new effect, so a quick swipe adds many at once.
                addFire(screenX,screenY);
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
        ArrayList<ParticleEffect> snapshot;
        synchronized (lock) {
            // Walking a copy lets finished effects be removed from peArray inside the loop without
            // shifting the indices being visited.
            snapshot = (ArrayList)peArray.clone();
            Log.e("localArrayList","localArrayList"+snapshot.size());
            if (snapshot.size() > 0) {
                spriteBatch.begin();

                for (int i = 0; i < snapshot.size(); i++) {
                    ParticleEffect particle = snapshot.get(i);
                    // A completed effect is disposed and removed from the live list rather than
                    // drawn.
                    if (particle.isComplete()) {
                        particle.dispose();
                        peArray.remove(particle);
                    } else {
                        // The frame's delta time advances the effect as it is drawn.
                        particle.draw(spriteBatch, Gdx.graphics.getDeltaTime());
                    }
                }


                spriteBatch.end();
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
        // Live effects, the pool and the template are released under the lock, so no add or render
        // touches them partway through.
        spriteBatch.dispose();
        synchronized (lock){
            for (int i = 0; i < peArray.size(); i++) {
                ParticleEffect pe = peArray.get(i);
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
     * The path is read only in create, so a new value matters only if it is set before create
     * runs.
     */
    public void setEffectPath(String effectPath) {
        this.effectPath = effectPath;
    }

}
