/*
 * A screen that shows one image, whose address arrives as the "icon" intent extra, loaded through
 * Universal Image Loader and then made zoomable by attaching a PhotoViewAttacher sized to the
 * loaded bitmap and fit to width. onCreate binds views, then listeners, then runs init, which
 * reads the extra and starts the load. While loading, a progress bar and a placeholder show; if
 * loading fails the placeholder stays, and tapping it starts the load again. Taps on the photo are
 * echoed as a percentage toast, and helpers manage the image caches and decode bitmaps from a Uri.
 */
package com.nornedex.care.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nornedex.care.R;
import com.nornedex.care.utils.ImageLoaderConfigOptionsUtils;
import com.nornedex.care.utils.ToastUtils;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.utils.icon.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MyImageScaleActivity extends Activity implements View.OnClickListener {

	private ImageView xm_pg_iv;
	private ImageView micro_back;
	private ImageView xm_pg_iv_back;
	int windowHeight;
	int windowWidth;
	Uri cropUri;
	private String icon;
	private PhotoViewAttacher mAttacher;
	private ImageView iv_default;
	private ProgressBar loading;
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	private Toast mCurrentToast;
	private Intent intent;
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myimage1);

		// Order matters: setListener and init use views that findView assigns, so calling them
		// first would dereference null fields.
		findView();
		setListener();
		init();
	}




	private DisplayMetrics dm ;
	private void init() {

		icon = getIntent().getStringExtra("icon");
		initProgress();
		initWindowWH();
		setImage();

	}

	private void initProgress() {
	}
	private void setImage() {
		// With an address, the placeholder stays visible until onLoadingComplete hides it; without
		// one, the spinner is hidden and a short toast is shown instead.
		if (!Tools.isNull(icon)) {
			iv_default.setVisibility(View.VISIBLE);
			loadLargeImage();
		} else {
			iv_default.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			ToastUtils.GT.showShort(this, "暂无内容,稍后会更新");
		}
	}

	/**
	 * 加载大图
	 */
	public void loadLargeImage() {
		// Shown before the request starts so that a retry from the placeholder gives feedback at
		// once; the failure, complete and cancel callbacks each hide it again.
		loading.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(
				icon,
				xm_pg_iv,
				ImageLoaderConfigOptionsUtils.getOptionsImageScale(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The image view stays hidden until onLoadingComplete shows it, so after a
						// failure or cancel only the placeholder remains.
						xm_pg_iv.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						// iv_default is left visible here, so tapping it calls loadLargeImage
						// again through onClick.
						loading.setVisibility(View.GONE);
						ToastUtils.GT.showShort(MyImageScaleActivity.this, "内容加载失败，请稍后");

					}

					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
						xm_pg_iv.setVisibility(View.VISIBLE);
						xm_pg_iv.setImageDrawable(new BitmapDrawable(loadedImage));
						iv_default.setVisibility(View.GONE);

						// A new attacher is built on each successful load, replacing any earlier
						// one; the bitmap's pixel height and width are set on it before fitWidth
						// is called.
						mAttacher = new PhotoViewAttacher(MyImageScaleActivity.this,xm_pg_iv);
						mAttacher.setHeight(loadedImage.getHeight());
						mAttacher.setWidth(loadedImage.getWidth());
						mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
						mAttacher.setOnPhotoTapListener(new PhotoTapListener());
						mAttacher.fitWidth();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loading.setVisibility(View.GONE);
					}
				});
	}

	public void clearMyImageLoaderCache(String imageUri) {
		// Drops the URI from both disk and memory caches, so the next display of it cannot be
		// served from either cache.
		DiskCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance()
				.getDiskCache());
		MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance()
				.getMemoryCache());
	}

	public void setImageLoader(String imagePath, ImageView image) {
		List<Bitmap> bitmap = MemoryCacheUtils.findCachedBitmapsForImageUri(imagePath, ImageLoader.getInstance().getMemoryCache());
		if (bitmap.size() > 0) {
			image.setImageBitmap(bitmap.get(0));

		}else {
			File imageFile = DiskCacheUtils.findInCache(imagePath, ImageLoader
					.getInstance().getDiskCache());
			if (imageFile != null) {
				ImageLoader.getInstance().displayImage(
						"file://" + imageFile.toString(), image);
			} else {
				ImageLoader.getInstance().displayImage(imagePath, image, ImageLoaderConfigOptionsUtils.getOptions());

			}
		}
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Scaling by 100 treats x and y as fractions of the photo, so x = 0.25 prints as 25.00
			// %.
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;

			// Cancelling the previous toast means rapid taps show only the latest position instead
			// of queuing one toast per tap.
			if (mCurrentToast != null) {
				mCurrentToast.cancel();
			}

			mCurrentToast = Toast.makeText(MyImageScaleActivity.this,
					String.format(PHOTO_TAP_TOAST_STRING, xPercentage,
							yPercentage), Toast.LENGTH_SHORT);
			mCurrentToast.show();

		}


	}

	private void initWindowWH() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	private void findView() {
		xm_pg_iv = (ImageView) findViewById(R.id.xm_pg_iv);
		micro_back = (ImageView) findViewById(R.id.micro_back);
		xm_pg_iv_back = (ImageView) findViewById(R.id.xm_pg_iv_back);
		iv_default = (ImageView) findViewById(R.id.iv_default);
		loading = (ProgressBar) findViewById(R.id.loading);
	}
	private void setListener() {
		micro_back.setOnClickListener(this);
		xm_pg_iv_back.setOnClickListener(this);
		iv_default.setOnClickListener(this);
	}

	private Bitmap getBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getInputStream(uri);
			// Yields null when the stream could not be opened or the data does not decode; the
			// stream is closed in finally either way.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
		return bitmap;
	}

	private InputStream getInputStream(final Uri mUri) throws IOException {
		InputStream stream = null;
		try {
			// A file scheme opens the path directly and any other scheme goes through the
			// ContentResolver; a FileNotFoundException is swallowed, so the caller gets null
			// instead.
			stream = mUri.getScheme().equals("file") ? new FileInputStream(
					mUri.getPath()) : getContentResolver().openInputStream(
					mUri);
		} catch (FileNotFoundException ignored) {
		}

		return stream;
	}

	@Override
	public void onClick(View v) {
		// Both back views close the screen, while the placeholder retries the load.
		switch (v.getId()) {
			case R.id.xm_pg_iv_back:
				finish();
				break;
			case R.id.micro_back:
				finish();
				break;
			case R.id.iv_default:
				loadLargeImage();
				break;

		}
	}
}
