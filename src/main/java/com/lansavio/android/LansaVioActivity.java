/*
 * Entry activity: when started with the "crush" extra set to true it shows a crash dialog;
 * otherwise it starts LansaVioBootstrap and then closes itself.
 */
package com.lansavio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lansavio.CrashReporter;
import com.lansavio.LansaVioBootstrap;

public class LansaVioActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //process intent
        Intent intent = getIntent();
        if(intent.getBooleanExtra("crush",false)){
        	CrashReporter.showCrashDialog(this);
        	// Returning here skips both launch and finish, so the activity stays open for the
        	// dialog.
        	return;
        }
        LansaVioBootstrap.launch(this);
        finish();
    }
}
