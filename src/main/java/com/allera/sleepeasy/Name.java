/*
 * Lets the user type a show title, then either creates a new show or renames an existing one, as
 * chosen by the intent's "purpose" extra. A title is refused with a toast when it equals a preset
 * from MandalaShow.getPresets or a show already in the database, except that an unchanged title
 * passes when editing. Creating stores an empty show and opens ShowDetails with the new title.
 * Editing copies the old row's music and pics into the renamed row and returns the new title as
 * the result. The database adapter is opened in onCreate and closed in onDestroy.
 */
package com.allera.sleepeasy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/** This is an activity for choosing a show name */

public class Name extends Activity {
	EditText e;
	Intent goto_ShowDetails, updatePlaylist;
	ShowsDbAdapter mDb;
	String title, oldTitle;
	Bundle extras;
	String purpose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name);
		e = (EditText) findViewById(R.id.entry);
		goto_ShowDetails = new Intent(this, ShowDetails.class);
		updatePlaylist = new Intent(this, CustomPlaylist.class);
		mDb = new ShowsDbAdapter(this);
		mDb.open();
		extras = getIntent().getExtras();	
		// The launching intent must carry a "purpose" extra; a value other than create or edit
		// leaves OK with no listener.
		purpose = extras.getString("purpose");
		Button cancel = (Button) findViewById(R.id.nameCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button ok = (Button) findViewById(R.id.nameOk);
		//setting listeners to ok button depending on whether we 
		//creating new or editing old shows
		if (purpose.equals("create")) {
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					title = e.getText().toString();
					
					String[] s = MandalaShow.getPresets();
					boolean sharesPresetTitle = false;
					// Exact, case-sensitive match against each preset title.
					for (int c=0;c<s.length;c++) { 
						if (title.equals(s[c])) {sharesPresetTitle = true; break; }
					}
					boolean anotherShowByThisTitle = mDb.exists(title);
					if (anotherShowByThisTitle || sharesPresetTitle) {
						Context context = getApplicationContext();
						CharSequence text = "There is already a show by this name";
						int duration = Toast.LENGTH_SHORT;
						Toast toast = Toast.makeText(context, text, duration);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
					else {
						// The new show starts with empty music and pics.
						mDb.createShow(title, "", "");
						goto_ShowDetails.putExtra("title", title);
						goto_ShowDetails.putExtra("purpose", "create");
						Name.this.startActivity(goto_ShowDetails);
						finish();
					}
				}				
			});			
		}
		else if (purpose.equals("edit")) {
			oldTitle = extras.getString("title");
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					title = e.getText().toString();
					
					String[] s = MandalaShow.getPresets();
					boolean sharesPresetTitle = false;
					for (int c=0;c<s.length;c++) { 
						if (title.equals(s[c])) {sharesPresetTitle = true; break; }
					}
					boolean anotherShowByThisTitle = false;
					// An unchanged title skips the database check, so keeping the name is not seen
					// as a clash with itself.
					if (!title.equals(oldTitle)) {
						anotherShowByThisTitle = mDb.exists(title);
					}
					if (anotherShowByThisTitle || sharesPresetTitle) {
						Context context = getApplicationContext();
						CharSequence text = "There is already a show by this name";
						int duration = Toast.LENGTH_SHORT;
						Toast toast = Toast.makeText(context, text, duration);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
					else {
						// The old row's music and pics are read so updateShow carries them over to
						// the new title.
						Cursor c = mDb.fetchShow(oldTitle);
						String music = c.getString(c.getColumnIndex("music"));
						String pics = c.getString(c.getColumnIndex("pics"));
						mDb.updateShow(oldTitle, title, music, pics);
						c.close();
						Intent data = new Intent();
						data.putExtra("title", title);
						// When this activity is hosted in a parent, the result goes to the parent;
						// otherwise it is set on this activity.
						if(getParent() == null) {
						    setResult(RESULT_OK, data);
						} else {
						    getParent().setResult(RESULT_OK, data);
						}
						updatePlaylist.putExtra("test", title);
						finish();
					}
				}				
			});		
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the adapter opened in onCreate.
		mDb.close();
	}
}
