/*
 * Exercises red-packet claiming and point exchange, the coupon list, the about pages and the exit
 * prompt. The tests check both the dialogs the screens show and the rows the server holds
 * afterwards. Results arrive asynchronously, so each helper acts and then polls until a dialog or
 * screen settles. gifts reads the server's gift table filtered by member.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.icar.AboutUs;
import com.valnenix.icar.Agreement;
import com.valnenix.icar.ForUs;
import com.valnenix.icar.Ihongbao;
import com.valnenix.icar.PersonalHongbao;
import com.valnenix.icar.R;
import com.valnenix.tp.MainFrameActivity;

/** Red packets, my coupons, about us, exit. */
public class RedPacketsTest extends AppTest {

	/** Taps the view and waits for a new dialog other than the progress one; returns its title and message. */
	private static String dialogAfter(Activity a, int id) {
		// Taken before the click so the wait can tell a new dialog from the one already showing;
		// progress dialogs are skipped because ProgressDialog is also an AlertDialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(a, id);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Title and message joined by a bar, so one string comparison checks both.
		return d.getTitle() + "|" + d.getMessage();
	}

	private static void ok() {
		// Presses the positive button of the newest dialog, then lets the queued work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static Ihongbao hongbao(String score) {
		// Builds a fresh screen on every call; waiting on the points label means the member's data
		// has loaded.
		Ihongbao hb = Robolectric.buildActivity(Ihongbao.class).setup().get();
		waitFor(() -> ((TextView) hb.findViewById(R.id.tvIhongbao_integral)).getText().toString().equals("用户积分：" + score));
		return hb;
	}

	private static List<String> gifts(int member) {
		List<String> l = new ArrayList<String>();
		// Keeps gift names in table order, so comparisons also check order; optInt gives 0 when
		// memberkey is missing, so such rows never match member 1 or 2.
		for (int i = 0; i < server.table("gifts").length(); i++) {
			JSONObject g = server.table("gifts").optJSONObject(i);
			if (g.optInt("memberkey") == member)
				l.add(g.optString("giftname"));
		}
		return l;
	}

	@Test
	public void claimPacketAndExchangeCouponFromHome() {
		MainFrameActivity main = loggedIn();
		click(main, R.id.layoutCarHome_hongbao);
		Ihongbao hb = open(main, Ihongbao.class);
		TextView score = hb.findViewById(R.id.tvIhongbao_integral);
		waitFor(() -> score.getText().toString().equals("用户积分：150"));
		assertEquals(View.VISIBLE, hb.findViewById(R.id.tvIhongbao_get1).getVisibility());

		// A successful claim hides the claim button and shows the second one.
		assertEquals("领取成功|恭喜您获得10元红包，已放入我的红包", dialogAfter(hb, R.id.tvIhongbao_get1));
		assertEquals(View.GONE, hb.findViewById(R.id.tvIhongbao_get1).getVisibility());
		assertEquals(View.VISIBLE, hb.findViewById(R.id.tvIhongbao_get2).getVisibility());
		ok();

		// An exchange costs 100 points, so 150 becomes 50 once the reply is applied.
		assertEquals("领取成功|兑换成功，获得20元洗车券，扣除100积分", dialogAfter(hb, R.id.tvIhongbao_exchange));
		ok();
		waitFor(() -> score.getText().toString().equals("用户积分：50"));
		// The claim clears the member's canGetGift flag on the server.
		assertEquals(0, server.find("members", "memberkey", 1).optInt("canGetGift"));
		assertEquals(List.of("洗车券", "保养红包", "红包", "洗车券"), gifts(1));
	}

	@Test
	public void secondClaimAndExchangeWithoutPointsAreRefused() {
		login();
		// Both screens are opened before either claim. The first claim succeeds and the second is
		// refused by the server, while the older screen keeps its second button visible.
		Ihongbao first = hongbao("150"), second = hongbao("150");
		assertTrue(dialogAfter(first, R.id.tvIhongbao_get1).startsWith("领取成功|"));
		assertEquals("领取失败|您已经领取过红包了", dialogAfter(second, R.id.tvIhongbao_get1));
		assertEquals(View.VISIBLE, second.findViewById(R.id.tvIhongbao_get2).getVisibility());
		// A screen opened after the claim hides the claim button from the start.
		assertEquals(View.GONE, hongbao("150").findViewById(R.id.tvIhongbao_get1).getVisibility());

		// Switches to member 2, who has 20 points; an exchange below 100 is refused, and neither
		// the score nor the gift list changes.
		Data.getInstance().memberKey = 2;
		Ihongbao poor = hongbao("20");
		assertEquals("领取失败|积分不足100，无法兑换洗车券", dialogAfter(poor, R.id.tvIhongbao_exchange));
		ok();
		assertEquals(20, server.find("members", "memberkey", 2).optInt("score"));
		assertEquals(List.of(), gifts(2));
	}

	@Test
	public void myCouponsListUsableGifts() {
		MainFrameActivity main = loggedIn();
		me(main);
		click(main, R.id.layoutI_hongbao);
		PersonalHongbao mine = open(main, PersonalHongbao.class);
		waitFor(() -> texts(mine).contains("洗车券"));
		// Each coupon row joins amount, name and validity range with newlines; the other gift type
		// member 1 holds must not be listed.
		assertTrue(texts(mine).contains("20\n洗车券\n2015-05-01至2099-12-31"));
		assertFalse(texts(mine).contains("保养红包"));
	}

	@Test
	public void aboutUsOpensIntroductionAndAgreement() {
		MainFrameActivity main = launch();
		me(main);
		click(main, R.id.layoutI_aboutus);
		AboutUs about = open(main, AboutUs.class);
		click(about, R.id.layoutAbout_for);
		ForUs intro = open(about, ForUs.class);
		assertTrue(texts(intro).contains("公司简介"));
		// Each back button finishes only its own screen, and the about screen stays open until its
		// own back.
		click(intro, R.id.ivForus_back);
		assertTrue(intro.isFinishing());
		click(about, R.id.layoutAbout_agreement);
		assertTrue(texts(open(about, Agreement.class)).contains("用户服务协议"));
		click(about, R.id.ivAbout_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void backOnMainAsksBeforeExitAndCancelKeepsApp() {
		MainFrameActivity main = launch();
		// Back on the main screen shows a confirm dialog; its negative button only dismisses it,
		// and the activity keeps running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统信息", shadowOf(exit).getTitle());
		assertEquals("确定要退出程序吗?", shadowOf(exit).getMessage());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
	}
}
