/*
 * Robolectric tests of a member's cars and the car service screens, run against StubServer. Most
 * tests start from the logged-in main screen and walk the screens by the rows' texts. Lists and
 * dialogs fill from background requests, so tap and pick wait or retry until the wanted entry is
 * there. Finished screens' results are passed back by hand along the chain of screens, so the
 * starting list reloads. Voice notes come from a ShadowAudioRecord source that gives a fixed
 * sample, so the WAV can be checked byte for byte against what the server stores.
 */
package com.valnenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.icar.ActivityAddFriends;
import com.valnenix.icar.Claims;
import com.valnenix.icar.Friends_Displacement;
import com.valnenix.icar.Friends_Trem;
import com.valnenix.icar.Management;
import com.valnenix.icar.Management_details;
import com.valnenix.icar.R;
import com.valnenix.icar.Service;
import com.valnenix.icar.Violation;
import com.valnenix.tp.MainFrameActivity;

/** My cars (list, add, edit, delete), a claim and an on-site service request with photo and voice, and violations. */
public class CarsTest extends AppTest {

	@After
	public void clearMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void back(Activity done, Activity to) {
		assertTrue(done.isFinishing());
		// The finished screen's own Intent serves as the request, so the receiving screen sees the
		// result code and data that screen set.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static Management cars(MainFrameActivity main) {
		main.findViewById(R.id.btnMore).performClick();
		main.findViewById(R.id.layoutI_mycar).performClick();
		Management m = open(main, Management.class);
		// The two rows are the logged-in member's two cars on the server.
		waitFor(() -> rows(m).getChildCount() == 2);
		return m;
	}

	private static ViewGroup rows(Activity a) {
		return a.findViewById(R.id.managementLayout);
	}

	private static View row(ViewGroup list, String text) {
		// Returns the first row whose visible texts contain the text, or null.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	private static void tap(Activity a, int list, String text) {
		// Waits because the rows come from a background request.
		waitFor(() -> row(a.findViewById(list), text) != null);
		row(a.findViewById(list), text).performClick();
	}

	/** Opens the list dialog (again until its list has loaded) and picks the item. */
	private static void pick(View opener, int item) {
		AlertDialog[] d = new AlertDialog[1];
		// A dialog opened before its list has loaded is dismissed and the opener is tapped again,
		// so the dialog that holds the item is always the latest one.
		waitFor(() -> {
			opener.performClick();
			d[0] = ShadowAlertDialog.getLatestAlertDialog();
			if (d[0].getListView() != null && d[0].getListView().getCount() > item)
				return true;
			d[0].dismiss();
			return false;
		});
		shadowOf(d[0]).clickOnItem(item);
	}

	private static boolean formShown(Activity form) {
		return form.findViewById(R.id.frameM_details).getVisibility() == View.VISIBLE;
	}

	@Test
	public void myCarsListsTheMembersCars() {
		MainFrameActivity main = loggedIn();
		// With the cached cars cleared, the screen must refill ListCar from the server.
		Data.getInstance().ListCar.clear();
		Management m = cars(main);
		String shown = texts(rows(m));
		assertTrue(shown, shown.contains("大众\n速腾-2014款\n") && shown.contains("丰田\n卡罗拉-2014款\n"));
		assertEquals(2, Data.getInstance().ListCar.size());
		// The first car's key becomes the selected car.
		assertEquals("1", Data.getInstance().getSelmycarkey());
		assertEquals("卡罗拉-2014款-1.6L", ((Map) Data.getInstance().ListCar.get(1)).get("carModels"));
	}

