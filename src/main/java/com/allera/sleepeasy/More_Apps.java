/*
 * Lists the names yielded by an Apps instance and, on a tap, opens the URL that apps.getUrl
 * returns for that name with an ACTION_VIEW intent, so the system picks the app that handles it.
 */
package com.allera.sleepeasy;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

public class More_Apps extends ListActivity {
	
	Apps apps;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		apps = new Apps();
		ArrayList<String> al = new ArrayList<String>();
		for (Iterator<String> i = apps.iterator(); i.hasNext(); ) {
			
			al.add(i.next());
		}
	    setListAdapter(new AppArrayAdapter(this, al));
	    getListView().setDividerHeight(2);
	    getListView().setCacheColorHint(Color.TRANSPARENT);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked row's text is the key passed to getUrl.
		String url = apps.getUrl( (String) getListView().getItemAtPosition(position) );
	    Intent i = new Intent(Intent.ACTION_VIEW, 
	      Uri.parse(url));

	    startActivity(i);
	}

}
