package com.solvavan.firescreen.ui;

import android.os.Bundle;

import com.solvavan.firescreen.helper.ScreenFloatHelper;

/**
 * Shows the lightning screen through ScreenFloatHelper. It finishes once that is under way and
 * stays behind the permission dialog otherwise.
 */
public class ElectricActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ScreenFloatHelper.getInstance().showElectric(this)) finish();
    }
}
