// Stand-in for the android-cropimage library's crop screen (com.android.camera.CropImage), not served here:
// centre-crops the source image to the asked size and writes it as JPEG to the output Uri.
package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView view = new ImageView(this);
		setContentView(view);
		int outputX = getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
		int outputY = getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
		Uri saveUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			// The image is cropped and saved at once, with no screen for the user to pick the
			// area, unlike the library's crop activity, where the user moves and sizes a crop box
			// before anything is saved.
			Bitmap cropped = crop(readImage(getIntent().getData(), outputX, outputY), outputX, outputY);
			view.setImageBitmap(cropped);
			OutputStream out = getContentResolver().openOutputStream(saveUri);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Decodes the image, halving its size while it stays at least outputX x outputY.
	 */
	private Bitmap readImage(Uri source, int outputX, int outputY) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(source, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= outputX && options.outHeight / (sample * 2) >= outputY) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decode(source, options);
		if (bitmap == null) {
			throw new IOException("Cannot decode " + source);
		}
		return bitmap;
	}

	private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(source);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Scales the image to cover outputX x outputY and keeps its centre.
	 */
	private Bitmap crop(Bitmap source, int outputX, int outputY) {
		float scale = Math.max((float) outputX / source.getWidth(), (float) outputY / source.getHeight());
		int width = Math.min(Math.round(outputX / scale), source.getWidth());
		int height = Math.min(Math.round(outputY / scale), source.getHeight());
		int left = (source.getWidth() - width) / 2;
		int top = (source.getHeight() - height) / 2;
		Bitmap result = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(source, new Rect(left, top, left + width, top + height),
				new Rect(0, 0, outputX, outputY), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
