package com.solvavan.firescreen.gdxfire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvavan.firescreen.AndroidLauncher;
import com.solvavan.firescreen.R;
import com.solvavan.firescreen.ui.BaseActivity;

/**
 * Screen that the menu's fire button opens. Its button starts the game and finishes this screen,
 * so back from here does not land in the game again.
 */
public class FireActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire);
        findViewById(R.id.btn_start_fire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FireActivity.this, AndroidLauncher.class));
                finish();
            }
        });
    }
}
