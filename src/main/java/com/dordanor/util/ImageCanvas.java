package com.dordanor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.InputStream;

/**
 * A bitmap with a position on a Canvas. Until a bitmap is loaded (or when it cannot be read)
 * nothing is drawn.
 */
public class ImageCanvas {

	protected int x, y;
	/**
	 * Volatile so that a bitmap loaded on another thread is seen by render.
	 */
	protected volatile Bitmap image = null;
	/** true: drawn with its centre at x, y; false: with its top-left corner there */
	private boolean centered;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public ImageCanvas(boolean centered) {
		this.centered = centered;
	}

	public void load_image(String path) {
		// BitmapFactory gives null for a file it cannot read, so a failed load clears the previous
		// image and nothing is drawn.
		image = BitmapFactory.decodeFile(path);
	}

	public void load_image(InputStream stream) {
		image = BitmapFactory.decodeStream(stream);
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void render(Canvas canvas) {
		// Read once, so a load between the null check and the draw cannot hand drawBitmap a null.
		Bitmap bitmap = image;
		if (bitmap == null)
			return;
		// Integer halves: a bitmap 5 pixels wide is drawn from x - 2.
		if (centered)
			canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, paint);
		else
			canvas.drawBitmap(bitmap, x, y, paint);
	}
}
