/*
 * Shows one insurance technician's detail page with a buy flow. onCreate reads the technician key
 * and company name from the launching Intent, wires the back, call, buy and payment-panel buttons,
 * then starts two background loads. show() fetches the technician record and fills the header,
 * rating counts and the phone and Name fields. commentShow() fetches comments and inflates one row
 * for each. Both loads run on worker threads and post their view changes through mHandler. The
 * call and buy actions read phone and Name, which stay null until show() has posted its result.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 保险详情页
 */
public class InsuranceDetails extends Activity {
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * worker threads run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shown and closed only from commentShow's worker thread, around the comment request.
	 */
	private ProgressDialogEx progressDlgEx;
	private LayoutInflater factory;
	/**
	 * Container for comment rows. Rows are only ever appended, never cleared, so every commentShow
	 * call adds more.
	 */
	private LinearLayout layoutCommentMain;
	/**
	 * Stays as laid out until commentShow succeeds, then is made visible.
	 */
	private View layoutInsurance_details;
	private View svInsurance_details;
	/**
	 * The payment panel and the dimmed overlay are shown together by the buy button. They are
	 * hidden together by an overlay tap, by cancel and by a successful submit.
	 */
	private LinearLayout layoutInsurance_detailsPay;
	private LinearLayout layoutInsurance_detailsAll;
	/**
	 * Taken from the last record show() receives; used by the call dialog.
	 */
	private String phone;
	/**
	 * Set in show() and passed to the pay panel and to Payment as the item name.
	 */
	private String Name;
	/**
	 * Passed unchanged to Payment as the orderType extra.
	 */
	private int orderType = 3;
	/**
	 * Arrives as a String extra but is forwarded to TechnicianComment and Payment as an int extra.
	 */
	private int techniciankey;
	private String companyname;
	/**
	 * Guards the pay-submit button. A click clears it and a one-shot timer sets it back after 3000
	 * ms.
	 */
	private boolean isSubmitEnable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_insurance_details);
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);

		layoutCommentMain = (LinearLayout) findViewById(R.id.layoutInsurance_detailsCommentMain);

		layoutInsurance_details = findViewById(R.id.layoutInsurance_details);
		svInsurance_details = findViewById(R.id.svInsurance_details);

		layoutInsurance_detailsPay = (LinearLayout) findViewById(R.id.layoutInsurance_detailsPay);

		// 底部
		LinearLayout layoutInsurance_detailsBottom = (LinearLayout) findViewById(R.id.layoutInsurance_detailsBottom);
		// Alpha runs 0 to 255, so 220 leaves the bottom bar about 86% opaque.
		layoutInsurance_detailsBottom.getBackground().setAlpha(220); // 设置底部栏透明度
		// 阴影布局
		layoutInsurance_detailsAll = (LinearLayout) findViewById(R.id.layoutInsurance_detailsAll);
		// 120 of 255 is about 47% opacity, enough to dim the page behind the pay panel.
		layoutInsurance_detailsAll.getBackground().setAlpha(120); // 透明度设置

		Intent intent = getIntent();
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric extra, so the
		// launcher must supply digits.
		techniciankey = Integer.parseInt(intent.getStringExtra("techniciankey"));
		companyname = intent.getStringExtra("companyname");

		TextView tv_Title = (TextView) findViewById(R.id.tvInsurance_detailsTitle);
		tv_Title.setText(companyname);

		// 返回按钮
		ImageView ivInsurance_detailsBack = (ImageView) findViewById(R.id.ivInsurance_detailsBack);
		ivInsurance_detailsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InsuranceDetails.this.finish();
			}
		});

		// An empty listener still makes the panel clickable, so taps on it are consumed there
		// instead of reaching views behind it.
		layoutInsurance_detailsPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		layoutInsurance_detailsAll = (LinearLayout) findViewById(R.id.layoutInsurance_detailsAll);
		// Tapping the dimmed area dismisses the overlay and the panel, like cancel.
		layoutInsurance_detailsAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutInsurance_detailsAll.setVisibility(View.GONE);
				layoutInsurance_detailsPay.setVisibility(View.GONE);
			}
		});

		// 点评更多
		TextView tvCommentMore = (TextView) findViewById(R.id.tvInsurance_detailsCommentMore);
		tvCommentMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("techniciankey", techniciankey);
				intent.setClass(InsuranceDetails.this, TechnicianComment.class);
				InsuranceDetails.this.startActivity(intent);
			}
		});

		// 打电话
		TextView tvInsurance_detailsBottom_tel = (TextView) findViewById(R.id.tvInsurance_detailsBottom_tel);
		tvInsurance_detailsBottom_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only 确认, which is set as the negative button, places the call. 取消 has no
				// listener and just dismisses. ACTION_CALL dials directly and needs the CALL_PHONE
				// permission.
				new AlertDialog.Builder(InsuranceDetails.this)
						.setTitle("提示")
						.setMessage("将要拨打客服电话:" + phone)
						.setPositiveButton("取消", null)
						.setNegativeButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent phoneIntent = new Intent(
												"android.intent.action.CALL",
												Uri.parse("tel:" + phone));
										InsuranceDetails.this
												.startActivity(phoneIntent);
									}
								}).show();

			}
		});

		// 立即购买
		TextView tvInsurance_detailsBottom_buy = (TextView) findViewById(R.id.tvInsurance_detailsBottom_buy);
		tvInsurance_detailsBottom_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login state comes from the shared Data singleton. A signed-out user is sent to
				// Login with a toast, and the panel is not opened.
				if (Data.getInstance().isLogin) {
					layoutInsurance_detailsAll.setVisibility(View.VISIBLE);
					layoutInsurance_detailsPay.setVisibility(View.VISIBLE);
					TextView tvPay_name = (TextView)  findViewById(R.id.tvInsurance_detailsPay_name);
					tvPay_name.setText(Name);
				} else {
					Intent intent = new Intent();
					intent.setClass(InsuranceDetails.this, Login.class);
					InsuranceDetails.this.startActivity(intent);
					Toast.makeText(InsuranceDetails.this, "请先登录",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		// 立即购买细节完成
		TextView tvInsurance_detailsPay_buy = (TextView) findViewById(R.id.tvInsurance_detailsPay_buy);
		tvInsurance_detailsPay_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 3秒内防止重复提交
				if(isSubmitEnable){
					// The flag is cleared before the price check, so any second tap within 3 s is
					// ignored, including after an empty-price message.
					isSubmitEnable=false;
					
					Timer timer = new Timer();
					TimerTask task = new TimerTask(){
						public void run() {
							// Runs once on the Timer's own background thread. cancel() then ends
							// that thread.
							isSubmitEnable=true;
							timer.cancel();
						}
					};

					timer.schedule(task, 3000); // 3000ms
							
					
					EditText et_price = (EditText) findViewById(R.id.etInsurance_detailsPay_price);
					String price = et_price.getText().toString();
					
					// On an empty price, a message is posted and the panel stays open for another
					// try once the 3 s lock ends.
					if (price.equals("")) {
						DialogUtils.showPopMsgInHandleThread(InsuranceDetails.this, mHandler, "请输入服务价格！");
					}
					else{
						Intent intent = new Intent();
						intent.putExtra("price", price);
						intent.putExtra("Name", Name);
						intent.putExtra("techniciankey", techniciankey);
						intent.putExtra("orderType", orderType);
						intent.setClass(InsuranceDetails.this,Payment.class);
						startActivityForResult(intent,0);

						// The overlay and panel are hidden right after Payment is launched, so
						// returning lands on the plain detail page.
						layoutInsurance_detailsAll.setVisibility(View.GONE);
						layoutInsurance_detailsPay.setVisibility(View.GONE);
					}
				}

			}
		});

		// 取消
		TextView tv_cancle = (TextView) findViewById(R.id.tvInsurance_detailsPay_cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutInsurance_detailsAll.setVisibility(View.GONE);
				layoutInsurance_detailsPay.setVisibility(View.GONE);
			}

		});
		// Both loads start at once on separate threads. Either may finish first, since each
		// touches its own views.
		show();
		commentShow();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void show() {
		// The request runs off the UI thread. Only a response whose code is 100 is parsed, and any
		// other code leaves the page unchanged without a message.
		new Thread(new Runnable() {

			public void run() {
				try {
					JSONObject jsobj = BaseDataService
							.gr_insurancedetails(techniciankey);

					if (jsobj.getInt("code") == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);

						// All view and field updates are posted to the UI thread, because Android
						// views may only be changed there.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Each record overwrites phone, Name and the same views, so with
								// several results the last one shows. With none, phone and Name
								// stay null.
								for (int i = 0; i < list.size(); i++) {

									final Map map = (Map) list.get(i);
									phone = map.get("phone").toString();
									// 图片
									ImageView ivInsurance_detailsHead = (ImageView) findViewById(R.id.ivInsurance_detailsHead);
									TextView tvInsurance_detailsName = (TextView) findViewById(R.id.tvInsurance_detailsName);
									TextView tvInsurance_detailscarName = (TextView) findViewById(R.id.tvInsurance_detailsCarName);
									TextView tvInsurance_detailsposition = (TextView) findViewById(R.id.tvInsurance_detailsPosition);
									TextView tvInsurance_detailsinformation = (TextView) findViewById(R.id.tvInsurance_detailsInformation);
									
									TextView tvInsurance_detailsok1 = (TextView) findViewById(R.id.tvInsurance_detailsok1);
									TextView tvInsurance_detailsok2 = (TextView) findViewById(R.id.tvInsurance_detailsok2);
									TextView tvInsurance_detailsok3 = (TextView) findViewById(R.id.tvInsurance_detailsok3);

									TextView tvInsurance_detailsBottom_name = (TextView) findViewById(R.id.tvInsurance_detailsBottom_name);
									
									ImageView ivInsurance_detailsBottom_head = (ImageView) findViewById(R.id.ivInsurance_detailsBottom_head);

									// For techname X this gives 保险服务（X）, the item name sent to
									// Payment.
									Name = "保险服务（"+map.get("techname").toString()+"）";
									
									tvInsurance_detailsName.setText(map.get(
											"techname").toString());
									tvInsurance_detailscarName.setText(map.get(
											"companyname").toString());
									tvInsurance_detailsposition.setText(map.get(
											"companyaddress").toString());
									tvInsurance_detailsinformation.setText(map.get(
											"introduction").toString());
									
									tvInsurance_detailsok1.setText(map.get(
											"verygood").toString());
									tvInsurance_detailsok2.setText(map.get(
											"good").toString());
									tvInsurance_detailsok3.setText(map.get(
											"nogood").toString());
									
									tvInsurance_detailsBottom_name.setText(map.get(
											"techname").toString());

									// Both avatars load the same photo path prefixed with
									// Define.BASEADDR1. A failure here is only logged, after the
									// text fields are already filled.
									try {
										ImageLoader.getInstance().displayImage(
												Define.BASEADDR1					
												+ map.get("photo")
														.toString(),
												ivInsurance_detailsHead,Define.getDisplayImageOptions());
										ImageLoader.getInstance().displayImage(
												Define.BASEADDR1					
												+ map.get("photo")
														.toString(),
												ivInsurance_detailsBottom_head,Define.getDisplayImageOptions());
										
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

							}
						});
					}

				} catch (NetConnectionException e) {
					// Network and JSON failures post a popup through mHandler. Other exceptions
					// are not caught here.
					DialogUtils.showPopMsgInHandleThread(InsuranceDetails.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(InsuranceDetails.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				}

			}
		}).start();
	}

	public void commentShow() {
		// Works like show(), but brackets the request with the progress dialog. The finally block
		// closes it on success, on a non-100 code and on a caught error alike.
		new Thread(new Runnable() {
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsobj = BaseDataService.gr_commentShow(
							techniciankey, 1, 0, 1, 3);

					if (jsobj.getInt("code") == 100) {
						JSONArray results = jsobj.getJSONArray("results");
						final List list = JsonUtils.parseJsonArray(results);

						mHandler.post(new Runnable() {
							@SuppressWarnings("rawtypes")
							@Override
							public void run() {
								
								// The detail layout is revealed only after a successful comment
								// load, even when the list is empty.
								layoutInsurance_details.setVisibility(View.VISIBLE);
								
								for (int i = 0; i < list.size(); i++) {
									final Map map = (Map) list.get(i);

									LinearLayout layout_comments = (LinearLayout) factory
											.inflate(
													R.layout.car_maintenance_details_comments,
													null);
									// A fresh comment row is inflated and appended for each
									// record, in response order.
									layoutCommentMain.addView(layout_comments,
											new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.FILL_PARENT,
													LinearLayout.LayoutParams.FILL_PARENT));

									RoundAngleImageView ivMD_img = (RoundAngleImageView) layout_comments
											.findViewById(R.id.ivMD_img);
									TextView ivMD_name = (TextView) layout_comments
											.findViewById(R.id.ivMD_name);
									TextView tvMD_comments = (TextView) layout_comments
											.findViewById(R.id.tvMD_comments);
									TextView tvMD_time = (TextView) layout_comments
											.findViewById(R.id.tvMD_time);
									ImageView MD_DetailsXJ1 = (ImageView) layout_comments
											.findViewById(R.id.MD_DetailsXJ1);
									ImageView MD_DetailsXJ2 = (ImageView) layout_comments
											.findViewById(R.id.MD_DetailsXJ2);
									ImageView MD_DetailsXJ3 = (ImageView) layout_comments
											.findViewById(R.id.MD_DetailsXJ3);
									ImageView MD_DetailsXJ4 = (ImageView) layout_comments
											.findViewById(R.id.MD_DetailsXJ4);
									ImageView MD_DetailsXJ5 = (ImageView) layout_comments
											.findViewById(R.id.MD_DetailsXJ5);
									
									// Width and height come from the same 25 via
									// DensityUtil.dip2px, giving a square avatar.
									int w = DensityUtil.dip2px(layout_comments.getContext(), 25); // 设置图像宽度
									int h = DensityUtil.dip2px(layout_comments.getContext(), 25); // 设置图像高度
									ivMD_img.setParam(w, h); // 设置图像宽高
									ivMD_img.setArc(true,true,true,true);

									final String img = map.get("memberimg").toString();

									// 图片
									try {
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("memberimg").toString(), ivMD_img,Define.getDisplayImageOptions());
									} catch (Exception e) {
										e.printStackTrace();
									}

									ivMD_name.setText(map.get("loginName").toString());
									tvMD_comments.setText(map.get("content").toString());
									tvMD_time.setText(map.get("createdate").toString());
									
									// The score is parsed from its string form, and that many
									// leading stars are lit. For score 3, stars XJ1 to XJ3 get
									// xingji_1 and XJ4 and XJ5 keep the layout's image. Score 0
									// lights none.
									int score = Integer.parseInt(map.get("score").toString());

									// Index j in this list maps to star j+1, so the loop lights
									// the stars from the left.
									List listX = new ArrayList();
									listX.add(MD_DetailsXJ1);
									listX.add(MD_DetailsXJ2);
									listX.add(MD_DetailsXJ3);
									listX.add(MD_DetailsXJ4);
									listX.add(MD_DetailsXJ5);
									
									// 按评分点亮星级
									for (int j=0;j<score;j++){
										ImageView ive =(ImageView)listX.get(j);
										ive.setImageResource(R.drawable.xingji_1);
									}

							
								}

							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(InsuranceDetails.this, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(InsuranceDetails.this, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					progressDlgEx.closeHandleThread();
				}

			}
		}).start();
	}

}
