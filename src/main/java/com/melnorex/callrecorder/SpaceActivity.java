/*
 * Shows no screen: the activity finishes itself as soon as it is created, returning at once.
 */
package com.melnorex.callrecorder;

import android.app.Activity;
import android.os.Bundle;

public class SpaceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
