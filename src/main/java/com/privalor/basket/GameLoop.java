/*
 * Connects a GameActivity to an OpenGL surface and a separate game thread. The factory methods set
 * up the window and attach a GLSurfaceView whose GameRenderer forwards GL1 or GL2 callbacks here.
 * When a surface is created, resources are reset, the game thread starts once and loading begins.
 * onDrawFrame advances loading until it ends, then swaps the render queue and draws what tick
 * queued. pause, resume and finish coordinate both threads through pauseLock, paused and the
 * queue's paused flag.
 */
package com.privalor.basket;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privalor.basket.audio.SoundPlayer;
import com.privalor.basket.core.Game;
import com.privalor.basket.core.LoadCallback;
import com.privalor.basket.core.RenderCommand;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL2Context;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.resource.ResourceManager;
import com.privalor.basket.util.GLSetup;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

public final class GameLoop implements Game, TapListener {
	
	private static int instanceCount = 0;
	private static int frameCount = 0;
	
	private static Object surfaceLock = new Object();
	
	/**
	 * The game thread waits on this lock while paused is set; resume and finish notify it.
	 */
	protected static Object pauseLock = new Object();
	public static boolean paused = false;
	
	private LoadCallback callback;
	
	private float viewWidth;
	private float viewHeight;
	
	/**
	 * Filled by tick on the game thread and drained by onDrawFrame on the GL thread.
	 */
	private CommandQueue renderQueue = new CommandQueue();
	
	/**
	 * Set on each new surface and cleared once ResourceManager.continueLoading returns false;
	 * while set, tick skips updates and onDrawFrame only loads.
	 */
	private boolean loading = false;
	
	private GLSurfaceView surfaceView = null;
	
	private GameActivity activity = null;
	
	private Thread gameThread = null;
		
	private MatrixStack matrixStack = new MatrixStack();
	
	protected boolean finished = false;
		
	protected long lastFrameTime = SystemClock.uptimeMillis();
	
	private boolean started = false;
	
	/**
	 * Window features must be requested before setContentView, which attach calls, so the window
	 * is configured first.
	 */
	public static GameLoop create(GameActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GameLoop gameLoop = new GameLoop();
		gameLoop.attach(activity);
		return gameLoop;
	}
	
	public static GameLoop createLandscape(GameActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		GameLoop gameLoop = new GameLoop();
		gameLoop.attach(activity);
		return gameLoop;
	}
	
	/**
	 * The surface view and its renderer are built only on the first attach; the content view is
	 * set every time.
	 */
	private void attach(GameActivity activity) {
		this.activity = activity;
		
		Util.activity = activity;
		SoundPlayer.load();
		
		if (surfaceView == null) {
			surfaceView = new GLSurfaceView(activity);
			surfaceView.chooseGLVersion();
			surfaceView.setRenderer(new GameRenderer(this));
		}
		
		activity.setContentView(surfaceView);
	}
	
	protected static void onSurfaceLost() {
		Log.d("Basket", "surface lost!");
		ResourceManager.reset();
	}
	
