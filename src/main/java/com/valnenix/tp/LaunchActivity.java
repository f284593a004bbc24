/*
 * Shows the launch screen while the app is prepared, then leaves for MainFrameActivity. onCreate
 * sets up analytics, the push service and the shared ImageLoader, then starts two background
 * threads. One thread stores weather values in the Data singleton. The other loads banners into
 * Data.listBanner and then calls gotoMain. gotoMain reads the saved phone and password: with no
 * phone it opens the main frame as a guest, otherwise login signs in, fills Data's member fields
 * and opens the main frame. Nothing in this class waits for the weather thread.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.icar.R;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DetialGallery;
import com.valnenix.utils.ui.DialogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {
	/**
	 * Field initialisers run when the activity is constructed on the main thread, so Runnables
	 * posted here run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * userTel and userPass are set by gotoMain and read later by the Runnable it posts, so they
	 * must be fields rather than locals.
	 */
	private String userPass;
	private String userTel;
	private int guideimgnum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		gallery=new DetialGallery(LaunchActivity.this);
		// Asks for a fresh online configuration; the listener below ignores whatever data arrives.
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener(){

			@Override
			public void onDataReceived(JSONObject data){

			}

		});

		// Debug mode is switched on before init; onResume and onPause below forward the lifecycle
		// to the same push service.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// Disc cache directory for the image loader, under the app's own cache area at the
		// relative path "imageloader/Cache".
		File cacheDir = StorageUtils.getOwnCacheDirectory(LaunchActivity.this,"imageloader/Cache"); 
		// Memory cache is capped at 2 MB and holds decoded images up to 480x800. There are 3
		// download threads below normal priority, and LIFO order makes the newest request load
		// first. Disc files get MD5 names. Downloads time out after 5 s to connect and 30 s to
		// read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(LaunchActivity.this) 
	    .memoryCacheExtraOptions(480, 800) .threadPoolSize(3)
	    .threadPriority(Thread.NORM_PRIORITY - 2) 
	    .denyCacheImageMultipleSizesInMemory() 
	    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) 
	    .memoryCacheSize(2 * 1024 * 1024) 
	    .discCacheSize(50 * 1024 * 1024) 
	    .discCacheFileNameGenerator(new Md5FileNameGenerator()) 
	    .tasksProcessingOrder(QueueProcessingType.LIFO) 
	    .discCacheFileCount(100) 
	    .discCache(new UnlimitedDiscCache(cacheDir))
	    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
	    .imageDownloader(new BaseImageDownloader(LaunchActivity.this, 5 * 1000, 30 * 1000))
	    .build(); 
	      
	      // Other screens reach the loader through getInstance, so it is configured here before
	      // any navigation can start.
	      ImageLoader imageLoader = ImageLoader.getInstance();
	      imageLoader.init(config); 
		// Both calls only start threads and return at once, so onCreate finishes without waiting
		// for either request.
		weatherShow();
		getbanner();

	}

	protected DetialGallery gallery;
	/**
	 * Navigation to the main screen starts here: 2 s after a banner response with code 100 has been
	 * parsed, or at once on any other code, a network error or a response that cannot be parsed.
	 */
	private void getbanner(){
		Thread thrdBanner = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Blocking network call on this worker thread; a reply without "code" throws
					// JSONException, which is handled at the end by going straight to gotoMain.
					final JSONObject jsobj = BaseDataService
							.gr_banner();

					if (jsobj.getInt("code") == 100) {
					// Parsing and filling the shared banner list happen on the UI thread, not on
					// this worker.
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							try {
								JSONArray results = jsobj
										.getJSONArray("results");
								List listmap=JsonUtils
										.parseJsonArray(results);
								 for(int i=0;i<listmap.size();i++)
							        {
									  
									 Map mapFirst=(Map)listmap.get(i);
									 // Each entry must carry img, type, shopkey and itemkey; get
									 // returns null for an absent key and toString would then
									 // throw a NullPointerException.
									 final String img=mapFirst.get("img").toString();
									 String  type=mapFirst.get("type").toString();
									 String  shopkey=mapFirst.get("shopkey").toString();
									 String  itemkey=mapFirst.get("itemkey").toString();
									 // The copy uses the key "image" where the server used "img";
									 // readers of listBanner must use the new key.
									 Map itemMap=new HashMap();
									itemMap.put("image", img);
									 
									 itemMap.put("type", type); 
									 itemMap.put("shopkey", shopkey); itemMap.put("itemkey", itemkey);
									 // Entries are appended; nothing here clears listBanner first.
									 Data.getInstance().listBanner.add(itemMap);
									 
								       }
								// The TimerTask runs on the Timer's own thread after 2000 ms, so
								// gotoMain runs off the UI thread. The task cancels the timer, which
								// ends that thread.
								final Timer timer=new Timer();  
								  
						     timer.schedule(new TimerTask()  
						     {  
						         public void run(){  
										timer.cancel();
										gotoMain();

						         }  
						     }, 2000);  
							} catch (JSONException e) {
								e.printStackTrace();
								// If "results" cannot be read, navigation goes ahead without the 2
								// s wait.
								gotoMain();
							}
						}
						
					});
	
					} else {
						// Any code other than 100 skips the banner list and the delay.
						gotoMain();
					}
				} catch (NetConnectionException e1) {
					// Network or parse failure still leads to the main screen, just without
					// banners.
					e1.printStackTrace();
					gotoMain();
				} catch (JSONException e1) {
					e1.printStackTrace();
					gotoMain();
				}
			}
		});
		thrdBanner.start();
	}


	public void weatherShow() {

		Thread thrdWeather = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Fetches weather with the fixed argument shown and takes its "Profiles"
					// object; a missing key throws JSONException, which is caught below.
					JSONObject Profiles = BaseDataService
							.weather("101010100").getJSONObject("Profiles");
					Map map = JsonUtils.parseJson(Profiles);
					 Map mapSecond=(Map) map.get("Weather");
					 String temperature1=mapSecond.get("temperature1").toString();
					 String temperature2=mapSecond.get("temperature2").toString();
					 String figure1=mapSecond.get("figure1").toString();
					// The icon address is made by putting figure1 into a fixed path that ends in
					// "_0.png".
					String imgurl="http://php.weather.sina.com.cn/images/yb3/78_78/"+figure1+"_0.png";
					// Values are written straight into the shared map from this worker thread.
					Map mapWeather= Data.getInstance().mapWeather;
					mapWeather.put("temperature1", temperature1);
					mapWeather.put("temperature2", temperature2);
					mapWeather.put("imgurl", imgurl);
				} catch (NetConnectionException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		});
		thrdWeather.start();
	}

	/**
	 * On code 100, fills Data with the member's key, image, phone and login name, sets isLogin and
	 * opens the main frame through the UI handler. Any other code opens it as a guest. A network
	 * or parse error shows a popup and stays on this screen.
	 */
	public void login(final String userTel,final String userPass) {

		Thread thrdLogin = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsobj = BaseDataService.login(userTel, userPass);
					if (jsobj.getInt("code") == 100) {

						JSONObject resultjson = jsobj.getJSONObject("result");
						Map map = JsonUtils.parseJson(resultjson);
						// memberkey must be numeric text; anything else makes the Integer
						// constructor throw NumberFormatException.
						Data.getInstance().memberKey = new Integer(map
								.get("memberkey").toString());
						Data.getInstance().memberimg = map.get("memberimg")
								.toString();
						Data.getInstance().tel = map.get("tel").toString();
						Data.getInstance().loginName = map.get("loginName")
								.toString();
						// Set after the member fields; MainFrameActivity's order tab checks this
						// flag to decide between the order list and the login screen.
						Data.getInstance().isLogin=true;
						mHandler.post(new Runnable(){

							@Override
							public void run() {
									Activity activity = LaunchActivity.this;
									Intent intent = new Intent(activity,
											MainFrameActivity.class);

									activity.startActivityForResult(intent, 0);
									LaunchActivity.this.finish();
							}
							
						});

					} else {
						// The guest route starts the main frame directly from this worker thread,
						// not through mHandler.
						Intent intent = new Intent(LaunchActivity.this, MainFrameActivity.class);

						LaunchActivity.this.startActivity(intent);
						LaunchActivity.this.finish();
					}

				} catch (NetConnectionException e1) {
					// Errors show a message through the handler; no navigation follows, so the
					// launch screen stays open.
					DialogUtils.showPopMsgInHandleThread(LaunchActivity.this,
							mHandler, Text.NetConnectFault);
					e1.printStackTrace();
				} catch (JSONException e1) {
					DialogUtils.showPopMsgInHandleThread(LaunchActivity.this,
							mHandler, Text.ParseFault);
					e1.printStackTrace();
				}
			}
		});
		thrdLogin.start();

	}

	/**
	 * Runs on the Timer thread, the banner worker or the UI thread, depending on which branch of
	 * getbanner called it.
	 */
	public void gotoMain() {

		userTel = SharedPreferencesUtils.getString(this, "userTel", "");
		userPass = SharedPreferencesUtils.getString(this, "userPass", "");
		// The preference default is "", so a phone that was never saved means the guest route.
		if (userTel.equals("")) {
			try {
				// Pauses the calling thread for 1 s before leaving the launch screen.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(this, MainFrameActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Login is started from the UI thread; login then starts its own worker thread for the
			// request.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					login(userTel, userPass);

				}
			});

		}
	}
	 @Override
	 public void onResume() {
	 JPushInterface.onResume(this);
	 super.onResume();
	 // Analytics session tracking is paired with onPause below.
	 MobclickAgent.onResume(this);
	 }

	 @Override
	 public void onPause() {
	 JPushInterface.onPause(this);
	 super.onPause();
	 MobclickAgent.onPause(this);
	 }


}
