/*
 * Shows one one-yuan mall product that the caller passes in as a parcelled YyscProductBean. The
 * screen shows its image, loaded through the app's shared Volley image loader, its round and name,
 * the sold and total counts, and a bar for the percent sold. Only the six fields the bean parcels
 * are available here.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.YyscProductBean;

/**
 * One one-yuan mall product (the yysc_product extra): image, round, name, sold of total and progress.
 */
public class YyscGoodsDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yysc_goods_detail);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
		tvTitle.setText(R.string.title_yysc_goods_detail);

		// The extra key must match the one the sender used; the bean is rebuilt through
		// YyscProductBean.CREATOR.
		YyscProductBean bean = getIntent().getParcelableExtra("yysc_product");
		NetworkImageView imgGoods = (NetworkImageView) findViewById(R.id.img_yysc_detail);
		// Shown while the network image is loading.
		imgGoods.setDefaultImageResId(R.drawable.yysc_img_shopping_default);
		imgGoods.setImageUrl(bean.getmUrlImg(), QianghongbaoApp.getInstance().getVolleyImageLoader());
		TextView tvRound = (TextView) findViewById(R.id.tv_yysc_detail_round);
		tvRound.setText(getString(R.string.yysc_detail_round, bean.getmRound()));
		TextView tvName = (TextView) findViewById(R.id.tv_yysc_detail_name);
		tvName.setText(bean.getmGoodsName());
		TextView tvSold = (TextView) findViewById(R.id.tv_yysc_detail_sold);
		tvSold.setText(getString(R.string.yysc_detail_sold, bean.getmPortionSold(), bean.getmPortionTotal()));
		// Percent sold, truncated as in the goods list.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_yysc_detail);
		// The float division keeps the fraction. For 7 sold of 30, 7/30 × 100 = 23.33, which the
		// cast cuts to 23; integer division would give 0.
		progressBar.setProgress((int)((float)bean.getmPortionSold() / bean.getmPortionTotal() * 100));
	}

	public void goBack(View v) {
		finish();
	}
}
