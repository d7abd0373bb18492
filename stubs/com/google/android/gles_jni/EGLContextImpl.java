package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Stand-in for the phone's GPU driver: android-all's EGLContextImpl (built by EGL10's constants) makes a GLImpl,
 * which needs native code. */
public class EGLContextImpl extends EGLContext {
	public EGLContextImpl (long context) {
	}

	@Override
	public GL getGL () {
		return null;
	}
}
