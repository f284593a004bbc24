/*
 * A screen that only shows the modelname_list layout and fills its options menu from
 * model_name_list. Returning true makes the menu appear.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class ModelNameList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modelname_list);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.model_name_list, menu);
		return true;
	}

}
