/*
 * A screen that only shows the modeltype_name_list layout and fills its options menu from
 * modeltype_name_list. Returning true makes the menu show.
 */
package com.valnenix.icar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class ModeltypeNameList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modeltype_name_list);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.modeltype_name_list, menu);
		return true;
	}

}
