package com.solvavan.firescreen.stubs;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** Stand-in for the phone's GPU behind GLES20: Robolectric's ShadowGLES20 answers compile and link status only for the
 * int[] overloads, libGDX's AndroidGL20 asks through the IntBuffer ones. Every other GLES20 call stays a no-op. */
@Implements(GLES20.class)
public class ShadowGLES20Status extends ShadowGLES20 {
	@Implementation
	protected static void glGetShaderiv (int shader, int pname, IntBuffer params) {
		if (pname == GLES20.GL_COMPILE_STATUS) params.put(params.position(), 1);
	}

	@Implementation
	protected static void glGetProgramiv (int program, int pname, IntBuffer params) {
		if (pname == GLES20.GL_LINK_STATUS) params.put(params.position(), 1);
	}

	/** No extensions (libGDX's Texture asks for GL_EXTENSIONS and does not expect null). */
	@Implementation
	protected static String glGetString (int name) {
		return "";
	}
}
