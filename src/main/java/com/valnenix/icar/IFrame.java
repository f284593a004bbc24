/*
 * Renders the account page: a round avatar, login, logout and phone-number entries, and shortcut
 * rows to the user's car management, red packets and about screens. Login state is read from the
 * shared Data singleton, and show and onResume switch between the logged-in and logged-out view
 * sets. When the user is logged in, tapping the avatar leads through gallery or camera, then crop,
 * then a background upload. After the upload, getUserInfo fetches the new image address and
 * redisplays it. Activity results for login and for each step of the photo flow arrive through
 * onActivityResult.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.tp.HomeFrame;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every activity here is started through the hosting context, so that context must be an Activity
 * for the casts below to succeed.
 */
public class IFrame extends WindowsBase {
	private TextView tvI_login; // 登录
	private TextView tvI_logout; // 注销
	private TextView tvI_phone;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;

	RoundAngleImageView ivI_image;// 头像

	/**
	 * The same file name is used for the camera output on external storage and for the cropped
	 * JPEG saved under Define.getPathBase().
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;// 头像文件

	/* 请求识别码 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/**
	 * Request codes passed to startActivityForResult, matched in onActivityResult to move the
	 * photo flow from gallery or camera to crop (3).
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Holds the cropped, scaled bitmap and the path it is saved to, so the upload thread can read
	 * fileUlr after onActivityResult returns.
	 */
	private Bitmap bm;
	private String fileUlr;

	private String loginName;


	public IFrame(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.car_iframe, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);

