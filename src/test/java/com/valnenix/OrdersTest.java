/*
 * Follows orders from purchase to rating: a category-1 deal pays inline through Payment, and a
 * category-2 deal books through AppointmentOffer or AppointmentActivity. Payment goes through
 * Alipay (PayDemoActivity) or WeChat (WXPayActivity and WXPayEntryActivity), whose outcome comes
 * from static paid flags reset after each test. Helpers start screens directly, consume the next
 * started intent, and look up order rows on the server by order number, so a test can compare
 * server state with the orders tab. The tab's rows, badges and status sub-tabs are read from the
 * frame the ViewFlipper currently shows. Results between activities are handed back by
 * receiveResult.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valnenix.icar.AppointmentActivity;
import com.valnenix.icar.AppointmentOffer;
import com.valnenix.icar.MDetails_MoreComments;
import com.valnenix.icar.Maintenance_details;
import com.valnenix.icar.Order_IndentDetails;
import com.valnenix.icar.Payment;
import com.valnenix.icar.R;
import com.valnenix.icar.wxapi.WXPayActivity;
import com.valnenix.icar.wxapi.WXPayEntryActivity;
import com.valnenix.tp.MainFrameActivity;

/** Buy or book, pay by Alipay or WeChat, the orders tab, details, confirm and rate. */
public class OrdersTest extends AppTest {
	/**
	 * Set by pay() so a test can later return the payment result to the same Payment activity the
	 * helper built.
	 */
	private Payment payment;

	@After
	public void unpaid() {
		PayDemoActivity.setPaid(false);
		// Both flags are static; a paid outcome would otherwise carry into the next test.
		WXAPIFactory.setPaid(false);
	}

	/** The main screen, member 1 logged in by the splash, on the orders tab. */
	private static MainFrameActivity orders() {
		// loggedIn() leaves member 1 on the main screen; the tap then switches to the orders
		// frame.
		MainFrameActivity main = loggedIn();
		main.findViewById(R.id.btnIndent).performClick();
		return main;
	}

	private static View frame(MainFrameActivity main) {
		// The orders list and its badges belong to whichever frame is showing, so lookups start
		// here rather than from the activity.
		return ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView();
	}

