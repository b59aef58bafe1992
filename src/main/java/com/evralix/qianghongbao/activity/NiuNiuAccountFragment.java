/*
 * Shows the signed-in user's account page as a fragment and routes taps on its rows to other
 * screens, dialogs or the Baidu offers wall. Every displayed value is read once from the Config
 * singleton in updateUserInformation, which onCreateView calls after it has found all the views. A
 * fresher-code flow runs through accountHandler, which is passed to InviteInputDialog and
 * InviteOkDialog. Messages 4098, 28673, 28674 and 28675 show and hide a shared progress dialog,
 * report the server's JSON result, or report a network failure. showProgressBar must run before
 * any message that writes tvProgressInfo or dismisses progressDialog directly.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.PointsUpdateListener;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class NiuNiuAccountFragment extends Fragment implements View.OnClickListener{

	/**
	 * Log prefix passed to L.i by showProgressBar and by the offers-wall listener.
	 */
	private static final String TAG = "[LM-AccountActivity]";
	
    private ViewGroup llAccountNotify;
    private TextView tvaccountNotify,tvaccountNotifyGoTo;

    private ViewGroup llAccountInformation;
    private ViewGroup vgAccountCash,vgAccountWithdraw, vgAccountWall, vgAccountNews;
    private ViewGroup vgRecordOnemall,vgRecordSeckill,vgAccountInvite,vgAccountFresher,vgAccountNb;
    private TextView tvVipDays,tvAccountName;

    private NetworkImageView imgAccountHead;
    private ImageView imgVipStatus;
    private TextView tvAccountBalance,tvAccountNb,tvAccountInvalid;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    
    /**
     * Replaced on each tap of the fresher row, and dismissed by handler message 28673, so that row
     * must have been tapped before that message arrives.
     */
    private InviteInputDialog fresherDialog;

    /**
     * Reassigned on every showProgressBar call, so hideProgressBar and message 28674 only close
     * the most recent dialog.
     */
    private AlertDialog progressDialog;
    private BindWeixinDialog bindWeixinDialog;

	private TextView tvPageTitle,tvProgressInfo;
	private ImageButton  btnPageOption;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	// attachToRoot is false because the fragment returns the view and the framework attaches
    	// it to the container.
    	View view  = inflater.inflate(R.layout.layout_account, container, false);
    	
    	// Shared page header: this screen hides the back and option buttons and only sets the
    	// title.
    	ImageButton btnPageBack  = (ImageButton)view.findViewById(R.id.btn_yysc_page_back);
		btnPageBack.setVisibility(View.GONE);
		tvPageTitle = (TextView)view.findViewById(R.id.tv_yysc_page_title);
		tvPageTitle.setText(R.string.title_niuniu_account);
		btnPageOption= (ImageButton)view.findViewById(R.id.btn_yysc_page_option);
		btnPageOption.setVisibility(View.GONE);
    	
        
        llAccountNotify=(LinearLayout)view.findViewById(R.id.account_information);
        tvaccountNotify=(TextView)view.findViewById(R.id.tv_account_infor);
        tvaccountNotifyGoTo=(TextView)view.findViewById(R.id.tv_info_to_detail);
        tvaccountNotifyGoTo.setOnClickListener(this);
        
        llAccountInformation = (LinearLayout)view.findViewById(R.id.ll_account_info);
        llAccountInformation.setOnClickListener(this);
        
        imgVipStatus = (ImageView)view.findViewById(R.id.img_vip_status);
        tvVipDays= (TextView)view.findViewById(R.id.tv_vip_days);
        imgVipStatus.setOnClickListener(this);


        imgAccountHead = (NetworkImageView)view.findViewById(R.id.img_user_head);
        tvAccountName = (TextView)view.findViewById(R.id.tv_account_name);
        ImageButton btnLmGroup = (ImageButton)view.findViewById(R.id.btn_account_lmgroup);
        btnLmGroup.setOnClickListener(this);
        
        vgAccountCash = (ViewGroup)view.findViewById(R.id.ll_account_cash);
        vgAccountCash.setOnClickListener(this);
        vgAccountNb = (ViewGroup)view.findViewById(R.id.ll_account_nb);
        vgAccountNb.setOnClickListener(this);
        vgAccountWithdraw = (ViewGroup)view.findViewById(R.id.ll_account_withdraw);
        vgAccountWithdraw.setOnClickListener(this);
        
        tvAccountBalance = (TextView)view.findViewById(R.id.tv_account_balance);
        tvAccountNb = (TextView)view.findViewById(R.id.tv_account_nb);
        tvAccountInvalid = (TextView)view.findViewById(R.id.tv_account_invalid);
        
        vgRecordOnemall = (ViewGroup)view.findViewById(R.id.ll_record_onemall);
        vgRecordSeckill = (ViewGroup)view.findViewById(R.id.ll_record_seckill);
        vgRecordOnemall.setOnClickListener(this);
        vgRecordSeckill.setOnClickListener(this);
        
        vgAccountWall = (ViewGroup)view.findViewById(R.id.ll_account_wall);
        vgAccountNews = (ViewGroup)view.findViewById(R.id.ll_account_news);
        vgAccountWall.setOnClickListener(this);
        vgAccountNews.setOnClickListener(this);
        
        vgAccountFresher = (ViewGroup)view.findViewById(R.id.ll_account_fresher);
        vgAccountInvite = (ViewGroup)view.findViewById(R.id.ll_account_invite);
        vgAccountFresher.setOnClickListener(this);
        vgAccountInvite.setOnClickListener(this);
        
        // Runs last because it writes into the fields assigned above.
        updateUserInformation();
        return view;
    }



	/**
	 * Reads a snapshot of Config without any network call, so the page only shows the values
	 * present when the view was created.
	 */
	private void updateUserInformation(){
        // An empty message hides the notification banner entirely.
        if(Config.getInstance().notification_msg.equals("")){
        	llAccountNotify.setVisibility(View.GONE);
        }else{
        	tvaccountNotify.setText(Config.getInstance().notification_msg);
        	llAccountNotify.setVisibility(View.VISIBLE);
        }

        // user_vip_type indexes the four-entry ICON_VIP_TYPE array, so it must lie in 0..3.
        imgVipStatus.setImageResource(ICON_VIP_TYPE[Config.getInstance().user_vip_type]);

        if(Config.getInstance().user_vip_type>0){

            // Integer division truncates, so 2.5 days left (216000000 ms) shows "2", and an end
            // date less than a day past shows "0".
            long numOfDays = (Config.getInstance().user_vip_end_date - System.currentTimeMillis())/86400000;
            tvVipDays.setText(Integer.toString((int)numOfDays));
        }else{
            imgVipStatus.setOnClickListener(this);
        }


        // The avatar is loaded through the app's Volley ImageLoader only when a URL is set;
        // otherwise the layout's default image stays.
        if(! Config.getInstance().user_headimg.equals("")){
            imgAccountHead.setImageUrl(Config.getInstance().user_headimg, QianghongbaoApp.getInstance().getVolleyImageLoader());
        }

        if(! Config.getInstance().user_name.equals("")){
            tvAccountName.setText(Config.getInstance().user_name);
        }
        
        
        // user_balance is in hundredths, so 12345 becomes 123.45 and displays "123.45", while 5
        // displays "0.05".
        tvAccountBalance.setText(decimalFormat.format(Config.getInstance().user_balance/100.0f));
        // Whole-number display, for example 12.6 becomes "13".
        tvAccountNb.setText(decimalFormat1.format(Config .getInstance().user_balance_nb));

        // The invalid-account label is only ever made visible here, never hidden again.
        if(Config.getInstance().user_state > 0){
        	tvAccountInvalid.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds a centred dialog whose text defaults to the WeChat-login string; callers may
     * overwrite tvProgressInfo afterwards.
     */
    private void showProgressBar(){
        L.i(TAG, "showProgressBar called in onCreate");

        View progressView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_progressbar, null);
        tvProgressInfo = (TextView)progressView.findViewById(R.id.tv_progress_info);
        tvProgressInfo.setText(getString(R.string.login_wx));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        progressDialog = builder.create();
        progressDialog.show();
        // The content view is set after show(), because showing an AlertDialog installs its own
        // layout and would replace a view set earlier.
        progressDialog.getWindow().setContentView(progressView);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // The width is 260 dp converted to pixels, so a density of 2.0 gives 520 px.
        lp.width = (int)(dm.density*260);
        progressDialog.getWindow().setAttributes(lp);
    }


    private void hideProgressBar(){
        // The null check covers message 28675 arriving before any progress dialog was created.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }


    /**
     * A Handler built without an explicit looper posts to the looper of the thread that constructs
     * this fragment; the dialogs that receive it send the message codes handled below.
     */
    private Handler accountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // show progress dialog
                case 4098:
                	showProgressBar();
                	break;
                // fresher code submitted
                case 28673:
                	fresherDialog.dismiss();
                	showProgressBar();
                	// Must follow showProgressBar, which reassigns tvProgressInfo and sets its
                	// default login text.
                	tvProgressInfo.setText(getResources().getString(R.string.loading));
                	break;
                // fresher code result
                case 28674:
                	// A result of 0 counts as success and the money value goes to InviteOkDialog;
                	// any other result shows the server's error_info in a toast.
                	JSONObject jsonResFresher = JSONUtil.getJSON((String)msg.obj);
                	int resultCode = JSONUtil.getInt(jsonResFresher, "result");
                	int moneyGet = JSONUtil.getInt(jsonResFresher, "money");
                	Double dobBalance = JSONUtil.getDouble(jsonResFresher, "balance");
                	String strErrInfo = JSONUtil.getString(jsonResFresher, "error_info");
                		            	
                	// Dismisses without a null check, relying on the dialog opened by message
                	// 28673.
                	progressDialog.dismiss();
                	if(resultCode==0){
                		InviteOkDialog inviteOkDialog = new InviteOkDialog(getContext(), moneyGet, accountHandler);
                		inviteOkDialog.show();
                	}else{
                		Toast.makeText(getContext(), strErrInfo, Toast.LENGTH_SHORT).show();
                	}
                	break;
                // network error
                case 28675:
                	Toast.makeText(getContext(), R.string.error_network_server_error, Toast.LENGTH_SHORT).show();
                	hideProgressBar();
                	break;
                
                default:
                    break;
            }
        }
    };
    
    public void goBack(View v){
    }

    @Override
    public void onClick(View v) {
    	// Dispatches on view id, and the first matching branch wins.
    	if(v.getId() == R.id.tv_info_to_detail)
		{
			// Opens the configured notification URL in any app that handles ACTION_VIEW, and shows
			// a toast when none exists.
			Uri uri = Uri.parse(Config.getInstance().notification_url);
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			try{
				startActivity(it);
			}catch(ActivityNotFoundException e){
				Toast.makeText(getContext(), "打开系统浏览器应用失败！",Toast.LENGTH_SHORT).show();
			}
		}
        else if(v.getId() == R.id.ll_account_info || v.getId() == R.id.img_vip_status){
            // Logs an analytics event before opening the VIP home screen; this row and the VIP
            // icon share the same destination.
            MobclickAgent.onEvent(getContext(), "d17_13");
            Intent intent = new Intent(getContext(), VIPHomeActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.btn_account_lmgroup){
        	Intent intent = new Intent(getContext(), LMGroupActivity.class);
            startActivity(intent);
        }
        else if(v.getId() == R.id.ll_account_cash || v.getId() == R.id.ll_account_nb){
        	MobclickAgent.onEvent(getContext(), "d17_18");
        	Intent intent = new Intent(getContext(), NiuNiuAccountRecordsActivity.class);
            startActivity(intent);
        }
        else if(v.getId() ==R.id.ll_account_withdraw){
        	MobclickAgent.onEvent(getContext(), "d17_14");
        	Intent intent = new Intent(getContext(),ShoppingCenterActivity.class);
        	startActivity(intent);
        }else if(v.getId() ==R.id.ll_record_onemall){
        	Intent intent = new Intent(getContext(), YyscAccountActivity.class);
        	startActivity(intent);
        }else if(v.getId() ==R.id.ll_record_seckill){
        	Intent intent = new Intent(getContext(), MiaoshaMineActivity.class);
        	startActivity(intent);
        }
        else if(v.getId() ==R.id.ll_account_wall){
    		// Sets the wall's user name to the app name and registers the logging listener before
    		// showing the wall for the given placement id.
    		OffersManager.setUserName(getContext(), getResources().getString(R.string.app_name));
    		OffersManager.setPointsUpdateListener(getContext(), baiduListener);
    		OffersManager.showOffersWithPlaceId(getContext(), "2069197");
        }else if(v.getId() ==R.id.ll_account_news){
        	Intent intentNews = new Intent(getContext(), NbBonusWallActivity.class);
        	startActivity(intentNews);
        }else if(v.getId() ==R.id.ll_account_nb){
        	Intent intentNews = new Intent(getContext(), NbBonusWallActivity.class);
        	startActivity(intentNews);
        }
        
        else if(v.getId() ==R.id.ll_account_fresher){
        	// Gives the dialog accountHandler so that submitting a code and receiving the result
        	// are reported back to this fragment.
        	fresherDialog = new InviteInputDialog(getContext(), accountHandler);
	        fresherDialog.show();
        }else if(v.getId() ==R.id.ll_account_invite){
        	// Shows the share dialog for the invite row; nothing is reported back to
        	// accountHandler.
        	ShareToDialog shareToDialog = new ShareToDialog(getContext());
	        shareToDialog.show();
        }else if (v.getId() == R.id.btn_page_option) {
			MobclickAgent.onEvent(getContext(), "d17_19");
			Intent intentSetting = new Intent(getContext(), SettingActivity.class);
			startActivity(intentSetting);
		}

    }


    /**
     * One icon for each VIP type 0..3, read by updateUserInformation.
     */
    private int[] ICON_VIP_TYPE = {R.drawable.icon_vip_type_0, R.drawable.icon_vip_type_1, R.drawable.icon_vip_type_2, R.drawable.icon_vip_type_3};
    /**
     * Keeps at least one integer digit and exactly two decimals, so 0.5 displays "0.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    private DecimalFormat decimalFormat1 = new DecimalFormat("##0");

    /**
     * Static and shared by every instance; it only logs point updates and does not refresh the
     * displayed balance.
     */
    private static PointsUpdateListener baiduListener = new PointsUpdateListener() {

		@Override
		public void onPointsUpdateFailed(String reason) {
			L.i(TAG, "Baidu Wall onPointsUpdateFailed:" + reason);
		}

		@Override
		public void onPointsUpdateSuccess(int points) {
			L.i(TAG, "Baidu Wall onPointsUpdateSuccess:" + points);
		}
	};

}