		ivI_image = (RoundAngleImageView) findViewById(R.id.ivI_image);
		// 40 dp is converted to pixels so that the avatar keeps the same physical size on every
		// screen density; all four corners are then rounded.
		int w = DensityUtil.dip2px(getContext(), 40);
		int h = DensityUtil.dip2px(getContext(), 40);
		ivI_image.setParam(w, h);
		ivI_image.setArc(true, true, true, true);
		ivI_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Choosing an avatar source is offered only to a logged-in user, because the
				// upload needs Data.memberKey. Otherwise a short notice is shown through mHandler.
				if (Data.getInstance().isLogin) {
					new AlertDialog.Builder(getContext())
							.setTitle("提示")
							.setPositiveButton("手机相册",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											gallery();
										}
									})
							.setNegativeButton("拍照",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											camera();
										}
									}).show();
				} else {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
							"尚未登录！");
				}
			}
		});

		// Request code 0 is used for both personal data and login, so onActivityResult tells these
		// results apart only by resultCode 2.
		tvI_phone = (TextView) findViewById(R.id.tvI_phone);
		tvI_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), PersonalData.class);
				((Activity) getContext()).startActivityForResult(intent, 0);
			}
		});

		LinearLayout layoutI_mycar = (LinearLayout) findViewById(R.id.layoutI_mycar);
		layoutI_mycar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin) {
					Intent intent = new Intent();
					intent.setClass(getContext(), Management.class);
					getContext().startActivity(intent);
				} else {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
							"尚未登录！");
				}
			}
		});

		LinearLayout layoutI_hongbao = (LinearLayout) findViewById(R.id.layoutI_hongbao);
		layoutI_hongbao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin) {
					Intent intent = new Intent();
					intent.setClass(getContext(), PersonalHongbao.class);
					getContext().startActivity(intent);
				} else {
					DialogUtils.showPopMsgInHandleThread(getContext(), mHandler,
							"尚未登录！");
				}
			}
		});

		LinearLayout layoutI_aboutus = (LinearLayout) findViewById(R.id.layoutI_aboutus);
		layoutI_aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
					Intent intent = new Intent();
					intent.setClass(getContext(), AboutUs.class);
					getContext().startActivity(intent);
			
				
			}
		});

		tvI_login = (TextView) findViewById(R.id.tvI_login);
		tvI_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), Login.class);
				((Activity) getContext()).startActivityForResult(intent, 0);

			}
		});

		// Logout resets the shared session state: the login flag, the index-refresh flag, the
		// selected car (-1) and the cached car list. It then refreshes the home page so that it
		// drops user-specific data.
		tvI_logout = (TextView) findViewById(R.id.tvI_logout);
		tvI_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Data.getInstance().isLogin = false;
				tvI_login.setVisibility(View.VISIBLE);
				tvI_logout.setVisibility(View.GONE);
				tvI_phone.setVisibility(View.GONE);
				Data.getInstance().isIndexRefresh=false;
				ivI_image.setImageResource(R.drawable.car_new);
				Data.getInstance().selmycarkey = -1;
				Data.getInstance().ListCar.clear();
				HomeFrame.mHomeFrame.onResume();
				// 清空永存值中用户数据
				SharedPreferencesUtils.put(getContext(), "userTel", "");
				SharedPreferencesUtils.put(getContext(), "userPass", "");

			}
		});

		// onResume already sets the views and, when logged in, starts a fetch of the user's info.
		// show then applies the same visibility and name again.
		onResume();
		show();
	}

	/**
	 * Toggles the login view set from Data.isLogin and loads the avatar from Define.BASEADDR1 plus
	 * the stored relative image path. Image-loading errors are printed and do not stop the rest of
	 * the view update.
	 */
	private void show() {
		if (Data.getInstance().isLogin) {
			tvI_login.setVisibility(View.GONE);
			tvI_phone.setVisibility(View.VISIBLE);
			tvI_logout.setVisibility(View.VISIBLE);
			String loginName = Data.getInstance().loginName;
			tvI_phone.setText(loginName);
			try {
				ImageLoader.getInstance().displayImage(
						Define.BASEADDR1 + Data.getInstance().memberimg,
						ivI_image, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			tvI_login.setVisibility(View.VISIBLE);
			tvI_logout.setVisibility(View.GONE);
			tvI_phone.setVisibility(View.GONE);
		}

	}

	// 获取用户信息并刷新头像
	private void getUserInfo() {
		// The network call runs off the UI thread, and the progress dialog is shown and closed
		// through handler-safe methods. The finally block closes the dialog even when the request
		// or parsing fails.
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService
							.information(Data.getInstance().memberKey);
					int code = jsobj.getInt("code");
					// Only a response whose code is 100 updates the avatar. Other codes, and
					// network or JSON errors, leave the current image in place.
					if (code == 100) {
						JSONObject result = jsobj.getJSONObject("result");
						// The view update is posted to mHandler because ImageView changes must
						// happen on the UI thread. The new memberimg is also stored in Data so
						// that later show and onResume calls use it.
						mHandler.post(new Runnable() {
									@Override
									public void run() {
										Map map = JsonUtils.parseJson(result);
										String memberimg = map.get("memberimg")
												.toString();
										 try {
												Data.getInstance().memberimg=memberimg;
												ImageLoader.getInstance()
														.displayImage(
																Define.BASEADDR1
																		+ Data.getInstance().memberimg,
																ivI_image,
																Define.getDisplayImageOptions());
											} catch (Exception e) {
												e.printStackTrace();
											}
									}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		});
		thread.start();
	}

	/**
	 * Opens a picker for any image type. The chosen image's Uri comes back as data.getData() under
	 * PHOTO_REQUEST_GALLERY.
	 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		((Activity) getContext()).startActivityForResult(intent,
				PHOTO_REQUEST_GALLERY);
	}

	/**
	 * When external storage is mounted, the camera writes its full-size photo to a fixed file in
	 * the storage root. The camera branch of onActivityResult later crops from that same file.
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		((Activity) getContext()).startActivityForResult(intent,
				PHOTO_REQUEST_CAMERA);
	}

	/**
	 * Square 1:1 crop at 250x250 px. With return-data the bitmap comes back in the
	 * "data" extra, which the CUT branch reads.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		((Activity) getContext()).startActivityForResult(intent,
				PHOTO_REQUEST_CUT);
	}

	/**
	 * Returns true only when the external storage state equals MEDIA_MOUNTED, which means it is
	 * both readable and writable.
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 相册选择完图片之后，以及拍照选定之后的返回
	 
	
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		  // resultCode 2 is handled before the request-code checks, so a login result refreshes
		  // the visible entries and the avatar whichever request started it.
		  if(resultCode==2){
				// 登录
				tvI_login = (TextView) findViewById(R.id.tvI_login);
				tvI_logout = (TextView) findViewById(R.id.tvI_logout);
				tvI_phone = (TextView) findViewById(R.id.tvI_phone);
				
				
				if (Data.getInstance().isLogin) {
					tvI_login.setVisibility(View.GONE);
					tvI_phone.setVisibility(View.VISIBLE);
					tvI_logout.setVisibility(View.VISIBLE);

					String loginName = Data.getInstance().loginName;
					tvI_phone.setText(loginName);
					try {
						ImageLoader.getInstance().displayImage(
								Define.BASEADDR1 + Data.getInstance().memberimg,
								ivI_image, Define.getDisplayImageOptions());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					tvI_login.setVisibility(View.VISIBLE);
					tvI_logout.setVisibility(View.GONE);
					tvI_phone.setVisibility(View.GONE);
				}
			}
		  
		  
		// Gallery: a null Intent means nothing was picked, so no crop is started.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// Camera: unless the result is cancelled, the photo is read back from the fixed
			// external-storage path. Without mounted storage no photo was written there, so no
			// crop is started.
			if (resultCode != Activity.RESULT_CANCELED) {
				if (hasSdcard()) {
					tempFile = new File(
							Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// Crop: the returned bitmap is scaled to 150x150, written as a JPEG at quality 100 and
			// shown at once. It is then uploaded on a background thread.
			if (resultCode != Activity.RESULT_CANCELED) {
				// 保存到本地
				fileUlr = Define.getPathBase() + PHOTO_FILE_NAME;
				bm = data.getParcelableExtra("data");
				bm = ImageUtils.scaleBitmap(bm, 150, 150);
				ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(),
						bm.getHeight(), 100);
				ivI_image.setImageBitmap(bm);
				// Upload and refresh run in order on a separate thread. On success, getUserInfo
				// starts its own thread to fetch the server's new image path. Network and parse
				// failures each show their own message through mHandler.
				final Thread thread = new Thread(
						new Runnable() {
							@Override
							public void run() {
								progressDlgEx
										.simpleModeShowHandleThread();
								try {
									BaseDataService
											.uploadImg(
													Data.getInstance().memberKey,
													fileUlr);

									getUserInfo();
								} catch (NetConnectionException e) {
									DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.NetConnectFault);
									e.printStackTrace();
								} catch (JSONException e) {
									DialogUtils.showPopMsgInHandleThread(getContext(), mHandler, Text.ParseFault);
									e.printStackTrace();
								} finally {
									progressDlgEx
											.closeHandleThread();
								}
							}
						});
				thread.start();
			}
		}
		
	}

	// 在呈现时刷新页面
	@Override
	public void onResume() {

		// Called when the page is shown. When logged in, it first shows the cached avatar and then
		// asks the server for the current one through getUserInfo. When logged out, it resets the
		// avatar to the default drawable.
		if (Data.getInstance().isLogin) {
			tvI_login.setVisibility(View.GONE);
			tvI_phone.setVisibility(View.VISIBLE);
			tvI_logout.setVisibility(View.VISIBLE);
			loginName = Data.getInstance().loginName;
			tvI_phone.setText(loginName);
			try {
				ImageLoader.getInstance().displayImage(
						Define.BASEADDR1 + Data.getInstance().memberimg,
						ivI_image, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			getUserInfo();
		} else {
			tvI_login.setVisibility(View.VISIBLE);
			tvI_logout.setVisibility(View.GONE);
			tvI_phone.setVisibility(View.GONE);
			ivI_image.setImageResource(R.drawable.car_new);
		}
	}
}
