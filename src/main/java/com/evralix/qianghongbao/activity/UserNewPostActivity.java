/*
 * Screen for writing a post, choosing one of two business types, attaching up to three photos and
 * uploading it all as one multipart request. Tapping a photo slot stores its number in
 * curImageIndex and opens a chooser that starts either the camera or a content picker.
 * onActivityResult then decodes the returned image, shrunk by screen width, into that slot's
 * bitmap and preview. Submit checks the text, adds the text fields and every non-null bitmap as
 * JPEG parts, shows a progress dialog and queues the request; the success and error listeners both
 * hide it. The camera file and slot survive recreation through the instance-state bundle.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.MultipartEntity;
import com.evralix.qianghongbao.util.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Acts as the one click listener for every button and image slot; onClick dispatches on the view
 * id.
 */
public class UserNewPostActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "[LM-Post]";
	
	private ImageButton btnPageBack;
	private TextView btnPostOnemall;
	private TextView btnPostSeckill;
	private EditText etPostInput;
	
	private ImageView imgPostUp1;
	private ImageView imgPostUp2;
	private ImageView imgPostUp3;
	/**
	 * Slot 1–3 that the next returned image fills; while it is still 0, onActivityResult matches
	 * no slot and drops the image.
	 */
	private int curImageIndex = 0;
	/**
	 * A null bitmap means an empty slot; each non-null one is uploaded on submit and recycled in
	 * onDestroy.
	 */
	private Bitmap bitmapUp1;
	private Bitmap bitmapUp2;
	private Bitmap bitmapUp3;
	
	private Button btnPostSubmit;
	
	/**
	 * Sent as the "type" part and changed only through switchUserPosts.
	 */
	private int businessType = 0; //0:onemall, 1:seckill
	
	/**
	 * Each showProgressing call replaces this with a new dialog, so hideProgressing dismisses only
	 * the latest one.
	 */
	private AlertDialog progressDialog;
	
	/**
	 * Request codes that onActivityResult switches on to tell a gallery result from a camera
	 * result.
	 */
	private static final int PHOTO_PICK_FROM_GALLERY = 1;
	private static final int PHOTO_TAKE_FROM_CAMERA = 2;
	/**
	 * Resolved once when the class loads; doTakePhoto creates the directory when it is missing.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * Output file handed to the camera app and read back when its result arrives.
     */
    private File mCurrentPhotoFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_new_post);
		
		btnPageBack = (ImageButton) findViewById(R.id.btn_post_page_back);
		btnPageBack.setImageResource(R.drawable.btn_selector_page_back);
		btnPageBack.setOnClickListener(this);
		
		btnPostOnemall = (TextView) findViewById(R.id.btn_post_onemall);
        btnPostSeckill = (TextView) findViewById(R.id.btn_post_seckill);
        btnPostOnemall.setOnClickListener(this);
        btnPostSeckill.setOnClickListener(this);
        
        etPostInput = (EditText) findViewById(R.id.tv_yysc_post_input);
        
        imgPostUp1 = (ImageView) findViewById(R.id.img_yysc_post_up1);
        imgPostUp1.setOnClickListener(this);
        imgPostUp2 = (ImageView) findViewById(R.id.img_yysc_post_up2);
        imgPostUp2.setOnClickListener(this);
        imgPostUp3 = (ImageView) findViewById(R.id.img_yysc_post_up3);
        imgPostUp3.setOnClickListener(this);
        
        btnPostSubmit = (Button) findViewById(R.id.btn_yysc_post_submit);
        btnPostSubmit.setOnClickListener(this);
        // A camera capture can outlive this instance: its file and slot come back here.
        if (savedInstanceState != null) {
        	mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
        	curImageIndex = savedInstanceState.getInt("image_index");
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads.
		outState.putSerializable("photo_file", mCurrentPhotoFile);
		outState.putInt("image_index", curImageIndex);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees pixel memory, so these bitmaps cannot be drawn or compressed after this
        // point.
        if (bitmapUp1 != null) {
        	bitmapUp1.recycle();
		}
        if (bitmapUp2 != null) {
        	bitmapUp2.recycle();
		}
        if (bitmapUp3 != null) {
        	bitmapUp3.recycle();
		}
    }
	
	/**
	 * Values other than 0 and 1 change neither the field nor the styling.
	 */
	private void switchUserPosts(int type) {
		if (type == 0) {
			this.businessType = 0;
			btnPostOnemall.setTextColor(getResources().getColor(R.color.red_pressed));
            btnPostOnemall.setBackgroundResource(R.drawable.shape_round_rect_bg_white);
            btnPostSeckill.setTextColor(getResources().getColor(R.color.white));
            btnPostSeckill.setBackgroundColor(getResources().getColor(R.color.transparent));
		}else if (type == 1) {
			this.businessType = 1;
			btnPostSeckill.setTextColor(getResources().getColor(R.color.red_pressed));
            btnPostSeckill.setBackgroundResource(R.drawable.shape_round_rect_bg_white);
            btnPostOnemall.setTextColor(getResources().getColor(R.color.white));
            btnPostOnemall.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_post_page_back) {
			this.finish();
        }else if (v.getId() == R.id.btn_post_onemall) {
        	switchUserPosts(0);
        }else if (v.getId() == R.id.btn_post_seckill) {
        	switchUserPosts(1);
        }else if (v.getId() == R.id.img_yysc_post_up1) {
        	curImageIndex = 1;
        	pickPhotoAction();
        }else if (v.getId() == R.id.img_yysc_post_up2) {
        	curImageIndex = 2;
        	pickPhotoAction();
        }else if (v.getId() == R.id.img_yysc_post_up3) {
        	curImageIndex = 3;
        	pickPhotoAction();
        }else if (v.getId() == R.id.btn_yysc_post_submit) {
        	L.i(TAG, "Submit my post");
        	// Text shorter than 8 characters (7 or fewer) returns before any request is built or
        	// dialog shown.
        	if (etPostInput.getText().toString().length() < 8) {
        		Toast.makeText(this, R.string.error_post_too_short, Toast.LENGTH_SHORT).show();
        		return;
			}
        	MultipartRequest postRequest = new MultipartRequest("https://post.example/shaidan.jsp", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					L.i(TAG, "onResponse : " + response);
					JSONObject jsonObj = JSONUtil.getJSON(response);
					hideProgressing();
					// Only a "result" of 1 closes the screen; any other value from JSONUtil.getInt
					// keeps the screen open with a failure toast.
					if (JSONUtil.getInt(jsonObj, "result") == 1) {
						finish();
					}else {
						Toast.makeText(UserNewPostActivity.this, R.string.error_post_failure, Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					L.e(TAG, "onErrorResponse : " + error.toString());
					hideProgressing();
					// Timeouts get their own message; every other Volley error shows the
					// server-error text.
					if(error instanceof TimeoutError) {
						Toast.makeText(UserNewPostActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(UserNewPostActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
					}	
				}
			});
        	MultipartEntity entity = postRequest.getMultiPartEntity();
        	// Falls back to an empty string when no open id is stored, and that value is sent as
        	// is.
        	String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
    		
        	entity.addStringPart("cmd", "22");
        	entity.addStringPart("wx_open_id", strOpenId);
        	entity.addStringPart("type", Integer.toString(businessType));
        	entity.addStringPart("content", etPostInput.getText().toString());
        	entity.addStringPart("channel", AndroidUtil.getUmengChannel(UserNewPostActivity.this));
        	entity.addStringPart("app_version", AndroidUtil.getVersion(UserNewPostActivity.this)+ "");
        	
        	// Only filled slots are attached, and part names keep their slot number: with only
        	// slot 3 filled, the request carries just "image3".
        	if (bitmapUp1 != null) {
        		entity.addBinaryPart("image1", bitmapToBytes(bitmapUp1));
			}
        	if (bitmapUp2 != null) {
        		entity.addBinaryPart("image2", bitmapToBytes(bitmapUp2));
			}
        	if (bitmapUp3 != null) {
        		entity.addBinaryPart("image3", bitmapToBytes(bitmapUp3));
			}
        	
        	// The dialog is shown before the request is queued, so both listeners find a dialog to
        	// hide.
        	showProgressing();
        	// 60000 ms initial timeout, 3 retries, backoff 1.0: Volley adds timeout × multiplier
        	// after each try, so attempts wait 60, 120, 240 and 480 s.
        	postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 1.0f));
        	QianghongbaoApp.getInstance().addToRequestQueue(postRequest, "http_tag_25_user_posts");
		}
	}
	
	/**
	 * Re-encodes at JPEG quality 100 in memory; output size follows the bitmap's dimensions, which
	 * decodeBitmapStream has already reduced.
	 */
	public byte[] bitmapToBytes(Bitmap bm) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    return baos.toByteArray();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks return here, leaving the slot's previous image in place.
        if (resultCode != Activity.RESULT_OK)
        	return;

        switch (requestCode) {
	        case PHOTO_PICK_FROM_GALLERY:
	        	// Uri of the chosen content, which decodeBitmapStream opens through the content
	        	// resolver.
	        	Uri pickUri = data.getData();
        		try {
		        	if (curImageIndex == 1) {
		        		bitmapUp1 = decodeBitmapStream(pickUri);
		        		imgPostUp1.setImageBitmap(bitmapUp1);
					}else if (curImageIndex == 2) {
						bitmapUp2 = decodeBitmapStream(pickUri);
		        		imgPostUp2.setImageBitmap(bitmapUp2);
					}else if (curImageIndex == 3) {
						bitmapUp3 = decodeBitmapStream(pickUri);
		        		imgPostUp3.setImageBitmap(bitmapUp3);
					}
        		} catch (Exception e) {
        			L.e(TAG, "getBitmap() return:" + e.getMessage());
        		}
	        	break;
	            
	        case PHOTO_TAKE_FROM_CAMERA:
	        	// Built from the file set in doTakePhoto or restored in onCreate after recreation.
	        	Uri tmpUri = Uri.fromFile(mCurrentPhotoFile);
        		try {
		        	if (curImageIndex == 1) {
		        		bitmapUp1 = decodeBitmapStream(tmpUri);
		        		imgPostUp1.setImageBitmap(bitmapUp1);
					}else if (curImageIndex == 2) {
						bitmapUp2 = decodeBitmapStream(tmpUri);
		        		imgPostUp2.setImageBitmap(bitmapUp2);
					}else if (curImageIndex == 3) {
						bitmapUp3 = decodeBitmapStream(tmpUri);
		        		imgPostUp3.setImageBitmap(bitmapUp3);
					}
        		} catch (Exception e) {
        			L.e(TAG, "getBitmap() return:" + e.getMessage());
        		}
	        	break;
        }
    }
	
	/**
	 * Reads the uri twice: the first pass decodes only dimensions, and the second decodes pixels
	 * with the computed sample size.
	 */
	private Bitmap decodeBitmapStream(Uri uri) {
		Bitmap bitmap = null;
		
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream boundsStream = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(boundsStream, null, opts);
			// Each stream is consumed by its decode pass, so a new stream is opened for the pixel
			// pass.
			boundsStream.close();
			
			// Downsample so the image is no wider than the screen
			Display display = getWindowManager().getDefaultDisplay();
			int dw = display.getWidth();
			int scale = 1;
			// Integer division of width by screen width: a 2160 px image on a 1080 px screen gives
			// scale 2 and about 1080 px wide. Images no wider than the screen keep scale 1.
			if (opts.outWidth > dw) {
				scale = opts.outWidth/dw;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scale;
			InputStream pixelStream = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(pixelStream, null, opts);
			pixelStream.close();
			
		} catch (IOException e) {
			L.e(TAG, "IOException :" + e.getMessage());
		}
        return bitmap;
    }
	
	private void pickPhotoAction() {
		final String cancel = "返回";
		// Item positions match the switch below: index 0 starts the camera and index 1 starts the
		// gallery picker.
		final String[] items = new String[] { "拍照", "从相册中选择" };
		ListAdapter adapter = new ArrayAdapter<String>(UserNewPostActivity.this, R.layout.layout_item_simple_list, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(UserNewPostActivity.this, R.style.style_dialog_general);
		builder.setTitle("选项");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				switch (item) {
				case 0:
					// The camera path needs mounted external storage because the photo file is
					// written under PHOTO_DIR.
					String status = Environment.getExternalStorageState();
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					} else {
						Toast.makeText(UserNewPostActivity.this, "没有SD卡", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case 1:
					doPickPhotoFromGallery();
					break;
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The name has one-second resolution, so two captures within the same second get the same file
	 * name.
	 */
	private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy_MM_dd HH:mm:ss");
        return dateFormat.format(date) + ".jpg";
    }
    
	private void doTakePhoto() {
		try {
            // The boolean result is ignored; mkdirs also returns false when the directory already
            // exists.
            PHOTO_DIR.mkdirs();
            // Assigned before launching the camera so onSaveInstanceState and onActivityResult can
            // see it.
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            // With EXTRA_OUTPUT the camera writes the full image to this file; the result intent's
            // data is not read for this request code.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, PHOTO_TAKE_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "系统中没有安装有相机应用", Toast.LENGTH_LONG).show();
        }
	}
	
	private void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            // onActivityResult reads only the returned uri, not inline bitmap data.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PHOTO_PICK_FROM_GALLERY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "系统中没有安装有相册应用", Toast.LENGTH_LONG).show();
        }
    }
	
	private void showProgressing() {
		L.i(TAG, "showProgressBar called in onCreate");
		
		View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
		TextView progressText = (TextView) progressView.findViewById(R.id.tv_progress_info);
		progressText.setText("发布中,请稍候");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		progressDialog = builder.create();
		progressDialog.show();

		// The custom view replaces the dialog window's content after show().
		progressDialog.getWindow().setContentView(progressView);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		lp.gravity = Gravity.CENTER;
		// Width 260 dp in pixels: at density 2.0 this gives 520 px.
		lp.width = (int) (260 * dm.density);
		progressDialog.getWindow().setAttributes(lp);
	}
	
	private void hideProgressing() {
		// Null until the first submit; hideProgressing does nothing in that case.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
