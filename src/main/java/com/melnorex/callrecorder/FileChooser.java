package com.melnorex.callrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks the folder recordings go to: lists the folders of the current folder, starting at the
 * recording folder, with ".." first to go up. Choose stores the current folder under "path" in
 * the location preferences and shows the settings again; Cancel leaves everything as it was.
 */
public class FileChooser extends Activity implements View.OnClickListener {
	/**
	 * Name of the preferences file that holds the recording folder under "path".
	 */
	public static String myprefLocation = "mylocation";
	File current;
	ArrayList<String> folders = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.path_picker);
		ListView list = (ListView) findViewById(R.id.listView1);
		adapter = new ArrayAdapter<String>(this, R.layout.file_view, R.id.TextView01, folders);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is always "..". At the filesystem root getParentFile returns null, so
				// tapping ".." there does nothing.
				File next = position == 0 ? current.getParentFile()
						: new File(current, folders.get(position));
				if (next != null) {
					show(next);
				}
			}
		});
		((Button) findViewById(R.id.button1)).setOnClickListener(this);
		((Button) findViewById(R.id.button2)).setOnClickListener(this);
		// Used only while nothing is stored under "path".
		String defaultPath = Environment.getExternalStorageDirectory().toString() + "/Recording";
		show(new File(getSharedPreferences(myprefLocation, Context.MODE_MULTI_PROCESS)
				.getString("path", defaultPath)));
	}

	/** The title bar names the folder that Choose would store. */
	private void show(File folder) {
		current = folder;
		setTitle(folder.getPath());
		folders.clear();
		// listFiles returns null when the folder is missing or unreadable. The list then holds
		// only "..", so the user can still go up.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					folders.add(file.getName());
				}
			}
		}
		// The names are sorted before ".." is inserted, so ".." stays first whatever the folder
		// names are.
		Collections.sort(folders);
		folders.add(0, "..");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			getSharedPreferences(myprefLocation, Context.MODE_MULTI_PROCESS).edit()
					.putString("path", current.getPath()).commit();
			// Main shows the folder name only when it is created, so it is opened anew.
			startActivity(new Intent(this, Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		// Both buttons close the screen. Only Choose stores anything.
		finish();
	}
}
