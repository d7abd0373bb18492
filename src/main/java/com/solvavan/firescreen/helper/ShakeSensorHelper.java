/*
 * Detects a shake of the device, tells registered listeners about it, and gives vibration and
 * optional sound feedback. start registers with the linear-acceleration sensor, or with the
 * accelerometer when that sensor is missing; stop unregisters and resets the detection state. Each
 * sensor event passes through needShake. A hit sets mShaking, posts WHAT_SHAKED to the main thread
 * and runs play on a new thread; play clears mShaking after its wait, and further shakes are
 * ignored until then. Listener callbacks from start, stop, release and shakes are posted to the
 * main thread through AsynchronousHandler, whose run method dispatches on the what code.
 */
package com.solvavan.firescreen.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.solvavan.firescreen.App;
import com.solvavan.firescreen.util.AsynchronousHandler;

import java.util.ArrayList;

public class ShakeSensorHelper implements SensorEventListener, AsynchronousHandler.AsynchroCallback {

    /**
     * Linear-acceleration path: a shake is any single axis reading above 21 m/s² in either
     * direction.
     */
    private static final float SHAKE_MAX = 21f;
    /**
     * Accelerometer path: samples less than 70 ms after the last used sample are skipped.
     */
    private static final int UPDATE_INTERVAL_TIME = 70;
    /**
     * Limit for the scaled speed computed in needShake.
     */
    private static final int SPEED_THRESHOLD = 3000;
    /**
     * Gap in milliseconds beyond which the previous sample is too old to compare; the current
     * sample then becomes the new baseline.
     */
    private static final int MAX_INTERVAL_TIME = 1000;

    private Config mConfig;
    private SensorManager mSensorManager;
    /**
     * Message codes passed to AsynchronousHandler and matched again in run.
     */
    private final int WHAT_START = 1, WHAT_STOP = 2, WHAT_REMOVED = 3, WHAT_SHAKED = 5;

    private static volatile ShakeSensorHelper instance = null;

