// Stand-in for the phone: Robolectric runs Main, this host plays its GL surface with GLStandIn,
// sends the touches of a script and prints what the screen and Android show.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribenix.pool.Main;
import com.privalor.basket.GameLoop;
import com.privalor.basket.core.Game;
import com.privalor.basket.graphics.Texture;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.RendererBase;
import com.privalor.basket.resource.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import server.GameCenterServer;

/**
 * Starts Main with the game-center stand-in server, draws a frame per 16 ms of the Robolectric
 * clock and runs the script named by the system property host.script (lines: tap X Y,
 * drag X1 Y1 X2 Y2, wait MS, skip MS, press BUTTON, type TEXT, show, back), in screen pixels
 * of the 800 x 480 surface. Tests drive the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class PoolHost {

	/** The characters of each digit strip, by drawable name. */
	private static final Map<String, String> FONTS = Map.of("timer_digits", "0123456789-", "record_digits", "0123456789");

	public Main main;

	public final GLStandIn gl = new GLStandIn();

	public GameCenterServer server;

	private ActivityController<Main> controller;

	private ActivityController<? extends Activity> front;

	private GLSurfaceView surface;

	private RendererBase renderer;

	private int toasts;

	private final StringBuilder shown = new StringBuilder();

	private long downTime;

	@Test
	public void run() throws Exception {
		start();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("host.script", "stubs/host/menu.txt")))) {
				String[] w = line.trim().split("\\s+");
				if (w[0].isEmpty() || w[0].startsWith("#"))
					continue;
				System.out.println("> " + line.trim());
				switch (w[0]) {
				case "tap": tap(f(w[1]), f(w[2])); break;
				case "drag": drag(f(w[1]), f(w[2]), f(w[3]), f(w[4])); break;
				case "wait": waitMs(Integer.parseInt(w[1])); break;
				case "skip": skip(Integer.parseInt(w[1])); break;
				case "press": press(line.trim().substring(6)); break;
				case "type": type(line.trim().substring(5)); break;
				case "back": back(); break;
				case "show": System.out.print(show()); break;
				default: System.out.println("unknown command");
				}
			}
		} finally {
			stop();
		}
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	/** Starts the server and Main, creates the surface at 800 x 480 and lets it load. */
	public void start() throws Exception {
		server = GameCenterServer.start(0);
		System.setProperty("gamecenter.url", server.url);
		ShadowToast.reset();
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		surface = (GLSurfaceView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		renderer = surface.getRenderer();
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 800, 480);
		waitMs(1000);
	}

	/** Ends the game thread and the server. */
	public void stop() throws Exception {
		java.lang.reflect.Field game = com.privalor.basket.GameActivity.class.getDeclaredField("game");
		game.setAccessible(true);
		((Game) game.get(main)).finish();
		server.stop();
	}

	/** One frame: 16 ms pass, the game thread ticks, the surface draws, the UI thread runs. */
	public void frame() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		if (!GameLoop.paused) {
			synchronized (gl) {
				gl.draws.clear();
				renderer.onDrawFrame(gl.gl);
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (GameLoop.paused || dialog != null && dialog.isShowing()) {
			// no game thread paces the frame, or a dialog waits on the network: real time passes as on the phone
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (front == null) {
			Intent started = shadowOf(main).getNextStartedActivity();
			if (started != null)
				open(started);
		} else if (front.get().isFinishing()) {
			// The finished activity is destroyed before Main resumes, whereas Android resumes the
			// activity below first and only then stops and destroys the finishing one.
			front.pause().stop().destroy();
			front = null;
			controller.resume();
		}
	}

	/** Brings the activity Main started to the front, as Android would. */
	private void open(Intent started) {
		shown.append("started: ").append(started.getComponent().getShortClassName()).append(' ').append(started.getExtras()).append('\n');
		try {
			// Main is only paused, never stopped, while another activity covers it, unlike
			// Android, which also stops a covered activity.
			controller.pause();
			front = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
		} catch (ClassNotFoundException e) {
			shown.append("  no such activity\n");
			controller.resume();
		}
	}

	public void waitMs(int ms) {
		for (int t = 0; t < ms; t += 16)
			frame();
	}

	/** The clock jumps ms at once: the game thread's next tick sees it all, as the clock and the timer do. */
	public void skip(int ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		waitMs(48);
	}

	/**
	 * Frames until done holds, for at most ms of the clock and, as the network's threads run in
	 * real time, of real time; tells whether it holds.
	 */
	public boolean waitFor(BooleanSupplier done, int ms) {
		long end = System.nanoTime() + ms * 1000000L;
		for (int t = 0; t < ms || System.nanoTime() < end; t += 16) {
			if (done.getAsBoolean())
				return true;
			frame();
		}
		return false;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		// The touch goes straight to the surface, not through the window and its parent views as
		// on Android.
		surface.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A press held for a few frames, then released. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(48);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(48);
	}

	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		waitMs(48);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(48);
	}

	/** Clicks the button labelled label, in the dialog shown or else in the activity in front. */
	public void press(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: front != null ? front.get().getWindow().getDecorView() : null;
		View button = root == null ? null : find(root, label);
		if (button != null)
			button.performClick();
		waitMs(500);
	}

	/** Types text into the first text field of the activity in front. */
	public void type(String text) {
		if (front != null)
			((EditText) find(front.get().getWindow().getDecorView(), null)).setText(text);
	}

	/** The first visible Button labelled label, or with a null label the first EditText. */
	private static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (label == null ? v instanceof EditText : v instanceof Button && label.contentEquals(((Button) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The activity Main started and the host brought to the front, or null. */
	public Activity front() {
		return front == null ? null : front.get();
	}

	/** The back key: closes the activity in front of Main, else Main's own back. */
	public void back() {
		(front != null ? front.get() : main).onBackPressed();
		waitMs(48);
	}

	/** What the last frame drew and what Android shows, with the activities started since the last show. */
	public String show() {
		StringBuilder out = new StringBuilder(shown);
		shown.setLength(0);
		if (front != null) {
			out.append("activity ").append(front.get().getClass().getSimpleName()).append(":\n");
			views(front.get().getWindow().getDecorView(), out);
		} else {
			out.append(main.isFinishing() ? "finished\n" : "screen:\n");
			synchronized (gl) {
				for (GLStandIn.Draw d : gl.draws)
					out.append("  ").append(draw(d)).append('\n');
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("dialog:");
			views(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private String draw(GLStandIn.Draw d) {
		String name = "colour";
		Texture t = d.texture == 0 ? null : ResourceManager.findTexture(d.texture);
		if (t != null)
			name = main.getResources().getResourceEntryName(t.resourceId);
		StringBuilder s = new StringBuilder(name);
		String chars = FONTS.get(name);
		if (chars != null && d.cells != null) {
			s.append(" \"");
			for (float u : d.cells)
				s.append(chars.charAt(Math.min(chars.length() - 1, Math.round(u * chars.length()))));
			s.append('"');
		}
		s.append(String.format(" [%d,%d %dx%d]", Math.round(d.left), Math.round(d.top), Math.round(d.right - d.left), Math.round(d.bottom - d.top)));
		if (d.alpha < 1)
			s.append(String.format(" alpha %.2f", d.alpha));
		return s.toString();
	}

	/** The texts of the views shown, depth first. */
	private static void views(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof EditText)
			out.append("  EditText \"").append(((EditText) v).getText()).append("\" hint \"").append(((EditText) v).getHint()).append("\"\n");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("  ").append(v.getClass().getSimpleName()).append(" \"").append(((TextView) v).getText()).append("\"\n");
		if (v instanceof ListView)
			out.append("  list of ").append(((ListView) v).getCount()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), out);
	}
}
