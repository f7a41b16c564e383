package com.dortelor.logistics.BluetoothPrinter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into an ESC/POS raster image (GS v 0), one bit per dot, dark pixels printed.
 */
public class PrintPic {

	private static PrintPic instance;
	private Bitmap bitmap;

	public static synchronized PrintPic getInstance() {
		if (instance == null) {
			instance = new PrintPic();
		}
		return instance;
	}

	public void init(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * GS v 0 m xL xH yL yH d1...dk, with xL xH the bytes per row and yL yH the rows. Each row is
	 * padded to whole bytes with white. No bitmap (or a recycled one) gives an empty array.
	 */
	public byte[] printDraw() {
		if (bitmap == null || bitmap.isRecycled()) {
			return new byte[0];
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int rowBytes = (width + 7) / 8;
		byte[] data = new byte[8 + rowBytes * height];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0x00;
		data[4] = (byte) (rowBytes % 256);
		data[5] = (byte) (rowBytes / 256);
		data[6] = (byte) (height % 256);
		data[7] = (byte) (height / 256);
		int[] pixels = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				if (isDark(pixels[x])) {
					data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return data;
	}

	// 透明或亮度不低于128的点不打印
	private boolean isDark(int pixel) {
		if (Color.alpha(pixel) < 128) {
			return false;
		}
		int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
		return luminance < 128;
	}
}
