/*
 * Shows the memory-clean layout and closes the screen when the action bar Home item is tapped. Any
 * other menu item gets the default Activity handling, and that result is returned.
 */
package com.apps.manager.client.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.apps.manager.R;

public class MemoryCleanActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory_clean);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcess = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			isProcess = true;
			finish();
			break;
		}

		if (!isProcess) {
			isProcess = super.onOptionsItemSelected(item);
		}
		return isProcess;
	}

}