	@Test
	public void addCarGoesBrandModelYearDisplacementDetails() throws Exception {
		Management m = cars(loggedIn());
		m.findViewById(R.id.management_addFriends).performClick();
		ActivityAddFriends add = open(m, ActivityAddFriends.class);
		// Brand and model are picked on the same screen; year and displacement each open a new
		// screen.
		tap(add, R.id.Friends_ViewMain, "丰田");
		tap(add, R.id.Friends_ViewMain, "凯美瑞");
		Friends_Trem term = open(add, Friends_Trem.class);
		assertEquals("丰田 凯美瑞", text(term, R.id.Friends_TremName));
		tap(term, R.id.Friends_TremMain, "2015款");
		Friends_Displacement disp = open(term, Friends_Displacement.class);
		tap(disp, R.id.Friends_DisplacementMain, "2.0L");
		Management_details form = open(disp, Management_details.class);
		waitFor(() -> formShown(form));
		assertEquals("丰田 凯美瑞", text(form, R.id.tvM_detailsTitle));

		form.findViewById(R.id.Management_carBrandLin).performClick();
		tap(form, R.id.carBrand_si, "粤");
		form.findViewById(R.id.Management_catNumLin).performClick();
		tap(form, R.id.carNum_yi, "B");
		type(form, R.id.etClaims_CarNumber, "88888");
		type(form, R.id.etClaims_Carriage, "LVGBM53K0FG000001");
		type(form, R.id.etClaims_Engine, "E777777");
		type(form, R.id.etClaims_Carhost, "王五");
		type(form, R.id.etClaims_KmNumber, "500");
		// Item 2 of the insurer dialog is saved as the company.
		pick(form.findViewById(R.id.etClaims_Insurance), 2);
		form.findViewById(R.id.tvM_detailsSave).performClick();
		// Saving without the insurance date is refused.
		toast("输入不完整");
		form.findViewById(R.id.tvClaims_InsureDate).performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 4 is May and the field shows 2016-05-20.
		date.updateDate(2016, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2016-05-20", text(form, R.id.tvClaims_InsureDate));
		form.findViewById(R.id.tvM_detailsSave).performClick();
		waitFor(form::isFinishing);

		JSONObject car = server.find("cars", "platenumber", "粤B88888");
		assertEquals(6, car.getInt("displacementkey"));
		assertEquals("太平洋保险", car.getString("company"));
		assertEquals("2016-05-20", car.getString("insuretime"));
		// The buy date was never set, so today's date is saved.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), car.getString("buytime"));
		// Each screen's result is passed back down to the car list, which then reloads with the
		// new car.
		back(form, disp);
		back(disp, term);
		back(term, add);
		back(add, m);
		waitFor(() -> rows(m).getChildCount() == 3);
		assertTrue(texts(rows(m)).contains("丰田\n凯美瑞-2015款\n"));
	}

	@Test
	public void editCarKeepsItsBuyDateAndSavesTheChange() throws Exception {
		Management m = cars(loggedIn());
		row(rows(m), "速腾").performClick();
		Management_details form = open(m, Management_details.class);
		waitFor(() -> formShown(form));
		assertEquals("大众", text(form, R.id.tvM_detailsTitle));
		assertEquals("2014-03-01", text(form, R.id.tvClaims_BuyCarDate));
		type(form, R.id.etClaims_CarNumber, "54321");
		// An empty owner is refused with the name-format toast.
		type(form, R.id.etClaims_Carhost, "");
		form.findViewById(R.id.tvM_detailsSave).performClick();
		toast("输入的姓名格式不正确！");
		type(form, R.id.etClaims_Carhost, "张三丰");
		form.findViewById(R.id.tvM_detailsSave).performClick();
		waitFor(form::isFinishing);

		JSONObject car = server.find("cars", "mycarkey", 1);
		assertEquals("京A54321", car.getString("platenumber"));
		assertEquals("张三丰", car.getString("owner"));
		// The buy date already stored is sent back unchanged.
		assertEquals("2014-03-01", car.getString("buytime"));
		back(form, m);
		// The edited plate shows up in ListCar after the list reloads.
		waitFor(() -> "京A54321".equals(((Map) Data.getInstance().ListCar.get(0)).get("platenumber")));
	}

	@Test
	public void deletedCarIsGoneFromListAndServer() {
		Management m = cars(loggedIn());
		// Delete mode shows a delete icon on each row, and the positive button of the confirm
		// dialog deletes the car.
		m.findViewById(R.id.managementDelete).performClick();
		View del = row(rows(m), "丰田").findViewById(R.id.ivManagement_delete);
		waitFor(() -> del.getVisibility() == View.VISIBLE);
		del.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		waitFor(() -> rows(m).getChildCount() == 1);
		assertFalse(texts(rows(m)).contains("丰田"));
		assertNull(server.find("cars", "mycarkey", 2));
		// Only the remaining car is left in the cached list.
		assertEquals(1, Data.getInstance().ListCar.size());
	}

	@Test
	public void reloadedListPutsOnlyItsNewRowsInDeleteMode() {
		Management m = cars(loggedIn());
		// Kept to check that the second delete mode leaves the dropped rows alone.
		View[] old = { rows(m).getChildAt(0), rows(m).getChildAt(1) };
		m.findViewById(R.id.managementDelete).performClick();
		for (View row : old)
			waitFor(() -> row.findViewById(R.id.ivManagement_delete).getVisibility() == View.VISIBLE);
		// 完成 reloads the list: the rows it showed are dropped for new ones
		m.findViewById(R.id.managementFinish).performClick();
		waitFor(() -> rows(m).getChildCount() == 2 && rows(m).getChildAt(0) != old[0] && rows(m).getChildAt(1) != old[1]);
		m.findViewById(R.id.managementDelete).performClick();
		for (int i = 0; i < 2; i++) {
			View row = rows(m).getChildAt(i);
			assertEquals(View.VISIBLE, row.findViewById(R.id.layoutManagement_layout).getVisibility());
			waitFor(() -> row.findViewById(R.id.ivManagement_delete).getVisibility() == View.VISIBLE);
		}
		// The dropped rows no longer show the delete controls.
		for (View row : old) {
			assertEquals(View.GONE, row.findViewById(R.id.layoutManagement_layout).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.ivManagement_delete).getVisibility());
		}
	}

