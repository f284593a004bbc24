/*
 * Lists the comments for one item inside BaseXListView paging and draws each row with avatar,
 * name, text, date and star score. Its type chooses which service call loads a page and how the
 * page position is expressed.
 */
package com.valnenix.icar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MDetails_MoreComments_View extends BaseXListView
{
	private RoundAngleImageView ivMD_img;
	private int itemkey;
	private int type;
	public MDetails_MoreComments_View(Context context,int itemkey,int type)
	{
		super(context, R.layout.fruit_listview);
		setArrayName("results");
		super.startRefresh();
		this.itemkey=itemkey;
		this.type=type;
	}
	@Override
	public JSONObject getDataSource(final int pageNum)
			throws NetConnectionException, JSONException
	{
		final int pageSize = Define.CountEveryPage;

		// Offset of the first record for type 0. Page 1 gives 0, and page 3 gives 2 ×
		// CountEveryPage.
		int pagestart=(pageNum-1)*Define.CountEveryPage;
		// Type 0 asks showjscomment with a record offset. Every other type asks gr_commentShow
		// with the 1-based page number and a fixed 0 argument.
		if(this.type==0)
		{
			//评论列表
			return BaseDataService.showjscomment(itemkey, type, pagestart, pageSize);
		}

		return BaseDataService.gr_commentShow(itemkey, type, 0, pageNum, pageSize);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater factory)
	{
		// Rows are built only for indexes inside items; any other position returns convertView as
		// it was passed in.
		if (position < items.size())
		{
			convertView = factory.inflate(	R.layout.car_maintenance_details_comments, null);
			
			final Map map = (Map) items.get(position);
			
			ivMD_img=(RoundAngleImageView) convertView.findViewById(R.id.ivMD_img);
			TextView ivMD_name=(TextView) convertView.findViewById(R.id.ivMD_name);
			TextView tvMD_comments=(TextView) convertView.findViewById(R.id.tvMD_comments);
			TextView tvMD_time=(TextView) convertView.findViewById(R.id.tvMD_time);
			ImageView MD_DetailsXJ1=(ImageView) convertView.findViewById(R.id.MD_DetailsXJ1);
			ImageView MD_DetailsXJ2=(ImageView) convertView.findViewById(R.id.MD_DetailsXJ2);
			ImageView MD_DetailsXJ3=(ImageView) convertView.findViewById(R.id.MD_DetailsXJ3);
			ImageView MD_DetailsXJ4=(ImageView) convertView.findViewById(R.id.MD_DetailsXJ4);
			ImageView MD_DetailsXJ5=(ImageView) convertView.findViewById(R.id.MD_DetailsXJ5);
			// Every row is inflated anew with all stars empty, so filling the first score stars is
			// enough. A score of 3 fills stars 0 to 2, and a score above 5 would overrun the
			// five-element list.
			int score=Integer.parseInt(map.get("score").toString());
			List listX=new ArrayList();
			listX.add(MD_DetailsXJ1);
			listX.add(MD_DetailsXJ2);
			listX.add(MD_DetailsXJ3);
			listX.add(MD_DetailsXJ4);
			listX.add(MD_DetailsXJ5);
			for(int j=0;j<score;j++)
			{
				ImageView iv=(ImageView) listX.get(j);
				iv.setImageResource(R.drawable.xingji_1);
			}
			// The avatar is set to 25dp square converted to pixels for this screen's density, with
			// all four corners rounded.
			int w=DensityUtil.dip2px(convertView.getContext(), 25);
			int h=DensityUtil.dip2px(convertView.getContext(), 25);
			ivMD_img.setParam(w, h);
			ivMD_img.setArc(true, true, true, true);
			try
			{
				// Errors while starting the avatar load are logged and the row is still filled
				// with text.
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+ map.get("memberimg").toString(), ivMD_img, Define.getDisplayImageOptions());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			ivMD_name.setText(map.get("loginName").toString());
			tvMD_comments.setText(map.get("content").toString());
			tvMD_time.setText(map.get("createdate").toString());
		}
		return convertView;
	}

}
