/*
 * Drives the provider screens through the running app. Each test opens a list from a home tile, or
 * starts a details screen directly with the extras a list would pass. It then narrows the list
 * through its filter panels and checks the rows and the extras handed to the next screen. The
 * helpers build on each other: fromHome sets the area key before launching, pick opens a panel and
 * clicks an entry by name, and expectRows polls the list text. buy walks the guest-login, price
 * and payment flow and then reads the newest order the server recorded. Location properties set by
 * a test are cleared after it.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.Data;
import com.valnenix.icar.Commission;
import com.valnenix.icar.CommissionDetails;
import com.valnenix.icar.Insurance;
import com.valnenix.icar.InsuranceDetails;
import com.valnenix.icar.Login;
import com.valnenix.icar.Payment;
import com.valnenix.icar.R;
import com.valnenix.icar.Technician;
import com.valnenix.icar.TechnicianComment;
import com.valnenix.icar.Technician_details;
import com.valnenix.tp.MainFrameActivity;

/** Technicians, insurers and errand providers: lists with filters, details, comments, ordering, calls. */
public class ProvidersTest extends AppTest {

	/**
	 * Runs after every test, including failed ones, so coordinates set for the insurer list are
	 * never seen by a later test.
	 */
	@After
	public void clearPosition() {
		System.clearProperty("icar.latitude");
		System.clearProperty("icar.longitude");
	}

	/** Opens a home tile (北京市 chosen as the city) and returns the list screen it starts. */
	private static <T extends Activity> T fromHome(int tile, Class<T> screen) {
		// Set before launching so the screens opened from home see this area; the technician list
		// then expects the city name in its first row's area field.
		Data.getInstance().areakey = 1;
		MainFrameActivity main = launch();
		main.findViewById(tile).performClick();
		// Returns the screen that the tile click started, typed as the requested class.
		return open(main, screen);
	}

	/**
	 * Each missing string is its own assertion message, so a failure names the first text not
	 * found.
	 */
	private static void shows(Activity a, String... all) {
		for (String s : all)
			assertTrue(s, texts(a).contains(s));
	}

	/** The text of view id in every row of the screen's list, space-separated. */
	private static String names(Activity a, int id) {
		// Loops to the adapter's count; with zero rows the result is the empty string, which is
		// what the no-match checks compare against.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ListView) a.findViewById(R.id.xListView)).getAdapter().getCount(); i++)
			sb.append(text(row(a, i), id)).append(' ');
		// Trim drops the space after the last name, e.g. "A B " becomes "A B", so expected strings
		// need no trailing space.
		return sb.toString().trim();
	}

	private static void expectRows(Activity a, int id, String want) {
		// Polls because the rows fill from a server reply; if the wait gives up, assertEquals
		// repeats the comparison so the failure shows expected and actual text instead of a bare
		// timeout.
		try {
			waitFor(() -> names(a, id).equals(want));
		} catch (AssertionError e) {
			assertEquals(want, names(a, id));
		}
	}

	/** Opens a filter panel, picks the entry of that name, and checks the filter's label. */
	private static void pick(Activity a, int opener, int panel, int label, String name) {
		// One-element array so the lambda can hand the found entry out, since a local captured by
		// a lambda must be effectively final.
		View[] hit = new View[1];
		// The panel's entries may appear only once their data has loaded, so every attempt clicks
		// the opener again and rescans the panel's children for a Name text equal to the wanted
		// entry.
		waitFor(() -> {
			a.findViewById(opener).performClick();
			ViewGroup p = a.findViewById(panel);
			for (int i = 0; i < p.getChildCount(); i++)
				if (text(p.getChildAt(i), R.id.Name).equals(name))
					hit[0] = p.getChildAt(i);
			return hit[0] != null;
		});
		// Clicking the entry applies the filter; the label is read from the decor view so it is
		// found wherever it sits in the window.
		hit[0].performClick();
		assertEquals(name, text(a.getWindow().getDecorView(), label));
	}

