/*
 * Base of the Robolectric tests. Before each test it points the app at one StubServer per class
 * loader, resets that server's data and resets every instance field of the Data singleton. The
 * helpers drive screens as a user would: launch runs the splash into the main screen, open starts
 * whatever screen another one just started, and waitFor idles the main looper until work posted by
 * background threads has landed.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnenix.data.Data;
import com.valnenix.icar.IFrame;
import com.valnenix.icar.R;
import com.valnenix.tp.LaunchActivity;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import stub.StubServer;

/** Base of the app's tests: the server stand-in on a free loopback port, fresh server data and Data for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Started by the first test and kept for the rest of the run in this class loader.
	 */
	protected static StubServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port.
		if (server == null)
			server = StubServer.start(0);
		// each Robolectric sandbox has its own server: point the JVM-wide settings at this one
		System.setProperty("icar.server", server.url());
		// Sends the app's HTTP requests to the server as a proxy, whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		server.reset();
		// A new Data from the private constructor holds the default value of every field. Copying
		// those values into the existing singleton resets it while keeping the instance that other
		// code holds.
		Constructor<Data> init = Data.class.getDeclaredConstructor();
		init.setAccessible(true);
		Data fresh = init.newInstance();
		for (Field f : Data.class.getDeclaredFields())
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.set(Data.getInstance(), f.get(fresh));
			}
	}

	/** Idles the main looper until the condition holds, for 10 s at most. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each round runs what background threads have posted, then sleeps 20 ms to let them
			// go on.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle after the condition holds runs anything posted together with the change.
		ShadowLooper.idleMainLooper();
	}

	/** Every text shown under the view, in order, joined by newlines. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Hidden or gone views are left out with all their children, and empty texts are skipped.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	protected static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	protected static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Runs the splash until it starts the main screen, and returns that screen. */
	protected static MainFrameActivity launch() {
		LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The splash starts the main screen only after its own work, so the test waits for the
		// started Intent.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return open(splash, MainFrameActivity.class);
	}

	/** The main screen after the splash has logged member 1 in from the stored phone and password. */
	protected static MainFrameActivity loggedIn() {
		// With these stored, the splash logs member 1 in before it starts the main screen.
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userTel", "13800000001");
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userPass", "123456");
		MainFrameActivity main = launch();
		assertTrue(Data.getInstance().isLogin);
		return main;
	}

	/** Member 1 logged in, as the login screen leaves Data, for a screen started on its own. */
	protected static void login() {
		Data d = Data.getInstance();
		d.isLogin = true;
		d.memberKey = 1;
		d.tel = "13800000001";
	}

	/** Opens the "my" tab. */
	protected static IFrame me(MainFrameActivity main) {
		main.findViewById(R.id.btnMore).performClick();
		// After the tab click, the ViewFlipper's current child is the IFrame.
		return (IFrame) ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView();
	}

	/** The Intent of the screen that the given one has just started, checked to be of that class. */
	protected static Intent next(Activity from, Class<?> cls) {
		// Takes the Intent off the started list, so each call sees the next one.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Starts the screen that the given one has just started. */
	protected static <T extends Activity> T open(Activity from, Class<T> cls) {
		return start(cls, next(from, cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void toast(String text) {
		// Only the latest toast is compared, and the wait ends as soon as it shows the text.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Confirms the call dialog that shows the message, and checks that the screen then dials the number. */
	protected static void dial(Activity a, String message, String tel) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		// The negative button is the one that places the call.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(tel, call.getDataString());
	}

	/** Row i of the screen's list, as its adapter makes it. */
	protected static View row(Activity a, int i) {
		ListView l = a.findViewById(R.id.xListView);
		// A null convertView makes the adapter build a fresh row.
		return l.getAdapter().getView(i, null, l);
	}
}
