/*
 * Drives the home screen and every screen it opens under Robolectric, against the `server` held by
 * AppTest, and checks visible text and started intents. The private helpers find a view by its
 * exact text and click its nearest clickable ancestor. They also flatten list rows into lines,
 * compare the order of two texts and send a pull-down gesture. Tests change server tables before
 * launching, so the answers reflect the change. Activities the app starts are not run by
 * themselves: a test reads the next started intent, starts that activity itself, and returns its
 * result with receiveResult where the caller needs it.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valnenix.data.Data;
import com.valnenix.icar.City;
import com.valnenix.icar.Ibaoyang;
import com.valnenix.icar.Login;
import com.valnenix.icar.MDetails_MoreComments;
import com.valnenix.icar.Maintenance;
import com.valnenix.icar.Maintenance_details;
import com.valnenix.icar.More;
import com.valnenix.icar.MoreComments;
import com.valnenix.icar.PhoneCall;
import com.valnenix.icar.R;
import com.valnenix.icar.Search;
import com.valnenix.tp.MainFrameActivity;

/** Home and deals: deal lists, city, banner, car card, search, more, deal details, share, reviews, phone calls. */
public class HomeDealsTest extends AppTest {

	/**
	 * OnekeyShare.lastShown is static, so a share recorded here would otherwise satisfy the
	 * lastShown != null wait of the next test at once.
	 */
	@After
	public void clearShare() {
		OnekeyShare.lastShown = null;
	}

