/*
 * A paged list of one technician's comments, built on BaseXListView with the JSON array named
 * results. getDataSource calls gr_commentShow with the technician key, the fixed arguments 1 and
 * 0, the requested page, and Define.CountEveryPage as the page size. getView inflates one comment
 * row per in-range item. It fills in the first score stars and loads the member picture from
 * Define.BASEADDR1 plus memberimg into a round image. It also sets the name, content and date.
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

/**
 * 技师评论
 * */
public class TechnicianCommentView extends BaseXListView {
	private int techniciankey;
	/**
	 * Holds only the most recent row's image view, because each getView call overwrites it.
	 */
	private RoundAngleImageView ivMD_img;

	public TechnicianCommentView(Context context, int techniciankey) {
		super(context, R.layout.fruit_listview);
		super.setArrayName("results");
		super.startRefresh();
		this.techniciankey=techniciankey;
	}
	
	@Override
	public JSONObject getDataSource(int pageIndex) throws NetConnectionException, JSONException {
		int pageSize = Define.CountEveryPage;
		JSONObject jsobj = BaseDataService.gr_commentShow(techniciankey, 1, 0, pageIndex, pageSize);
		return jsobj;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent,LayoutInflater inflater) {

		if (position < items.size()) {
			convertView = inflater.inflate(R.layout.car_maintenance_details_comments, null);
			Map map=(Map) items.get(position);
			ivMD_img=(RoundAngleImageView) convertView.findViewById(R.id.ivMD_img);
			final TextView ivMD_name=(TextView) convertView.findViewById(R.id.ivMD_name);
			final TextView tvMD_comments=(TextView) convertView.findViewById(R.id.tvMD_comments);
			final TextView tvMD_time=(TextView) convertView.findViewById(R.id.tvMD_time);
			final ImageView MD_DetailsXJ1=(ImageView) convertView.findViewById(R.id.MD_DetailsXJ1);
			final ImageView MD_DetailsXJ2=(ImageView) convertView.findViewById(R.id.MD_DetailsXJ2);
			final ImageView MD_DetailsXJ3=(ImageView) convertView.findViewById(R.id.MD_DetailsXJ3);
			final ImageView MD_DetailsXJ4=(ImageView) convertView.findViewById(R.id.MD_DetailsXJ4);
			final ImageView MD_DetailsXJ5=(ImageView) convertView.findViewById(R.id.MD_DetailsXJ5);
			// score must be from 0 to 5 to match the five stars in listX. Stars 1 to score get
			// xingji_1 and the rest keep the layout's image; for example, a score of 3 fills the
			// first three stars.
			int score=Integer.parseInt(map.get("score").toString());
			List listX=new ArrayList();
			listX.add(MD_DetailsXJ1);
			listX.add(MD_DetailsXJ2);
			listX.add(MD_DetailsXJ3);
			listX.add(MD_DetailsXJ4);
			listX.add(MD_DetailsXJ5);
			for(int j=0;j<score;j++){
				ImageView iv=(ImageView) listX.get(j);
				iv.setImageResource(R.drawable.xingji_1);
			}
			// 25 dp converted to pixels for the current screen density and used for both sides of
			// the round image.
			int w = DensityUtil.dip2px(convertView.getContext(),25);
			int h = DensityUtil.dip2px(convertView.getContext(),25);
			// 左上，右上，左下，右下
			ivMD_img.setParam(w, h);
			// All four corners are rounded.
			ivMD_img.setArc(true, true, true, true);
			// A failure while building the picture URL, such as a missing memberimg, is caught so
			// the rest of the row is still filled.
			try {
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+map.get("memberimg").toString(),ivMD_img, Define.getDisplayImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// loginName, content and createdate must be present, because unlike memberimg they are
			// read outside the try block.
			ivMD_name.setText(map.get("loginName").toString());
			tvMD_comments.setText(map.get("content").toString());
			tvMD_time.setText(map.get("createdate").toString());
			return convertView;
			
		}
		return convertView;
	}

}
