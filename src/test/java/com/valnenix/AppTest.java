package com.valnenix;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.data.Data;

import stub.StubServer;

/** Base of the app's tests: the server stand-in on a free loopback port, fresh server data and Data for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null)
			server = StubServer.start(0);
		// each Robolectric sandbox has its own server: point the JVM-wide settings at this one
		System.setProperty("icar.server", server.url());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		server.reset();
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
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Every text shown under the view, in order, joined by newlines. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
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
}
