/*
 * Shows the car_technician_comment_list layout with no further setup.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;

public class TechnicianCommentList extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.car_technician_comment_list);
	}
}
