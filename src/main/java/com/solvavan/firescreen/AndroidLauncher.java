/*
 * Hosts the libGDX fire effect in an Android activity and, when Back is pressed, opens
 * FireActivity in place of this screen.
 */
package com.solvavan.firescreen;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.solvavan.firescreen.gdxfire.FireActivity;
import com.solvavan.firescreen.gdxfire.FireGame;

public class AndroidLauncher extends AndroidApplication {
	public AndroidLauncher() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The default configuration is used unchanged, and this activity then drives FireGame's
		// create, render and dispose callbacks.
		initialize(new FireGame(), config);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, FireActivity.class);
		startActivity(intent);
		// Finishing removes this activity from the back stack, so leaving FireActivity does not
		// return to it.
		finish();
	}
}
