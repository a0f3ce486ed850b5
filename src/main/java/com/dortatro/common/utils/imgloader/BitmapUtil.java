package com.dortatro.common.utils.imgloader;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import cn.gallelia.utils.StringUtils;
import cn.gallelia.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil
{
	/** 剪切为正方形 */
	public static Bitmap clipImage(Bitmap bmp)
	{
		if (null == bmp)
		{
			return bmp;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int t = Math.min(w, h);

		// Centre crop to the shorter side. For example, 300x200 gives t = 200 and a crop starting
		// at (50, 0).
		return Bitmap.createBitmap(bmp, (w - t) / 2, (h - t) / 2, t, t);
	}

	/**
	 * 圆角
	 * 
	 * @param ratio
	 *            角度数
	 */
	public static Bitmap makeRoundRect(Bitmap bmp, int ratio)
	{
		if (null == bmp)
		{
			return bmp;
		}
		return makeRoundRect(bmp, ratio, ratio);
	}

	/**
	 * 带有两个角度数的图片
	 * 
	 * @param ratioX
	 *            x方向角度数
	 * @param ratioY
	 *            y方向角度数
	 */
	public static Bitmap makeRoundRect(Bitmap bmp, int ratioX, int ratioY)
	{
		if (null == bmp)
		{
			return bmp;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Bitmap bmpTarget = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpTarget);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, w, h), ratioX, ratioY, paint);
		// The mode is set after the mask is drawn. SRC_IN then keeps source pixels only where the
		// rounded rectangle left coverage, and the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, paint);
		return bmpTarget;
	}

	/** 将图片裁剪为圆形或椭圆形 */
	public static Bitmap makeCircleImage(Bitmap bmp)
	{
		if (null == bmp)
		{
			return bmp;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int px = w / 2;
		int py = h / 2;
		// The radius comes from the shorter side, so non-square input gives a centred circle, not
		// an ellipse. For example, 200x100 gives r = 50 centred at (100, 50).
		int r = Math.min(w, h) / 2;
		Bitmap bmpTarget = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(bmpTarget);
		canvas.drawCircle(px, py, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, paint);
		return bmpTarget;
	}

	/**
	 * 缩放到指定的宽度高度
	 * 
	 * @param width
	 * @param height
	 */
	public static Bitmap zoom(Bitmap bmp, int width, int height)
	{
		if (null == bmp)
		{
			return bmp;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix matrix = new Matrix();
		// The float casts keep fractional factors. For example, 400 px to 200 px scales by 0.5,
		// where integer division would give 0.
		matrix.postScale((float) width / w, (float) height / h);
		return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
	}

	/** 创建倒影 */
	public static Bitmap createReflectionBitmap(Bitmap bmp1)
	{
		if (null == bmp1)
		{
			return bmp1;
		}
		// gap space between original and reflected
		final int REFLECTION_GAP = 4;
		int w = bmp1.getWidth();
		int h1 = bmp1.getHeight();
		int h2 = h1 / 2;
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Create a Bitmap with the flip matrix applied to it.
		// We only want the bottom half of the image.
		Bitmap reflectionImage = Bitmap.createBitmap(bmp1, 0, h2, w, h2, matrix, false);
		// Create a new bitmap with same width but taller to fit reflection
		Bitmap bmWithReflection = Bitmap.createBitmap(w, h1 + REFLECTION_GAP + h2, Bitmap.Config.ARGB_8888);
		// Create a new Canvas with the bitmap that's big enough for
		// the image plus gap plus reflection
		Canvas canvas = new Canvas(bmWithReflection);
		// Draw in the original image
		canvas.drawBitmap(bmp1, 0, 0, null);
		// Draw in the gap
		Paint defaultPaint = new Paint();
		canvas.drawRect(0, h1, w, h1 + REFLECTION_GAP, defaultPaint);
		// Draw in the reflection
		canvas.drawBitmap(reflectionImage, 0, h1 + REFLECTION_GAP, null);
		// Create a shader that is a linear gradient that covers the reflection
		Paint paint = new Paint();
		// DST_IN keeps what is already drawn, scaled by the gradient alpha. This fades the
		// reflection from alpha 0x70 at its top to transparent at the bottom.
		LinearGradient shader = new LinearGradient(0, bmp1.getHeight(), 0, bmWithReflection.getHeight() + REFLECTION_GAP, 0x70ffffff,
				0x00ffffff, Shader.TileMode.CLAMP);
		// Set the paint to use this shader (linear gradient)
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, h1, w, bmWithReflection.getHeight() + REFLECTION_GAP, paint);
		return bmWithReflection;
	}

	/** 压缩到指定的大小 */
	public static Bitmap compressImage(Bitmap bitmap, int maxSize)
	{ // 质量压缩，从100 逐步降低
		if (null == bitmap)
		{
			return bitmap;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int i = 100;
		// Size is measured in whole kilobytes with truncating division, so anything under (maxSize
		// + 1) KB passes. For example, 103,000 bytes / 1024 = 100, which is not above a maxSize of
		// 100. Each pass re-encodes the original bitmap, never the previous output. The first pass
		// repeats quality 100, then tries 90, 80 and so on.
		// Quality stops at 0, the lowest JPEG accepts.
		while (baos.toByteArray().length / 1024 > maxSize && i >= 0)
		{
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
			i -= 10;
		}

		ByteArrayInputStream bitmapStream = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap2 = BitmapFactory.decodeStream(bitmapStream, null, null);
		return bitmap2;
	}

	/** 压缩到100k */
	public static Bitmap compressImage(Bitmap bitmap)
	{
		if (null == bitmap)
		{
			return bitmap;
		}
		return compressImage(bitmap, 100);
	}

	/** 把彩色的原始图片转为黑白色彩位图 */
	public static Bitmap convertGreyImg(Bitmap img)
	{
		if (null == img)
		{
			return img;
		}
		int width = img.getWidth();
		int height = img.getHeight();
		int[] pixels = new int[width * height];
		// 1获取每个像素值并把像素值存服数组里
		img.getPixels(pixels, 0, width, 0, 0, width, height);
		// 2挨个获取当前像素值
		for (int i = 0; i < height; i++)
		{
			for (int j = 0; j < width; j++)
			{
				// The weights sum to 1.0, so grey stays within 0 to 255. Pure red 255 gives 76.
				// Source alpha is ignored, and RGB_565 stores none.
				int grey = pixels[width * i + j];
				// 3获取R\G\B值
				int red = ((grey & 0x00FF0000) >> 16);
				int green = ((grey & 0x0000FF00) >> 8);
				int blue = (grey & 0x000000FF);
				// 4通过加权平均值像素灰色值
				grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
				// Alpha直接调整为255（完全不透明）
				grey = 0xFF000000 | (grey << 16) | (grey << 8) | grey;
				// 5上一步得到的值赋值给原像素点
				pixels[width * i + j] = grey;
			}
		}
		// 6将图片转成RGB565格式
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// 7根据像素数组生成灰度图片
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * 图片缩放到指定的宽高
	 * 
	 * @param sx
	 *            目标宽度
	 * @param sy
	 *            目标高度
	 * @return
	 */
	public static Bitmap scale(Bitmap bm, double sx, double sy)
	{
		if (null == bm)
		{
			return bm;
		}
		Matrix m = new Matrix();
		float h = bm.getHeight();
		float w = bm.getWidth();
		m.postScale((float) sx / w, (float) sy / h);
		Bitmap bmNew = Bitmap.createBitmap(bm, 0, 0, (int) w, (int) h, m, true);
		return bmNew;
	}

	/**
	 * 自己提供高宽矩阵的对象
	 * 
	 * @param newBitmap
	 * @param mx
	 * @return
	 */
	public static Bitmap scale(Bitmap newBitmap, Matrix mx)
	{
		if (null == newBitmap)
		{
			return newBitmap;
		}
		Bitmap bit = null;
		bit = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), mx, true);
		return bit;
	}

	/** 按宽高倍数缩放 */
	public static Bitmap scale(Bitmap bm, float sx, float sy)
	{
		if (null == bm)
		{
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		return newBitmap;
	}

	/** 按相同倍数缩放宽高 */
	public static Bitmap scale(Bitmap bm, float multiple)
	{
		if (null == bm)
		{
			return bm;
		}
		return scale(bm, multiple, multiple);
	}

	/** 图片旋转 */
	public static Bitmap rotate(Bitmap bm, int rotateDegree)
	{
		if (null == bm)
		{
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		int w = bm.getWidth();
		int h = bm.getHeight();
		Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
		return newBitmap;
	}

	/** 水平翻转 */
	public static Bitmap reverseByHorizontal(Bitmap bmp)
	{
		if (null == bmp)
		{
			return bmp;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		Bitmap reverseBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);
		return reverseBmp;
	}

	/** 垂直翻转（上下颠倒） */
	public static Bitmap reverseByVertical(Bitmap bmp)
	{
		if (null == bmp)
		{
			return bmp;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap reverseBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);
		return reverseBmp;
	}

	/**
	 * 调节图片色调
	 * 
	 * @param factor
	 *            几分之一色调
	 */
	public static Bitmap adjustTone(Bitmap bmp, int factor)
	{
		// The 3x3 weights sum to 16, so factor 16 keeps overall brightness. With a uniform grey of
		// 100, factor 16 gives 1600 / 16 = 100 and factor 8 gives 200, clamped to 255 below. Only
		// factors 1 to 23 are accepted; others return null.
		if (factor >= 24 | factor <= 0)
		{
			return null;
		}

		int nCenterPixel = 1;

		int data[] = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
		int sumData[] = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };// 假设红绿篮的系数相同
		int mx = bmp.getWidth();
		int my = bmp.getHeight(); // 行列式大小

		Bitmap bmpTarget = Bitmap.createBitmap(mx, my, Bitmap.Config.RGB_565);
		int[] inPixel = new int[mx * my];
		bmp.getPixels(inPixel, 0, mx, 0, 0, mx, my);
		// The first and last rows and columns keep their pixels.
		int[] outPixel = inPixel.clone();

		int b2 = 0, g2 = 0, r2 = 0; // 累加色素值
		// 遍历行（跳过首尾行）
		for (int x = 1; x < my - 1; x++)
		{
			// 遍历列（跳过首尾列）
			for (int y = 1; y < mx - 1; y++)
			{
				int index = 0;
				r2 = 0;
				g2 = 0;
				b2 = 0;
				for (int i = -nCenterPixel; i <= nCenterPixel; i++)
				{
					for (int j = -nCenterPixel; j <= nCenterPixel; j++)
					{
						// Neighbours are read from the unfiltered pixels; results go to outPixel.
						int centerPixel = inPixel[(x + i) * mx + y + j];
						int r1 = Color.red(centerPixel);
						int g1 = Color.green(centerPixel);
						int b1 = Color.blue(centerPixel);

						r2 += r1 * data[index];
						g2 += g1 * sumData[index];
						b2 += b1 * sumData[index];
						index++;
					}
				}
				int r = r2 / factor;
				int g = g2 / factor;
				int b = b2 / factor;

				int y1 = Math.min(255, Math.max(0, r));
				int u1 = Math.min(255, Math.max(0, g));
				int v1 = Math.min(255, Math.max(0, b));
				outPixel[x * mx + y] = Color.argb(255, y1, u1, v1);
			}
		}
		bmpTarget.setPixels(outPixel, 0, mx, 0, 0, mx, my);

		return bmpTarget;
	}

	/** 转化为黑白 */
	public static Bitmap convertToBlackWhite(Bitmap bitmap)
	{
		int WIDTH = bitmap.getWidth();
		int HEIGHT = bitmap.getHeight();
		int[] pixels = new int[WIDTH * HEIGHT]; // 通过位图的大小创建像素点数组
		bitmap.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		int alpha = 0xFF << 24; // 不透明
		for (int i = 0; i < HEIGHT; i++)
		{
			for (int j = 0; j < WIDTH; j++)
			{
				int grey = pixels[WIDTH * i + j];

				int red = ((grey & 0x00FF0000) >> 16);
				int green = ((grey & 0x0000FF00) >> 8);
				int blue = (grey & 0x000000FF);

				grey = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
				grey = alpha | (grey << 16) | (grey << 8) | grey;
				pixels[WIDTH * i + j] = grey;
			}
		}
		Bitmap newBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
		newBitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		return newBitmap;
	}

	/**
	 * 保存图片到
	 * 
	 * @param bm
	 * @param mDirectory
	 * @param fileName
	 */
	public static void savePhotoToSDCard(Application app, Bitmap bm, File mDirectory, String fileName)
	{
		if (bm == null || mDirectory == null)
		{
			return;
		}
		if (StringUtils.isEmpty(fileName))
		{
			return;
		}

		if (checkSDCardAvailable())
		{
			if (!mDirectory.exists())
			{
				mDirectory.mkdirs();
			}
			// create a new file, to save the image.
			File newFile = new File(mDirectory, fileName);

			/** 1.保存图片到文件 */
			FileOutputStream outStream = null;
			try
			{
				// get the fileOutputStream to write the image to the file
				outStream = new FileOutputStream(newFile);
				/* 采用压缩转档方法 */
				/* 调用flush()方法，更新BufferStream */
				if (bm.compress(Bitmap.CompressFormat.PNG, 100, outStream))
				{
					outStream.flush();
					// The toast and the media scan run only when compress reports success.
					ToastUtil.showShortToast(app, "图片以保存到:" + newFile.getAbsolutePath());
					// 通知更新图库
					Uri uri = Uri.fromFile(newFile);
					app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				}
			}
			catch (Exception e)
			{
				// A partly written file is removed when writing throws.
				newFile.delete();
				e.printStackTrace();
			}
			finally
			{
				try
				{
					outStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存图片到
	 * 
	 * @param bm
	 *            图片内容
	 * @param fullPath
	 *            全路径描述 目录+文件名称
	 */
	public static void savePhotoToSDCard(Bitmap bm, String fullPath)
	{
		if (checkSDCardAvailable())
		{
			File newFile = new File(fullPath);

			/** 1.保存图片到文件 */
			FileOutputStream outStream = null;
			try
			{
				// get the fileOutputStream to write the image to the file
				outStream = new FileOutputStream(newFile);
				/* 采用压缩转档方法 */
				/* 调用flush()方法，更新BufferStream */
				if (null != bm)
				{
					if (bm.compress(Bitmap.CompressFormat.PNG, 100, outStream))
					{
						outStream.flush();
					}
				}
			}
			catch (Exception e)
			{
				newFile.delete();
				e.printStackTrace();
			}
			finally
			{
				if (null != outStream)
				{
					try
					{
						outStream.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** check the SD card ,if available */
	public static boolean checkSDCardAvailable()
	{
		// Only a writable mount counts. A read-only or removed card returns false, and both save
		// methods then do nothing.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * @param fullPath
	 *            全路径
	 * @param w
	 *            最大宽度
	 * @param h
	 *            最大高度
	 * @return
	 */
	public static Bitmap convertToBitmap(String fullPath, int w, int h)
	{
		try
		{
			// 读取指定路径下的图片  
			BitmapFactory.Options opts = new BitmapFactory.Options();

			// 设置為 true ,仅仅返回图片实际的 width 与 height 之类的参数而不是返回整个图片的数据
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns
			// no pixels.
			BitmapFactory.decodeFile(fullPath, opts);
			// 计算图片实际的高宽
			int width = opts.outWidth;
			int height = opts.outHeight;

			float wf = 0f, hf = 0f;
			if (width > w || height > h)
			{
				wf = (float) width / (float) w;
				hf = (float) height / (float) h;

			}
			// 设置图片的缩放值为刚才算到的比例值
			opts.inJustDecodeBounds = false;
			// The sample size is truncated to an int, and the decoder treats 0 or 1 as no
			// subsampling. For example, 4000x3000 into 1000x1000 gives wf 4, hf 3, sample 4, and a
			// 1000x750 result. The decoder may round non-power-of-two samples down.
			opts.inSampleSize = (int) Math.max(wf, hf);

			Bitmap decoded = BitmapFactory.decodeFile(fullPath, opts);
			Bitmap resizeBmp = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), null, true);

			if (null != resizeBmp)
			{
				return resizeBmp;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Bitmap转换成Base64字符串
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmapToBase64(Bitmap bitmap)
	{

		String result = null;
		ByteArrayOutputStream baos = null;
		try
		{
			if (bitmap != null)
			{
				baos = new ByteArrayOutputStream();
				// JPEG encoding drops any transparency.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				// Closing a ByteArrayOutputStream has no effect, so its bytes are still readable
				// here. Base64.DEFAULT inserts line breaks into long output.
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (baos != null)
				{
					baos.flush();
					baos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * base64转换为Bitmap图片
	 * 
	 * @param base64Code
	 * @return
	 */
	public static Bitmap base64ToBitmap(String base64Code)
	{
		// Malformed Base64 throws IllegalArgumentException. Bytes that are not an image make
		// decodeByteArray return null.
		byte[] bytes = Base64.decode(base64Code, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