	/** The shown row of the orders list that holds the text. */
	private static View row(MainFrameActivity main, String text) {
		ViewGroup list = frame(main).findViewById(R.id.xListView);
		waitFor(() -> texts(list).contains(text));
		for (int i = 0;; i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
	}

	/**
	 * Logs in, builds the details screen directly, waits for its name and taps the appointment
	 * button. The caller then handles whatever that tap shows: the inline pay panel for category
	 * 1, or AppointmentOffer for category 2.
	 */
	private static Maintenance_details deal(String itemkey, String name) {
		login();
		Maintenance_details d = Robolectric.buildActivity(Maintenance_details.class, new Intent().putExtra("itemkey", itemkey)).setup().get();
		waitFor(() -> texts(d).contains(name));
		d.findViewById(R.id.maintenanceAppointment).performClick();
		return d;
	}

	private static Intent submit(Activity a, int id) {
		a.findViewById(id).performClick();
		// Order creation answers asynchronously, so the helper peeks until an intent appears.
		// getNextStartedActivity then consumes it, so later next() calls start clean.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Payment as the category-1 deal opens it, with the name typed and the pay row tapped, submitted. */
	private Intent pay(int payRow) {
		login();
		Payment p = payment = Robolectric.buildActivity(Payment.class, new Intent().putExtra("price", "234").putExtra("Name", "更换刹车片")
				.putExtra("techniciankey", 3).putExtra("orderType", 1)).setup().get();
		waitFor(() -> p.findViewById(R.id.svPayment).getVisibility() == View.VISIBLE);
		type(p, R.id.tvPayment_name, "张三");
		p.findViewById(payRow).performClick();
		return submit(p, R.id.tvPayment_submit);
	}

	/**
	 * A validation failure: the tap only toasts and starts nothing.
	 */
	private static void toast(Payment p, String message) {
		p.findViewById(R.id.tvPayment_submit).performClick();
		idle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static JSONObject order(String orderNum) {
		// Alipay intents carry the number as "orderNum", WeChat intents as "No".
		return server.find("orders", "orderNum", orderNum);
	}

	@Test
	public void buyCategoryOneDealChecksFormAndUnpaidStaysPending() throws Exception {
		Maintenance_details d = deal("3", "更换刹车片");
		// A category-1 deal shows its pay panel on the details screen itself; the typed 234.5
		// becomes the order amount.
		assertEquals(View.VISIBLE, d.findViewById(R.id.layoutMaintenance_detailsPay).getVisibility());
		type(d, R.id.etMaintenance_detailsPay_price, "234.5");
		d.findViewById(R.id.tvMaintenance_detailsPay_buy).performClick();
		Payment p = open(d, Payment.class);
		waitFor(() -> p.findViewById(R.id.svPayment).getVisibility() == View.VISIBLE);
		toast(p, "请输入姓名！");
		type(p, R.id.tvPayment_name, "张三");
		// The phone field comes filled, so it is cleared to reach the second check.
		type(p, R.id.etPayment_tel, "");
		toast(p, "请输入联系电话！");
		type(p, R.id.etPayment_tel, "13800000001");
		Intent pay = submit(p, R.id.tvPayment_submit);
		assertEquals(PayDemoActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject o = order(pay.getStringExtra("orderNum"));
		assertEquals(1, o.getInt("orderType"));
		assertEquals(3, o.getInt("goodsId"));
		assertEquals(234.5, o.getDouble("amount"), 0);

		// With the paid flag false, the Alipay screen finishes at once with RESULT_CANCELED. That
		// result leaves Payment open and the order pending at status 1.
		PayDemoActivity alipay = Robolectric.buildActivity(PayDemoActivity.class, pay).setup().get();
		assertTrue(alipay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alipay).getResultCode());
		shadowOf(p).receiveResult(pay, Activity.RESULT_CANCELED, null);
		assertFalse(p.isFinishing());
		assertEquals(1, order(pay.getStringExtra("orderNum")).getInt("status"));
		String shown = texts(row(orders(), pay.getStringExtra("orderNum")));
		assertTrue(shown, shown.contains("更换刹车片") && shown.contains("共计：￥234.5"));
	}

	@Test
	public void bookCategoryTwoDealWithCouponByAlipayRowThenPayWhatIsOwedFromItsRow() throws Exception {
		AppointmentOffer a = open(deal("1", "小保养套餐"), AppointmentOffer.class);
		waitFor(() -> a.findViewById(R.id.svAppointmentOffer).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.layout_apOffer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Coupon item 0 is worth 20.
		assertEquals("20", ((TextView) a.findViewById(R.id.tvAppointmentOffer)).getText().toString());
		type(a, R.id.appointmentOff_Name, "李四");
		a.findViewById(R.id.appointment_ZFBlayout).performClick();
		Intent pay = submit(a, R.id.appointment_submit);
		// 299 for the deal minus the 20 coupon gives 279.0 to pay. The order records Alipay as 4
		// and the coupon's key, and the server marks the coupon used.
		assertEquals(279.0, pay.getDoubleExtra("reallyPay", 0), 0);
		JSONObject o = order(pay.getStringExtra("orderNum"));
		assertEquals(4, o.getInt("orderPaymentTypeName"));
		assertEquals(2, o.getInt("orderType"));
		assertEquals(1, o.getInt("membergiftkey"));
		assertEquals(1, server.find("gifts", "membergiftkey", 1).getInt("used"));

		MainFrameActivity main = orders();
		View row = row(main, pay.getStringExtra("orderNum"));
		assertTrue(texts(row), texts(row).contains("共计：￥279.0"));
		row.findViewById(R.id.tvOrder_indentPayment).performClick();
		// Item 0 of the pay-choice dialog is Alipay, and the amount still owed is 279.0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(279.0, next(main, PayDemoActivity.class).getDoubleExtra("reallyPay", 0), 0);
	}

	@Test
	public void bookCategoryTwoDealByWechatKeepsItsCategoryAndPriceAndARefusedOrderSaysRetry() throws Exception {
		// A fractional price proves that the WeChat path keeps 299.5 rather than rounding it, both
		// in the order and in PayPrice.
		server.find("goods", "itemkey", 1).put("discountPrice", 299.5);
		AppointmentOffer a = open(deal("1", "小保养套餐"), AppointmentOffer.class);
		waitFor(() -> a.findViewById(R.id.svAppointmentOffer).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
		type(a, R.id.appointmentOff_Name, "李四");
		a.findViewById(R.id.appointment_WXlayout).performClick();
		Intent pay = submit(a, R.id.appointment_submit);
		assertEquals(WXPayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject o = order(pay.getStringExtra("No"));
		assertEquals(2, o.getInt("orderPaymentTypeName"));
		assertEquals(2, o.getInt("itemcategorykey"));
		assertEquals(299.5, o.getDouble("amount"), 0);
		assertEquals(299.5, pay.getDoubleExtra("PayPrice", 0), 0);

		// the coupon picked is used up before submitting: the server refuses the Alipay order
		a.findViewById(R.id.layout_apOffer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		server.find("gifts", "membergiftkey", 1).put("used", 1);
		a.findViewById(R.id.appointment_ZFBlayout).performClick();
		// Taken before submitting, so the count afterwards proves that the refused order was not
		// stored.
		int orders = server.table("orders").length();
		waitFor(() -> {
			// Submit is tapped on every check until the retry toast shows.
			a.findViewById(R.id.appointment_submit).performClick();
			return "请稍后重试！".equals(ShadowToast.getTextOfLatestToast());
		});
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(orders, server.table("orders").length());
	}

	@Test
	public void appointmentRefusedByServerSaysRetryThenBooks() throws Exception {
		login();
		AppointmentActivity a = start(AppointmentActivity.class,
				new Intent().putExtra("itemkey", 1).putExtra("Name", "小保养套餐").putExtra("TotlePrice", 299.0).putExtra("itemcategorykey", 2));
		// The form is ready once the member's car name has loaded and the loading dialog is gone.
		waitFor(() -> "大众".equals(text(a, R.id.appointment_carName)) && !ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.appointment_submit).performClick();
		idle();
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.appointmentName, "李四");
		type(a, R.id.appointmentTel, "13800000001");
		// the member is gone from the server: it refuses the order
		server.find("members", "memberkey", 1).put("memberkey", 99);
		a.findViewById(R.id.appointment_submit).performClick();
		toast("请稍后重试！");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());

		server.find("members", "memberkey", 99).put("memberkey", 1);
		a.findViewById(R.id.appointment_submit).performClick();
		toast("提交成功！");
		waitFor(a::isFinishing);
		JSONArray all = server.table("orders");
		JSONObject o = all.getJSONObject(all.length() - 1);
		// One comparison checks name, goods, category and amount together; getInt truncates 299.0
		// to 299.
		assertEquals("李四 1 2 299", o.getString("recipients") + " " + o.getInt("goodsId") + " " + o.getInt("itemcategorykey") + " " + o.getInt("amount"));
	}

	@Test
	public void alipayPaidCompletesOrderAndClosesPayment() throws Exception {
		Intent pay = pay(R.id.Payment_ZFBlayout);
		PayDemoActivity.setPaid(true);
		PayDemoActivity alipay = Robolectric.buildActivity(PayDemoActivity.class, pay).setup().get();
		waitFor(alipay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(alipay).getResultCode());
		// payType 4 marks Alipay. RESULT_OK handed to Payment closes it.
		assertEquals(4, order(pay.getStringExtra("orderNum")).getInt("payType"));
		shadowOf(payment).receiveResult(pay, Activity.RESULT_OK, null);
		assertTrue(payment.isFinishing());
	}

	@Test
	public void wechatPaidCompletesOrderGrantsCouponAndClosesChain() throws Exception {
		Intent pay = pay(R.id.Payment_WXlayout);
		// The String price "234" reaches WeChat as 234.0.
		assertEquals(234.0, pay.getDoubleExtra("PayPrice", 0), 0);
		WXAPIFactory.setPaid(true);
		WXPayActivity wx = Robolectric.buildActivity(WXPayActivity.class, pay).setup().get();
		WXPayEntryActivity entry = open(wx, WXPayEntryActivity.class);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "领取到了洗车券".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog gift = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("恭喜您获得20元洗车券", shadowOf(gift).getMessage());
		// Confirming the coupon dialog finishes the entry screen and, behind it, WXPayActivity
		// with RESULT_OK; payType 2 marks WeChat.
		gift.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(entry.isFinishing());
		assertTrue(wx.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wx).getResultCode());
		assertEquals(2, order(pay.getStringExtra("No")).getInt("payType"));
		shadowOf(payment).receiveResult(pay, Activity.RESULT_OK, null);
		assertTrue(payment.isFinishing());
	}

	@Test
	public void ordersTabShowsBadgesAndListsEachStatus() {
		MainFrameActivity main = orders();
		String shown = texts(row(main, "IC201506010001"));
		assertTrue(shown, shown.contains("精致洗车") && shown.contains("共计：￥30.0") && shown.contains("去付款"));
		waitFor(() -> frame(main).findViewById(R.id.layoutOrder_stateMain).getVisibility() == View.VISIBLE);
		// The badges count one order awaiting payment and one awaiting service.
		assertEquals("1", ((TextView) main.findViewById(R.id.order_paymentNum)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.order_serviceNum)).getText().toString());
		main.findViewById(R.id.layoutOrder_service).performClick();
		shown = texts(row(main, "IC201506020002"));
		assertTrue(shown, shown.contains("小保养套餐") && shown.contains("确认完成"));
		// The finished sub-tab shows the technician service for the completed order.
		main.findViewById(R.id.order_finish).performClick();
		shown = texts(row(main, "IC201505200003"));
		assertTrue(shown, shown.contains("技师服务（王师傅）"));
	}

	@Test
	public void orderRowOpensItsDetails() {
		MainFrameActivity main = orders();
		row(main, "IC201506010001").findViewById(R.id.tvOrder_indentAll).performClick();
		Order_IndentDetails d = open(main, Order_IndentDetails.class);
		waitFor(() -> d.findViewById(R.id.layoutOrder_IndentDetails).getVisibility() == View.VISIBLE);
		String shown = texts(d);
		// The details echo the order's state, name, contact, WeChat as payment, unpaid, and the
		// amount of 30.
		for (String s : new String[] { "IC201506010001", "待付款", "精致洗车", "张三", "13800000001", "微信", "未支付", "￥ 30" })
			assertTrue(s + " in " + shown, shown.contains(s));
	}

	@Test
	public void pendingOrderRowPaysAndTabReloads() throws Exception {
		MainFrameActivity main = orders();
		row(main, "IC201506010001").findViewById(R.id.tvOrder_indentPayment).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择支付方式", shadowOf(choose).getTitle());
		// Item 1 picks WeChat. With the flag unpaid, the entry screen finishes at once.
		shadowOf(choose).clickOnItem(1);
		Intent wxIntent = shadowOf(main).getNextStartedActivity();
		ActivityController<WXPayActivity> wx = Robolectric.buildActivity(WXPayActivity.class, wxIntent).setup();
		WXPayEntryActivity entry = open(wx.get(), WXPayEntryActivity.class);
		assertTrue(entry.isFinishing());
		// WXPayActivity only finishes, with RESULT_CANCELED, when it resumes after the entry
		// screen; pause and resume stand in for that return.
		wx.pause().resume();
		assertTrue(wx.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wx.get()).getResultCode());
		shadowOf(main).receiveResult(wxIntent, Activity.RESULT_CANCELED, null);
		assertEquals(1, order("IC201506010001").getInt("status"));
		row(main, "IC201506010001").findViewById(R.id.tvOrder_indentPayment).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(30.0, pay.getDoubleExtra("reallyPay", 0), 0);
		PayDemoActivity.setPaid(true);
		PayDemoActivity alipay = Robolectric.buildActivity(PayDemoActivity.class, pay).setup().get();
		waitFor(alipay::isFinishing);
		shadowOf(main).receiveResult(pay, Activity.RESULT_OK, null);
		// After the Alipay success, the tab reloads: the payment badge hides, the order leaves the
		// pending list and the service count rises to 2, with server status 2.
		waitFor(() -> main.findViewById(R.id.layoutOrder_paymentNum).getVisibility() == View.GONE && !texts(frame(main)).contains("IC201506010001"));
		assertEquals("2", ((TextView) main.findViewById(R.id.order_serviceNum)).getText().toString());
		assertEquals(2, order("IC201506010001").getInt("status"));
	}

	@Test
	public void confirmServiceRatesItAndMovesToFinished() throws Exception {
		MainFrameActivity main = orders();
		main.findViewById(R.id.layoutOrder_service).performClick();
		row(main, "IC201506020002").findViewById(R.id.tvOrder_indentFinish).performClick();
		// "Confirm completion" opens the rating screen for the order; its intent is reused below
		// to return a result.
		Intent rate = shadowOf(main).getNextStartedActivity();
		MDetails_MoreComments c = Robolectric.buildActivity(MDetails_MoreComments.class, rate).setup().get();
		waitFor(() -> texts(c).contains("师傅很专业，价格实惠"));
		// The third star sets score 3.
		c.findViewById(R.id.ivComment_xingji3).performClick();
		type(c, R.id.etCommentText, "服务周到");
		c.findViewById(R.id.tvCommentSubmit).performClick();
		// Posting the review also completes the order (status 3). Both change asynchronously, so
		// they are waited on together.
		waitFor(() -> texts(c.findViewById(R.id.layoutComment_more)).contains("服务周到") && server.find("orders", "id", 2).optInt("status") == 3);
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		JSONObject comment = server.find("comments", "content", "服务周到");
		assertEquals(1, comment.getInt("key"));
		assertEquals(0, comment.getInt("type"));
		assertEquals(3, comment.getInt("score"));
		// Only after the result comes back is the finished tab expected to list the order.
		shadowOf(main).receiveResult(rate, Activity.RESULT_CANCELED, null);
		main.findViewById(R.id.order_finish).performClick();
		assertTrue(texts(row(main, "IC201506020002")).contains("小保养套餐"));
	}
}
