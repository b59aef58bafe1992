package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

/**
 * The user's VIP level (icon) and the whole days left, from Config.
 */
public class VIPHomeActivity extends Activity {

	/**
	 * Indexed directly by user_vip_type (0..3), so position i holds the icon for level i.
	 */
	private int[] ICON_VIP_TYPE = {R.drawable.icon_vip_type_0, R.drawable.icon_vip_type_1, R.drawable.icon_vip_type_2, R.drawable.icon_vip_type_3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vip_home);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
		tvTitle.setText(R.string.title_vip_home);

		ImageView imgVipType = (ImageView) findViewById(R.id.img_vip_home_type);
		imgVipType.setImageResource(ICON_VIP_TYPE[Config.getInstance().user_vip_type]);
		TextView tvVipDays = (TextView) findViewById(R.id.tv_vip_home_days);
		// Level 0 has no end date to count from, so it gets the fixed no-VIP text.
		if(Config.getInstance().user_vip_type > 0) {
			// Whole days left, counted as NiuNiuAccountFragment counts them.
			long numOfDays = (Config.getInstance().user_vip_end_date - System.currentTimeMillis())/86400000;
			// 86,400,000 is the number of ms in a day. An end date 2.5 days ahead gives
			// 216,000,000 / 86,400,000 = 2, because long division truncates.
			tvVipDays.setText(getString(R.string.vip_home_days, (int)numOfDays));
		} else {
			tvVipDays.setText(R.string.vip_home_none);
		}
	}

	public void goBack(View v) {
		finish();
	}
}
