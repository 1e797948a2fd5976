/*
 * Downloads an image from a URL on a background thread, then on the UI thread crops it to a 200 by
 * 200 circle and puts it into an ImageView. The view is held through a weak reference so a pending
 * download does not keep it alive. If the view has been collected, the task was cancelled, or no
 * bitmap was produced, the view is left unchanged.
 */
package com.talrotra.vmmo.vkfriends;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class AvatarLoader
	extends AsyncTask<String, Integer, Bitmap>
{
	
	private final WeakReference<ImageView> imageRef;
	
	public AvatarLoader(ImageView imageView) {
		imageRef = new WeakReference<ImageView>(imageView);
	}
	
	private Bitmap fetchBitmap(String imageUrl) {
		HttpURLConnection connection = null;
		try {
			try {
				connection = (HttpURLConnection) new URL(imageUrl).openConnection();
				// Only HTTP 200 is decoded; any other status falls through to return null.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					final InputStream inputStream = connection.getInputStream();
					if (inputStream != null)
						return BitmapFactory.decodeStream(inputStream);
				}
			}
			catch (Exception e) {
				// Any failure, including a malformed URL or a network error, is logged and ends in
				// a null result.
				if (connection != null)
					connection.disconnect();
				Log.w("ImageDownloader", "Error downloading image from " + imageUrl);
			}
		}
		finally {
			// The connection is closed on every exit, including right after the bitmap has been
			// decoded from its stream.
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}
	
	private static Bitmap circleCrop(Bitmap bitmap) {
		
		final int newWidth = 200;
		final int newHeight = 200;
	
		final Bitmap outputBitmap = Bitmap.createBitmap(
			newWidth, newHeight, Bitmap.Config.ARGB_8888
		);
		
		final Canvas canvas = new Canvas(outputBitmap);
		
		// The centre is (200 - 1) / 2 = 99.5 on both axes, the middle of pixel indices 0 to 199,
		// while the radius is 200 / 2 = 100.
		final float halfWidth = (newWidth - 1) / 2f;
		final float halfHeight = (newHeight - 1) / 2f;
		
		final float radius = Math.min(newWidth, newHeight) / 2f;
		
		final Path path = new Path();
		path.addCircle(halfWidth, halfHeight, radius, Path.Direction.CCW);
		
		canvas.clipPath(path);
		
		// The whole source is scaled to fill the 200 by 200 square, so a non-square image is
		// stretched before the circle clips it.
		Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dstRect = new Rect(0, 0, newWidth, newHeight);
		
		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		
		return outputBitmap;
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first URL passed to execute is used.
		return fetchBitmap(params[0]);
	}
	
	protected void showBitmap(Bitmap result) {
		// A cancelled task discards its bitmap instead of displaying it.
		if (isCancelled())
			result = null;

		if (imageRef != null) {
			ImageView imageView = imageRef.get();
			if (imageView != null && result != null) {
				imageView.setImageBitmap(circleCrop(result));
			}
		}
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		showBitmap(result);
	}
	
}
