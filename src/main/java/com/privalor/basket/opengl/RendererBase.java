package com.privalor.basket.opengl;

import com.privalor.basket.util.GlContext;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps the GL the surface hands in, as a GL1Context or, when the view asked for GL ES 2, a
 * GL2Context, and passes the surface callbacks on with it.
 */
public abstract class RendererBase implements android.opengl.GLSurfaceView.Renderer {

	/**
	 * Set by GLSurfaceView.setRenderer(RendererBase) when the view asked for GL ES 2.
	 */
	boolean es2 = false;

	private GL1Wrapper gl1;

	private GL2Context gl2;

	private boolean created = false;

	private void wrap(GL10 gl) {
		if (es2) {
			if (gl2 == null)
				gl2 = GlContext.gl20 = new GL2Wrapper();
		} else if (gl1 == null || gl1.gl != gl) {
			gl1 = new GL1Wrapper(gl);
		}
	}

	/**
	 * A second creation means a new GL context: the objects of the old one are lost.
	 */
	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		wrap(gl);
		if (created)
			onSurfaceLost();
		created = true;
		if (es2)
			onSurfaceCreated(gl2);
		else
			onSurfaceCreated(gl1);
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		wrap(gl);
		if (es2)
			onSurfaceChanged(gl2, width, height);
		else
			onSurfaceChanged(gl1, width, height);
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		wrap(gl);
		if (es2)
			onDrawFrame(gl2);
		else
			onDrawFrame(gl1);
	}

	public abstract void onSurfaceLost();

	protected abstract void onSurfaceCreated(GL1Context gl);

	protected abstract void onSurfaceChanged(GL1Context gl, int width, int height);

	protected abstract void onDrawFrame(GL1Context gl);

	protected abstract void onSurfaceCreated(GL2Context gl);

	protected abstract void onSurfaceChanged(GL2Context gl, int width, int height);

	protected abstract void onDrawFrame(GL2Context gl);
}
