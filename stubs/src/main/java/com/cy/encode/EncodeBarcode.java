/*
 * Stand-in for com.cy.encode.EncodeBarcode, an outside QR code library that can't be had here.
 * Only the members the pay SDK calls; the QR code itself is made by com.google.zxing:core.
 */
package com.cy.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a square QR code of the given content: black modules on a chosen background colour.
 */
public class EncodeBarcode {

	private final String content;
	private final int size;

	/**
	 * @param size width and height of the bitmap in pixels
	 */
	public EncodeBarcode(Context context, String content, int size) {
		this.content = content;
		this.size = size;
	}

	/**
	 * @param backgroundColor ARGB colour of the light modules and the quiet zone
	 * @return the QR code, or null when there is no content or it can't be encoded
	 */
	public Bitmap get2DCodeBitmap(int backgroundColor) {
		if (content == null || content.length() == 0 || size <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : backgroundColor;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
