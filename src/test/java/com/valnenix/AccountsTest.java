/*
 * Robolectric tests of the account screens, run against StubServer through AppTest's helpers:
 * type, click, wait for the expected toast, then check the server's tables, the Data singleton and
 * the stored preferences. A screen started by another one is opened from that screen's started
 * Intent. Results are handed back with receiveResult so the calling screen updates. Native
 * graphics let the avatar test decode and scale real JPEGs.
 */
package com.valnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.icar.ChangePwd;
import com.valnenix.icar.FindPwd;
import com.valnenix.icar.IFrame;
import com.valnenix.icar.Login;
import com.valnenix.icar.PersonalData;
import com.valnenix.icar.R;
import com.valnenix.icar.Registered;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.SharedPreferencesUtils;

/** Log in, register, reset password, log out, personal data, change password, avatar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest extends AppTest {

	/**
	 * Reads the verification code the server holds for the phone, the one the screen's send-code
	 * request stored.
	 */
	private static String sentCode(String phone) {
		return server.find("valcodes", "Phone", phone).optString("ValCode");
	}

	/**
	 * Decodes the whole file as a bitmap.
	 */
	private static Bitmap decode(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * Null when the key was never stored.
	 */
	private static String pref(String key) {
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, null);
	}

	@Test
	public void loginFromIFrameLoadsCarsAndShowsMember() {
		MainFrameActivity main = launch();
		IFrame me = me(main);
		click(main, R.id.tvI_login);
		// Peeked, not taken, so the same request can be handed back with the login result while
		// open still finds it.
		Intent request = shadowOf(main).peekNextStartedActivity();
		Login login = open(main, Login.class);
		click(login, R.id.login_submit);
		// An empty phone is refused before any request; a wrong password is refused by the server.
		toast("手机号不能为空！");
		type(login, R.id.login_tel, "13800000001");
		type(login, R.id.login_pwd, "12345");
		click(login, R.id.login_submit);
		toast("用户名或密码不正确！");
		assertFalse(Data.getInstance().isLogin);

		type(login, R.id.login_pwd, "123456");
		click(login, R.id.login_submit);
		// Waits until login has finished and the member's two cars are loaded before checking the
		// toast.
		waitFor(() -> login.isFinishing() && Data.getInstance().ListCar.size() == 2);
		toast("登陆成功！");
		// Result code 2 is what the login screen sets on success. Handing it to the main screen
		// makes the my tab show the member's name and hide the login link.
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals("京A12345", ((java.util.Map) Data.getInstance().ListCar.get(0)).get("platenumber"));
		// The phone and password are stored in preferences, which loggedIn relies on for the
		// splash login.
		assertEquals("13800000001", pref("userTel"));
		assertEquals("123456", pref("userPass"));
		shadowOf(main).receiveResult(request, 2, null);
		assertEquals("张先生", ((TextView) me.findViewById(R.id.tvI_phone)).getText().toString());
		assertEquals(View.GONE, me.findViewById(R.id.tvI_login).getVisibility());
	}

	@Test
	public void registerWithCodeAfterTickingAgreement() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.tvLogin_registered);
		Registered reg = open(login, Registered.class);
		type(reg, R.id.registered_phoneNo, "13900000009");
		click(reg, R.id.tvRegistered_code);
		toast("验证码发送成功！");
		TextView sending = reg.findViewById(R.id.tvRegistered_sending);
		assertTrue(sending.getText().toString().endsWith("秒后可重新发送"));
		type(reg, R.id.registered_name, "王五");
		type(reg, R.id.registered_pwd, "wang55");
		type(reg, R.id.registered_qrpwd, "wang55");
		type(reg, R.id.etRegistered_code, sentCode("13900000009"));

		// Without the agreement ticked, registered_submit stays hidden and tapping
		// registered_submit1 adds no member.
		click(reg, R.id.registered_submit1);
		idle();
		assertEquals(View.GONE, reg.findViewById(R.id.registered_submit).getVisibility());
		assertNull(server.find("members", "tel", "13900000009"));

		// Once the agreement is ticked, registered_submit sends the form.
		click(reg, R.id.ivRegistered_agree);
		click(reg, R.id.registered_submit);
		waitFor(reg::isFinishing);
		toast("注册成功！");
		JSONObject m = server.find("members", "tel", "13900000009");
		assertEquals("王五", m.optString("loginName"));
		assertEquals("wang55", m.optString("pwd"));
	}

	@Test
	public void registerRefusesExistingPhoneAndCodeSentToAnotherPhone() {
		Registered reg = Robolectric.buildActivity(Registered.class).setup().get();
		type(reg, R.id.registered_phoneNo, "13800000002");
		click(reg, R.id.tvRegistered_code);
		toast("验证码发送成功！");
		type(reg, R.id.registered_name, "新人");
		type(reg, R.id.registered_pwd, "abc");
		type(reg, R.id.registered_qrpwd, "abc");
		// A code with a digit appended is refused. The right code then meets the already
		// registered phone. A phone changed after the code was sent gets the code error.
		type(reg, R.id.etRegistered_code, sentCode("13800000002") + "1");
		click(reg, R.id.ivRegistered_agree);
		click(reg, R.id.registered_submit);
		toast("验证码不正确！");
		type(reg, R.id.etRegistered_code, sentCode("13800000002"));
		click(reg, R.id.registered_submit);
		toast("用户已经存在！");
		type(reg, R.id.registered_phoneNo, "13900000008");
		click(reg, R.id.registered_submit);
		toast("验证码错误！");
		assertFalse(reg.isFinishing());
		assertNull(server.find("members", "tel", "13900000008"));
	}

	@Test
	public void resetForgottenPasswordWithCode() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.tvLogin_forget);
		FindPwd find = open(login, FindPwd.class);
		type(find, R.id.etFind_pwdTel, "13800000002");
		click(find, R.id.tvFind_pwdCode);
		toast("验证码发送成功！");
		assertEquals(View.VISIBLE, find.findViewById(R.id.tvFind_pwdSend).getVisibility());
		type(find, R.id.etFind_pwdCode, sentCode("13800000002"));
		type(find, R.id.etFind_pwdNew1, "li2024");
		type(find, R.id.etFind_pwdNew2, "li2025");
		click(find, R.id.tvFind_pwdOK);
		toast("两次新密码输入不一致！");
		type(find, R.id.etFind_pwdNew2, "li2024");
		click(find, R.id.tvFind_pwdOK);
		waitFor(find::isFinishing);
		toast("修改成功！");
		assertEquals("li2024", server.find("members", "memberkey", 2).optString("pwd"));
	}

	@Test
	public void resetRefusedWhenCodeIsNotTheOneHeldForThatPhone() throws Exception {
		FindPwd find = Robolectric.buildActivity(FindPwd.class).setup().get();
		type(find, R.id.etFind_pwdTel, "13800000002");
		click(find, R.id.tvFind_pwdCode);
		toast("验证码发送成功！");
		String code = sentCode("13800000002");
		// a later code sent to that phone replaces the one this screen holds
		server.find("valcodes", "Phone", "13800000002").put("ValCode", code + "1");
		type(find, R.id.etFind_pwdCode, code);
		type(find, R.id.etFind_pwdNew1, "li2024");
		type(find, R.id.etFind_pwdNew2, "li2024");
		click(find, R.id.tvFind_pwdOK);
		toast("验证码错误！");
		assertFalse(find.isFinishing());
		// The member's stored password stays unchanged.
		assertEquals("654321", server.find("members", "memberkey", 2).optString("pwd"));
	}

	@Test
	public void logoutClearsSessionAndShowsGuest() {
		MainFrameActivity main = loggedIn();
		IFrame me = me(main);
		assertEquals(View.VISIBLE, me.findViewById(R.id.tvI_logout).getVisibility());
		click(main, R.id.tvI_logout);
		assertFalse(Data.getInstance().isLogin);
		// Logout blanks the stored phone and password instead of removing the keys.
		assertEquals("", pref("userTel"));
		assertEquals("", pref("userPass"));
		assertEquals(View.VISIBLE, me.findViewById(R.id.tvI_login).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.tvI_phone).getVisibility());
	}

	@Test
	public void personalDataLoadsAndSaves() {
		MainFrameActivity main = loggedIn();
		IFrame me = me(main);
		click(main, R.id.tvI_phone);
		// Peeked so the result can be handed back to the main screen after the form closes.
		Intent request = shadowOf(main).peekNextStartedActivity();
		PersonalData pd = open(main, PersonalData.class);
		TextView nick = pd.findViewById(R.id.etPD_nick), age = pd.findViewById(R.id.etPD_age);
		waitFor(() -> nick.getText().toString().equals("张先生"));
		assertEquals("32", age.getText().toString());
		// An empty nickname is refused before any request.
		nick.setText("");
		click(pd, R.id.tvPD_save);
		toast("请输入昵称！");
		nick.setText("张三");
		age.setText("33");
		// Choosing woman saves Sex as "0".
		click(pd, R.id.registered_woman);
		click(pd, R.id.tvPD_save);
		waitFor(pd::isFinishing);
		toast("修改成功！");
		JSONObject m = server.find("members", "memberkey", 1);
		assertEquals("张三", m.optString("loginName"));
		assertEquals("33", m.optString("age"));
		assertEquals("0", m.optString("Sex"));
		// Handing back the form's result makes the my tab show the new nickname.
		shadowOf(main).receiveResult(request, shadowOf(pd).getResultCode(), null);
		assertEquals("张三", ((TextView) me.findViewById(R.id.tvI_phone)).getText().toString());
	}

	@Test
	public void personalDataSaveRefusedByServerIsNotShownAsSaved() {
		login();
		Data.getInstance().loginName = "张先生";
		PersonalData pd = Robolectric.buildActivity(PersonalData.class).setup().get();
		TextView nick = pd.findViewById(R.id.etPD_nick);
		waitFor(() -> nick.getText().toString().equals("张先生"));
		// the member is gone from the server meanwhile: it answers 103 用户不存在
		server.table("members").remove(0);
		nick.setText("张三");
		click(pd, R.id.tvPD_save);
		toast("请稍后重试！");
		// The form stays open and the name in Data is left as it was.
		assertFalse(pd.isFinishing());
		assertEquals("张先生", Data.getInstance().loginName);
	}

	@Test
	public void changePasswordFromPersonalData() {
		// Marks member 1 as logged in directly, without a login request.
		Data.getInstance().memberKey = 1;
		Data.getInstance().isLogin = true;
		PersonalData pd = Robolectric.buildActivity(PersonalData.class).setup().get();
		waitFor(() -> ((TextView) pd.findViewById(R.id.etPD_nick)).length() > 0);
		click(pd, R.id.tvPD_changePwd);
		ChangePwd cp = open(pd, ChangePwd.class);
		// A wrong old password is refused, then new passwords that do not match are refused, and
		// only then is the change saved.
		type(cp, R.id.etChangePwd_old, "654321");
		click(cp, R.id.tvChangePwd_save);
		toast("旧密码不正确！");
		type(cp, R.id.etChangePwd_old, "123456");
		type(cp, R.id.etChangePwd_new, "abcdef");
		type(cp, R.id.etChangePwd_second, "abcdeg");
		click(cp, R.id.tvChangePwd_save);
		toast("密码输入不一致！");
		type(cp, R.id.etChangePwd_second, "abcdef");
		click(cp, R.id.tvChangePwd_save);
		waitFor(cp::isFinishing);
		toast("修改成功！");
		assertEquals("abcdef", server.find("members", "memberkey", 1).optString("pwd"));
	}

	@Test
	public void changePasswordOpenedWhenProfileDidNotLoad() {
		login();
		String base = Define.BASEURL;
		PersonalData pd;
		// An unreachable address makes the profile load fail. The setting is restored in finally
		// before the password screen sends anything.
		Define.BASEURL = "http://127.0.0.1:1/";
		try {
			pd = Robolectric.buildActivity(PersonalData.class).setup().get();
			click(pd, R.id.tvPD_changePwd);
		} finally {
			Define.BASEURL = base;
		}
		ChangePwd cp = open(pd, ChangePwd.class);
		type(cp, R.id.etChangePwd_old, "123456");
		type(cp, R.id.etChangePwd_new, "abcdef");
		type(cp, R.id.etChangePwd_second, "abcdef");
		click(cp, R.id.tvChangePwd_save);
		// With no profile loaded, even the member's real old password is refused, and the server
		// keeps it.
		toast("旧密码不正确！");
		assertFalse(cp.isFinishing());
		assertEquals("123456", server.find("members", "memberkey", 1).optString("pwd"));
	}

	@Test
	public void avatarFromGalleryOrCameraIsCroppedUploadedAndShown() throws Exception {
		// External storage is reported as mounted before the avatar flow starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainFrameActivity main = loggedIn();
		IFrame me = me(main);
		// A 300 by 200 JPEG in the cache dir serves as the photo that is picked or taken.
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		me.findViewById(R.id.ivI_image).performClick();
		// The positive button picks from the gallery; the picked file's Uri goes straight to the
		// crop action.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo), crop.intent.getData());

		me.findViewById(R.id.ivI_image).performClick();
		// The negative button starts the camera. The test writes the photo to the capture's
		// EXTRA_OUTPUT path, and that path is then cropped.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(photo.toPath(), new File(output.getPath()).toPath());
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
		crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(output, crop.intent.getData());

		// The crop hands back a 250 by 250 bitmap in the data extra; the app saves it as
		// temp_photo.jpg at 150 pixels wide.
		Bitmap cropped = Bitmap.createScaledBitmap(decode(new File(output.getPath())), 250, 250, true);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		File saved = new File(Define.getPathBase() + "temp_photo.jpg");
		assertEquals(150, decode(saved).getWidth());
		JSONObject m = server.find("members", "memberkey", 1);
		// The member's image path changes from its starting value once the upload is done, and the
		// last file the server received is the saved JPEG under the part name Img0.
		waitFor(() -> !m.optString("memberimg").equals("upload/member/1.png"));
		JSONArray files = server.table("files");
		JSONObject part = files.getJSONObject(files.length() - 1);
		assertEquals("Img0", part.optString("name"));
		assertEquals(saved.length(), part.optLong("size"));

		// Universal Image Loader keys its memory cache by the image URL, an underscore and the
		// target size. The check therefore proves that the avatar shows the cached bitmap of the
		// member's new image.
		String url = Define.BASEADDR1 + m.optString("memberimg") + "_";
		ImageView avatar = me.findViewById(R.id.ivI_image);
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url) && avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap() == ImageLoader.getInstance().getMemoryCache().get(k)));
	}
}
