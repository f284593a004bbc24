/*
 * Builds a two-level chooser inside a WindowsBase. The constructor inflates car_act_area and
 * initView fills the main column with one row per entry of list. Tapping a main row slides in a
 * scroll view listing the maps stored at the same index of subList. Tapping one of those reports
 * its id and name through SelCityImp and stores them in the Data singleton. list and subList are
 * read in parallel, so subList must hold a List at every index that list has.
 */
package com.valnenix.icar;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;

import java.util.List;
import java.util.Map;

public class AreaWindowsBase extends WindowsBase {

	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private SelCityImp mSelCityImp = null;

	List list;
	List subList;
	             
	LinearLayout mianView;
	LinearLayout subView;
	ScrollView subScrollView;
	LayoutInflater factory;
	Animation leftInAnimation; 
	Animation  rightOutAnimation;
	/**
	 * list supplies the row captions through toString(). subList.get(i) must be a List of Maps for
	 * the i-th caption, each map with "name" and "id" entries.
	 */
	public AreaWindowsBase(Context context,List list,List subList ) {
		super(context); 
		
		this.list = list;
		this.subList = subList;		
		factory = LayoutInflater.from(context);
		leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.drawable.left_in);
		rightOutAnimation =  AnimationUtils.loadAnimation(getContext(), R.drawable.right_out);
		
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.car_act_area, null);
		
		this.addView(layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// These lookups come after addView, because findViewById on this container only finds
		// children that are already attached.
		mianView = (LinearLayout) findViewById(R.id.mianView);
		subView = (LinearLayout) findViewById(R.id.subView);
		subScrollView = (ScrollView) findViewById(R.id.subScrollView);
		
			
		initView();
	}
	
	public void setSelCityImp(SelCityImp mSelCityImp)
	{
		this.mSelCityImp = mSelCityImp;
	}
		
	/**
	 * Clears mianView first, so calling this again rebuilds the rows instead of appending a second
	 * copy.
	 */
	public void initView() {
		mianView.removeAllViews();
		
		for (int i = 0; i < list.size(); i++) {
		
			LinearLayout layout = (LinearLayout) factory.inflate(R.layout.area_model, null);		
			// The tag stores the row's index, and the click handler reads it back to pick the
			// matching sub-list. For example, the third row has tag 2 and opens subList.get(2).
			layout.setTag(i);	
			mianView.addView(layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			TextView Name = (TextView) layout.findViewById(R.id.Name);			
			final String name = list.get(i).toString();
			Name.setText(name);
			
		
			layout.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) {
					final int tag = Integer.valueOf(v.getTag().toString());	
				    List slist = (List) subList.get(tag);
				    
				    subScrollView.startAnimation(leftInAnimation);
				    subScrollView.setVisibility(View.VISIBLE);	
				    // Old rows are removed before refilling, so switching between main rows shows
				    // only the latest sub-list.
				    subView.removeAllViews();
				    for(int k=0;k<slist.size();k++){
				    	Map map = (Map) slist.get(k);
				    	String name = map.get("name").toString();
				    		
				    	LinearLayout layout = (LinearLayout) factory.inflate(R.layout.area_model, null);	
				    	subView.addView(layout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				    	TextView Name = (TextView) layout.findViewById(R.id.Name);
				    	Name.setText(name);
				    	
				    	// The id must parse as an int, or new Integer throws NumberFormatException
				    	// inside this click handler.
				    	final int areakey = new Integer(map.get("id").toString());	
				    	final String cityname =  map.get("name").toString();
				    	layout.setOnClickListener(new OnClickListener() {		
							@Override
							public void onClick(View v) {
								// The listener is optional; the selection is still written to Data
								// when none is set.
								if(mSelCityImp!=null)
								{
									mSelCityImp.selCity(areakey,cityname);
								}
								Data.getInstance().areakey=areakey;
								Data.getInstance().cityname=cityname;				
							}
						});			    	
				    }				    
				}
				
			});
		}
		
	}
	
	
	/**
	 * Receives the chosen sub-row's id and name; City uses it to return them as its activity
	 * result.
	 */
	public interface SelCityImp
	{
		public void selCity(int areakey,String cityname);
	}
	

}
