/*
 * Builds a marker Drawable from a resource, rotated by a heading in degrees, and decodes the
 * bitmap again on every call.
 */
package com.galravio.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/*按方向旋转图标*/
public class DrawableMatrix {
	Context context;

	public DrawableMatrix(Context context) {
		this.context = context;
	}

	public Drawable setDrawable(int resId, float degrees) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The bitmap takes the rotated bounding box, so 90 degrees swaps width and height.
		Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		Drawable drawable = new BitmapDrawable(context.getResources(), rotated);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
