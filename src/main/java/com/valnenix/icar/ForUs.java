/*
 * Shows the static car_for_us screen, whose back image simply finishes the activity.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ForUs extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.car_for_us);
      //返回
        ImageView ivForus_back = (ImageView)findViewById(R.id.ivForus_back);
        ivForus_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
	}
    
}
