/*
 * Lets the user fill in and submit a car service order. It loads the member's cars, lets the user
 * pick one, attach up to three photos and one voice note, checks the form fields and uploads
 * everything through BaseDataService.gr_maintainorder. Loading the car list and submitting the
 * order each run on a background thread. Both use the shared progress dialog and send UI changes
 * back through mHandler. Photos from the camera or gallery are downsampled, scaled, saved as
 * numbered files and kept in listBm. The voice note is recorded as raw 16-bit PCM while the button
 * is held, then converted to a WAV file whose path is kept in listAudio.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.Pcm2Wav;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service extends Activity {
	// 车辆列表
	private ProgressDialogEx progressDlgEx;// 轮询处理框
	/**
	 * Car records parsed from the car-list response, each a Map with keys such as mycarkey,
	 * carname, modelname, termnum and displacement. Index i here matches carDetails[i] and the car
	 * dialog's which.
	 */
	private List mList;
	private String[] carDetails;
	/**
	 * Key of the selected car, parsed from the mycarkey string. It is set to the first car after
	 * loading, replaced on each dialog pick, and sent with the order.
	 */
	private int mMycarkey;
	// 保养 方式
	private String[] baoDetails;
	private List baoList;
	// 处理耗时等待任务
	private Handler mHandler = new Handler();
	// 存放bitmap集合
	private List listBm = new ArrayList();
	// 服务方式
	private int mcompanykey = 0;
	// 图片个数
	private int photoCount = 0;
	/**
	 * Passed unchanged as the type argument of the order request; nothing in this class changes
	 * it.
	 */
	private int type = 2;
	// 录音 开始标记
	public boolean isStart = false;
	// 长按手指弹起标记
	private boolean isDown = false;

	// 录音机属性
	private String pcmFilePath = null;
	/**
	 * These three streams wrap one another for the PCM file: DataOutputStream over
	 * BufferedOutputStream over FileOutputStream. They are closed and set back to null at the end
	 * of startRecording.
	 */
	private OutputStream os = null;
	private DataOutputStream dos = null;
	private BufferedOutputStream bos = null;
	private String wavFilePath = null;
	/**
	 * Created and released within a single startRecording call, on the recording thread.
	 */
	private AudioRecord audioRecord = null;
	/**
	 * Kept in a field so the next playwav call can release the previous player.
	 */
	private MediaPlayer mediaPlayer = null;

	/**
	 * Volatile because the UI thread clears it on release while the recording thread reads it in
	 * its read loop.
	 */
	private volatile boolean isRecording = false;// 录音标记
	/**
	 * Holds at most one entry, the WAV path at index 0. It is emptied when recording or conversion
	 * fails, which keeps the play button inert.
	 */
	private List listAudio = new ArrayList();// 存放音频的集合
	private ImageView ivViolation_bofang;// 播放 图片
	/**
	 * Cleared on an accepted submit tap and set back three seconds later, so taps inside that
	 * window are ignored.
	 */
	private boolean isSubmitEnable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_service);

		// 实例化轮询提示框对象，创建后不会销毁，可以继续利用
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		// 返回按钮
		ImageView ivViolationBack = (ImageView) findViewById(R.id.ivViolationBack);
		ivViolationBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 提交按钮
		TextView tvViolationSubmit = (TextView) findViewById(R.id.tvViolationSubmit);
		tvViolationSubmit.setOnClickListener(new View.OnClickListener() {
			// These views are looked up once, when the listener object is built inside onCreate
			// after setContentView.
			TextView tvViolation_carName = (TextView) findViewById(R.id.tvViolation_carName);
			TextView tvViolation_carModels = (TextView) findViewById(R.id.tvViolation_carModels);
			EditText etViolation_carLicense = (EditText) findViewById(R.id.etViolation_carLicense);
			EditText etViolation_name = (EditText) findViewById(R.id.etViolation_name);
			EditText etViolation_phone = (EditText) findViewById(R.id.etViolation_phone);
			EditText etViolation_addres = (EditText) findViewById(R.id.etViolation_addres);
			EditText etViolation_problem = (EditText) findViewById(R.id.etViolation_problem);

			@Override
			public void onClick(View v) {
				// 提交后禁用三秒
				if(isSubmitEnable==true){
					isSubmitEnable=false;
					// A fresh Timer for each accepted tap; its single task cancels it, so the
					// timer thread does not outlive the delay.
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							isSubmitEnable=true;
							timer.cancel();
						}
					};
					// Runs on the Timer thread, not the UI thread: flips the flag back and ends the timer.
					timer.schedule(task, 3000);
					String carName = tvViolation_carName.getText().toString();
					String carModels = tvViolation_carModels.getText().toString();
					// The car fields stay empty unless the car list loaded with at least one car.
					// Validation stops at the first failing field and shows one message.
					if (carName.equals("") || carModels.equals("")) {
						DialogUtils.showPopMsgInHandleThread(Service.this,
								mHandler, "请添加车辆！");
					} else {
						final String licensenumber = etViolation_carLicense.getText().toString();
						// Accepts exactly seven characters: one CJK ideograph, one uppercase
						// letter, then five uppercase letters, digits or underscores. Lowercase
						// input fails.
						String re1 = "^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$";
						if (licensenumber.equals("")) {
							DialogUtils.showPopMsgInHandleThread(Service.this,mHandler, "请输入车牌号！");
						} else if (!(Pattern
								.compile(re1).matcher(licensenumber).matches())) {
							DialogUtils.showPopMsgInHandleThread(Service.this,mHandler, "输入的车牌号格式不正确！");
						} else {
							final String username = etViolation_name.getText()
									.toString();
							// Two to five CJK ideographs, optionally followed by more groups of
							// two to five joined by a middle dot.
							String re2 = "[\u4e00-\u9fa5]{2,5}(?:·[\u4e00-\u9fa5]{2,5})*";
							if (username.equals("")) {
								DialogUtils.showPopMsgInHandleThread(Service.this,mHandler, "请输入姓名！");
							} else if (!(Pattern.compile(re2).matcher(username)
									.matches())) {
								DialogUtils.showPopMsgInHandleThread(Service.this, mHandler, "输入的姓名格式不正确！");
							} else {
								final String telphone = etViolation_phone.getText().toString();
								// Exactly eleven digits, with no spaces or plus sign.
								String re3 = "\\d{11}";
								if (telphone.equals("")) {
									DialogUtils.showPopMsgInHandleThread(Service.this, mHandler, "请输入手机号！");
								} else if (!(Pattern.compile(re3).matcher(telphone).matches())) {
									DialogUtils.showPopMsgInHandleThread(Service.this,mHandler, "输入的手机号格式不正确！");
								} else {
									final String address = etViolation_addres.getText().toString();
									if (address.equals("")) {
										DialogUtils.showPopMsgInHandleThread(Service.this,mHandler, "请输入地址！");
									} else {
										// The problem description is the only field that is not
										// checked and may be empty.
										final String introduce = etViolation_problem.getText().toString();
										// The network call runs off the UI thread. The progress
										// dialog and DialogUtils calls take mHandler, which is why
										// they are called from this background thread.
										new Thread(new Runnable() {
											@Override
											public void run() {
												progressDlgEx.simpleModeShowHandleThread();
												try {
													JSONObject jsobj = BaseDataService.gr_maintainorder(mMycarkey, 0, licensenumber, username, telphone, address,introduce, type, listBm, listAudio);
													int code = jsobj.getInt("code");
													// 100 is the success code for both requests in this
													// class. Any other code only shows a retry message,
													// and the form stays open for another try.
													if (code == 100) {
														// finish must run on the UI thread, so success is
														// posted through mHandler.
														mHandler.post(new Runnable() {
															@Override
															public void run() {
																DialogUtils.showPopMsgInHandleThread(Service.this, mHandler, "提交成功！");
																finish();
															}
														});
													} else {
														DialogUtils.showPopMsgInHandleThread(Service.this, mHandler, "请稍后重试！");
													}
												} catch (NetConnectionException e) {
													DialogUtils.showPopMsgInHandleThread(Service.this, mHandler, Text.NetConnectFault);
													e.printStackTrace();
												} catch (JSONException e) {
													DialogUtils.showPopMsgInHandleThread(Service.this, mHandler, Text.ParseFault);
													e.printStackTrace();
												} finally {
													// Runs on every outcome, so the dialog is closed
													// even after a failed request.
													progressDlgEx.closeHandleThread();
												}
											}
										}).start();

									}

								}
							}
						}
					}
				}
			}
		});
		// 播放录音
		ivViolation_bofang = (ImageView) findViewById(R.id.ivViolation_bofang);
		ivViolation_bofang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing plays until a recording has put its WAV path into listAudio.
				if (listAudio.size() > 0) {
					playwav();
				}

			}
		});
		// 语音时长view点击事件
		final TextView tvViolationButton = (TextView) findViewById(R.id.tvViolationButton);
		tvViolationButton.setLongClickable(true);
		// Returning false leaves the events to the view's own handling as well.
		tvViolationButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isDown = true;
					// Set here, before the recording thread exists, so that a release during its setup
					// is not overwritten.
					isRecording = true;
					// Assigned to the timer field so the release branch can cancel it. Holding for
					// under one second cancels the task before any recording thread starts.
					timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							// startRecording blocks until isRecording turns false, so it gets its
							// own thread instead of running on the Timer thread.
							Thread recordingThread = new Thread(new Runnable() {
								@Override
								public void run() {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											tvViolationButton.setText("开始录音");
											tvViolationButton.setTextColor(Color.parseColor("#FFFFFF"));
											// isStart is set on the UI thread just before
											// recording begins; release uses it to tell a real
											// recording from a short tap.
											isStart = true;
										}
									});
									startRecording();
								}
							});
							recordingThread.start();
						}
					};
					timer.schedule(task, 1000);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Only a press that lasted past the one-second delay switches the play icon.
					if (isStart) {
						ivViolation_bofang
								.setImageResource(R.drawable.iconfont_05);
					}
					isDown = false;
					timer.cancel();
					tvViolationButton.setText("按住说话");
					tvViolationButton.setTextColor(Color.parseColor("#FFFFFF"));
					// Only clears the flag. The recording thread leaves its loop after its current
					// read, then writes the WAV and closes the files.
					stopRecord();
					isStart = false;
				}
				return false;
			}
		});

		// 设置车辆信息view点击事件
		LinearLayout layoutViolation_carChange = (LinearLayout) findViewById(R.id.layoutViolation_carChange);
		layoutViolation_carChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Service.this)
						.setTitle("列表框")
						.setItems(carDetails,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// which is the tapped row of carDetails, built in mList
										// order, so the same index picks the record. The model
										// line shown here leaves out the car name.
										Map map = (Map) mList.get(which);
										final String mycarkey = map.get(
												"mycarkey").toString();
										final String carname = map.get(
												"carname").toString();
										final String modelname = map.get(
												"modelname").toString();
										final String termnum = map.get(
												"termnum").toString();
										final String displacement = map.get(
												"displacement").toString();
										final String carmodel = modelname + "-"
												+ termnum + "-" + displacement;
										TextView tvViolation_carName = (TextView) findViewById(R.id.tvViolation_carName);
										tvViolation_carName.setText(carname);
										TextView tvViolation_carModels = (TextView) findViewById(R.id.tvViolation_carModels);
										tvViolation_carModels
												.setText(carmodel);
										mMycarkey = new Integer(mycarkey);

									}
								}).setNegativeButton("取消", null).show();

			}

		});
		// 添加图片view点击事件
		LinearLayout layoutViolation_Pic = (LinearLayout) findViewById(R.id.layoutViolation_Pic);
		layoutViolation_Pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three matches the three preview slots in showImage; once three photos are added,
				// the tap does nothing.
				if (photoCount != 3) {
					new AlertDialog.Builder(Service.this)
							.setTitle("上传照片")
							.setPositiveButton("本地相册",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent intent = new Intent(
													Intent.ACTION_PICK,
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											// Request code 6 marks a gallery pick in
											// onActivityResult.
											startActivityForResult(intent, 6);
										}
									})
							.setNegativeButton("相机",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent intent = new Intent(
													"android.media.action.IMAGE_CAPTURE");
											// The camera writes its full-size output to temp.jpg,
											// overwritten on each capture. onActivityResult reads
											// it back from the same path.
											File f = new File(
													Define.getPathBase(),
													"temp.jpg");
											Uri u = Uri.fromFile(f);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT, u);
											// Request code 0 marks a camera capture in
											// onActivityResult.
											startActivityForResult(intent, 0);
										}
									}).show();
				}
			}
		});

		// 加载车辆列表
		show();
	}

	/**
	 * Fetches the member's cars on a background thread, then builds the dialog labels and
	 * preselects the first car on the UI thread. A code other than 100 leaves carDetails and the
	 * car fields as they were.
	 */
	private void show() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				progressDlgEx.simpleModeShowHandleThread();
				JSONObject jsobj;
				try {
					jsobj = BaseDataService.gr_mycarlist(Data.getInstance().memberKey);
					int code = jsobj.getInt("code");
					if (code == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						// mList is assigned on this worker thread before the post, so the posted
						// runnable sees the parsed list.
						mList = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								carDetails = new String[mList.size()];
								for (int i = 0; i < mList.size(); i++) {
									Map map = (Map) mList.get(i);
									final String mycarkey = map
											.get("mycarkey").toString();
									String stcarname = map.get("carname")
											.toString();
									String stmodelname = map.get("modelname")
											.toString();
									String sttermnum = map.get("termnum")
											.toString();
									String stdisplacement = map.get(
											"displacement").toString();
									// Label format: car name A, model B, term 2 and displacement
									// 1.6 give "A-B-2-1.6".
									String stcarmodel = stcarname + "-"
											+ stmodelname + "-" + sttermnum
											+ "-" + stdisplacement;
									carDetails[i] = stcarmodel;
									// The first car fills the form fields by default.
									if (i == 0) {
										TextView tvViolation_carName = (TextView) findViewById(R.id.tvViolation_carName);
										tvViolation_carName.setText(stcarname);
										TextView tvViolation_carModels = (TextView) findViewById(R.id.tvViolation_carModels);
										tvViolation_carModels
												.setText(stmodelname + "-"
														+ sttermnum + "-"
														+ stdisplacement);
										mMycarkey = new Integer(mycarkey);
									}
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(Service.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(Service.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();

	}

	/**
	 * Shared between ACTION_DOWN, which replaces it, and ACTION_UP, which cancels it.
	 */
	Timer timer;
	/**
	 * Numbers the saved photo files temp1.jpg, temp2.jpg and so on, so each selection keeps its
	 * own file. It also advances when a gallery image cannot be decoded.
	 */
	int photoFileNo = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery leaves the list unchanged.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// 保存的本地图片地址+名称+结尾
			final String fileUlr = Define.getPathBase() + "temp" + photoFileNo + ".jpg";
			photoFileNo++;
			// 获取SD卡中的图片地址+名称+结尾
			File f = new File(Define.getPathBase() + "temp.jpg");
			String path = f.getPath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of each dimension, so a 3264x2448 capture
			// becomes 816x612 before scaling with 240 and 320.
			opts.inSampleSize = 4;
			Bitmap bm = BitmapFactory.decodeFile(path, opts);
			// 缩放图片
			bm = ImageUtils.scaleBitmap(bm, 240, 320);
			// 缩放后图片地址+名称+结尾放入集合
			Map map = new HashMap();
			map.put("file", fileUlr);
			map.put("bm", bm);
			// Each entry keeps the saved path under "file" and the bitmap under "bm". showImage
			// reads "bm", and the whole list goes with the order.
			listBm.add(map);
			// 缩放后的图片到本地
			ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(),
					100);
			// photoCount grows with each entry added to listBm; the add handler stops offering the
			// dialog at three.
			photoCount++;
			showImage();
		}
		if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
			// 保存的本地图片地址+名称+结尾
			final String fileUlr = Define.getPathBase() + "temp" + photoFileNo + ".jpg";
			photoFileNo++;
			Bitmap bm;
			try {
				Uri uri = data.getData();
				// 200 is the target longer side used to pick the sample size; a null result means
				// the image could not be decoded.
				bm = getThumbnail(uri, 200);
				if (bm == null)
					return;
				bm = ImageUtils.scaleBitmap(bm, 240, 320);
				// 缩放后图片地址+名称+结尾放入集合
				Map map = new HashMap();
				map.put("file", fileUlr);
				map.put("bm", bm);
				listBm.add(map);
				// 缩放后的图片到本地
				ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(),
						bm.getHeight(), 100);
				photoCount++;
				showImage();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with a
	 * power-of-two sample size. The stream is opened again for the second pass because the first
	 * pass used it up.
	 */
	public Bitmap getThumbnail(Uri uri, int size)
			throws FileNotFoundException, IOException {
		Bitmap bitmap = null;
		InputStream input = this.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		// A bound of -1 means the data is not a decodable image, so null is returned without a
		// second pass.
		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1))
			return null;
		int originalSize = onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;
		// Integer division, then widened. A longer side of 1000 with size 200 gives a ratio of
		// 5.0; a side at or below size gives 1.0.
		double ratio = originalSize > size ? originalSize / size : 1.0;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		input = this.getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	/**
	 * Rounds the ratio down to a power of two: 5.0 becomes 4 and 8.0 stays 8. A ratio below 1
	 * floors to 0, and that case returns 1.
	 */
	private int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/**
	 * 显示图片
	 */
	private void showImage() {
		ImageView btnPic = (ImageView) findViewById(R.id.btnPic);
		ImageView btnPic1 = (ImageView) findViewById(R.id.btnPic1);
		ImageView btnPic2 = (ImageView) findViewById(R.id.btnPic2);
		List list = new ArrayList();
		list.add(btnPic);
		list.add(btnPic1);
		list.add(btnPic2);
		// Bitmaps fill the three slots in listBm order; the three-photo stop in the add handler
		// matches the three views.
		for (int i = 0; i < listBm.size(); i++) {
			Bitmap bm = (Bitmap) ((Map) listBm.get(i)).get("bm");
			ImageView iv = (ImageView) list.get(i);
			iv.setImageBitmap(bm);
		}

	}

	/**
	 * 开始录音
	 */
	private void startRecording() {

		// Every recording reuses the same two files, so a new recording replaces the previous one.
		pcmFilePath = Define.getPathBase() + "record.pcm";
		wavFilePath = Define.getPathBase() + "record.wav";
		// 8000 Hz mono 16-bit PCM is 16000 bytes of data per second.
		int frequency = 8000;
		int channel = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		// getMinBufferSize returns a byte count. Here it is used as the length of a short array,
		// so each read asks for that many 16-bit samples.
		int bufferSize = AudioRecord.getMinBufferSize(frequency, channel,
				audioEncoding);
		try {
			File file = new File(pcmFilePath);
			// Only the latest WAV path is kept, at index 0.
			if (listAudio.size() == 0) {
				listAudio.add(wavFilePath);
			} else {
				listAudio.set(0, wavFilePath);
			}

			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			os = new FileOutputStream(file);
			bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);

			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					frequency, channel, audioEncoding, bufferSize);
			short[] buffer = new short[bufferSize];
			audioRecord.startRecording();
			// Each pass writes only the samples actually read, two bytes each; a negative read
			// result writes nothing.
			while (isRecording) {
				int bufferReadResult = audioRecord.read(buffer, 0,
						bufferSize);
				for (int i = 0; i < bufferReadResult; i++){
					dos.write(getBytes(buffer[i]));
				}
					
			}
			// Flushing before conversion makes Pcm2Wav see every buffered byte in the PCM file.
			dos.flush();
			pcm2wav();
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			
		} catch (Exception e) {
			// Any failure drops the audio path, so both playback and the order go without a voice
			// note.
			listAudio.clear();
			if (audioRecord != null)
				audioRecord.release();
			audioRecord = null;
		}

		try {
			// Runs after either branch. Each stream is closed and its field set back to null
			// before the next recording.
			if (dos != null) {
				dos.close();
				dos = null;
			}
			if (bos != null) {
				bos.close();
				bos = null;
			}
			if (os != null) {

				os.close();
				os = null;
			}

		} catch (IOException e) {

			e.printStackTrace();
			listAudio.clear();
		}

	}
	
	
	// 将short按小端序拆成两个字节
	public byte[] getBytes(short s)
	  {
	    // Low byte first: 0x1234 gives {0x34, 0x12}. For -2 (0xFFFE) the sign-extending shift
	    // still gives {0xFE, 0xFF}.
	    byte[] buf = new byte[2];
	    for (int i = 0; i < buf.length; i++)
	    {
	      buf[i] = (byte) (s & 0x00ff);
	      s >>= 8;
	    }
	    return buf;
	  }

	// 停止录音
	private void stopRecord() {
		isRecording = false;
	}

	/**
	 * Runs on the recording thread after the PCM file is flushed. On failure the path is removed,
	 * so playback and the order skip the note.
	 */
	private void pcm2wav() {
		Pcm2Wav tool = new Pcm2Wav();
		try {
			tool.convertAudioFiles(pcmFilePath, wavFilePath);
			DialogUtils.showPopMsgInHandleThread(Service.this, mHandler, "PCM Convert into Wav File Successfully");
		} catch (Exception e) {
			listAudio.clear();
		}
	}

	public void playwav() {
		// Creates a new player on every tap, after releasing the previous one. prepare() is
		// synchronous, so it runs on the UI thread before playback starts.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		// The path of the latest recording; the play button only calls this when listAudio is not
		// empty.
		String Reurl = listAudio.get(0).toString();
		try {
			mediaPlayer.setDataSource(Reurl);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.v("AUDIOHTTPPLAYER", e.getMessage());
		}
	}
}
