package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ViewFlipper;

import com.valnenix.data.Data;
import com.valnenix.icar.IFrame;
import com.valnenix.icar.Login;
import com.valnenix.icar.R;
import com.valnenix.tp.HomeFrame;
import com.valnenix.tp.LaunchActivity;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.tp.ServiceFrame;
import com.valnenix.utils.SharedPreferencesUtils;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, auto-login, the main screen and its bottom menu. */
public class LaunchTest extends AppTest {

	/** Runs the splash until it starts the main screen, and returns that screen. */
	static MainFrameActivity launch() {
		LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();
	}

	@Test
	public void guestStartShowsDealsAndWeather() {
		MainFrameActivity main = launch();
		assertFalse(Data.getInstance().isLogin);
		assertEquals(3, Data.getInstance().listBanner.size());
		waitFor(() -> texts(main).contains("小保养套餐"));
		String shown = texts(main);
		assertTrue(shown, shown.contains("￥398"));
		assertTrue(shown, shown.contains("30°C ~ 20°C"));
	}

	@Test
	public void storedAccountLogsInAndWrongPasswordStaysGuest() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.put(app, "userTel", "13800000001");
		SharedPreferencesUtils.put(app, "userPass", "123456");
		launch();
		assertTrue(Data.getInstance().isLogin);
		assertEquals(1, Data.getInstance().memberKey);

		Data.getInstance().isLogin = false;
		SharedPreferencesUtils.put(app, "userPass", "wrong");
		launch();
		assertFalse(Data.getInstance().isLogin);
	}

	@Test
	public void bottomMenuSwitchesTabsAndGatesOrders() {
		MainFrameActivity main = launch();
		ViewFlipper flipper = main.findViewById(R.id.vf_main);
		main.findViewById(R.id.btnService).performClick();
		assertTrue(flipper.getCurrentView() instanceof ServiceFrame);
		main.findViewById(R.id.btnMore).performClick();
		assertTrue(flipper.getCurrentView() instanceof IFrame);
		main.findViewById(R.id.btnHome).performClick();
		assertTrue(flipper.getCurrentView() instanceof HomeFrame);

		main.findViewById(R.id.btnIndent).performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(flipper.getCurrentView() instanceof HomeFrame);
	}
}
