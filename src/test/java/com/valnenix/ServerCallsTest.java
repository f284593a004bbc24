/*
 * Calls BaseDataService methods directly, with no screen, and checks both the parsed replies and
 * what the server's tables hold afterwards. Every write test reads the newest row of a table
 * through last, so it relies on each call appending its record at the end.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.valnenix.data.BaseDataService;

/** Server calls that no screen makes, through BaseDataService against the server stand-in. */
public class ServerCallsTest extends AppTest {

	/**
	 * Throws JSONException when the table is empty, since index -1 is out of range.
	 */
	private static JSONObject last(String table) throws Exception {
		JSONArray a = server.table(table);
		return a.getJSONObject(a.length() - 1);
	}

	@Test
	public void newsListGivesThatPageOfTypeAndColumn() throws Exception {
		// Page 1 of size 10 returns both matching items in order, and page 2 is empty.
		JSONArray r = BaseDataService.getAppNewsList(10, 1, "1", "行业资讯").getJSONArray("results");
		assertEquals(2, r.length());
		assertEquals("新能源车补贴政策", r.getJSONObject(0).getString("title"));
		assertEquals("夏季用车注意事项", r.getJSONObject(1).getString("title"));
		assertEquals(0, BaseDataService.getAppNewsList(10, 2, "1", "行业资讯").getJSONArray("results").length());
	}

	@Test
	public void uploadInfoStoresInfoAndPicture() throws Exception {
		// A five-byte temporary picture; the stored file's size must be 5, and the info row must
		// point at that file's path.
		File pic = File.createTempFile("info", ".jpg");
		pic.deleteOnExit();
		Files.write(pic.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		JSONObject r = BaseDataService.uploadInfo("预约洗车", pic.getPath(), "周六上午", "2", "13800000001", "张三", "2015-06-10");
		assertEquals(100, r.getInt("code"));
		JSONObject info = last("infos");
		assertEquals("预约洗车", info.getString("title"));
		assertEquals("周六上午", info.getString("content"));
		assertEquals("张三", info.getString("contactor"));
		assertEquals("2015-06-10", info.getString("appointdate"));
		assertEquals(info.getString("picture"), last("files").getString("path"));
		assertEquals(5, last("files").getInt("size"));
	}

	@Test
	public void vegetablePricesAreTheDataFilesList() throws Exception {
		// Compares the raw reply string with the data file's entry exactly.
		assertEquals(server.data().getString("vegetableprices"), BaseDataService.getTPVegetablePrices());
	}

	@Test
	public void editUserTypeStoresTheType() throws Exception {
		assertEquals(100, BaseDataService.editusertype(2).getInt("code"));
		assertEquals(2, last("usertypes").getInt("type"));
	}

	@Test
	public void adviceStoresTheMembersFeedback() throws Exception {
		assertEquals(100, BaseDataService.advisecontent(1, "希望增加夜间服务").getInt("code"));
		assertEquals(1, last("advice").getInt("memberkey"));
		assertEquals("希望增加夜间服务", last("advice").getString("content"));
	}

	@Test
	public void cancelMovesUnpaidAndPaidOrdersToCancelRequested() throws Exception {
		// Orders 1 and 2 both move to status 4. Listing status 4 then returns both, and the counts
		// num1 plus num2 drop to zero.
		assertEquals(100, BaseDataService.order_cancel(1).getInt("code"));
		assertEquals(100, BaseDataService.order_cancel(2).getInt("code"));
		assertEquals(4, server.find("orders", "id", 1).getInt("status"));
		JSONArray listed = BaseDataService.add_icarOrderIndent(1, 4, 1, 10).getJSONArray("results");
		assertEquals(2, listed.length());
		JSONObject counts = BaseDataService.gr_orderNum(1);
		assertEquals(0, counts.getInt("num1") + counts.getInt("num2"));
	}

	@Test
	public void cancelRefusesCompletedOrUnknownOrder() throws Exception {
		// Order 3 keeps status 3 after the refusal, and the unknown id 99 is refused as well.
		assertNotEquals(100, BaseDataService.order_cancel(3).getInt("code"));
		assertEquals(3, server.find("orders", "id", 3).getInt("status"));
		assertNotEquals(100, BaseDataService.order_cancel(99).getInt("code"));
	}

	@Test
	public void technicianCommentComesBackInItsComments() throws Exception {
		// A comment from member 2 with score 4 for technician 102 comes back as the only result,
		// carrying that member's login name.
		assertEquals(100, BaseDataService.gr_commentSend(102, 2, "电路检修很仔细", 1, 4).getInt("code"));
		JSONArray r = BaseDataService.gr_commentShow(102, 1, 0, 1, 10).getJSONArray("results");
		assertEquals(1, r.length());
		assertEquals("电路检修很仔细", r.getJSONObject(0).getString("content"));
		assertEquals("李女士", r.getJSONObject(0).getString("loginName"));
		assertEquals(4, r.getJSONObject(0).getInt("score"));
	}
}