    private ShakeSensorHelper() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ShakeSensorHelper getInstance() {
        if (instance == null) {
            synchronized (ShakeSensorHelper.class) {
                if (instance == null) {
                    instance = new ShakeSensorHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Durations are in milliseconds, and a soundResID of -1 means no sound. Without this call,
     * play builds the default Config on the first shake.
     */
    public void setConfig(int waitDuration, int vibrateDuration, int soundResID) {
        mConfig = new Config(waitDuration, vibrateDuration, soundResID);
    }

    /**
     * start switches this to TYPE_ACCELEROMETER for good when there is no linear-acceleration
     * sensor; needShake picks its method from it.
     */
    private int mAccelerationType = Sensor.TYPE_LINEAR_ACCELERATION;

    /**
     * A non-null mSensorManager is what stop checks to see whether detection is active. Listeners
     * get WHAT_START only when a sensor was actually registered.
     */
    public void start() {
        mSensorManager = (SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(mAccelerationType);
            if (sensor == null) {
                mAccelerationType = Sensor.TYPE_ACCELEROMETER;
                sensor = mSensorManager.getDefaultSensor(mAccelerationType);
            }
            if (sensor != null) {
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                AsynchronousHandler.doMainThreadAsynchronousJob(this, WHAT_START);
            }

        }
    }

    /**
     * Resetting mLastUpdateTime to 0 makes the first accelerometer sample after a restart exceed
     * MAX_INTERVAL_TIME, so it becomes the baseline.
     */
    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
            mShaking = false;
            mLastUpdateTime = 0;
            AsynchronousHandler.doMainThreadAsynchronousJob(this, WHAT_STOP);
        }
    }

    /**
     * Null entries are allowed; each notify loop skips them.
     */
    private ArrayList<OnShakeListener> mListeners = new ArrayList<>();

    public boolean addListener(OnShakeListener listener) {
        return mListeners.add(listener);
    }

    /**
     * Calls onRemoved directly on the caller's thread before removing the listener, whereas
     * release posts its removal to the main thread.
     */
    public boolean removeListener(OnShakeListener listener) {
        if (listener != null) {
            listener.onRemoved();
        }
        return mListeners.remove(listener);
    }

    /**
     * Listeners get onStop, only if detection was running, and then onRemoved, both posted; the
     * list is emptied on the main thread after onRemoved.
     */
    public void release() {
        stop();
        clearListener();
    }

    private void clearListener() {
        AsynchronousHandler.doMainThreadAsynchronousJob(this, WHAT_REMOVED);
    }

    private void notifyRemoved() {
        for (int i = 0; i < mListeners.size(); ++i) {
            OnShakeListener listener = mListeners.get(i);
            if (listener != null) {
                listener.onRemoved();
            }
        }
    }

    private void notifyStart() {
        for (int i = 0; i < mListeners.size(); ++i) {
            OnShakeListener listener = mListeners.get(i);
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    private void notifyStop() {
        for (int i = 0; i < mListeners.size(); ++i) {
            OnShakeListener listener = mListeners.get(i);
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    private void notifyShaked() {
        for (int i = 0; i < mListeners.size(); ++i) {
            OnShakeListener listener = mListeners.get(i);
            if (listener != null) {
                listener.onShaked();
            }
        }
    }

    /**
     * True from a detected shake until play finishes its wait. While it is set, needShake rejects
     * every event, so one shake gives one notification.
     */
    private boolean mShaking;
    private long mLastUpdateTime;
    private float mLastX, mLastY, mLastZ;

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Ignores events from any sensor type other than the one chosen in start.
        if (sensorEvent.sensor.getType() != mAccelerationType) {
            return;
        }
        if (!needShake(sensorEvent)) {
            return;
        }
        mShaking = true;
        AsynchronousHandler.doMainThreadAsynchronousJob(this, WHAT_SHAKED);
        // play sleeps for the wait time, so it runs on its own thread instead of the sensor
        // callback.
        new Thread() {
            @Override
            public void run() {
                super.run();
                play();
            }
        }.start();
    }

    private boolean needShake(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        if (mShaking) {
            return false;
        }

        // Linear acceleration already has gravity removed, so a fixed threshold works without a
        // baseline sample.
        if (mAccelerationType == Sensor.TYPE_LINEAR_ACCELERATION) {
            if (Math.abs(x) > SHAKE_MAX || Math.abs(y) > SHAKE_MAX || Math.abs(z) > SHAKE_MAX) {
                return true;
            }
            return false;
        }

        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - mLastUpdateTime;
        if (timeInterval > MAX_INTERVAL_TIME) {
            mLastUpdateTime = currentUpdateTime;
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            return false;
        }
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return false;
        }
        // 现在的时间变成last时间
        mLastUpdateTime = currentUpdateTime;

        // 获得x,y,z坐标的变化值
        float deltaX = x - mLastX;
        float deltaY = y - mLastY;
        float deltaZ = z - mLastZ;

        // 将现在的坐标变成last坐标
        mLastX = x;
        mLastY = y;
        mLastZ = z;

        // The change in the acceleration vector is divided by the elapsed milliseconds and scaled
        // by 10000. A change of length 25 over 80 ms gives 25 / 80 * 10000 = 3125, which meets
        // 3000; the same change over 100 ms gives 2500, which does not.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;

        // 达到速度阀值，发出提示
        return speed >= SPEED_THRESHOLD;
    }

    /**
     * Because mShaking clears only after the wait, waitDuration sets the shortest time between two
     * shakes; with the default Config that is 300 ms.
     */
    private void play() {
        try {
            if (mConfig == null) {
                mConfig = new Config();
            }
            if (mConfig.vibrateDuration > 0) {
                Vibrator vibrator = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(mConfig.vibrateDuration);
                }
            }

            SoundPool soundPool = null;
            int soundId = 0;
            // A soundResID of -1 skips sound, and so does a ring volume of 0. The sample volume is
            // the ring level as a fraction of its maximum: level 3 of 7 plays at about 0.43.
            if (mConfig.soundResID != -1) {
                AudioManager audioManager = (AudioManager)
                        App.getInstance().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int level = audioManager.getStreamVolume(AudioManager.STREAM_RING);

                    if (level > 0) {
                        final float volume = level * 1.0f / audioManager.getStreamMaxVolume(AudioManager
                                .STREAM_RING);
                        AudioAttributes attributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                                .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                        soundPool = new SoundPool.Builder().setAudioAttributes(attributes).build();
                        // Playback starts once loading completes, asynchronously; the pool is
                        // released after the wait below, and that release ends playback.
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                soundPool.play(sampleId, volume, volume, 0, 0, 1);
                            }
                        });
                        soundId = soundPool.load(App.getInstance(), mConfig.soundResID, 1);
                    }
                }
            }
            if (mConfig.waitDuration > 0) {
                Thread.sleep(mConfig.waitDuration);
            }

            if (soundPool != null) {
                soundPool.unload(soundId);
                soundPool.release();
            }

            mShaking = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for each posted code. WHAT_REMOVED notifies before clearing, so
     * every listener still gets onRemoved.
     */
    @Override
    public void run(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case WHAT_REMOVED:
                notifyRemoved();
                mListeners.clear();
                break;
            case WHAT_START:
                notifyStart();
                break;
            case WHAT_STOP:
                notifyStop();
                break;
            case WHAT_SHAKED:
                notifyShaked();
                break;
        }
    }

    /**
     * Callbacks arrive on the main thread, except onRemoved from removeListener, which runs on the
     * caller's thread.
     */
    public interface OnShakeListener {
        void onRemoved();

        void onStart();

        void onStop();

        void onShaked();
    }

    /**
     * The no-argument form means 300 ms of vibration, a 300 ms wait and no sound.
     */
    private class Config {
        int waitDuration;
        int vibrateDuration;
        int soundResID;

        Config() {
            vibrateDuration = 300;
            waitDuration = vibrateDuration;
            soundResID = -1;
        }

        Config(int waitDuration, int vibrateDuration, int soundResID) {
            this.waitDuration = waitDuration;
            this.vibrateDuration = vibrateDuration;
            this.soundResID = soundResID;
        }
    }

}
