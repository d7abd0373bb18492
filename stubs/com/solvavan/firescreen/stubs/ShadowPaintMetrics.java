package com.solvavan.firescreen.stubs;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;

/** Stand-in for the phone's font renderer behind Paint's metrics: in Robolectric's default graphics mode ascent and
 * descent come from native code that isn't there and read 0. These answer in proportion to the text size, as a
 * typical sans-serif font does. Native graphics mode keeps its own Paint. */
@Implements(value = Paint.class, shadowPicker = ShadowPaintMetrics.Picker.class)
public class ShadowPaintMetrics extends ShadowPaint {
	@Implementation
	protected float ascent () {
		return -0.93f * getTextSize();
	}

	@Implementation
	protected float descent () {
		return 0.24f * getTextSize();
	}

	public static final class Picker extends GraphicsShadowPicker<Object> {
		public Picker () {
			super(ShadowPaintMetrics.class, ShadowNativePaint.class);
		}
	}
}
