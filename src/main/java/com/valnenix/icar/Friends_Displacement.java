/*
 * Third step of choosing a car: reads the brand, model and term keys, a display name and a term
 * number from the starting intent. It fetches the matching displacements on a worker thread and
 * adds one clickable row per entry. A tap opens Management_details with every key gathered so far
 * plus the chosen displacement. When that screen returns, this one reports RESULT_OK and closes,
 * which makes Friends_Trem close too.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends_Displacement extends Activity{
     
	private String Name;
	private int brandkey;
	private int modelkey;
	private int termkey;
    private String termnum;
	private int typeKey;

	private LayoutInflater factory;
	private LinearLayout Friends_DisplacementMain;
	private ProgressDialogEx progressDlgEx;
    
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_displacement);

		Name= this.getIntent().getStringExtra("Name");
		termnum = this.getIntent().getStringExtra("termnum");
		// Missing int extras default to 0, and that 0 is sent to the server as is.
		modelkey = this.getIntent().getIntExtra("modelkey", 0);
		brandkey = this.getIntent().getIntExtra("brandkey", 0);
        termkey = this.getIntent().getIntExtra("termkey", 0);
		
		factory = LayoutInflater.from(this);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		Friends_DisplacementMain = (LinearLayout) findViewById(R.id.Friends_DisplacementMain);
		
		TextView Friends_DisplacementName = (TextView) findViewById(R.id.Friends_DisplacementName);
		Friends_DisplacementName.setText(Name);

		ImageView Friends_DisplacementRetreat = (ImageView) findViewById(R.id.Friends_DisplacementRetreat);
		Friends_DisplacementRetreat.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				finish();
			}
		});	
		// Loading starts right after setup; each call to show appends rows without clearing
		// earlier ones.
		show();
	}
	public void show(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				progressDlgEx.simpleModeShowHandleThread();
				JSONObject jsobj;
				try {
					
					// The network call stays off the main thread; only code 100 builds rows, and
					// any other code leaves the list empty.
					jsobj = BaseDataService.add_icarDisplacement(brandkey,modelkey,termkey);
                	int code=jsobj.getInt("code");
					if(code==100){
						final JSONArray results =jsobj.getJSONArray("results");
						// Each element is cast to a Map and must hold both displacement and
						// displacementkey, or toString on the missing value throws.
						final List mList = JsonUtils.parseJsonArray(results);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i < mList.size(); i++) {
									LinearLayout layout = (LinearLayout) factory.inflate(R.layout.modeltype_name_list, null);// 载入布局
                                 	// Rows are added in the order the server returned them.
                                 	Friends_DisplacementMain.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
									Map map = (Map) mList.get(i);
			                        
									TextView modelTypeName = (TextView) layout.findViewById(R.id.modelTypeName);
									modelTypeName.setText(map.get("displacement").toString());
									final String displacement=map.get("displacement").toString();
									// The key text is parsed as an int, so "12" gives 12, while
									// non-numeric text throws NumberFormatException.
									final int displacementkey=new Integer(map.get("displacementkey").toString());
                                
										layout.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												// From this screen intType and typeKey are always 1,
												// and the name travels under carname rather than
												// Name.
												intent.putExtra("intType", 1);
												intent.putExtra("carname", Name);
												intent.putExtra("brandkey", brandkey);
												intent.putExtra("modelkey", modelkey);
												intent.putExtra("termkey", termkey);
												intent.putExtra("termnum", termnum);
												intent.putExtra("displacementkey", displacementkey);
												intent.putExtra("displacement", displacement);
												intent.putExtra("typeKey", 1);
												intent.setClass(Friends_Displacement.this, Management_details.class);
												// Request code 255 is never checked on return; any
												// result ends this screen.
												startActivityForResult(intent, 255);
											}
									    });				
										}
							}
						});
					}
				} catch (NetConnectionException e) {
					// Network and parse failures are only logged; no message appears and the list
					// stays empty.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();	
		
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Sets RESULT_OK whatever resultCode came back, so Friends_Trem, which finishes on
		// RESULT_OK, closes as well.
		this.setResult(Activity.RESULT_OK);
		finish();
	}
}