	/**
	 * Buy gates a guest (请先登录, Login); logged in it shows the pay panel named item. Pay with no price is refused, with 150
	 * (after the 3-second lock) it opens Payment, which orders; checks the order the server then holds.
	 */
	private static void buy(Activity d, int buy, int panelName, int payBuy, int price, String item, int orderType, int key) throws Exception {
		// The first click is made as a guest and must start Login with the login prompt toast;
		// only after login does the same button open the pay panel.
		d.findViewById(buy).performClick();
		next(d, Login.class);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		login();
		d.findViewById(buy).performClick();
		assertEquals(item, text(d.getWindow().getDecorView(), panelName));

		// Paying with an empty price must be refused; idle lets the click's work run before the
		// toast is read.
		d.findViewById(payBuy).performClick();
		idle();
		assertEquals("请输入服务价格！", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(price)).setText("150");
		// Clicks repeatedly until an activity start is queued, because pay clicks right after the
		// refusal do not start anything until the lock has passed.
		waitFor(() -> {
			d.findViewById(payBuy).performClick();
			return shadowOf(d).peekNextStartedActivity() != null;
		});
		Payment p = open(d, Payment.class);
		// Waits for the payment screen's loaded data before typing the contact name and
		// submitting.
		waitFor(() -> texts(p).contains("大众"));
		type(p, R.id.tvPayment_name, "张三");
		p.findViewById(R.id.tvPayment_submit).performClick();
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		next(p, PayDemoActivity.class);
		// The newest orders row is the one just placed; joining remark, order type, goods id and
		// amount into one string checks all four at once, e.g. technician service gives the
		// service name, 5, 101 and 150.
		JSONArray all = server.table("orders");
		JSONObject o = all.getJSONObject(all.length() - 1);
		assertEquals(item + " " + orderType + " " + key + " 150", o.getString("remark") + " " + o.getInt("orderType") + " " + o.getInt("goodsId") + " "
				+ o.getInt("amount"));
	}

	@Test
	public void techniciansFilterByBrandAreaAndSortAndNoMatchEmptiesTheList() {
		// Three technicians load unfiltered. Sorting by sales reorders them, and a brand with no
		// technicians empties the list. Brand and area filters then combine to leave one row.
		Technician t = fromHome(R.id.layoutCarHome_jishi, Technician.class);
		expectRows(t, R.id.technician_name, "王师傅 刘师傅 李师傅");
		assertEquals("北京市", text(row(t, 0), R.id.technician_area));
		pick(t, R.id.layoutTechnician_Sort, R.id.layoutTechnician_FSort, R.id.tvTechnician_Sort, "销量最大");
		expectRows(t, R.id.technician_name, "李师傅 王师傅 刘师傅");
		pick(t, R.id.layout_technician_Brand, R.id.layout_technician_FBrand, R.id.tv_technician_Brand, "本田");
		// A brand with no matching technicians must give an empty list rather than keep the
		// earlier rows.
		expectRows(t, R.id.technician_name, "");
		pick(t, R.id.layout_technician_Brand, R.id.layout_technician_FBrand, R.id.tv_technician_Brand, "大众");
		expectRows(t, R.id.technician_name, "李师傅 王师傅");
		pick(t, R.id.layout_technician_Area, R.id.layout_technician_FArea, R.id.tv_technician_Area, "海淀区");
		expectRows(t, R.id.technician_name, "李师傅");

		// The remaining row passes its key 104 as a string extra, together with its major's name.
		row(t, 0).findViewById(R.id.layout_technician).performClick();
		Intent i = next(t, Technician_details.class);
		assertEquals("104", i.getStringExtra("techniciankey"));
		assertEquals("轮胎换修", i.getStringExtra("technicianmarjorname"));
	}

	@Test
	public void technicianDetailsCommentsAndHire() throws Exception {
		// Waits for the details frame to become visible and the rank text to arrive, because both
		// depend on the server reply.
		Technician_details d = start(Technician_details.class, new Intent().putExtra("techniciankey", "101").putExtra("technicianmarjorname", "发动机维修"));
		waitFor(() -> d.findViewById(R.id.frameTechnician_details).getVisibility() == View.VISIBLE && texts(d).contains("高级技师"));
		shows(d, "发动机维修", "王师傅", "大众", "从业十五年，擅长大众车系发动机维修", "张先生", "王师傅手艺好");

		d.findViewById(R.id.ivlist_CommentMore).performClick();
		TechnicianComment c = open(d, TechnicianComment.class);
		expectRows(c, R.id.tvMD_comments, "王师傅手艺好");
		// The fifth star of the only comment is checked through the resource its drawable was
		// created from, here xingji_1.
		ImageView fifthStar = row(c, 0).findViewById(R.id.MD_DetailsXJ5);
		assertEquals(R.drawable.xingji_1, shadowOf(fifthStar.getDrawable()).getCreatedFromResId());

		// Technician orders use order type 5 with the technician key 101 as goods id.
		buy(d, R.id.tvBottom_buy, R.id.tvTechnician_detailsPay_name, R.id.tvTechnician_detailsPay_buy, R.id.etTechnician_detailsPay_price, "技师服务（王师傅）", 5, 101);
	}

