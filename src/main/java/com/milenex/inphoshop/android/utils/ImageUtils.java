/*
 * Static bitmap and file helpers. The decode methods return null when the file is missing or on
 * any exception, which is logged. The rounded-corner method returns a new ARGB_8888 copy with
 * 8-pixel corner radius, and the delete method reports whether a file was really removed.
 */
package com.milenex.inphoshop.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.File;
import java.io.IOException;

public class ImageUtils {
	public static final String extJPG = ".jpg";
	public static final String extPNG = ".png";

	private static final Logger logger = LoggerFactory.getLogger(ImageUtils.class);

	public static Bitmap getImageDecodeFileFromMediaCard(String locationFileName) {
		Bitmap bMap = null;
		try {
			File fbmp = new File(locationFileName);
			if (!fbmp.exists()){
				bMap = null;
			}else{
				bMap = BitmapFactory.decodeFile(locationFileName);
			}
		} catch (Exception ex) {			
		    logger.error("Error reading file", ex);
		}
		return bMap;
	}

	public static Bitmap getImageDecodeResource(Resources res, int idDrawable) {
		Bitmap bMap = null;
		try {
			bMap = BitmapFactory.decodeResource(res, idDrawable);
		} catch (Exception ex) {
		    logger.error("Error reading file", ex);
		}
		return bMap;
	}

	/**
	 * Paints a rounded-rectangle mask, then draws the source with SRC_IN, which keeps source
	 * pixels only where the mask has alpha; a 100x100 input gives a 100x100 output with
	 * transparent corners. Only the mask colour's alpha matters, and the input is left untouched.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 8;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Returns false both for a missing file, with nothing logged, and for a failed delete, where
	 * the thrown IOException is caught and logged; returns true only after a successful delete.
	 */
	public static boolean deleteFileFromMediaCard(String locationFileName){
		boolean deleted = false;
		try{
			File file = new File(locationFileName);
			if (file.exists()) {
				deleted = file.delete();
				if (!deleted) {
					throw new IOException(String.format("Cannot delete file %s. File %s.", file
							.getAbsolutePath(), (file.exists() ? "exists" : "doesn't exist")));
				} else {
					logger.debug("File " + locationFileName + " was deleted");
				}
			}
		} catch (Exception e) {
			logger.error("error in deleteFileFromMediaCard.", e);
		}
		return deleted;
	}
}
