package com.baidu.weiwenda.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * As ThumbnailUtils.extractThumbnail; the result may be the source itself.
	 */
	public static Bitmap extractThumbnail(Bitmap source, int width, int height, int options) {
		return ThumbnailUtils.extractThumbnail(source, width, height, options);
	}

	/**
	 * Re-encodes the image file in place as JPEG of the given quality and returns it.
	 */
	public static File filterFileImage(String path, int quality) throws IOException {
		return filterFileImage(path, path, quality);
	}

	/**
	 * Decodes src and writes it to dst as JPEG of the given quality.
	 */
	public static File filterFileImage(String src, String dst, int quality) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			throw new IOException("cannot decode " + src);
		}
		try {
			writeJpeg(bitmap, dst, quality);
		} finally {
			bitmap.recycle();
		}
		return new File(dst);
	}

	/**
	 * Decodes the image at uri, sampled down so that neither side exceeds maxSize. Null if it
	 * cannot be read.
	 */
	public static Bitmap createBitmap(Context context, Uri uri, int maxSize) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decodeStream(context.getContentResolver().openInputStream(uri), opts);
			opts.inSampleSize = getSampleSize(opts, maxSize, maxSize, Long.MAX_VALUE);
			opts.inJustDecodeBounds = false;
			return decodeStream(context.getContentResolver().openInputStream(uri), opts);
		} catch (IOException e) {
			LogUtil.e("BitmapUtil", "createBitmap: " + e);
			return null;
		}
	}

	/**
	 * Writes the bitmap to path as JPEG and returns path, or null on failure.
	 */
	public static String writeToFile(Bitmap bitmap, String path) {
		try {
			writeJpeg(bitmap, path, 90);
			return path;
		} catch (IOException e) {
			LogUtil.e("BitmapUtil", "writeToFile: " + e);
			return null;
		}
	}

	/**
	 * Decodes a local file, sampled down to at most width pixels wide and maxSize pixels in all.
	 * Null for a null or unreadable path.
	 */
	public static Bitmap makeBitmap(int width, int maxSize, String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = getSampleSize(opts, width, Integer.MAX_VALUE, maxSize);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap getBitmapFromResources(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	private static int getSampleSize(BitmapFactory.Options opts, int maxWidth, int maxHeight, long maxPixels) {
		int sample = 1;
		while ((opts.outWidth / sample > maxWidth) || (opts.outHeight / sample > maxHeight)
				|| ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxPixels)) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap decodeStream(InputStream in, BitmapFactory.Options opts) throws IOException {
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	private static void writeJpeg(Bitmap bitmap, String path, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("cannot compress to " + path);
			}
		} finally {
			out.close();
		}
	}
}
