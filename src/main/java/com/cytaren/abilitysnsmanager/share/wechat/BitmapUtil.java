/*
 * Encodes a Bitmap as PNG bytes in memory at quality 100 and can recycle the bitmap after
 * encoding, so callers can free it in the same step.
 */
package com.cytaren.abilitysnsmanager.share.wechat;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	public static byte[] compressBitmap(Bitmap image,boolean isRecycled) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		image.compress(Bitmap.CompressFormat.PNG, 100, os);

		if (isRecycled) {
			image.recycle();
		}

		byte[] imgData = os.toByteArray();

		try {
			os.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imgData;

	}

}
