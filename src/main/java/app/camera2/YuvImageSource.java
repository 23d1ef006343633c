/*
 * Exposes a rectangular crop of the luminance bytes at the start of a YUV frame as a ZXing
 * LuminanceSource. The constructor records the full frame size and the crop origin. getMatrix and
 * getRow copy bytes out of the shared frame array, and toBitmap renders the crop as grey pixels.
 * Byte (x, y) of the crop sits at (y + top) * dataWidth + left + x.
 */
package app.camera2;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class YuvImageSource extends LuminanceSource {
	// 传入的图像数据
	public final byte[] data;

	// 图像的实际宽度
	public final int dataWidth;
	// 图像的实际高度
	public final int dataHeight;

	// 扫描区域左边界
	public final int left;
	// 扫描区域上边界
	public final int top;

	public YuvImageSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);

		// Example: left 60 and width 600 in a 640-wide frame give 660 > 640, which throws.
		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}

		this.data = yuvData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();

		// If the caller asks for the entire underlying image, give them the
		// original data without copying.
		if (width == dataWidth && height == dataHeight) {
			// The frame array itself is returned here, not a copy.
			return data;
		}

		int area = width * height;
		byte[] matrix = new byte[area];
		int inputOffset = top * dataWidth + left;

		// If the width matches the full width of the underlying data, perform a
		// single copy.
		if (width == dataWidth) {
			// Full-width rows make the crop one contiguous block starting at row top.
			System.arraycopy(data, inputOffset, matrix, 0, area);
			return matrix;
		}

		// Otherwise copy one cropped row at a time.
		byte[] yuv = data;
		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
			inputOffset += dataWidth;
		}
		return matrix;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		// A null or too-short buffer is replaced, so callers must use the returned array.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		int offset = (y + top) * dataWidth + left;
		System.arraycopy(data, offset, row, 0, width);
		return row;
	}

	/**
	 * 将截取区域的亮度数据转为灰度图
	 */
	public Bitmap toBitmap() {
		int width = getWidth();
		int height = getHeight();
		int[] pixels = new int[width * height];
		byte[] yuv = data;
		int inputOffset = top * dataWidth + left;

		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				int grey = yuv[inputOffset + x] & 0xff;
				// Multiplying by 0x010101 copies the grey byte into red, green and blue with full
				// alpha; for example 0x80 gives 0xFF808080.
				pixels[outputOffset + x] = 0xFF000000 | grey * 0x00010101;
			}
			inputOffset += dataWidth;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