	/**
	 * Start the game's main loop.
	 */
	private void startGameThread() {
		// Starts at most one game thread per loop, although every new surface calls this.
		if (gameThread == null) {
			gameThread = new Thread(new GameThread(this));
			gameThread.start();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void finish() {
		Log.d("Basket", "finished");
		// Clearing paused and notifying under pauseLock wakes a game thread blocked in its pause
		// loop so it can see finished and leave its loop.
		synchronized (GameLoop.pauseLock) {
			GameLoop.paused = false;
			finished = true;
			GameLoop.pauseLock.notify();
			started = false;
			activity.setContentView(new View(activity));
			ResourceManager.reset();
			ResourceManager.release();
		}
	}
		
	@Override
	public final void onTap(int pointer) {		
		activity.onTap(pointer);
	}
	
	/**
	 * Runs on the game thread; elapsedTime is the milliseconds since the previous tick.
	 */
	protected final void tick(long elapsedTime) {
		FrameTimer.updateLogicTime();
		FpsCounter.countLogicFrame();
	
		// Taps are dispatched even while loading, but updating and queueing are skipped.
		TouchManager.dispatchTaps(this);
		
		if (loading) {
			return;
		}
		
		// A local copy keeps the null check and the call on the same reference.
		GameActivity act = activity; 
		if(act != null)
			act.onUpdate(elapsedTime);
			
		// execute clears the queue's busy flag and releases the last drawn frame; onQueueRender
		// then refills it, and notifyAll wakes a GL thread waiting in swap.
		synchronized (renderQueue) {
			renderQueue.execute();

			if(act != null)
				act.onQueueRender(renderQueue);

			renderQueue.notifyAll();
		}			
	}
	
	@Override
	public final void setLoadCallback(LoadCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Runs on the GL thread; swap blocks until tick has queued a frame and returns false only when
	 * woken while paused, in which case nothing is drawn.
	 */
	protected final void onDrawFrame(GL1Context gl) {
		FrameTimer.updateRenderTime();
		FpsCounter.countRenderFrame();
		
		if(loading) {
			
			if(!ResourceManager.continueLoading(gl, callback))
				loading = false;
				
		} else if (renderQueue.swap()) {
			
			GameActivity act = activity; 
			if(act != null)
				act.onRender(gl);
										
			final RenderCommand[] renderCommands = renderQueue.getCommands();
			final Object[] renderArgs = renderQueue.getArgs();
			final int renderCount = renderQueue.getCount();
			
			for (int i = 0; i < renderCount; i++)
				renderCommands[i].drawFixed(gl, renderArgs[i]);
		}
	}
		
	protected final void onSurfaceChanged(GL1Context gl, int width,
			int height) {
		Log.d("Basket", "w=" + width + " h=" + height);
		
		viewWidth = width;
		viewHeight = height;
		
		GLSetup.configure(gl);
		gl.glViewport(0, 0, width, height);
		
		activity.onSurfaceChanged(gl, width, height);
	}
	
	protected final void onDrawFrame(GL2Context gl) {
		FrameTimer.updateRenderTime();
		FpsCounter.countRenderFrame();
		
		if(loading) {
			
			if(!ResourceManager.continueLoading(gl, callback))
				loading = false;
				
		} else if (renderQueue.swap()) {
			
			GameActivity act = activity; 
			if(act != null)
				act.onRender(gl);
										
			final RenderCommand[] renderCommands = renderQueue.getCommands();
			final Object[] renderArgs = renderQueue.getArgs();
			final int renderCount = renderQueue.getCount();
			
			for (int i = 0; i < renderCount; i++)
				renderCommands[i].draw(gl, renderArgs[i]);
		}
	}
	
	protected final void onSurfaceChanged(GL2Context gl, int width,
			int height) {
		Log.d("Basket", "w=" + width + " h=" + height);
		
		viewWidth = width;
		viewHeight = height;
		
		GLSetup.configure(gl);
		gl.glViewport(0, 0, width, height);
		
		activity.onSurfaceChanged(gl, width, height);
	}
	
	/**
	 * Runs for each new GL context, so onDrawFrame spends the following frames loading before any
	 * game frame is drawn.
	 */
	protected final void onSurfaceCreated(GL1Context gl) {
		
		ResourceManager.reset();
		
		GLSetup.configure(gl);
		
		startGameThread();
		
		if (!started) {
			started = true;
		}
		
		loading = true;
		ResourceManager.startLoading(gl, callback);
	}
	
	protected final void onSurfaceCreated(GL2Context gl) {
			
		ResourceManager.reset();
		
		GLSetup.configure(gl);
		
		startGameThread();
		
		if (!started) {
			started = true;
		}
		
		loading = true;
		ResourceManager.startLoading(gl, callback);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void pause() {
		
		Log.d("Basket", "paused");
		
		if (surfaceView != null)
			surfaceView.onPause();
				
		// The game thread checks this flag at the end of each loop iteration and then waits on
		// pauseLock.
		synchronized (GameLoop.pauseLock) {
			GameLoop.paused = true;
		}
		
		// Lets a GL thread waiting in swap return false rather than wait for a tick that does not
		// come while paused.
		renderQueue.paused = true;
		
		synchronized (renderQueue) {
			renderQueue.notify();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void resume() {
		
		Log.d("Basket", "resumed");
		
		if (surfaceView != null)
			surfaceView.onResume();
		
		// The queue's flag is cleared before the game thread is woken, so the next swap waits for
		// a tick normally.
		renderQueue.paused = false;
		
		synchronized (GameLoop.pauseLock) {
			GameLoop.paused = false;
			GameLoop.pauseLock.notify();
		}
	}
	
	@Override
	public final MatrixStack getMatrixStack() {
		return matrixStack;
	}

}
