package com.privalor.basket.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.view.MotionEvent;

import com.privalor.basket.TouchManager;

/**
 * The game's surface: picks the GL version, holds the renderer and hands touches to TouchManager.
 */
public final class GLSurfaceView extends android.opengl.GLSurfaceView {

	private boolean es2 = false;

	private RendererBase renderer;

	public GLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Asks for GL ES 2 where the device's configuration reports it, else keeps GL ES 1.
	 */
	public final void chooseGLVersion() {
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000) {
			es2 = true;
			setEGLContextClientVersion(2);
		}
	}

	public final void setRenderer(RendererBase renderer) {
		this.renderer = renderer;
		renderer.es2 = es2;
		super.setRenderer(renderer);
	}

	/**
	 * The renderer a host without a real surface calls, as the GL thread would.
	 */
	public final RendererBase getRenderer() {
		return renderer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TouchManager.dispatchTouch(event);
		return true;
	}
}
