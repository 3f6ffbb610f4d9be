/*
 * Builds the tabbed home screen, where each tab embeds a whole activity started from its intent:
 * TaskList under tag "list", then TaskMap under "map". Tab 0, the list, is selected on creation.
 */
package ca.fenvato.android.todonearby;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The two tabs of the app: the task list first, then the map.
 */
public class TaskTab extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_tab);

		TabHost tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec("list")
				.setIndicator(getString(R.string.acitivity_title_tab_list))
				.setContent(new Intent(this, TaskList.class)));

		tabHost.addTab(tabHost.newTabSpec("map")
				.setIndicator(getString(R.string.acitivity_title_tab_map))
				.setContent(new Intent(this, TaskMap.class)));

		tabHost.setCurrentTab(0);
	}
}
