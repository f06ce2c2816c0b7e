/*
 * Drives the game loop through the renderer that the activity's GLSurfaceView holds, with
 * GLStandIn as the GL. It checks what a frame draws, that textures upload again after a reset,
 * that time spent paused is not passed on to onUpdate, and that pause wakes a render thread
 * blocked waiting for a frame. The Robolectric clock is advanced by hand so that the game thread
 * ticks, and every test that starts the loop calls finish in a finally block so its game thread
 * ends.
 */
package com.privalor.basket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.privalor.basket.graphics.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL1Context;
import com.privalor.basket.opengl.GL1Wrapper;
import com.privalor.basket.opengl.GL2Context;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.RendererBase;
import com.privalor.basket.resource.ResourceManager;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.util.Util;

import host.GLStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {

	/**
	 * The loop calls back into this activity; SoundPlayerTest also builds it to get the loading
	 * the game loop does.
	 */
	public static class TestActivity extends GameActivity {
		/**
		 * These fields are volatile because the game and render threads write them while the test
		 * thread reads them.
		 */
		volatile Scene scene;
		volatile int renders;
		volatile int updates;
		volatile long lastElapsed;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			// The loop is created only after super.onCreate has run.
			game = GameLoop.create(this);
		}

		@Override public void onTap(int pointer) {}
		@Override public void onUpdate(long elapsed) {
			lastElapsed = elapsed;
			updates++;
		}
		/**
		 * Nothing is queued until a test sets a scene, so a frame can run with no draws.
		 */
		@Override public void onQueueRender(CommandQueue queue) {
			if (scene != null)
				scene.visit(game, queue);
		}
		@Override public void onRender(GL1Context gl) { renders++; }
		@Override public void onRender(GL2Context gl) { renders++; }
		@Override public void onSurfaceChanged(GL1Context gl, int w, int h) {}
		@Override public void onSurfaceChanged(GL2Context gl, int w, int h) {}
	}

	@Test
	public void visitedSpritesReachTheGlAndAHiddenLayerDrawsNothing() {
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Releasing first leaves the star texture as the only one to load.
		ResourceManager.release(); // only this texture to load
		Texture tex = ResourceManager.getTexture(android.R.drawable.star_big_on);
		Scene scene = new Scene(2);
		scene.onSizeChanged(800, 480);
		Sprite sprite = new Sprite(tex);
		sprite.setPosition(100, 50);
		scene.add(sprite);
		SpriteLayer hidden = new SpriteLayer(1);
		// The hidden layer has a sprite and an offset of its own, so any draw from it would show
		// up as a second draw.
		hidden.offsetX = 30;
		hidden.add(new Sprite(tex));
		hidden.setVisible(false);
		scene.add(hidden);
		act.scene = scene;

		// The host's path: the renderer the view holds, called with the GL stand-in (GL ES 1 here).
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		// This is the renderer a device would call, so the calls below follow the real path
		// through the view.
		RendererBase renderer = view.getRenderer();
		GLStandIn gl = new GLStandIn();
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 800, 480);
		try {
			// The first frame only uploads the texture.
			renderer.onDrawFrame(gl.gl); // uploads the texture
			ShadowSystemClock.advanceBy(Duration.ofMillis(20)); // lets the game thread tick
			// The second frame swaps in the commands the game thread queued during its tick and
			// draws them.
			renderer.onDrawFrame(gl.gl); // swaps and draws

			assertEquals(1, gl.draws.size());
			GLStandIn.Draw d = gl.draws.get(0);
			assertTrue(tex.getId() != 0);
			assertEquals(tex.getId(), d.texture);
			// Half the texture's size, since the sprite is drawn centred on its position.
			float w = tex.getWidth() / 2f, h = tex.getHeight() / 2f;
			assertTrue(w > 0);
			// The scene's origin is the middle of the 800 x 480 surface, with y down: position
			// (100, 50) lands at (400 + 100, 240 + 50) = (500, 290).
			assertArrayEquals(new float[] { 500 - w, 290 - h, 500 + w, 290 + h },
					new float[] { d.left, d.top, d.right, d.bottom }, 0.01f);
			// After the frame the matrix stack is back to the identity, so every push during the
			// visit was matched by a pop.
			assertArrayEquals(new Matrix().getValues(), act.game.getMatrixStack().top().getValues(), 0);
		} finally {
			act.game.finish();
		}
	}

	@Test
	public void texturesAreUploadedAgainAfterReset() {
		// ResourceManager reads drawables through Util.activity, so it must be set before any
		// texture is loaded.
		Util.activity = Robolectric.buildActivity(Activity.class).get();
		Texture tex = ResourceManager.getTexture(android.R.drawable.star_big_off);
		GLStandIn stand = new GLStandIn();
		GL1Context gl = new GL1Wrapper(stand.gl);
		ResourceManager.startLoading(gl, null);
		// Loading is done in steps; continueLoading returns true until none is left.
		while (ResourceManager.continueLoading(gl, null)) {}
		int uploads = stand.uploads;
		assertTrue(tex.isLoaded());

		// reset marks the textures as not loaded, as after the GL context is lost.
		ResourceManager.reset();
		assertFalse(tex.isLoaded());
		ResourceManager.startLoading(gl, null);
		while (ResourceManager.continueLoading(gl, null)) {}
		assertTrue(tex.isLoaded());
		// The second load must call glTexImage2D again, not reuse the old upload.
		assertTrue(stand.uploads > uploads);
	}

	@Test
	public void timeSpentPausedIsNotPassedOnToTheGame() throws Exception {
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Releasing first leaves no resources to load, so the loop starts ticking at once.
		ResourceManager.release(); // nothing to load
		RendererBase renderer = ((GLSurfaceView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getRenderer();
		GLStandIn gl = new GLStandIn();
		renderer.onSurfaceCreated(gl.gl, null);
		try {
			renderer.onDrawFrame(gl.gl);
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			// This waits for the game thread's first tick, so the pause below interrupts a loop
			// that is already running.
			while (act.updates == 0)
				Thread.sleep(5);
			act.game.pause();
			Thread.sleep(100); // the game thread waits
			// The 5000 ms of clock that pass while paused must not reach onUpdate after resume.
			ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
			act.game.resume();
			int updates = act.updates;
			while (act.updates == updates) { // a frame's time passes until the game thread, woken, ticks
				ShadowSystemClock.advanceBy(Duration.ofMillis(20));
				Thread.sleep(5);
			}
			// Any elapsed time under 1000 ms shows the pause was left out; counting it would give
			// more than 5000.
			assertTrue(act.lastElapsed + " ms", act.lastElapsed < 1000);
		} finally {
			act.game.finish();
		}
	}

	@Test
	public void pauseWakesTheRenderThreadWaitingInSwap() throws Exception {
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		GameLoop loop = (GameLoop) act.game;
		GL1Context gl = new GL1Wrapper(new GLStandIn().gl);
		// This thread blocks in onDrawFrame, waiting for a frame from the game thread that no tick
		// has made yet.
		Thread render = new Thread(() -> loop.onDrawFrame(gl));
		render.start();
		// WAITING means the render thread is blocked inside the swap.
		while (render.getState() != Thread.State.WAITING)
			Thread.sleep(5);
		// pause must wake the waiting render thread so that it returns.
		loop.pause();
		render.join(2000);
		boolean alive = render.isAlive();
		// Resuming before the assertions keeps a failed assertion from leaving the loop paused.
		loop.resume();
		assertFalse(alive);
		// The woken thread returns without calling onRender, since it never got a frame.
		assertEquals(0, act.renders);
	}
}
