/*
 * Lets a user give a 1–5 star rating and a text comment on an item, above a list of that item's
 * existing comments. The intent supplies the item key, an id and an order type. The order type is
 * mapped to the comment type, which is shared with the embedded MDetails_MoreComments_View.
 * Submitting first requires a login. It then posts the comment on a worker thread and refreshes
 * the list. After that it calls pay_complete with the id.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MDetails_MoreComments extends Activity
{
	/**
	 * Passed to pay_complete only after a comment is accepted with code 100.
	 */
	private int id;
	private Handler mHandler=new Handler();
	private int orderType;
	private ProgressDialogEx progressDlgEx;
	private int itemkey;
	/**
	 * Stays 5 unless a star is tapped, so a submit without touching the stars sends a full rating.
	 */
	private int score=5;
	/**
	 * Sent with the comment and handed to the list view, where it selects which service loads
	 * comments.
	 */
	private int type;
	private EditText etCommentText;
	private int memberkey;
	private String content;
	private MDetails_MoreComments_View view;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_mdetails_more_comments);
		
		Intent intent=getIntent();
		id=intent.getIntExtra("id", 0);
		itemkey=intent.getIntExtra("itemkey", 0);
		orderType=intent.getIntExtra("orderType", 0);
		
		memberkey=Data.getInstance().memberKey;
		// orderType 1 or 2 gives type 0, and 3, 4 or 5 give type 1. Any other value, including the
		// missing-extra default 0, leaves type at its default of 0.
		if(orderType==1||orderType==2)
		{
			type=0;
		}
		if(orderType==3||orderType==4||orderType==5)
		{
			type=1;
		}
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		etCommentText=(EditText) findViewById(R.id.etCommentText);	
		
		LinearLayout layoutComment_more=(LinearLayout) findViewById(R.id.layoutComment_more);
		view=new MDetails_MoreComments_View(MDetails_MoreComments.this, itemkey,type);
		layoutComment_more.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	
		//星级
		final ImageView ivComment_xingji1=(ImageView) findViewById(R.id.ivComment_xingji1);
		final ImageView ivComment_xingji2=(ImageView) findViewById(R.id.ivComment_xingji2);
		final ImageView ivComment_xingji3=(ImageView) findViewById(R.id.ivComment_xingji3);
		final ImageView ivComment_xingji4=(ImageView) findViewById(R.id.ivComment_xingji4);
		final ImageView ivComment_xingji5=(ImageView) findViewById(R.id.ivComment_xingji5);
		final List listX=new ArrayList();
		listX.add(ivComment_xingji1);
		listX.add(ivComment_xingji2);
		listX.add(ivComment_xingji3);
		listX.add(ivComment_xingji4);
		listX.add(ivComment_xingji5);
		// Each star's tag is its 0-based index, and the click handler turns it into a score.
		for(int i=0;i<listX.size();i++)
		{
			View viewXing=(View) listX.get(i);
			viewXing.setTag(i);
			viewXing.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					int tag=(Integer) v.getTag();
					// Tapping the third star gives tag 2 and score 3. Stars 0 to 2 are drawn
					// filled and stars 3 and 4 empty, so a lower tap also clears higher stars.
					score=tag+1;
					for(int j=0;j<listX.size();j++)
					{
						ImageView iv=(ImageView) listX.get(j);
						if(j<=tag)
						{
							iv.setImageResource(R.drawable.xingji_1);
						}else
						{
							iv.setImageResource(R.drawable.xingji_0);
						}
					}
				}
				
			});
		}
		
		ImageView ivCommentBack=(ImageView) findViewById(R.id.ivCommentBack);
		ivCommentBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				MDetails_MoreComments.this.finish();
			}
			
		});
			
		TextView tvCommentSubmit=(TextView) findViewById(R.id.tvCommentSubmit);
		tvCommentSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// A user who is not logged in gets a message and the Login screen. Nothing is
				// queued, so the user must tap submit again after logging in.
				if(!Data.getInstance().isLogin)
				{
					DialogUtils.showPopMsgInHandleThread(MDetails_MoreComments.this,mHandler,"尚未登录！");
					Intent intent=new Intent();
					intent.setClass(MDetails_MoreComments.this, Login.class);
					startActivity(intent);
				}else
				{
					// Read at submit, so a login made from this screen is the one commenting.
					memberkey=Data.getInstance().memberKey;
					content=etCommentText.getText().toString();
					if(content.equals(""))
					{
						// Blank text is replaced with a default phrase, so a rating alone still
						// posts a non-empty comment.
						content="满意";
					}
					new Thread(new Runnable(){
						@Override
						public void run()
						{
							try
							{
								progressDlgEx.simpleModeShowHandleThread();
								JSONObject jsobj=BaseDataService.additemcomment(itemkey, memberkey, content, type, score);
								int code=jsobj.getInt("code");
								if(code==100)
								{
									DialogUtils.showPopMsgInHandleThread(MDetails_MoreComments.this,mHandler,"评论成功！");
									// The list is reloaded so the new comment appears.
									// pay_complete(id) runs only after the comment succeeded, and
									// its response code is not checked.
									view.startRefresh();
									//评论回调接口
									JSONObject jsonObject=BaseDataService.pay_complete(id);
									int code_=jsonObject.getInt("code");
									
								}else
								{
									DialogUtils.showPopMsgInHandleThread(MDetails_MoreComments.this,mHandler,"请稍后重试！");
								}
							} catch (NetConnectionException e)
							{
								DialogUtils.showPopMsgInHandleThread(MDetails_MoreComments.this,mHandler,Text.NetConnectFault);
								e.printStackTrace();
							} catch (JSONException e)
							{
								DialogUtils.showPopMsgInHandleThread(MDetails_MoreComments.this,mHandler,Text.ParseFault);
								e.printStackTrace();
							}finally
							{
								progressDlgEx.closeHandleThread();
							}
						}}).start();
				}
			}
			
		});
	}
}
