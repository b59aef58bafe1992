/*
 * Activity that shows one remote image through the app's shared Volley image loader and closes
 * when the image is tapped.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;

/**
 * Shows the image of the url_to_load extra; a tap closes it.
 */
public class ImageGeneralActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image_general);
		NetworkImageView imgGeneral = (NetworkImageView) findViewById(R.id.img_general);
		// Because the loader is the shared one, an image loaded before comes from its 20-entry
		// memory cache.
		imgGeneral.setImageUrl(getIntent().getStringExtra("url_to_load"), QianghongbaoApp.getInstance().getVolleyImageLoader());
		imgGeneral.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
