/*
 * Hosts the app's main screen: a bottom menu with four tabs and a ViewFlipper that shows the
 * chosen tab's view. setDialog swaps the flipper's content to a frame for the tab, created on
 * first use and kept in a field. showWindow and closeWindow push and pop further WindowsBase views
 * with slide animations, pausing the view that leaves, resuming the one that arrives and showing
 * or hiding the menu for it. onCreate publishes the activity in static fields so other code can
 * reach these methods. The back key asks for confirmation before ending the process.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.data.Data;
import com.valnenix.icar.IFrame;
import com.valnenix.icar.Login;
import com.valnenix.icar.R;
import com.valnenix.utils.AnimationRes;
import com.valnenix.utils.ui.AppMainInterface;
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.FrameParent;
import com.valnenix.utils.ui.WindowsBase;
import com.umeng.analytics.MobclickAgent;

public class MainFrameActivity extends Activity implements AppMainInterface {

	private static String TAG = "MainFrameActivity";
	private LinearLayout layoutMainmenu;
	/**
	 * Starts as null, so the first setDialog("HomeFrame") in onCreate always builds the view.
	 */
	private String currentDlgKey = null;
	/**
	 * Each tab frame is created on first selection and reused for the life of the activity.
	 */
	private HomeFrame homeFrame = null;
	private OrderFrame orderFrame = null;
	private ServiceFrame serviceFrame = null;
	private IFrame iFrame = null;
	private ViewFlipper vfMain = null;
	public static Activity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_mainframe);
		

		// Both static references are set before the first setDialog, so frames built there can
		// already reach appMain.
		mainActivity = this;
		Application.appMain = this;

		this.vfMain = (ViewFlipper) this.findViewById(R.id.vf_main);
		this.layoutMainmenu = (LinearLayout) this
				.findViewById(R.id.layoutMainmenu);
		View btnHome = findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainFrameActivity.this.setDialog("HomeFrame");
			}
		});
		View btnIndent = findViewById(R.id.btnIndent);
		btnIndent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				{
					// Guests are sent to the Login screen with a short toast instead of switching
					// to the order tab.
					if(Data.getInstance().isLogin)
					{
						MainFrameActivity.this.setDialog("OrderFrame");
					} else {
						
						Intent intent = new Intent();
						intent.setClass(MainFrameActivity.this, Login.class);
						MainFrameActivity.this.startActivity(intent);
						Toast.makeText(MainFrameActivity.this, "请先登录", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		
		View btnService = findViewById(R.id.btnService);
		btnService.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainFrameActivity.this.setDialog("ServiceFrame");
			}
		});
		View btnMore = findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainFrameActivity.this.setDialog("IFrame");
			}
		});
		this.setDialog("HomeFrame");
	}

	/**
	 * Looks up all eight views on each call. The matching tab gets its highlighted drawable and
	 * red text, and the other three get their default drawable and white text. For example,
	 * "ServiceFrame" gives car_3_07 in red for the service tab and default looks elsewhere. A key
	 * matching none of the four leaves every tab in the default look.
	 */
	private void setMenuBg(String menu) {
		ImageView iv_btnHome = (ImageView) this.findViewById(R.id.iv_btnHome);
		ImageView iv_btnIndent = (ImageView) this
				.findViewById(R.id.iv_btnIndent);
		ImageView iv_btnService = (ImageView) this
				.findViewById(R.id.iv_btnService);
		ImageView iv_btnMore = (ImageView) this.findViewById(R.id.iv_btnMore);
		
		TextView tv_btnHome = (TextView) this.findViewById(R.id.tv_btnHome);
		TextView tv_btnIndent = (TextView) this.findViewById(R.id.tv_btnIndent);
		TextView tv_btnService = (TextView) this
				.findViewById(R.id.tv_btnService);
		TextView tv_btnMore = (TextView) this.findViewById(R.id.tv_btnMore);

		if (menu.equals("HomeFrame")) {
			iv_btnHome.setImageResource(R.drawable.car_3_05);
			tv_btnHome.setTextColor(Color.RED);
		} else {
			iv_btnHome.setImageResource(R.drawable.car_3_01);
			tv_btnHome.setTextColor(Color.WHITE);
		}
		if (menu.equals("OrderFrame")) {
			iv_btnIndent.setImageResource(R.drawable.car_3_06);
			tv_btnIndent.setTextColor(Color.RED);
		} else {
			iv_btnIndent.setImageResource(R.drawable.car_3_02);
			tv_btnIndent.setTextColor(Color.WHITE);
		}
		if (menu.equals("ServiceFrame")) {
			iv_btnService.setImageResource(R.drawable.car_3_07);
			tv_btnService.setTextColor(Color.RED);
		} else {
			iv_btnService.setImageResource(R.drawable.car_3_03);
			tv_btnService.setTextColor(Color.WHITE);
		}
		if (menu.equals("IFrame")) {
			iv_btnMore.setImageResource(R.drawable.car_3_08);
			tv_btnMore.setTextColor(Color.RED);
		} else {
			iv_btnMore.setImageResource(R.drawable.car_3_04);
			tv_btnMore.setTextColor(Color.WHITE);
		}
	}
	public void setSubDialog(String key, boolean isFastRefresh){
	}
	/**
	 * currentDlgKey holds the shown tab, so selecting it again leaves the flipper and any windows
	 * pushed over the tab as they are.
	 */
	public void setDialog(String key) {
		if (!key.equals(this.currentDlgKey))
		{
			// The cast requires every child of the flipper to be a WindowsBase.
			WindowsBase currentWin = (WindowsBase) this.vfMain
					.getCurrentView();
			// Null on the first call, when the flipper is still empty.
			if (currentWin != null) {
				currentWin.onPause();
			}
			// Removes any windows pushed over the old tab as well; the tab frames themselves
			// survive in their fields.
			this.vfMain.removeAllViews();
			// A key matching none of the four blocks leaves the flipper empty, yet the menu and
			// currentDlgKey are still updated below.
			if ("HomeFrame".equals(key)) {
				if (this.homeFrame == null)
					this.homeFrame = new HomeFrame(this);
				this.vfMain.addView(this.homeFrame,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
			}
			if ("OrderFrame".equals(key)) {
				if (this.orderFrame == null)
					this.orderFrame = new OrderFrame(this);
				this.vfMain.addView(this.orderFrame,new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
				// The order and "I" tabs get onResume on every selection; the home and service
				// tabs are not resumed here.
				this.orderFrame.onResume();
			}			
			if ("ServiceFrame".equals(key)) {
				if (this.serviceFrame == null)
					this.serviceFrame = new ServiceFrame(this);
				this.vfMain.addView(this.serviceFrame,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));

			}
			
			if ("IFrame".equals(key)) {
				if (this.iFrame == null)
					this.iFrame = new IFrame(this);
				this.vfMain.addView(this.iFrame,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
				this.iFrame.onResume();
			}
			setMenuBg(key);
			this.currentDlgKey = key;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void showWindow(WindowsBase win) {
		// Requires a current view, which setDialog in onCreate guarantees.
		WindowsBase currentWin = (WindowsBase) this.vfMain
				.getCurrentView();
		currentWin.onPause();

		this.vfMain.addView(win,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		this.vfMain.setInAnimation(AnimationRes.inFromRightAnimation());
		this.vfMain.setOutAnimation(AnimationRes.outToLeftAnimation());
		// showNext reaches win when the current view is the last child, as it is while windows are
		// pushed and popped in order.
		this.vfMain.showNext();
		Application.appMain.showMainMenu(win.isShowMainMenu);
		win.onResume();
	}

	@Override
	public void closeWindow(WindowsBase win) {
		// Example: with children [Home, A, B] and B shown, closing B shows A, removes B and
		// resumes A, leaving [Home, A].
		win.onPause();

		this.vfMain.setInAnimation(AnimationRes.inFromLeftAnimation());
		this.vfMain.setOutAnimation(AnimationRes.outToRightAnimation());

		// Switching back happens before removal, so the view underneath is current when win leaves
		// the flipper.
		this.vfMain.showPrevious();

		this.vfMain.removeView(win);
		WindowsBase currentWin = (WindowsBase) this.vfMain
				.getCurrentView();
		Application.appMain.showMainMenu(currentWin.isShowMainMenu);
		currentWin.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WindowsBase currentWin = (WindowsBase) this.vfMain
				.getCurrentView();
		// The result goes only to the view on top of the flipper.
		currentWin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void showMainMenu(boolean visable) {
		if (visable)
			this.layoutMainmenu.setVisibility(View.VISIBLE);
		else
			this.layoutMainmenu.setVisibility(View.GONE);
	}

	@Override
	public WindowsBase getCurrentWindow() {
		WindowsBase currentView = (WindowsBase) this.vfMain
				.getCurrentView();
		WindowsBase dlgView=null;	
		// A root window must be a FrameParent; its own current dialog is returned instead of the
		// root view.
		if(currentView.isRootWindow)
			dlgView = ((FrameParent) currentView).getCurrentDialog();
		else
			dlgView=currentView;
		return dlgView;
	}

	@Override
	public Context getAppContext() {
		return this;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnKeyDown = true;
		// Only the first back press opens the dialog; repeats from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ExitDialog(this).show();
		} else {
			isOnKeyDown = super.onKeyDown(keyCode, event);
		}
		return isOnKeyDown;
	}
	
	private Dialog ExitDialog(Context context){
	      AlertDialog.Builder builder = new AlertDialog.Builder(context);
	      builder.setTitle("系统信息");
	      builder.setMessage("确定要退出程序吗?");
	      builder.setPositiveButton("确定",
	                  new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                    // Ends the whole process, not only this activity.
	                    System.exit(0);
	                }
	            });
	      builder.setNegativeButton("取消",
	                new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton) {
	                  }
	           });
	      return builder.create();
}
@Override
public void onResume() {
	// Calls resumePush here, where LaunchActivity calls onResume on the push interface.
	super.onResume();JPushInterface.resumePush(this);
	MobclickAgent.onResume( this);
}
@Override
public void onPause() {
	super.onPause();JPushInterface.onPause(this);
	MobclickAgent.onPause( this );
}
}
