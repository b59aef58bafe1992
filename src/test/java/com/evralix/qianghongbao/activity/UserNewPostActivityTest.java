/*
 * Tests the post screen. A post with text, the seckill type and two gallery images is submitted
 * and then found at the top of the seckill posts tab. A camera photo survives the screen's
 * recreation, and text shorter than eight characters is rejected. Images are real JPEGs written
 * with ImageIO into a TemporaryFolder. choose and pickPhoto drive a slot's picker dialog and feed
 * results back through the activity shadow, while MediaStoreScan answers the media store call that
 * a camera intent to a file makes.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class UserNewPostActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public Screens screens = new Screens();

	private ActivityController<UserNewPostActivity> controller;
	private UserNewPostActivity activity;

	@Before
	public void open() {
		// The openid is stored before the screen is created, so the screen opens for a bound user.
		QianghongbaoApp.getInstance().getSharedPreferences().edit().putString("lm_login_wx_open_id", "oWX_li").commit();
		controller = screens.open(UserNewPostActivity.class, null);
		activity = controller.get();
	}

	/** Taps an image slot and picks choice 0 (camera) or 1 (gallery). */
	private void choose(int slotId, int choice) {
		activity.findViewById(slotId).performClick();
		// The slot's click shows an AlertDialog whose list holds the choices.
		ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		// Clicks the item using the row view the adapter builds, with choice as both position and
		// id.
		choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
	}

	/** Taps an image slot, picks the gallery and answers with a JPEG of the given size. */
	private void pickPhoto(int slotId, int width) throws Exception {
		// One file per slot id, so two picks in the same test never overwrite each other.
		File jpeg = folder.newFile(slotId + ".jpg");
		// Width varies while height stays 40, so a slot's bitmap width tells which file reached
		// it.
		ImageIO.write(new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		choose(slotId, 1);
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The result is returned for the very intent that was started, with the file URI as its
		// data.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
	}

	@Test
	public void aPostWithTwoImagesIsSentAndListed() throws Exception {
		// Picks the seckill type before submitting; the posts tab below shows the post only under
		// that type.
		activity.findViewById(R.id.btn_post_seckill).performClick();
		((EditText) activity.findViewById(R.id.tv_yysc_post_input)).setText("手环到货了很好看");
		pickPhoto(R.id.img_yysc_post_up1, 60);
		pickPhoto(R.id.img_yysc_post_up2, 80);
		activity.findViewById(R.id.btn_yysc_post_submit).performClick();
		// The screen finishes only after the submit is answered.
		Backend.idleUntil(() -> activity.isFinishing(), 5000);

		StartActivity start = screens.tab("oWX_li", R.id.rb_post, R.id.ptr_yysc_user_posts).get();
		final ListView list = ((PullToRefreshListView) start.findViewById(R.id.ptr_yysc_user_posts)).getRefreshableView();
		Backend.idleUntil(() -> list.getAdapter().getCount() > 0, 5000);
		// The tab first shows the other type, so the new post is absent until seckill is chosen.
		assertFalse(UserPostFragmentTest.contents(list).contains("手环到货了很好看"));
		start.findViewById(R.id.btn_post_seckill).performClick();
		Backend.idleUntil(() -> UserPostFragmentTest.contents(list).contains("手环到货了很好看"), 5000);
		// Row 0 is the newest post.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("手环到货了很好看", Screens.text(row, R.id.tv_yysc_post_content));
		assertEquals("李小龙", Screens.text(row, R.id.tv_yysc_post_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_yysc_post_img1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_yysc_post_img2).getVisibility());
		// With two images the third slot is INVISIBLE rather than GONE, so it still takes up its
		// space in the row.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.img_yysc_post_img3).getVisibility());
	}

	/** The media store's file scan, which a camera intent to a file asks for: the file stays where it is. */
	public static class MediaStoreScan extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		/**
		 * Only call is used by the test; the other operations return empty results.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedFillsItsSlot() throws Exception {
		// Reports external storage as mounted for the camera path's output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaStoreScan under the media store authority, so the screen's call reaches
		// it.
		Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
		choose(R.id.img_yysc_post_up2, 0);
		// Read from the camera intent before recreate, because the test needs this path to write
		// the photo.
		Uri output = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// recreate() destroys and rebuilds the activity, so the new instance has to restore the
		// output path from its saved state.
		activity = controller.recreate().get();
		// The photo appears only after recreation, as if the camera wrote it while the screen was
		// being rebuilt.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		// Request code 2 with null data means the image can come only from the output path kept
		// across recreation.
		activity.onActivityResult(2, Activity.RESULT_OK, null);
		ImageView slot = (ImageView) activity.findViewById(R.id.img_yysc_post_up2);
		// Width 60 matches the JPEG written above, so that file filled slot 2.
		assertEquals(60, ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void textUnderEightCharactersOnlyToasts() {
		((EditText) activity.findViewById(R.id.tv_yysc_post_input)).setText("太短的晒单内容");
		activity.findViewById(R.id.btn_yysc_post_submit).performClick();
		// The length check fails at once, so the toast is read without waiting.
		assertEquals(activity.getString(R.string.error_post_too_short), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
