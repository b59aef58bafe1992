/*
 * Activity that shows the guide layout and closes when its start button is tapped.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evralix.qianghongbao.R;

/**
 * First-launch guide (placeholder page); its button closes it.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		Button btnStart = (Button) findViewById(R.id.btn_guide_start);
		btnStart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the start button has this listener, so any click here finishes the activity.
		finish();
	}
}