	@Test
	public void technicianWithOneCertificatePhotoShowsDetails() throws Exception {
		// Gives technician 101 a single certificate photo path before the screen loads; the
		// details must still render.
		server.find("providers", "techniciankey", 101).put("techpoto", "upload/tech/101a.png");
		Technician_details d = start(Technician_details.class, new Intent().putExtra("techniciankey", "101").putExtra("technicianmarjorname", "发动机维修"));
		waitFor(() -> d.findViewById(R.id.frameTechnician_details).getVisibility() == View.VISIBLE && texts(d).contains("高级技师"));
		shows(d, "王师傅", "从业十五年，擅长大众车系发动机维修");
	}

	@Test
	public void insurersFilterByCompanyAreaAndSort() {
		// Set before the list is opened so it loads with these coordinates; clearPosition removes
		// them afterwards.
		System.setProperty("icar.latitude", "39.97");
		System.setProperty("icar.longitude", "116.33");
		Insurance a = fromHome(R.id.layoutCarHome_baoxian, Insurance.class);
		expectRows(a, R.id.tvInsurance_viewName, "钱顾问 孙顾问");
		pick(a, R.id.layoutInsurance_Sort, R.id.layoutInsurance_FSort, R.id.tvInsurance_Sort, "销量最大");
		expectRows(a, R.id.tvInsurance_viewName, "孙顾问 钱顾问");
		pick(a, R.id.layoutInsurance_Company, R.id.layoutInsurance_FCompany, R.id.tvInsurance_Company, "太平洋保险");
		expectRows(a, R.id.tvInsurance_viewName, "钱顾问");
		// Resets the company filter to the all entry first, so only the area filter narrows the
		// next result.
		pick(a, R.id.layoutInsurance_Company, R.id.layoutInsurance_FCompany, R.id.tvInsurance_Company, "全部");
		pick(a, R.id.layoutInsurance_Area, R.id.layoutInsurance_FArea, R.id.tvInsurance_Area, "朝阳区");
		expectRows(a, R.id.tvInsurance_viewName, "孙顾问");
		assertEquals("平安保险", text(row(a, 0), R.id.tvInsurance_viewAdd));

		// The list passes the insurer key as a string extra along with the company name.
		row(a, 0).findViewById(R.id.layoutInsurance_view).performClick();
		Intent i = next(a, InsuranceDetails.class);
		assertEquals("201", i.getStringExtra("techniciankey"));
		assertEquals("平安保险", i.getStringExtra("companyname"));
	}

	@Test
	public void insurerDetailsAndBuyNamesInsuranceService() throws Exception {
		InsuranceDetails d = start(InsuranceDetails.class, new Intent().putExtra("techniciankey", "201").putExtra("companyname", "平安保险"));
		waitFor(() -> d.findViewById(R.id.layoutInsurance_details).getVisibility() == View.VISIBLE && texts(d).contains("孙顾问"));
		shows(d, "平安保险", "北京市朝阳区东三环中路5号", "车险续保、理赔协助");

		d.findViewById(R.id.tvInsurance_detailsCommentMore).performClick();
		// The comments link passes the key as an int extra, unlike the string extra the list uses.
		assertEquals(201, shadowOf(d).getNextStartedActivity().getIntExtra("techniciankey", 0));
		buy(d, R.id.tvInsurance_detailsBottom_buy, R.id.tvInsurance_detailsPay_name, R.id.tvInsurance_detailsPay_buy, R.id.etInsurance_detailsPay_price,
				"保险服务（孙顾问）", 3, 201);
	}