	@Test
	public void claimSendsFormPhotoAndVoice() throws Exception {
		MainFrameActivity main = loggedIn();
		main.findViewById(R.id.layoutCarHome_baojia).performClick();
		Claims c = open(main, Claims.class);
		// The form is filled from the selected car and the member's phone.
		waitFor(() -> text(c, R.id.etClaims_carLicense).equals("京A12345"));
		assertEquals("13800000001", text(c, R.id.etClaims_phone));
		// A plate one digit short is refused as badly formed.
		type(c, R.id.etClaims_carLicense, "京A1234");
		type(c, R.id.etClaims_name, "张三");
		type(c, R.id.etClaims_addres, "北京市朝阳区建国路88号");
		type(c, R.id.etClaims_problem, "追尾");
		// Item 1 of the insurer list is saved as companykey 2.
		pick(c.findViewById(R.id.layoutClaims_baoxian), 1);
		c.findViewById(R.id.tvClaimsSubmit).performClick();
		toast("输入的车牌号格式不正确！");
		type(c, R.id.etClaims_carLicense, "京A12345");

		// a photo from the camera, which writes temp.jpg
		c.findViewById(R.id.layoutClaims_Pic).performClick();
		// The negative button starts the camera; the test writes temp.jpg where the screen reads
		// it back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent camera = shadowOf(c).getNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(Define.getPathBase() + "temp.jpg")) {
			Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
		// The 120 by 160 photo is shown as a bitmap 480 pixels wide.
		assertEquals(480, ((BitmapDrawable) ((ImageView) c.findViewById(R.id.btnPic)).getDrawable()).getBitmap().getWidth());

		// a voice note: the microphone gives a known sample at speech pace while the button is held
		File wav = record(c.findViewById(R.id.tvclxaimsButton), MotionEvent.ACTION_UP);

		// the submit button stays locked for 3 s after the rejected tap
		waitFor(() -> {
			c.findViewById(R.id.tvClaimsSubmit).performClick();
			return c.isFinishing();
		});
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		JSONObject claim = server.table("claims").getJSONObject(0);
		// Type 1 marks a claim; the service test expects 2 in the same table.
		assertEquals(1, claim.getInt("type"));
		assertEquals(1, claim.getInt("mycarkey"));
		assertEquals(2, claim.getInt("companykey"));
		assertEquals("京A12345", claim.getString("licensenumber"));
		photoAndVoiceSent(claim, wav);
	}

