package com.solvavan.firescreen.ui;

import android.os.Bundle;

import com.solvavan.firescreen.view.ClickBrokenView;

/**
 * Full-screen ClickBrokenView: every tap leaves a crack mark.
 */
public class ClickBrokenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ClickBrokenView(this));
    }
}
