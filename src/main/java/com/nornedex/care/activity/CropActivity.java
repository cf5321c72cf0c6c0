/*
 * Shows the image whose Uri arrives under "iamge_uri", lets the user turn it by quarter turns, and
 * on confirm writes the centred square as a JPEG in the cache directory and returns its Uri under
 * "crop_image_uri". The bitmap field holds the current image: onCreate fills it through decode and
 * decodeStream, rotate replaces it, and save crops from it. If decoding fails, the activity
 * finishes cancelled before any button can act.
 */
package com.nornedex.care.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nornedex.care.R;
import com.nornedex.care.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪界面：显示"iamge_uri"传来的图片，可左右旋转，确定后把正中的正方形存成文件，
 * 以"crop_image_uri"返回它的Uri；返回键取消
 */
public class CropActivity extends Activity implements View.OnClickListener {

	/** 解码时长边不超过它，避免大照片占满内存 */
	private static final int MAX_SIDE = 1280;

	private ImageView xm_pg_iv;
	/**
	 * Current, possibly rotated image; after onCreate returns without finishing it is non-null,
	 * because a failed decode ends the activity first.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		xm_pg_iv = (ImageView) findViewById(R.id.xm_pg_iv);
		findViewById(R.id.xm_pg_iv_back).setOnClickListener(this);
		findViewById(R.id.xm_pg_iv_ok).setOnClickListener(this);
		findViewById(R.id.xm_pg_iv_left).setOnClickListener(this);
		findViewById(R.id.xm_pg_iv_right).setOnClickListener(this);
		Uri uri = getIntent().getParcelableExtra("iamge_uri");
		bitmap = uri == null ? null : decode(uri);
		if (bitmap == null) {
			ToastUtils.GT.showShort(this, "图片读取失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		xm_pg_iv.setImageBitmap(bitmap);
	}

	/**
	 * Reads the stream twice: the first pass fills only outWidth/outHeight, then inSampleSize
	 * doubles until the longer side divided by it is at most MAX_SIDE. Example: 4000x3000 gives
	 * 4000 > 1280, then 2000 > 1280, then 1000, so it stops at 4 and decodes about 1000x750.
	 * Returns null if either open fails with IOException.
	 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeStream(uri, options);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return decodeStream(uri, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A "file" Uri is opened by path and any other scheme through the ContentResolver; each call
	 * opens a fresh stream, which is what lets decode read twice, and the finally closes it even
	 * when decoding throws.
	 */
	private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream is = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
				: getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
	}

	private void rotate(float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// With a ±90 degree matrix, createBitmap returns a bitmap with width and height swapped;
		// filtering is on so the turned pixels are smoothed.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		xm_pg_iv.setImageBitmap(bitmap);
	}

	/** 存下正中的正方形，返回它的Uri */
	private void save() {
		// The side is the shorter edge and the offsets centre it: 1000x750 gives side 750, x
		// offset 125, y offset 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		// The name is fixed, so each save overwrites the previous crop in the cache directory.
		File file = new File(getCacheDir(), "crop.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtils.GT.showShort(this, "图片保存失败");
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(file)));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xm_pg_iv_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.xm_pg_iv_left:
			rotate(-90);
			break;
		case R.id.xm_pg_iv_right:
			rotate(90);
			break;
		case R.id.xm_pg_iv_ok:
			save();
			break;
		}
	}
}