	/**
	 * Depth-first, in child order, returns the first visible TextView whose whole text equals
	 * text, or null. A view that is not VISIBLE is skipped together with its whole subtree, so a
	 * matching label inside a hidden parent is never found.
	 */
	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// The instanceof test sits in the loop condition, so a leaf view runs no iterations and
		// never reaches the cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * Rows often put the listener on a container rather than on the label, so the click climbs
	 * parents until one has a listener. If the text is not shown, find gives null and the loop
	 * throws instead of returning; the same happens if the climb runs past the views.
	 */
	private static void click(View root, String text) {
		View v = find(root, text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		idle();
	}

	/** The rows of the screen's list, each row's texts on one line. */
	private static String rows(Activity a) {
		// One line per adapter position, newlines inside a row turned into spaces, so a whole row
		// can be matched, e.g. "小保养套餐 7.5折 ￥398".
		String s = "";
		for (int i = 0; i < ((ListView) a.findViewById(R.id.xListView)).getCount(); i++)
			s += texts(row(a, i)).replace('\n', ' ') + "\n";
		return s;
	}

	/**
	 * True only when both texts occur and the first occurrence of a comes before the first
	 * occurrence of b. This checks sort order without fixing exact positions.
	 */
	private static boolean before(String s, String a, String b) {
		return s.contains(a) && s.contains(b) && s.indexOf(a) < s.indexOf(b);
	}

	/**
	 * All events share one timestamp at x 50. The touch goes down at y 10 and moves in steps to
	 * 900, far enough that the refresh below shows the renamed deal. The steps give the view
	 * several moves to track rather than one jump.
	 */
	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y : new int[] { 40, 80, 400, 900 })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
	}

	/**
	 * itemkey goes in as a String extra. The method returns only after the details frame becomes
	 * visible, that is, once the details have arrived.
	 */
	private static Maintenance_details details(String itemkey) {
		Maintenance_details d = start(Maintenance_details.class, new Intent().putExtra("itemkey", itemkey));
		waitFor(() -> d.findViewById(R.id.frameMaintenance_details).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void homeTabsPullAndRowsReloadDealsAndOnlineSendsMember() throws Exception {
		MainFrameActivity main = loggedIn();
		// The default tab lists the brake-pad deal before the big maintenance package; the "good"
		// tab reverses that order.
		waitFor(() -> before(texts(main), "更换刹车片", "大保养套餐"));
		main.findViewById(R.id.layoutCarHome_good).performClick();
		waitFor(() -> before(texts(main), "大保养套餐", "更换刹车片"));
		View near = main.findViewById(R.id.layoutCarHome_near);
		// The tap sits inside the wait condition, so it is repeated each time the condition is
		// checked, until the near order is back.
		waitFor(() -> near.performClick() && before(texts(main), "更换刹车片", "大保养套餐"));
		// The rename only reaches the screen through a reload, which the pull below triggers.
		server.find("goods", "itemkey", 1).put("name", "小保养特惠");
		pull(main.findViewById(R.id.scroll));
		waitFor(() -> texts(main).contains("小保养特惠"));
		click(main.findViewById(R.id.layoutCarHome_view), "小保养特惠");
		assertEquals("1", next(main, Maintenance_details.class).getStringExtra("itemkey"));
		// The online report for member 1 arrives on its own, after the tap, so it is waited for
		// rather than asserted.
		waitFor(() -> server.find("online", "memberkey", 1) != null);
	}

	/**
	 * Robolectric does not deliver results between activities. The picker is therefore started by
	 * hand, the province and city are tapped, and City's result is handed back to main. Afterwards
	 * the address label and Data.cityname both equal city.
	 */
	private static void chooseCity(MainFrameActivity main, String province, String city) {
		main.findViewById(R.id.layoutCarHome_city).performClick();
		Intent i = next(main, City.class);
		City c = start(City.class, i);
		waitFor(() -> texts(c).contains(province));
		click(c.getWindow().getDecorView(), province);
		click(c.getWindow().getDecorView(), city);
		assertTrue(c.isFinishing());
		shadowOf(main).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(city, ((TextView) main.findViewById(R.id.tvCarHome_address)).getText().toString());
		assertEquals(city, Data.getInstance().cityname);
	}

	@Test
	public void cityWithRestrictionSetsWeatherAndShowsRestriction() throws Exception {
		MainFrameActivity main = launch();
		// Set before choosing, so the 28 checked below proves the weather was fetched again for
		// the new city.
		server.find("weather", "city", "北京").put("temperature1", "28");
		chooseCity(main, "北京", "北京市");
		assertEquals(1, Data.getInstance().areakey);
		waitFor(() -> texts(main).contains("今日限行：尾号3和8") && "28".equals(Data.getInstance().mapWeather.get("temperature1")));
	}

	@Test
	public void cityWithoutRestrictionHidesTheLine() {
		// Preset so the restriction line shows at launch. Choosing a city without a restriction
		// must clear num to null and hide the line.
		Data.getInstance().num = "3和8";
		MainFrameActivity main = launch();
		waitFor(() -> texts(main).contains("今日限行：尾号3和8"));
		chooseCity(main, "广东省", "广州市");
		assertEquals(2, Data.getInstance().areakey);
		waitFor(() -> Data.getInstance().num == null && "33".equals(Data.getInstance().mapWeather.get("temperature1")));
		waitFor(() -> !texts(main).contains("今日限行"));
	}

	@Test
	public void bannerOpensShopGoodsAndDeal() {
		MainFrameActivity main = launch();
		// The Gallery sits two levels inside the banner layout. getView builds a banner directly:
		// position 1 opens shop 1, and position 2 opens deal 1.
		Gallery g = (Gallery) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.layoutCarHome_banner)).getChildAt(0)).getChildAt(0);
		g.getAdapter().getView(1, null, g).performClick();
		Intent i = next(main, Ibaoyang.class);
		assertEquals(1, i.getIntExtra("shopkey", 0));
		Ibaoyang shop = start(Ibaoyang.class, i);
		waitFor(() -> rows(shop).contains("打蜡抛光"));
		String r = rows(shop);
		// The shop lists only its own goods, the small package first; the big package belongs
		// elsewhere.
		assertTrue(r, r.startsWith("小保养套餐 7.5折 ￥398") && r.contains("更换刹车片 9折") && r.contains("打蜡抛光 6.8折") && !r.contains("大保养套餐"));
		row(shop, 1).performClick();
		assertEquals("3", next(shop, Maintenance_details.class).getStringExtra("itemkey"));
		g.getAdapter().getView(2, null, g).performClick();
		assertEquals("1", next(main, Maintenance_details.class).getStringExtra("itemkey"));
	}

	@Test
	public void bannerOfAnotherTypeShowsItsImageOnly() throws Exception {
		// A banner of type 3 with zero keys. With the three seeded banners this makes four, so it
		// sits at position 3.
		server.table("banners").put(new JSONObject().put("img", "upload/banner/3.png").put("type", 3).put("shopkey", 0).put("itemkey", 0));
		MainFrameActivity main = launch();
		Gallery g = (Gallery) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.layoutCarHome_banner)).getChildAt(0)).getChildAt(0);
		assertEquals(4, g.getAdapter().getCount());
		View v = g.getAdapter().getView(3, null, g);
		assertTrue(v instanceof ImageView);
		v.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void weatherCardPicksMembersCar() {
		MainFrameActivity main = launch();
		Login login = start(Login.class, new Intent());
		type(login, R.id.login_tel, "13800000001");
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.login_submit);
		waitFor(() -> texts(main).contains("大众-速腾-2014款"));
		main.findViewById(R.id.layoutWeather_car).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		String t = texts(d.getWindow().getDecorView());
		// The dialog lists the member's two cars in order. Tapping the second closes it, stores
		// its key as the String "2" and relabels the car card.
		assertTrue(t, t.startsWith("提示\n这个就是自定义的提示框\n大众 速腾-2014款-1.4T 京A12345\n丰田 卡罗拉-2014款-1.6L 京B67890\n取消\n确定"));
		click(d.getWindow().getDecorView(), "丰田 卡罗拉-2014款-1.6L 京B67890");
		assertFalse(d.isShowing());
		assertEquals("2", Data.getInstance().getSelmycarkey());
		waitFor(() -> texts(main).contains("丰田-卡罗拉-2014款"));
	}

	@Test
	public void searchNeedsKeywordThenListsMatches() {
		MainFrameActivity main = launch();
		main.findViewById(R.id.tvCarHome_search).performClick();
		idle();
		// An empty keyword only toasts; no activity starts.
		assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		((EditText) main.findViewById(R.id.etCarHome_text)).setText("保养");
		main.findViewById(R.id.tvCarHome_search).performClick();
		Intent i = next(main, Search.class);
		assertEquals("保养", i.getStringExtra("text"));
		Search s = start(Search.class, i);
		waitFor(() -> rows(s).contains("大保养套餐"));
		String r = rows(s);
		// Only names containing the keyword match, so the brake-pad deal is left out.
		assertTrue(r, r.startsWith("小保养套餐 7.5折 ￥398") && r.contains("大保养套餐 8.5折 ￥798") && !r.contains("更换刹车片"));
		row(s, 1).performClick();
		assertEquals("2", next(s, Maintenance_details.class).getStringExtra("itemkey"));
		s.findViewById(R.id.ivSearch_back).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void moreShowsSettingsThatWork() {
		MainFrameActivity main = launch();
		main.findViewById(R.id.tvCarHome_more).performClick();
		More m = open(main, More.class);
		assertTrue(texts(m), texts(m).contains("当前版本V1.0"));
		// With checkActivities(true), starting an intent that no activity resolves throws. The
		// rate button's store intent therefore fails, and the app answers with its no-store toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		m.findViewById(R.id.btnpingfen).performClick();
		idle();
		assertEquals("您的手机没有安装app商店应用", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.btnclearmem).performClick();
		// Clearing the cache only asks for confirmation here; the dialog is never confirmed.
		assertEquals("确定清空缓存吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		m.findViewById(R.id.ivmoreBack).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void maintenanceTabsRebuildTheList() {
		MainFrameActivity main = launch();
		main.findViewById(R.id.layoutCarHome_baoyang).performClick();
		Maintenance m = open(main, Maintenance.class);
		waitFor(() -> rows(m).contains("更换刹车片"));
		m.findViewById(R.id.TenanceWashCar).performClick();
		waitFor(() -> before(rows(m), "打蜡抛光", "精致洗车"));
		assertFalse(rows(m).contains("小保养套餐"));
		m.findViewById(R.id.TenanceDiscount).performClick();
		// The discount tab sorts ascending: 6折 before 6.8折.
		waitFor(() -> before(rows(m), "精致洗车 6折", "打蜡抛光 6.8折"));
		m.findViewById(R.id.TenanceDistance).performClick();
		waitFor(() -> before(rows(m), "打蜡抛光", "精致洗车"));
		row(m, 1).performClick();
		Intent d = next(m, Maintenance_details.class);
		assertEquals("4", d.getStringExtra("itemkey"));
		// The details intent carries itemkey as a String but cateId as an int.
		assertEquals(2, d.getIntExtra("cateId", 0));
	}

	@Test
	public void dealDetailsShowFirstCommentsAndMoreShowsAll() throws Exception {
		// Two more reviews of deal 1, type 0, from member 2.
		for (String c : new String[] { "第三条评价", "第四条评价" })
			server.table("comments").put(new JSONObject().put("key", 1).put("type", 0).put("memberkey", 2).put("score", 3).put("content", c).put("createdate", "2015-06-01 10:00"));
		Maintenance_details d = details("1");
		waitFor(() -> texts(d).contains("等待时间有点长"));
		String t = texts(d);
		for (String s : new String[] { "小保养套餐", "7.5折", "￥398", "更换机油、机油滤芯，全车检查", "免费洗车一次", "￥299", "第四条评价", "第三条评价" })
			assertTrue(s + " in " + t, t.contains(s));
		// The details screen shows only the first reviews, so the added ones crowd out the seeded
		// oldest one. The full list holds all four.
		assertFalse(t.contains("师傅很专业，价格实惠"));
		d.findViewById(R.id.tvDetails_moreComments).performClick();
		Intent i = next(d, MoreComments.class);
		// MoreComments gets itemkey as an int, unlike the details screen.
		assertEquals(1, i.getIntExtra("itemkey", 0));
		MoreComments all = start(MoreComments.class, i);
		waitFor(() -> rows(all).split("\n").length == 4);
		assertTrue(rows(all), before(rows(all), "第四条评价", "师傅很专业，价格实惠"));
	}

	@Test
	public void shareGivesDealNameAndImage() {
		Maintenance_details d = details("1");
		d.findViewById(R.id.maintenanceShare).performClick();
		waitFor(() -> OnekeyShare.lastShown != null);
		assertEquals("小保养套餐", OnekeyShare.lastShown.title);
		assertEquals("upload/goods/1.png", OnekeyShare.lastShown.text);
		// A non-empty file at imagePath means the deal image was saved locally before the share
		// opened.
		assertTrue(new File(OnekeyShare.lastShown.imagePath).length() > 0);
	}

	@Test
	public void shareTappedWhileDetailsLoadDoesNothingAndDiscountShowsOnePlace() throws Exception {
		// 0.805 becomes 8.05, shown as 8.1折 with one decimal place.
		server.find("goods", "itemkey", 1).put("discount", 0.805);
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// A crash on a background thread reaches the default handler; capturing it lets the test
		// assert that the early tap threw nowhere.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			Maintenance_details d;
			// the server holds the details request until the tap is done
			synchronized (server) {
				d = start(Maintenance_details.class, new Intent().putExtra("itemkey", "1"));
				// Because the server is held, this tap always lands before any details exist.
				d.findViewById(R.id.maintenanceShare).performClick();
			}
			waitFor(() -> d.findViewById(R.id.frameMaintenance_details).getVisibility() == View.VISIBLE);
			assertTrue(texts(d), texts(d).contains("8.1折"));
			d.findViewById(R.id.maintenanceShare).performClick();
			waitFor(() -> OnekeyShare.lastShown != null);
			assertEquals("小保养套餐", OnekeyShare.lastShown.title);
			assertNull(crash[0]);
		} finally {
			// Restored so later tests keep the usual crash behaviour.
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}

	@Test
	public void commentAfterLoggingInFromTheScreenIsPostedAsTheMember() throws Exception {
		launch();
		// itemkey, orderType and id are int extras; no member is logged in yet.
		MDetails_MoreComments c = start(MDetails_MoreComments.class, new Intent().putExtra("itemkey", 1).putExtra("orderType", 2).putExtra("id", 2));
		type(c, R.id.etCommentText, "保养很细致");
		c.findViewById(R.id.tvCommentSubmit).performClick();
		toast("尚未登录！");
		Login login = open(c, Login.class);
		type(login, R.id.login_tel, "13800000001");
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.login_submit);
		waitFor(login::isFinishing);
		c.findViewById(R.id.tvCommentSubmit).performClick();
		toast("评论成功！");
		// The comment posted after logging in from this screen belongs to member 1.
		assertEquals(1, server.find("comments", "content", "保养很细致").getInt("memberkey"));
	}

	@Test
	public void phoneDirectoryServiceTabAndDealCallTheirNumbers() {
		MainFrameActivity main = launch();
		main.findViewById(R.id.layoutCarHome_phoneCall).performClick();
		PhoneCall p = open(main, PhoneCall.class);
		waitFor(() -> texts(p).contains("道路救援"));
		click(p.getWindow().getDecorView(), "道路救援");
		// Each call path is checked by its prompt text and its tel: URI: a directory row, the
		// service tab and a deal's phone button.
		dial(p, "将要拨打咨询电话:12122", "tel:12122");
		main.findViewById(R.id.btnService).performClick();
		main.findViewById(R.id.layoutService_tel).performClick();
		dial(main, "将要拨打客服电话", "tel:4000000000");
		Maintenance_details d = details("2");
		d.findViewById(R.id.maintenanceTelephone).performClick();
		dial(d, "将要拨打咨询电话  01062000002", "tel:01062000002");
	}
}
