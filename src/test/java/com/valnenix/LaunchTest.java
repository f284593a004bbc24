/*
 * Starts the app from a cold launch and checks what the splash and auto-login leave in the Data
 * singleton and on the main screen. It covers a guest start, banner failures that must not block
 * the main screen, login with stored credentials, and the bottom menu switching the ViewFlipper's
 * frames. The orders tab is gated behind login.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.ViewFlipper;

import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.icar.IFrame;
import com.valnenix.icar.Login;
import com.valnenix.icar.R;
import com.valnenix.tp.HomeFrame;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.tp.ServiceFrame;
import com.valnenix.utils.SharedPreferencesUtils;

/** The start: splash, auto-login, the main screen and its bottom menu. */
public class LaunchTest extends AppTest {

	@Test
	public void guestStartShowsDealsAndWeather() {
		MainFrameActivity main = launch();
		assertFalse(Data.getInstance().isLogin);
		assertEquals(3, Data.getInstance().listBanner.size());
		waitFor(() -> texts(main).contains("小保养套餐"));
		String shown = texts(main);
		assertTrue(shown, shown.contains("￥398"));
		// Weather shows as high ~ low from the server's weather row.
		assertTrue(shown, shown.contains("30°C ~ 20°C"));
	}

	@Test
	public void failedBannerRequestStillOpensMainScreen() {
		// Define.BASEURL is a mutable static, so it is restored in finally. That way later
		// launches and later tests reach the server again.
		String base = Define.BASEURL;
		try {
			// a code other than 100: the banner request lands on Member/login, which answers 101 to no name
			Define.BASEURL = base + "index.php/Service/Member/login?to=";
			launch();
			// a network error
			Define.BASEURL = "http://127.0.0.1:1/";
			launch();
		} finally {
			Define.BASEURL = base;
		}
		// code 100 without results
		server.data().remove("banners");
		launch();
		// An empty banner answer leaves an empty list, not the three seeded banners.
		assertEquals(0, Data.getInstance().listBanner.size());
	}

	@Test
	public void storedAccountLogsInAndWrongPasswordStaysGuest() {
		loggedIn();
		assertEquals(1, Data.getInstance().memberKey);

		// Cleared so that only the next launch's auto-login could set it again, this time with the
		// wrong stored password.
		Data.getInstance().isLogin = false;
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userPass", "wrong");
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
		next(main, Login.class);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// A guest tapping orders is sent to Login with a toast and stays on the home frame.
		assertTrue(flipper.getCurrentView() instanceof HomeFrame);
	}
}