	/** The request holds one photo and the voice note, which the server gives back as recorded. */
	private static void photoAndVoiceSent(JSONObject request, File wav) throws Exception {
		JSONArray files = request.getJSONArray("files");
		// The photo comes first as Img0, then the voice note as Voice0.
		assertEquals(2, files.length());
		assertEquals("Img0", files.getJSONObject(0).getString("name"));
		JSONObject voice = files.getJSONObject(1);
		assertEquals("Voice0", voice.getString("name"));
		byte[] sent = Files.readAllBytes(wav.toPath());
		// The voice file is a WAV with a 44-byte header. Byte 44 is the low byte of the first
		// sample: 0x34 of 0x1234, stored little-endian.
		assertEquals("RIFF", new String(sent, 0, 4, "US-ASCII"));
		assertEquals(0x34, sent[44]);
		// The file fetched back from the server's path must equal the one recorded.
		try (InputStream in = new URL(server.url() + voice.getString("path")).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
	}

	/** The microphone gives a known sample at speech pace; returns the count of samples it has given. */
	private static AtomicInteger microphone() {
		AtomicInteger samples = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				// The 10 ms pause on each read keeps the recorder running like live input.
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return 0;
				}
				// Gives at most 80 samples per read, about 8000 a second with the pause.
				int k = Math.min(n, 80);
				Arrays.fill(a, off, off + k, (short) 0x1234);
				samples.addAndGet(k);
				return k;
			}
		});
		return samples;
	}

	/** Holds the button until the microphone has given 800 samples, ends the touch with the action, and waits for the WAV of every sample. */
	private static File record(TextView hold, int end) {
		File wav = new File(Define.getPathBase() + "record.wav");
		// Deleted first, so the length check below measures this recording alone.
		wav.delete();
		AtomicInteger samples = microphone();
		// Pressing starts the recording, as the label shows; a release or a cancel stops it.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor(() -> samples.get() >= 800);
		assertEquals("开始录音", hold.getText().toString());
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, end, 0, 0, 0));
		assertEquals("按住说话", hold.getText().toString());
		// A 44-byte header plus 2 bytes per 16-bit sample: 800 samples make 1644 bytes. The count
		// may pass 800 before the touch ends, and the file must match the final count.
		waitFor(() -> wav.length() == 44 + 2 * samples.get());
		return wav;
	}

	/** Picks the file in the gallery that the photo row opens. */
	private static void gallery(Activity a, int row, File f) {
		a.findViewById(row).performClick();
		// The positive button opens the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private static File picture(String name) throws Exception {
		File f = new File(Define.getPathBase(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a 120 by 160 JPEG.
			Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	private static File notPicture() throws Exception {
		File f = new File(Define.getPathBase(), "note.txt");
		// Text bytes that no image decoder can read.
		Files.write(f.toPath(), "车险报案记录".getBytes("UTF-8"));
		return f;
	}

	private static int shownWidth(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a device does
	public void claimSkipsAnUnreadablePictureAndStopsRecordingOnACancelledTouch() throws Exception {
		MainFrameActivity main = loggedIn();
		main.findViewById(R.id.layoutCarHome_baojia).performClick();
		Claims c = open(main, Claims.class);
		waitFor(() -> text(c, R.id.etClaims_carLicense).equals("京A12345"));

		// a text file picked as a picture adds nothing; the next picture takes the first slot
		gallery(c, R.id.layoutClaims_Pic, notPicture());
		gallery(c, R.id.layoutClaims_Pic, picture("gallery.jpg"));
		// The readable picture is shown in btnPic, and the second slot stays empty.
		assertEquals(480, shownWidth(c, R.id.btnPic));
		assertNull(((ImageView) c.findViewById(R.id.btnPic1)).getDrawable());

		// a touch taken over by a parent ends the recording as a release does
		File wav = record(c.findViewById(R.id.tvclxaimsButton), MotionEvent.ACTION_CANCEL);
		// The cancelled touch still leaves a complete WAV that starts with the known sample.
		assertEquals(0x34, Files.readAllBytes(wav.toPath())[44]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a device does
	public void serviceSendsFormPhotoAndVoice() throws Exception {
		login();
		// Started directly after login; it shows the member's first car.
		Service s = start(Service.class, new Intent(RuntimeEnvironment.getApplication(), Service.class));
		waitFor(() -> text(s, R.id.tvViolation_carName).equals("大众"));
		assertEquals("速腾-2014款-1.4T", text(s, R.id.tvViolation_carModels));
		type(s, R.id.etViolation_carLicense, "京A12345");
		type(s, R.id.etViolation_name, "张三");
		type(s, R.id.etViolation_addres, "北京市朝阳区建国路88号");
		type(s, R.id.etViolation_problem, "上门保养");
		// A missing phone is refused.
		s.findViewById(R.id.tvViolationSubmit).performClick();
		toast("请输入手机号！");
		type(s, R.id.etViolation_phone, "13800000001");

		// a text file picked as a picture adds nothing; the next picture takes the first slot
		gallery(s, R.id.layoutViolation_Pic, notPicture());
		gallery(s, R.id.layoutViolation_Pic, picture("gallery.jpg"));
		// This screen shows the same 120 by 160 picture 240 pixels wide.
		assertEquals(240, shownWidth(s, R.id.btnPic));

		// the WAV holds every sample recorded, after a release and after a cancelled touch
		TextView hold = s.findViewById(R.id.tvViolationButton);
		record(hold, MotionEvent.ACTION_UP);
		// record clears the file and the counter on each call, so the returned WAV is checked
		// against the cancelled recording's samples.
		File wav = record(hold, MotionEvent.ACTION_CANCEL);

		// the submit button stays locked for 3 s after the rejected tap
		waitFor(() -> {
			s.findViewById(R.id.tvViolationSubmit).performClick();
			return s.isFinishing();
		});
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		JSONObject order = server.table("claims").getJSONObject(0);
		// Type 2 marks a service order in the claims table.
		assertEquals(2, order.getInt("type"));
		assertEquals(1, order.getInt("mycarkey"));
		assertEquals("13800000001", order.getString("telphone"));
		photoAndVoiceSent(order, wav);
	}

	@Test
	public void violationsShowEachCarsRecords() {
		MainFrameActivity main = loggedIn();
		main.findViewById(R.id.layoutCarHome_violation).performClick();
		Violation v = open(main, Violation.class);
		ViewGroup list = v.findViewById(R.id.layoutViolation);
		// Waits for both cars' records and for the progress dialog to close.
		waitFor(() -> list.getChildCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		String shown = texts(list);
		assertTrue(shown, shown.contains("2015-06-01 08:30:00\n违章地点：\n北京市朝阳区建国路与东三环交叉口\n违章行为：\n机动车违反禁令标志指示的\n罚款金额：\n200元\n扣分：\n3分\n处理状态：\n未处理"));
		// The list ends with a handled record.
		assertTrue(shown, shown.contains("机动车违反规定停放") && shown.endsWith("已处理\n"));

		// Member 2 has no cars, so the screen asks for a car first and shows nothing.
		Data.getInstance().memberKey = 2;
		Violation none = Robolectric.buildActivity(Violation.class, new Intent()).setup().get();
		toast("请先添加车辆信息！");
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.layoutViolation)).getChildCount());
	}
}
