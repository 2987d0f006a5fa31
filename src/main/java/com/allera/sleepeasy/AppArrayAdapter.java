package com.allera.sleepeasy;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each app name of More_Apps on its own row.
 */
public class AppArrayAdapter extends ArrayAdapter<String> {

	public AppArrayAdapter(Context context, List<String> names) {
		super(context, R.layout.more_apps_row, R.id.moreAppsRowTitle, names);
	}
}
