/*
 * Shows the set_management layout and closes the screen when its back image is tapped.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class Set_Management extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_management);
		ImageView set_managementRetreat=(ImageView)findViewById(R.id.set_managementRetreat);
		// Tapping finishes this activity, the only action on the screen.
		set_managementRetreat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
