/*
 * Displays the directions layout and hands a tap on its tv_more view to
 * OpsUtil.manageDrawOverlays, passing the application context.
 */
package com.solvavan.firescreen.ui;

import android.os.Bundle;
import android.view.View;

import com.solvavan.firescreen.R;
import com.solvavan.firescreen.util.OpsUtil;

public class DirectionActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directions);
        // setContentView has to run first, or findViewById finds no tv_more and setting the
        // listener throws.
        findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpsUtil.manageDrawOverlays(getApplicationContext());
            }
        });
    }
}
