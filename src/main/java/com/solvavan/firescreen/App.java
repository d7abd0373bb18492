/*
 * Keeps the process-wide Application as a static singleton, gives it to UIUtil as its context, and
 * reads the package's version code.
 */
package com.solvavan.firescreen;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solvavan.firescreen.util.UIUtil;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so getInstance is already set when
        // components such as the float items inflate views from it.
        instance = this;

        UIUtil.sContext = this;
    }

    public static App getInstance() {
        return instance;
    }

    public int getVersionCode() {
        // Stays -1 when the package lookup fails and returns null.
        int code = -1;
        PackageInfo info = getPackageInfo(getPackageName());
        if (info != null) {
            code = info.versionCode;
        }
        return code;
    }

    /**
     * A package name that is not installed yields null instead of an exception.
     */
    public PackageInfo getPackageInfo(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getChannel() {
        return "default";
    }
}
