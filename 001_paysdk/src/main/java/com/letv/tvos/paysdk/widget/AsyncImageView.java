/*
 * Each setImageUrl records the URL and starts its own AsyncTask on the shared pool. The task
 * downloads and decodes a bitmap off the main thread; back on it, the bitmap is applied only if
 * its URL is still the latest. Nothing is cached or cancelled, so asking for the same URL again
 * downloads it again.
 */
package com.letv.tvos.paysdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that loads its image from a URL off the main thread. Until the image arrives, or
 * if it cannot be loaded, the view keeps the image it has.
 */
public class AsyncImageView extends ImageView {

	private static final int TIME_OUT = 15000;

	/** 最近一次请求的地址，只显示该地址的图片 */
	private String imageUrl;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 异步加载并显示该地址的图片，空地址不加载 */
	public void setImageUrl(String url) {
		imageUrl = url;
		// imageUrl changes even for an empty URL, so a download still running for the old URL is
		// dropped when it arrives.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The thread pool lets several images load at once rather than queuing on the serial
		// default executor.
		new ImageLoadTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

		private final String url;

		ImageLoadTask(String url) {
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIME_OUT);
				connection.setReadTimeout(TIME_OUT);
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A later setImageUrl wins over this one.
			if (bitmap != null && url.equals(imageUrl)) {
				setImageBitmap(bitmap);
			}
		}
	}
}
