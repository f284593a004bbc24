/*
 * Shows a shop's goods list: reads the "shopkey" extra (0 when absent), fills the layout container
 * with an Ibaoyang_View for that shop, and closes when the back icon is tapped.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Ibaoyang extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_ibaoyang);
		int shopkey=getIntent().getIntExtra("shopkey", 0);
		
		LinearLayout layoutIbaoyang=(LinearLayout) findViewById(R.id.layoutIbaoyang);
		// The view is created with mycarkey 0, so no car is selected for this list.
		Ibaoyang_View myView=new Ibaoyang_View(Ibaoyang.this,shopkey,0);
		layoutIbaoyang.addView(myView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		
		ImageView ivIbaoyang_back=(ImageView) findViewById(R.id.ivIbaoyang_back);
		ivIbaoyang_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // 调用父类的finish方法
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ibaoyang, menu);
		return true;
	}

}
