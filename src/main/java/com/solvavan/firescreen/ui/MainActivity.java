/*
 * Menu screen whose seven views share one click handler that opens the chosen effect. On creation
 * it asks ScreenFloatHelper to remove whatever it is showing and runs UriHelper.upgrade. Choices
 * that start an effect activity directly also finish the menu, and the two overlay choices finish
 * it only when the helper call returns true. The broken-screen picker is started for a result
 * instead, and onActivityResult closes the menu when that result comes back as RESULT_OK.
 */
package com.solvavan.firescreen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvavan.firescreen.R;
import com.solvavan.firescreen.gdxfire.FireActivity;
import com.solvavan.firescreen.helper.ScreenFloatHelper;
import com.solvavan.firescreen.helper.UriHelper;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mian);
        findViewById(R.id.tv_more).setOnClickListener(this);
        findViewById(R.id.btn_click_broken).setOnClickListener(this);
        findViewById(R.id.btn_fire).setOnClickListener(this);
        findViewById(R.id.btn_broken).setOnClickListener(this);
        findViewById(R.id.btn_blue).setOnClickListener(this);
        findViewById(R.id.btn_lightning).setOnClickListener(this);
        findViewById(R.id.btn_updata).setOnClickListener(this);

        ScreenFloatHelper.getInstance().removeShowing();
        new UriHelper().upgrade(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                startActivity(new Intent(this, DirectionActivity.class));
                break;

            case R.id.btn_click_broken:
                startActivity(new Intent(this, ClickBrokenActivity.class));
                finish();
                break;
            case R.id.btn_fire:
                startActivity(new Intent(this, FireActivity.class));
                finish();
                break;

            case R.id.btn_lightning:
                startActivity(new Intent(this, ElectricActivity.class));
                finish();
                break;

            case R.id.btn_broken:
                SelectBrokenActivity.toThere(this);
                break;

            case R.id.btn_blue:
                // A false return leaves the menu open.
                if(ScreenFloatHelper.getInstance().showBlue(this)) finish();
                break;

            case R.id.btn_updata:
                if(ScreenFloatHelper.getInstance().showUpdata(this)) finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not examined, so any RESULT_OK closes the menu; the only request started
        // here is SelectBrokenActivity's, with code 100.
        if(resultCode==RESULT_OK) finish();
    }
}
