/*
 * Shows a two-button prompt that controls the Startvoice service. The service is stopped as soon
 * as the activity is created. Yes sets result code 2 with a "msg" extra and starts the service
 * again, while No leaves it stopped. Both buttons dismiss the dialog and finish the activity, and
 * isMyServiceRunning guards each start and stop by checking the running services.
 */
package com.melnorex.callrecorder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class DialogActivity extends Activity {
	/**
	 * Static, so the dialog from the latest onCreate is shared across instances and is the one
	 * tryDismiss closes.
	 */
	public static Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isMyServiceRunning()) {
			Intent intent = new Intent(getApplicationContext(),
					Startvoice.class);
			getApplicationContext().stopService(intent);
		}
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getLayoutInflater().inflate(R.layout.prompt_dialog,
						null));
		Button yes = (Button) dialog.findViewById(R.id.dialogyas);
		Button no = (Button) dialog.findViewById(R.id.dialogno);
		dialog.setCancelable(true);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intentMessage = new Intent();
				String msg="Message";
				intentMessage.putExtra("msg", msg);
				setResult(2, intentMessage);
				if (!isMyServiceRunning()) {
					Intent intent1 = new Intent(
							getApplicationContext(), Startvoice.class);
					getApplicationContext().startService(intent1);
				}
				dialog.dismiss();
				DialogActivity.this.finish();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMyServiceRunning()) {
					Intent intent = new Intent(
							getApplicationContext(), Startvoice.class);
					getApplicationContext().stopService(intent);
				}
				dialog.dismiss();
				DialogActivity.this.finish();
				
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Compares each running service's class name with Startvoice's fully qualified name and
	 * returns false if none matches.
	 */
	public boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (Startvoice.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	protected void onDestroy() {
		Log.d("Debug", "in Destroy");
		try {
			
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Debug", "   " + e);
		}
		super.onDestroy();

	}

	/**
	 * Returning true consumes every key press; only Back is passed on to onBackPressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
		return true;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.e("Debug", "in BackPressed");
		finish();
	}

	

	/**
	 * Any exception, such as a null dialog before any onCreate has run, is swallowed so that
	 * finish() still runs.
	 */
	public void tryDismiss() {

		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {

		}
		finish();
	}

}
