/*
 * A shop screen that shows a cash balance, held in hundredths and shown with two decimals, and an
 * nb balance shown with no decimals, both read from Config once in onCreate. Item buttons log a
 * MobclickAgent event, then open either OrderingActivity with an item index or StartActivity on
 * the rb_onemall tab. The not-enough label opens a CashNotEnoughDialog that holds mHandler, and
 * the handler reacts to what-codes 32769 and 32770.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobads.appoffers.OffersManager;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.widget.AdjustableImageView;

import java.text.DecimalFormat;

public class ShoppingCenterActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "[LM-Shopping]";
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
	/**
	 * The "##0" pattern prints the nb balance with no decimal places.
	 */
	private DecimalFormat decimalFormat1 = new DecimalFormat("##0");
	private TextView tvPageTitle;
	private TextView tvShoppingCash;
	private TextView tvShoppingNB;
	private TextView tvShoppingNotEnough;
	private AdjustableImageView btnShopItemNb;
	private AdjustableImageView btnShopItemYysc;
	private AdjustableImageView btnShopItemTransfer;
	private CashNotEnoughDialog cashNotEnoughDialog;
	/**
	 * A Handler built with no looper binds to the thread that creates the activity, so messages
	 * sent from the dialog run on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 32769:
				// Sets the app name as the user name and no points listener before showing the
				// offers wall for the given place id.
				OffersManager.setUserName(ShoppingCenterActivity.this, getResources().getString(R.string.app_name));
				OffersManager.setPointsUpdateListener(ShoppingCenterActivity.this, null);
				OffersManager.showOffersWithPlaceId(ShoppingCenterActivity.this, "OFFERS_PLACE_ID_PLACEHOLDER");
				break;
				
			case 32770:
				// Opens NbBonusWallActivity as a new screen on top of the shop.
				Intent newsIntent = new Intent(ShoppingCenterActivity.this, NbBonusWallActivity.class);
				startActivity(newsIntent);
				break;
		
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_shopping_center);
		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(getResources().getString(R.string.title_shop_center));
		
		tvShoppingCash = (TextView) findViewById(R.id.tv_shopping_cash);
		// Dividing as a float keeps the cents, so 350 becomes 3.5 and displays as "3.50".
		tvShoppingCash.setText(decimalFormat.format((float)Config.getInstance().user_balance / 100));
		
		tvShoppingNB = (TextView) findViewById(R.id.tv_shopping_nb);
		tvShoppingNB.setText(decimalFormat1.format(Config.getInstance().user_balance_nb));
	
		btnShopItemNb = (AdjustableImageView) findViewById(R.id.btn_shopping_nb);
		btnShopItemYysc = (AdjustableImageView) findViewById(R.id.btn_shopping_yysc);
		btnShopItemTransfer = (AdjustableImageView) findViewById(R.id.btn_shopping_transfer);
		tvShoppingNotEnough = (TextView) findViewById(R.id.tv_shopping_not_enough);
		tvShoppingNotEnough.setOnClickListener(this);
		btnShopItemNb.setOnClickListener(this);
		btnShopItemYysc.setOnClickListener(this);
		btnShopItemTransfer.setOnClickListener(this);
		
	}
	
	public void purchaseItem(int itemIndex)
	{
		Intent intentOrdering = new Intent(ShoppingCenterActivity.this,
				OrderingActivity.class);
		//把选中的商品索引值也传过去
		intentOrdering.putExtra("SHOP_ITEM_INDEX", itemIndex);
		startActivity(intentOrdering);	
	}
	
	public void goBack(View view){
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here and handled like the on-screen back button: the activity
			// finishes.
			goBack(findViewById(R.id.btn_setting_back));
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_shopping_not_enough)
		{
			//弹出提示对话框
			if(cashNotEnoughDialog == null)
			{
				cashNotEnoughDialog = new CashNotEnoughDialog(this, mHandler);
				cashNotEnoughDialog.show();
			}
			else
			{
				cashNotEnoughDialog.show();
			}
		}		
		else if(v.getId() == R.id.btn_shopping_nb)
		{
			MobclickAgent.onEvent(this, "d17_21");
			// Item index 7 reaches OrderingActivity as SHOP_ITEM_INDEX through purchaseItem.
			purchaseItem(7);	
		}
		else if(v.getId() == R.id.btn_shopping_yysc)
		{
			MobclickAgent.onEvent(this, "d17_22");
			//启动一元商城界面
			Intent intentMall = new Intent(this, StartActivity.class);
			// new_tab carries the rb_onemall radio-button id so StartActivity shows that tab.
			intentMall.putExtra("new_tab", R.id.rb_onemall);
			startActivity(intentMall);
		}		
		else if(v.getId() == R.id.btn_shopping_transfer)
		{
			MobclickAgent.onEvent(this, "d17_23");
			// Item index 9 reaches OrderingActivity through the same purchaseItem path.
			purchaseItem(9);	
		}		
	}

	
}
