/*
 * An activity whose only behavior is to call through to the platform onCreate; it sets up no
 * screen of its own.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.os.Bundle;

public class BeeAdapterActivity extends Activity {

	private float alpha = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
