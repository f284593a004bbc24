/*
 * Collects an insurance claim for one of the member's cars and submits it to the server, together
 * with up to three photos and one voice clip. onCreate wires the form, while showCar and showBao
 * fetch the car and insurer lists on worker threads and post the results to the UI thread, where
 * the pickers set mMycarkey and mcompanykey. Photos come back through onActivityResult, are
 * scaled, saved to numbered files and kept in listBm. A press-and-hold button records PCM to a
 * file, which is converted to WAV, and that path sits at index 0 of listAudio. The submit handler
 * validates the fields, then sends listBm and listAudio through BaseDataService.gr_maintainorder
 * off the UI thread.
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
import android.media.AudioManager;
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

public class Claims extends Activity
{
	private ImageView ivLuYin;
	private TextView tvClaims_carName, tvClaims_carModels, tvClaims_baoxian;
	private EditText etClaims_carLicense, etClaims_phone, etClaims_name, etClaims_addres, etClaims_problem;
	/**
	 * Labels for the car picker, one per entry of mList and in the same order, so a tapped index
	 * maps back to its map.
	 */
	private String carDetails[];
	/**
	 * Labels for the company picker, one per entry of baoList and in the same order.
	 */
	private String baoDetails[];
	/**
	 * Maps parsed from the server's results arrays: each car map is read for mycarkey,
	 * platenumber, carname, modelname, termnum and displacement, and each company map for
	 * companykey and companyname.
	 */
	private List mList, baoList;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Holds at most one path, the WAV file at index 0. startRecording sets it and clears it on any
	 * failure, and playwav and the submit read it.
	 */
	private List<String> listAudio = new ArrayList<String>();
	private LinearLayout layoutClaims, layoutClaims_carChange;
	/**
	 * Key of the selected car sent with the claim; it is set to the first car when the list loads
	 * and replaced by the car picker.
	 */
	private int mMycarkey;
	private AudioManager am;
	private Handler mHandler = new Handler();
	/**
	 * Photo entries, each a map with "file" (the saved JPEG path) and "bm" (the scaled bitmap);
	 * their order fixes which of the three ImageViews shows each one.
	 */
	private List listBm = new ArrayList();
	private int mcompanykey = 0; // 报险公司主键
	/**
	 * Counts photos actually added; the picker stops opening at 3.
	 */
	private int photoCount = 0;
	/**
	 * Passed unchanged as the type argument of the claim request.
	 */
	private int type = 1;
	/**
	 * Press-and-hold timer; the release handler cancels it, so a press shorter than one second
	 * never starts a recording.
	 */
	Timer timer;
	/**
	 * True once the recording thread has updated the button; the release handler uses it to swap
	 * the play icon only when recording really began.
	 */
	public boolean isStart = false;
	private boolean isDown = false;

	// 录音的路径
	private String pcmFilePath = null;
	/**
	 * Stream chain for the PCM file: dos writes into bos, which buffers into os. startRecording
	 * closes them outermost first and nulls each one.
	 */
	private OutputStream os = null;
	private DataOutputStream dos = null;
	private BufferedOutputStream bos = null;
	private String wavFilePath = null;

	/**
	 * Created for each recording in startRecording, then released and nulled when that recording
	 * ends or fails.
	 */
	private AudioRecord audioRecord = null;
	/**
	 * Replaced on each play tap after the previous player is released.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Volatile because the UI thread clears it in stopRecord while the recording thread polls it
	 * in its read loop.
	 */
	private volatile boolean isRecording = false;

	/**
	 * Cleared on a submit tap and set back by a timer three seconds later, so repeated taps within
	 * that window are ignored.
	 */
	private boolean isSubmitEnable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_claims);
		// The progress dialog is driven through mHandler, so worker threads can show and close it.
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		layoutClaims = (LinearLayout) findViewById(R.id.layoutClaims);

		tvClaims_carName = (TextView) findViewById(R.id.tvClaims_carName); // 车型
		tvClaims_carModels = (TextView) findViewById(R.id.tvClaims_carModels); // 排量
		etClaims_carLicense = (EditText) findViewById(R.id.etClaims_carLicense); // 车牌号
		etClaims_name = (EditText) findViewById(R.id.etClaims_name); // 姓名
		etClaims_phone = (EditText) findViewById(R.id.etClaims_phone); // 手机号码
		tvClaims_baoxian = (TextView) findViewById(R.id.tvClaims_baoxian);// 保险公司
		etClaims_addres = (EditText) findViewById(R.id.etClaims_addres); // 地址
		etClaims_problem = (EditText) findViewById(R.id.etClaims_problem); // 描述内容
		// The phone field starts from the signed-in member's number held in Data.
		etClaims_phone.setText(Data.getInstance().tel);

		ImageView ivClaimsBack = (ImageView) findViewById(R.id.ivClaimsBack);
		ivClaimsBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				finish();
			}
		});

		// 播放录音
		ivLuYin = (ImageView) findViewById(R.id.bofang);
		ivLuYin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Plays only when a recording has succeeded; listAudio is empty before the first
				// recording and after any failure.
				if (listAudio.size() > 0)
					playwav();
			}
		});

		TextView btnClaimsSubmit = (TextView) findViewById(R.id.tvClaimsSubmit);
		btnClaimsSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isSubmitEnable)
				{
					isSubmitEnable = false;
					// A fresh timer for each accepted tap; its task re-enables submit after 3000
					// ms and then cancels its own timer.
					Timer timer = new Timer();
					TimerTask tast = new TimerTask()
					{
						@Override
						public void run()
						{
							isSubmitEnable = true;
							timer.cancel();
						}
					};
					timer.schedule(tast, 3000);
				}
				else
					return;
				
				
				// 描述内容
				final String introduce = etClaims_problem.getText().toString();
				String carName = tvClaims_carName.getText().toString();
				String carModels = tvClaims_carModels.getText().toString();
				// Both car labels are filled by showCar or the car picker. Empty labels mean no
				// car was chosen, so validation is skipped and the user is asked to add one.
				if (!carName.equals("") && !carModels.equals(""))
				{
					// 车牌号
					final String licensenumber = etClaims_carLicense.getText().toString();
					String re1 = "^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$";
					if (licensenumber.equals(""))
					{
						DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "车牌号不能为空！");
						return;
					}
					// Each field is checked for empty before its pattern, and the first failure
					// shows its message and stops. The order is plate, name, phone, company,
					// address.
					if (!Pattern.compile(re1).matcher(licensenumber).matches())
					{
						DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "输入的车牌号格式不正确！");
						return;
					}
					// 报险人姓名
					final String username = etClaims_name.getText().toString();
					// Name: two to five characters in that same range, optionally followed by more
					// such groups, each after a middle dot; matches() requires the whole text to
					// fit.
					String re2 = "[\u4e00-\u9fa5]{2,5}(?:·[\u4e00-\u9fa5]{2,5})*";
					if (username.equals(""))
					{
						DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "姓名不能为空！");
						return;
					}
					if (!Pattern.compile(re2).matcher(username).matches())
					{
						DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "输入的姓名格式不正确！");
						return;
					}
					// 报险人手机
					final String telphone = etClaims_phone.getText().toString();
					// Exactly eleven digits and nothing else, for example 13800000000.
					String re3 = "\\d{11}";
					if (telphone.equals(""))
					{
						DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "请输入手机号！");
						return;
					}
					if (!Pattern.compile(re3).matcher(telphone).matches())
					{
						DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "输入的手机号格式不正确！");
						return;
					}
					// 报险公司
					String companyName = tvClaims_baoxian.getText().toString();
					// Only the label text is checked; mcompanykey keeps its value from the picker,
					// or 0 if none was chosen.
					if (companyName.equals(""))
					{
						DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "请选择保险公司！");
						return;
					}
					// 报险地址
					final String address = etClaims_addres.getText().toString();
					if (address.equals(""))
					{
						DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "地址位置不能为空！");
						return;
					}
					
					// The request runs on a worker thread because it does network I/O; the values
					// it sends were read from the views above, on the UI thread.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							progressDlgEx.simpleModeShowHandleThread();
							try
							{
								// Sends the selected keys, the validated fields, the type, the
								// photo list and the audio list in one call.
								JSONObject jsobj = BaseDataService.gr_maintainorder(mMycarkey, mcompanykey, licensenumber, username, telphone, address, introduce, type, listBm, listAudio);
								int mCode = jsobj.getInt("code");
								// Only code 100 counts as success. Network or JSON errors show a
								// message, and the finally block still closes the progress dialog.
								if (mCode == 100)
								{
									// Posted so that finish runs on the UI thread after the
									// success message is queued.
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "提交成功！");
											finish();
										}
									});
								}
								else
								{
									DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "请稍后重试！");
								}
							}
							catch (NetConnectionException e)
							{
								DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, Text.NetConnectFault);
								e.printStackTrace();
							}
							catch (JSONException e)
							{
								DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, Text.ParseFault);
								e.printStackTrace();
							}
							finally
							{
								progressDlgEx.closeHandleThread();
							}
						}
					}).start();
				}
				else
				{
					DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "请添加车辆！");
				}
			}
		});

		// 按住录音，松开停止
		final TextView tvclxaimsButton = (TextView) findViewById(R.id.tvclxaimsButton);
		tvclxaimsButton.setLongClickable(true);
		// Returns false so the event still reaches the view's own touch handling.
		tvclxaimsButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					isDown = true;
					// Set here, before the recording thread exists, so that a release during its setup
					// is not overwritten.
					isRecording = true;// 设置录制状态为true
					// The one-second delay separates a tap from a hold. ACTION_UP cancels this
					// timer, and if the task has not fired yet, no thread starts and nothing is
					// recorded.
					timer = new Timer();
					TimerTask tast = new TimerTask()
					{
						@Override
						public void run()
						{
							Thread recordingThread = new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									// The button update is posted to the UI thread, while
									// startRecording blocks this worker thread until isRecording
									// turns false.
									mHandler.post(new Runnable()
									{

										@Override
										public void run()
										{
											tvclxaimsButton.setText("开始录音");
											tvclxaimsButton.setTextColor(Color.parseColor("#FFFFFF"));
											isStart = true;
										}
									});
									startRecording();
								}
							});
							recordingThread.start();
						}
					};
					timer.schedule(tast, 1 * 1000);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					// The play icon changes only when recording actually started, not after a
					// short tap.
					if (isStart)
						ivLuYin.setImageResource(R.drawable.iconfont_05);
					isDown = false;
					timer.cancel();
					tvclxaimsButton.setText("按住说话");
					tvclxaimsButton.setTextColor(Color.parseColor("#FFFFFF"));
					// Ends the worker's read loop; the WAV conversion and the release then happen
					// on that thread, not here.
					stopRecord();
					isStart = false;
				}
				return false;
			}
		});

		// 车辆的点击事件
		layoutClaims_carChange = (LinearLayout) findViewById(R.id.layoutClaims_carChange);
		layoutClaims_carChange.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					new AlertDialog.Builder(Claims.this).setTitle("列表框").setItems(carDetails, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// which indexes both carDetails and mList, since both were built in
							// the same order.
							Map map = (Map) mList.get(which); // 查看每一项的车辆信息
							// 主键
							String mycarkey = map.get("mycarkey").toString();
							// 牌照号
							String platenumber = map.get("platenumber").toString();
							// 车型
							String carname = map.get("carname").toString();
							// 车辆品牌型号
							String modelname = map.get("modelname").toString();
							// 款式
							String termnum = map.get("termnum").toString();
							// 排量
							String displacement = map.get("displacement").toString();
							// 用来显示品牌型号加款式加排量
							String carmodel = modelname + "-" + termnum + "-" + displacement;

							TextView tvClaims_carName = (TextView) findViewById(R.id.tvClaims_carName);
							tvClaims_carName.setText(carname);
							TextView tvClaims_carModels = (TextView) findViewById(R.id.tvClaims_carModels);
							tvClaims_carModels.setText(carmodel);
							etClaims_carLicense.setText(platenumber);
							// 主键，报险使用
							mMycarkey = new Integer(mycarkey);
						}
					}).setNegativeButton("取消", null).show();
			}
		});

		// 保险公司的点击事件
		LinearLayout layoutClaims_baoxian = (LinearLayout) findViewById(R.id.layoutClaims_baoxian);
		layoutClaims_baoxian.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(Claims.this).setTitle("列表框").setItems(baoDetails, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Map mapbao = (Map) baoList.get(which); // 查看每一项的保险公司信息
						String companykey = mapbao.get("companykey").toString();
						String companyname = mapbao.get("companyname").toString();
						// 保险公司
						TextView tvClaims_baoxian = (TextView) findViewById(R.id.tvClaims_baoxian);
						tvClaims_baoxian.setText(companyname);
						// 报险主键
						mcompanykey = new Integer(companykey);
					}
				}).setNegativeButton("取消", null).show();
			}
		});

		// 图片上传
		LinearLayout layoutClaims_Pic = (LinearLayout) findViewById(R.id.layoutClaims_Pic);
		layoutClaims_Pic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Three photo slots: once photoCount reaches 3 the picker no longer opens, which keeps
				// showImage within its three ImageViews.
				if (photoCount != 3)
					new AlertDialog.Builder(Claims.this).setTitle("上传照片").setPositiveButton("本地相册", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Gallery pick, which returns with request code 6.
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, 6);
						}
					}).setNegativeButton("相机", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Camera capture writes the full image to temp.jpg under
							// Define.getPathBase(); onActivityResult for request 0 reads it back
							// from there.
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							File f = new File(Define.getPathBase(), "temp.jpg");
							Uri u = Uri.fromFile(f);
							intent.putExtra("output", u);
							startActivityForResult(intent, 0);
						}
					}).show();
			}
		});

		// 获取保险公司
		showBao();
		// 原有车辆
		showCar();
	}

	/**
	 * Suffix for saved photo files: temp1.jpg, temp2.jpg and so on. It advances on every returned
	 * result, including a gallery pick that fails to decode, so the numbers can skip.
	 */
	private int photoFileNo = 1;

	// 获取保险公司
	private void showBao()
	{
		// Fetches the company list on a worker thread without the progress dialog; failures are
		// only printed, which leaves baoDetails unset.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					JSONObject jsobj = BaseDataService.gr_companylist();
					int mCode = jsobj.getInt("code");
					if (mCode == 100)
					{
						JSONArray results = jsobj.getJSONArray("results");
						// 保险公司信息
						baoList = JsonUtils.parseJsonArray(results);
						// 添加数据
						mHandler.post(new Runnable()
						{

							@Override
							public void run()
							{
								// Built on the UI thread, so the picker sees the array only once
								// it is complete.
								baoDetails = new String[baoList.size()];
								for (int j = 0; j < baoList.size(); j++)
								{
									Map map = (Map) baoList.get(j);
									String companyname = map.get("companyname").toString();
									baoDetails[j] = companyname;
								}

							}
						});

					}
				}
				catch (NetConnectionException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}).start();

	}

	// 获取原有车辆
	private void showCar()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Shows the progress dialog for the length of the fetch; the finally block closes
				// it on every path.
				progressDlgEx.simpleModeShowHandleThread();
				try
				{
					// Lists the cars of the member whose key is held in Data.
					JSONObject jsobj = BaseDataService.gr_mycarlist(Data.getInstance().memberKey);
					int mCode = jsobj.getInt("code");
					if (mCode == 100)
					{
						JSONArray results = jsobj.getJSONArray("results");
						// 车牌信息
						mList = JsonUtils.parseJsonArray(results);
						// An empty list still goes on to reveal the form, with no car prefilled.
						if (mList.size() == 0)
							DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "请先添加车辆！");

						// 添加数据
						mHandler.post(new Runnable()
						{

							@Override
							public void run()
							{
								// The form stays hidden until the car list has arrived.
								layoutClaims.setVisibility(View.VISIBLE);
								carDetails = new String[mList.size()];
								for (int i = 0; i < mList.size(); i++)
								{
									Map map = (Map) mList.get(i);
									// 主键
									String mycarkey = map.get("mycarkey").toString();
									// 品牌名称
									String stcarname = map.get("carname").toString();
									// 型名称
									String stmodelname = map.get("modelname").toString();
									// 年款名称
									String sttermnum = map.get("termnum").toString();
									// 排量名称
									String stdisplacement = map.get("displacement").toString();
									String platenumber = map.get("platenumber").toString();

									// The picker label joins brand, model, year and displacement
									// with dashes, as brand-model-year-displacement.
									String stcarmodel = stcarname + "-" + stmodelname + "-" + sttermnum + "-" + stdisplacement;

									carDetails[i] = stcarmodel;
									// The first car prefills the form and becomes the default
									// mMycarkey.
									if (i == 0)
									{
										etClaims_carLicense.setText(platenumber);
										TextView tvClaims_carName = (TextView) findViewById(R.id.tvClaims_carName);
										tvClaims_carName.setText(stcarname);
										TextView tvClaims_carModels = (TextView) findViewById(R.id.tvClaims_carModels);
										tvClaims_carModels.setText(stmodelname + "-" + sttermnum + "-" + stdisplacement);
										// 主键，报险使用
										mMycarkey = new Integer(mycarkey);
									}
								}
							}
						});

					}
				}
				catch (NetConnectionException e)
				{
					DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
				finally
				{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	// 获取上传照片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 拍照
		if (requestCode == 0 && resultCode == Activity.RESULT_OK)
		{
			// 生成保存到本地的uri链接名
			String fileUlr = Define.getPathBase() + "temp" + photoFileNo + ".jpg";
			photoFileNo++;
			File f = new File(Define.getPathBase() + "temp.jpg");
			String path = f.getPath();
			// 进行压缩
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 4 decodes at a quarter of the width and height, a sixteenth of the
			// pixels; for example, a 4000x3000 photo comes in as 1000x750 before scaling.
			opts.inSampleSize = 4;
			// 转换成bm
			Bitmap decoded = BitmapFactory.decodeFile(path, opts);
			// Scaled by ImageUtils to the 480 by 640 size before it is stored.
			Bitmap bm = ImageUtils.scaleBitmap(decoded, 480, 640);
			Map map = new HashMap();
			map.put("file", fileUlr);
			map.put("bm", bm);
			listBm.add(map);
			// Saved at quality 100 to the numbered file; photoCount and the thumbnails update only
			// after this.
			ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100); // 按照原来大小进行加载和保存到本地
			photoCount++;
			showImage();

		}
		// 相册
		if (requestCode == 6 && resultCode == Activity.RESULT_OK)
		{
			// 生成保存到本地的uri链接名
			String fileUlr = Define.getPathBase() + "temp" + photoFileNo + ".jpg";
			photoFileNo++;
			try
			{
				Uri uri = data.getData();
				// Decoded so that its longer side comes down toward 200 pixels, then scaled like
				// camera photos. A null result means the stream held no decodable image, and the
				// method returns with nothing added.
				Bitmap thumbnail = getThumbnail(uri, 200);
				if (thumbnail == null)
					return;
				Bitmap bm = ImageUtils.scaleBitmap(thumbnail, 480, 640);
				Map map = new HashMap();
				map.put("file", fileUlr);
				map.put("bm", bm);
				listBm.add(map);
				ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
				photoCount++;
				showImage();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the image behind uri in two passes: the first reads only its bounds, and the second
	 * decodes with a power-of-two inSampleSize chosen to shrink the longer side toward size. Each
	 * pass opens its own stream because the first one consumes it.
	 */
	public Bitmap getThumbnail(Uri uri, int size) throws FileNotFoundException, IOException
	{
		Bitmap bitmap = null;
		InputStream input = this.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		// The bounds pass reports -1 dimensions when it cannot decode the stream.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

		// Integer division: 1000/200 gives 5, while 300/200 gives 1; images no larger than size
		// use 1.0.
		double ratio = (originalSize > size) ? (originalSize / size) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		input = this.getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	private int getPowerOfTwoForSampleRatio(double ratio)
	{
		// Rounds down to a power of two: ratio 5 gives 4 and ratio 1 gives 1. A ratio below 1
		// floors to 0, so k is 0 and 1 is returned.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	// 捕获的图片显示
	private void showImage()
	{
		ImageView btnPic = (ImageView) findViewById(R.id.btnPic);
		ImageView btnPic1 = (ImageView) findViewById(R.id.btnPic1);
		ImageView btnPic2 = (ImageView) findViewById(R.id.btnPic2);
		List list = new ArrayList();
		list.add(btnPic);
		list.add(btnPic1);
		list.add(btnPic2);
		// Fills the slots in listBm order; the picker's three-photo limit keeps i within these
		// three views.
		for (int i = 0; i < listBm.size(); i++)
		{
			Map map = (Map) listBm.get(i);
			Bitmap bm = (Bitmap) map.get("bm");
			ImageView iv = (ImageView) list.get(i);
			iv.setImageBitmap(bm);
		}
	}

	// 录音录制片段
	private void startRecording()
	{
		pcmFilePath = Define.getPathBase() + "record.pcm";
		wavFilePath = Define.getPathBase() + "record.wav";
		// 音频获取源
		int audioSource = MediaRecorder.AudioSource.MIC;
		// 设置音频采样率，44100是目前的标准，但是某些设备仍然支持22050，16000，11025
		int sampleRateInHz = 8000;
		// 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
		int channelConfig = AudioFormat.CHANNEL_IN_MONO;
		// 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		// 缓冲区字节大小
		int bufferSizeInBytes = 0;

		// Minimum buffer for 8000 Hz mono 16-bit audio; the same number sizes the AudioRecord and
		// sets how many shorts each read asks for.
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

		try
		{
			File file = new File(pcmFilePath);

			// The WAV path is registered before recording starts; any exception below clears it,
			// so playback and submit see no audio.
			if (listAudio.size() == 0)
				listAudio.add(wavFilePath);
			else
			{
				listAudio.set(0, wavFilePath);
			}
			// Each recording replaces the previous PCM file.
			if (file.exists())
			{
				file.delete();
			}
			file.createNewFile();

			os = new FileOutputStream(file);
			bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);
			// 创建AudioRecord对象
			audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
			short[] buffer = new short[bufferSizeInBytes];
			audioRecord.startRecording();// 开始录制

			// Loops until stopRecord clears isRecording from the UI thread. Each read returns how
			// many shorts arrived, and each one is written as two bytes.
			while (isRecording)
			{
				int bufferReadResult = audioRecord.read(buffer, 0, bufferSizeInBytes);
				for (int i = 0; i < bufferReadResult; i++)
				{
					dos.write(getBytes(buffer[i]));
				}
			}
			dos.flush();
			// Conversion reads the PCM file from disk, so it must follow the flush.
			pcm2wav();
			audioRecord.stop();
			audioRecord.release();// 释放资源
			audioRecord = null;
		}
		catch (Exception e)
		{

			listAudio.clear();
			if (audioRecord != null)
				audioRecord.release();// 释放资源
			audioRecord = null;
		}

		// The streams are closed whether recording succeeded or not; a failure while closing also
		// drops the audio.
		try
		{
			if (dos != null)
			{
				dos.close();
				dos = null;
			}
			if (bos != null)
			{
				bos.close();
				bos = null;
			}
			if (os != null)
			{
				os.close();
				os = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			listAudio.clear();
		}
	}

	/**
	 * Splits a 16-bit sample low byte first: 0x1234 becomes {0x34, 0x12}, the little-endian order
	 * used for the PCM data.
	 */
	public byte[] getBytes(short s)
	{
		byte[] buf = new byte[2];
		for (int i = 0; i < buf.length; i++)
		{
			buf[i] = (byte) (s & 0x00ff);
			s >>= 8;
		}
		return buf;
	}

	// 停止录音
	private void stopRecord()
	{
		isRecording = false;
	}

	private void pcm2wav()
	{
		Pcm2Wav tool = new Pcm2Wav();
		try
		{
			// A conversion error empties listAudio, as a recording error does.
			tool.convertAudioFiles(pcmFilePath, wavFilePath);
			// Shown through mHandler because this runs on the recording thread.
			DialogUtils.showPopMsgInHandleThread(Claims.this, mHandler, "PCM Convert into Wav File Successfully");
		}
		catch (Exception e)
		{
			listAudio.clear();
		}

	}

	// 播放录音
	public void playwav()
	{
		// A new player is created on every tap, after the previous one is released, and plays the
		// single recorded WAV at index 0.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		// Reads the path at index 0; the click handler calls this only when listAudio is
		// non-empty.
		String Reurl = listAudio.get(0).toString();
		try
		{
			mediaPlayer.setDataSource(Reurl);
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (IOException e)
		{
			// Setup failures are only logged, and the new player stays in mediaPlayer until the
			// next tap releases it.
			Log.v("AUDIOHTTPPLAYER", e.getMessage());
		}
	}
}