	@Test
	public void insurerDetailsOutOfReachSayItForDetailsAndComments() {
		// BASEURL is a static field, so it is restored in finally even if the wait fails;
		// otherwise every later test would call the unreachable address.
		String url = Define.BASEURL;
		// Nothing listens on port 1 of the loopback address, so both requests fail to connect.
		Define.BASEURL = "http://127.0.0.1:1/";
		try {
			start(InsuranceDetails.class, new Intent().putExtra("techniciankey", "201").putExtra("companyname", "平安保险"));
			// Two toasts, one for the details request and one for the comments request, and the
			// latest carries the network fault text.
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			assertEquals(Text.NetConnectFault, ShadowToast.getTextOfLatestToast());
		} finally {
			Define.BASEURL = url;
		}
	}

	@Test
	public void errandProvidersFilterByItemAreaAndSort() {
		Commission c = fromHome(R.id.layoutCarHome_daiban, Commission.class);
		expectRows(c, R.id.tvCommission_viewName, "周经理");
		// Choosing the transfer item replaces the single row with a different provider. Adding an
		// area with no match empties the list, and switching the item back with a rating sort
		// restores the first provider.
		pick(c, R.id.layoutCommission_Company, R.id.layoutCommission_FCompany, R.id.tvCommission_Company, "过户代办");
		expectRows(c, R.id.tvCommission_viewName, "赵先生");
		pick(c, R.id.layoutCommission_Area, R.id.layoutCommission_FArea, R.id.tvCommission_Area, "朝阳区");
		expectRows(c, R.id.tvCommission_viewName, "");
		pick(c, R.id.layoutCommission_Company, R.id.layoutCommission_FCompany, R.id.tvCommission_Company, "违章代缴");
		pick(c, R.id.layoutCommission_Sort, R.id.layoutCommission_FSort, R.id.tvCommission_Sort, "好评最多");
		expectRows(c, R.id.tvCommission_viewName, "周经理");
		assertEquals("畅通代办服务部", text(row(c, 0), R.id.tvCommission_viewAdd));

		row(c, 0).findViewById(R.id.layoutCommission_view).performClick();
		Intent i = next(c, CommissionDetails.class);
		assertEquals("301", i.getStringExtra("techniciankey"));
		// The item chosen in the filter is passed on as an int extra, 2 here, next to the provider
		// key as a string.
		assertEquals(2, i.getIntExtra("serviceitemkey", 0));
	}

	@Test
	public void errandProviderDetailsAndOrderNamesErrandService() throws Exception {
		// Started with service item 1; the test waits for the details layout and the provider name
		// before checking the text.
		CommissionDetails d = start(CommissionDetails.class,
				new Intent().putExtra("techniciankey", "301").putExtra("serviceitemkey", 1).putExtra("companyname", "畅通代办服务部"));
		waitFor(() -> d.findViewById(R.id.layoutCommission_details).getVisibility() == View.VISIBLE && texts(d).contains("周经理"));
		shows(d, "畅通代办服务部", "年检代办、违章代缴", "北京市朝阳区劲松路6号", "年检、违章一站代办", "畅通代办");

		d.findViewById(R.id.tvCommission_detailsMore).performClick();
		assertEquals(301, shadowOf(d).getNextStartedActivity().getIntExtra("techniciankey", 0));
		// Errand orders use order type 4 with the provider key 301 as goods id.
		buy(d, R.id.tvCommission_detailsBottom_buy, R.id.tvCommission_detailsPay_name, R.id.tvCommission_detailsPay_buy, R.id.etCommission_detailsPay_price,
				"代办服务（周经理）", 4, 301);
	}

	@Test
	public void callProviderFromRowAndDetails() {
		Technician t = fromHome(R.id.layoutCarHome_jishi, Technician.class);
		expectRows(t, R.id.technician_name, "王师傅 刘师傅 李师傅");
		// The consult button on the second row must prompt for and dial that technician's number;
		// the insurer's phone button then dials the service number of provider 202.
		row(t, 1).findViewById(R.id.layoutTlist_consulting).performClick();
		dial(t, "将要拨打咨询电话:13900000102", "tel:13900000102");

		InsuranceDetails d = start(InsuranceDetails.class, new Intent().putExtra("techniciankey", "202").putExtra("companyname", "太平洋保险"));
		waitFor(() -> texts(d).contains("钱顾问"));
		click(d, R.id.tvInsurance_detailsBottom_tel);
		dial(d, "将要拨打客服电话:13900000202", "tel:13900000202");
	}
}
