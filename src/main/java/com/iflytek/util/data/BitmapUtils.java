/*
 * Static Android bitmap helpers that decode images from files, assets, streams, content URIs and
 * URLs, transform them (crop, scale, recolor, gray, cover-fit cut), wrap them as drawables and
 * write them back as PNG or JPEG files. changeBitmapColor, corpBitmap, scaleBitmap and toGrayImage
 * share one ownership rule: with recycle set, the source is recycled once a distinct result
 * exists, and a failed transform hands the source back unrecycled. Cover-fit cutting runs
 * handleCutBitmap, which scales by getSuitRatio through zoomBitmap, then processCutWork, which
 * picks the crop offset and crops through getSuitBitmap, bitmapCrop and corpBitmap. Decode helpers
 * called with safe set to true log OutOfMemoryError and other exceptions and return null.
 */
package com.iflytek.util.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.iflytek.util.file.NetUtils;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 位图相关的工具类
 */
public class BitmapUtils {
	
	/**
	 * Tag for every debug log in this class; messages are only written when
	 * Logging.isDebugLogging() is true.
	 */
	private static final String logTag = BitmapUtils.class.getSimpleName();
	
	/** 图片像素密度 */
	public static final int DENSITY_LOW = DisplayMetrics.DENSITY_LOW; // 120dpi
	
	public static final int DENSITY_MEDIUM = DisplayMetrics.DENSITY_MEDIUM; // 160dpi
	
	public static final int DENSITY_HIGH = DisplayMetrics.DENSITY_HIGH; // 240dpi
	
	public static final int DENSITY_DEFAULT = DENSITY_MEDIUM; // 默认密度
	
	/** 菜单图片的默认分辨率 */
	public static final String MENU_IMAGE_DEF_RESOLUTION = "800x480";
	
	/**
	 * 计算等比图片大小
	 * 
	 * @param opt
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private static int computeInSampleBase(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
	    // Raw height and width of image
		int value = 0;
		// Null options give 0, which computeSampleSize turns into a sample size of 1.
		if (opt == null) return value;
		double base = 0;
	    final double width = opt.outWidth;
	    final double height = opt.outHeight;
	    // value is the ceiling of sqrt(w*h/reqHeight), the per-side factor that brings w*h down to
	    // about reqHeight pixels. Example: 1000x800 with reqHeight 50000 gives sqrt(16) = 4. -1
	    // sets value to 1.
	    if (reqHeight == -1) {
	    	value = 1;
	    }
	    else {
	    	base = Math.sqrt(width * height / reqHeight);
	    	value = (int) Math.ceil(base);
	    }
    	// reqWidth is divided into both sides and the smaller floor is kept: 1000x800 with
    	// reqWidth 100 gives min(10, 8) = 8. -1 sets base to 128, but with reqWidth at -1 every
    	// path below still returns value.
    	if (reqWidth == -1) {
	    	base = 128;
	    }
	    else {
		    base = Math.min(Math.floor(width / reqWidth), Math.floor(height / reqWidth));
	    }
	    // Net result is the larger of value and base when reqWidth is given, otherwise value. With
	    // the 1000x800 numbers, reqWidth 100 yields 8; reqWidth 300 gives base min(3, 2) = 2,
	    // which is below 4, so 4 is returned.
	    if ((int)base < value) return value;
	    if (reqHeight == -1 && reqWidth == -1) {
	    	return 1;
	    }
	    
	    if (reqWidth != -1) {
	    	return (int)base;
	    }
	    
	    return value;
	}

	/**
	 * 计算bitmap占的内存空间（按每像素16位计算）
	 * 
	 * @param w
	 * @param h
	 * @return
	 */
	private static long computeBitmapBytes(int w, int h) {
		// Two bytes per pixel whatever the bitmap's actual Config. The long cast comes before the
		// multiply so large sizes do not overflow int: 1000x800 gives 1,600,000.
		return (long)w * h * 16l / 8l;
	}
	
	/**
	 * 对图片进行裁剪处理，在不使用原始bitmap的情况下回收
	 * 
	 * @param src
	 * @param offsetX
	 * @param offsetY
	 * @param cutWidth
	 * @param cutHeight
	 * @return
	 */
	public static Bitmap bitmapCrop(Bitmap src, int offsetX, int offsetY, int cutWidth, int cutHeight){
		// recycle defaults to true, so the caller's bitmap is recycled after a successful crop and
		// must not be used again.
		return bitmapCrop(src, offsetX, offsetY, cutWidth, cutHeight, true);
	}
	
	/**
	 * 对图片进行裁剪处理
	 * 
	 * @param src
	 * @param offsetX
	 * @param offsetY
	 * @param cutWidth
	 * @param cutHeight
	 * @param recycle 是否要在函数中回收原始resource bitmap
	 * @return
	 */
	public static Bitmap bitmapCrop(Bitmap src, int offsetX, int offsetY, int cutWidth, int cutHeight, boolean recycle) {	
		// Delegates unchanged to corpBitmap, whose failure path returns the source itself.
		return corpBitmap(src, offsetX, offsetY, cutWidth, cutHeight, recycle);
	}
	
	/**
	 * 改变图片的颜色，在不使用原始bitmap的情况下自动回收
	 * 
	 * @param sBitmap
	 * @param newColor
	 * @return
	 */
    public static Bitmap changeBitmapColor(Bitmap sBitmap, int newColor) {
    	return changeBitmapColor(sBitmap, newColor, true);
    }
    
	/**
	 * 改变图片的颜色
	 * 
	 * @param sBitmap
	 * @param newColor
	 * @param recycle 是否要在函数中回收原始resource bitmap
	 * @return
	 */
    public static Bitmap changeBitmapColor(Bitmap sBitmap, int newColor, boolean recycle) {
    	if (sBitmap == null) return null;
    	int width=sBitmap.getWidth();//获取位图的宽
    	int height=sBitmap.getHeight();//获取位图的高
    	
    	Bitmap nBitmap = null;
        // Pixels are stored row by row (index = i * width + j), the layout createBitmap(int[],
        // width, height, config) reads when the stride equals the width.
        int[] pixels=new int[width*height]; //通过位图的大小创建像素点数组
        
        int mColor;
        int index = 0;
        for(int i=0;i<height;i++) {
        	for(int j=0;j<width;j++) {
        		int color=sBitmap.getPixel(j, i);
        		// Only an ARGB value of exactly 0, fully transparent black, stays 0; every other
        		// pixel, including partly transparent ones, becomes newColor with newColor's own
        		// alpha. Example: 0x80FF0000 turns into newColor.
        		mColor = color == 0 ? 0 : newColor;
        		pixels[index++] = mColor;
        	}
        }
        // On OutOfMemoryError or any other exception nBitmap stays null, so the source is neither
        // recycled nor replaced and is returned below.
        try {
	        nBitmap = Bitmap.createBitmap(pixels, width, height, Config.ARGB_8888);  
        }
        catch (OutOfMemoryError e) {
        	if(Logging.isDebugLogging()){
        		Logging.d(logTag, "changeBitmapColor OutOfMemoryError", e);
        	}
        }
        catch (Exception e) {
        	if(Logging.isDebugLogging()){
        		Logging.d(logTag, "changeBitmapColor Exception", e);
        	}
        }
        if (recycle && nBitmap != null && nBitmap != sBitmap) {
        	recycleBitmap(sBitmap);
        }
        if (nBitmap != null) return nBitmap;
        return sBitmap;
    }
    
    /**
     * 将png图片绘制到白色背景上，另存为原路径加".jpg"的jpg文件
     * @param pngPath
     * @return 图片解码成功时返回jpg路径，否则返回原路径
     */
	public static String changePngToJpg(String pngPath) {
    	// An empty path is returned as is. The jpg path is the whole png path plus ".jpg", so
    	// "a.png" becomes "a.png.jpg".
    	if (TextUtils.isEmpty(pngPath) == false) {
	    	Bitmap bm = BitmapUtils.createBitmapFromFile(pngPath);
	    	// If decoding fails, the original path comes back and no file is touched.
	    	if (bm != null) {
	    		StringBuffer jpgPath = new StringBuffer().append(pngPath).append(".jpg");
	    		pngPath = jpgPath.toString();
	        	File f = new File(pngPath);
	        	// An existing jpg is not rewritten; its path is returned just as after a fresh
	        	// conversion.
	        	if (f.exists() == false) {
		    		try {
						// A failure here is ignored; opening the stream below decides whether the
						// write goes ahead.
						f.createNewFile();
					} catch (IOException e1) {
					}
		    		FileOutputStream fos = null;
		    		try {
						fos = new FileOutputStream(f);
					} catch (FileNotFoundException e) {
						// The jpg cannot be written, so the png's own path is returned.
						return pngPath.substring(0, pngPath.length() - ".jpg".length());
					}
		    		// bmpJpg starts as a mutable ARGB_8888 copy of the decoded pixels; the white
		    		// fill overwrites it, and drawing bm on top composites its alpha over white,
		    		// so transparent areas come out white in the JPEG, which has no alpha channel.
		    		Bitmap newBmp = Bitmap.createBitmap(bm);
		    		Bitmap bmpJpg = newBmp.copy(Bitmap.Config.ARGB_8888, true);

		            Canvas canvas = new Canvas(bmpJpg);
		            Paint paint = new Paint();
		            canvas.drawColor(Color.WHITE);
		            canvas.drawBitmap(bm, new Matrix(), paint);
		            canvas.save(Canvas.ALL_SAVE_FLAG);
		            canvas.restore();
		            // Quality 100 is the highest JPEG setting; fos is then flushed and closed with
		            // errors ignored.
		            bmpJpg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		            if (fos != null) {
		            	try {
		            		fos.flush();
		            	}
		            	catch (IOException e) {}
		            	try {
		            		fos.close();
		            	}
		            	catch (IOException e) {}
		            }
	        	}
	    	}
    	}
    	return pngPath;
    }
	
	/**
	 * 判断单张图片占用的内存是否小于8KB
	 * @param bytes
	 * @return true 小于8KB
	 *         false 大于等于8KB
	 */
	public static boolean checkBytesOOM(long bytes) {
		// 8 * 1024 = 8192 bytes; at getBitmapBytes' two bytes per pixel that is 4096 pixels, for
		// example a 64x64 bitmap.
		return bytes < 8*1024l;//8kb
	}
	
	/**
	 * 复制Drawable，不使用原始drawable的情况下自动回收资源
	 * 
	 * @param src
	 * @return
	 */
	public static Drawable cloneDrawable(Drawable src) {
		return cloneDrawable(src, true);
	}
	
	/**
	 * 复制Drawable
	 * 
	 * @param src
	 * @param recycle 是否要在函数中回收原始resource drawable
	 * @return
	 */
	public static Drawable cloneDrawable(Drawable src, boolean recycle) {
		Drawable newDrawable = null;

		if (src == null) return newDrawable;
			
		// A null source or a drawable without a ConstantState yields null, and then nothing is
		// recycled.
		ConstantState state = src.getConstantState();
		if (state != null) {
			// mutate() gives the copy its own state, so later changes to it do not reach other
			// drawables built from the same ConstantState.
			newDrawable = state.newDrawable().mutate();
			// The source is recycled only when hasSameBitmap says the copy does not hold the
			// source's Bitmap; if both wrapped one Bitmap, recycling would break the copy too.
			// recycleDrawable only acts on BitmapDrawable sources.
			if (! hasSameBitmap(newDrawable, src) && recycle) {
				recycleDrawable(src);
			}
		}

		return newDrawable;
	}
	
	/**
	 * 计算等比图片大小 
	 * 
	 * @param opt
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
		// Up to 8 the factor is rounded up to a power of two (0 or 1 gives 1, 3 gives 4, 5 gives
		// 8); above 8 it is rounded up to a multiple of 8 (10 gives 16, 17 gives 24).
		int base = computeInSampleBase(opt, reqWidth, reqHeight);
		if (base <= 8) {
			int value = 1;
			while (value < base) {
				value <<= 1;
			}
			return value;
		}
		else {
			return (base + 7) / 8 * 8;
		}
	}
	
	/**
	 * 将view转换为Bitmap
	 * 
	 * @param view
	 * @return
	 */
	public static Bitmap convertViewToBitmap(View view){
		Bitmap bitmap = null;
		// A zero width or height makes createBitmap throw, and a null view throws on first use;
		// both are caught and null is returned. The view draws at its current size, so it must
		// already have a non-zero size.
		try {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * 对图片进行裁剪处理
	 * 
	 * @param $bitmap
	 * @param $picX
	 * @param $picY
	 * @param $pictureWidth
	 * @param $pictureHeight
	 * @return
	 */
	public static Bitmap corpBitmap(Bitmap $bitmap, int $picX, int $picY, int $pictureWidth, int $pictureHeight) {
		return corpBitmap($bitmap, $picX, $picY, $pictureWidth, $pictureHeight, true);
	}
	
	/**
	 * 对图片进行裁剪，创建新图失败时返回原图
	 * @param $bitmap 要裁减的图
	 * @param $picX x offset
	 * @param $picY y offset
	 * @param $pictureWidth
	 * @param $pictureHeight
	 * @param recycle 是否要在函数中回收原始resource bitmap
	 * @return
	 */
	public static Bitmap corpBitmap(Bitmap $bitmap, int $picX, int $picY, int $pictureWidth, int $pictureHeight, boolean recycle) {
		// A null source returns null; a failed allocation returns the source itself, unrecycled,
		// so a failed crop can only be told apart by identity, not by a null check.
		if ($bitmap == null) return null;

		Bitmap $resultBitmap;
		try {
			// The result is RGB_565, which stores no alpha channel.
			$resultBitmap = Bitmap.createBitmap($pictureWidth, $pictureHeight, Bitmap.Config.RGB_565);
		}
		catch (OutOfMemoryError e) {
			if(Logging.isDebugLogging()){
				Logging.d(logTag, "corpBitmap OutOfMemoryError", e);
			}
			return $bitmap;
		}
		catch (Exception e) {
			if(Logging.isDebugLogging()){
				Logging.d(logTag, "corpBitmap Exception", e);
			}
			return $bitmap;
		}

		Canvas canvas = new Canvas($resultBitmap);
		Paint paint = new Paint();
		// srcRect is the window from (x, y) to (x + width, y + height) in the source; dstRect has
		// the same size, so pixels copy 1:1. Example: offset (50, 0) and size 100x100 copies
		// source x 50..149 into x 0..99.
		Rect dstRect = new Rect(0, 0, $pictureWidth, $pictureHeight);
		Rect srcRect = new Rect($picX, $picY, $pictureWidth + $picX, $pictureHeight + $picY);
		RectF dstRectF = new RectF(dstRect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(dstRectF, 0, 0, paint);
		// SRC_IN keeps source pixels only where the rectangle just painted has coverage, and the
		// zero-radius rect covers all of dstRect, so the whole window is copied.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap($bitmap, srcRect, dstRect, paint);

		// Recycling comes after drawing, so the source must stay valid until here; with recycle
		// true the caller's bitmap is unusable afterwards.
		if (recycle) {
			recycleBitmap($bitmap);
		}
		return $resultBitmap;
	} 
	
	/**
	 * @param context
	 * @param srcBmp
	 * @return
	 */
	public static BitmapDrawable createBitmapDrawable(Context context, final Bitmap srcBmp){
		BitmapDrawable bd = null;
		// A null context or bitmap yields null.
		if(srcBmp != null && context != null){
			Resources res = context.getResources();
			bd = new BitmapDrawable(res, srcBmp);
		}
		return bd;
	}
	
	/**
	 * @param context
	 * @param path
	 * @param fromAssets
	 * @param highQuality true时按默认配置解码，false时按ARGB_4444解码
	 * @return
	 */
	public static Bitmap createBitmapForPath(Context context, String path, boolean fromAssets, boolean highQuality) {
		Bitmap bitmap = null;
		// Precedence: an empty path, or assets requested without a context, returns null; a file
		// path needs no context.
		if (TextUtils.isEmpty(path) || fromAssets && context == null) {
			return bitmap;
		}
		
		InputStream is = null;
		try {
			if (fromAssets) {
				is = context.getAssets().open(path);
			}
			else {
				is = new FileInputStream(path);
			}
			// Both branches decode with safe = false, so OutOfMemoryError is not caught here and
			// reaches the caller, while an IOException, including a missing file, yields null.
			if (highQuality) {
				bitmap = BitmapUtils.createBitmapFromIs(is, false);
			}
			else {
				bitmap = BitmapUtils.createLowBitmapFromIs(is, false);
			}
		}
		catch (IOException e) {
		}
		finally {
			// The stream is closed in every case, after decoding has consumed it.
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * @param filePath
	 * @return
	 */
	public static Bitmap createBitmapFromFile(String filePath) {
		// safe is false, so decoding errors reach the caller.
		return createBitmapFromFile(filePath, false);
	}
	
	/**
	 * @param filePath
	 * @param opts
	 * @return
	 */
	public static Bitmap createBitmapFromFile(String filePath, BitmapFactory.Options opts) {
		// Unlike the other file overloads, this one always catches errors and does no empty-path
		// check; a null opts decodes with defaults.
		try {
			return BitmapFactory.decodeFile(filePath, opts);
		}
		catch (OutOfMemoryError e) {
			if(Logging.isDebugLogging()){
				Logging.d(logTag, "createBitmapFromFile OutOfMemoryError", e);
			}
		}
		catch (Exception e) {
			if(Logging.isDebugLogging()){
				Logging.d(logTag, "createBitmapFromFile Exception", e);
			}
		}
		return null;
	}
	
	/**
	 * @param filePath
	 * @param opts
	 * @param safe 是否加入安全处理，当OOM溢出时，不崩溃
	 * @return
	 */
	public static Bitmap createBitmapFromFile(String filePath, BitmapFactory.Options opts, boolean safe) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(filePath)) return bitmap;

		// With safe true, OutOfMemoryError and other exceptions are logged and give null; with
		// safe false they reach the caller. A null opts falls back to the plain decode.
		if (safe) {
			try {
				bitmap = opts != null ? BitmapFactory.decodeFile(filePath, opts) : BitmapFactory.decodeFile(filePath);
			}
			catch (OutOfMemoryError e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createBitmapFromFile OutOfMemoryError", e);
				}
			}
			catch (Exception e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createBitmapFromFile Exception", e);
				}
			}
		} else {
			bitmap = opts != null ? BitmapFactory.decodeFile(filePath, opts) : BitmapFactory.decodeFile(filePath);
		}

		return bitmap;
	}
	
	/**
	 * @param filePath
	 * @param safe 是否加入安全处理，当OOM溢出时，不崩溃
	 * @return
	 */
	public static Bitmap createBitmapFromFile(String filePath, boolean safe) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(filePath)) return bitmap;

		// Same error handling as the opts overload above, decoding with default options.
		if (safe) {
			try {
				bitmap = BitmapFactory.decodeFile(filePath);
			}
			catch (OutOfMemoryError e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createBitmapFromFile OutOfMemoryError", e);
				}
			}
			catch (Exception e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createBitmapFromFile Exception", e);
				}
			}
		} else {
			bitmap = BitmapFactory.decodeFile(filePath);
		}

		return bitmap;
	}
	
	/**
	 * @param is
	 * @return
	 */
	public static Bitmap createBitmapFromIs(InputStream is) {
		// safe is false, so OutOfMemoryError reaches the caller.
		return createBitmapFromIs(is, false);
	}
	
	/**
	 * @param is
	 * @param opts
	 * @param safe 是否加入安全处理，当OOM溢出时，不崩溃
	 * @return
	 */
	public static Bitmap createBitmapFromIs(InputStream is, BitmapFactory.Options opts, boolean safe) {
		Bitmap bitmap = null;
		
		// Same safe handling as the file overloads; a null opts decodes with defaults. The stream
		// is read but left open for the caller to close.
		if (safe) {
			try {
				bitmap = opts != null ? BitmapFactory.decodeStream(is, null, opts) : BitmapFactory.decodeStream(is);
			}
			catch (OutOfMemoryError e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createBitmapFromIs OutOfMemoryError", e);
				}
			}
			catch (Exception e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createBitmapFromIs Exception", e);
				}
			}
		} else {
			bitmap = opts != null ? BitmapFactory.decodeStream(is, null, opts) : BitmapFactory.decodeStream(is);
		}
		
		return bitmap;
	}
	
	/**
	 * @param is
	 * @param safe 是否加入安全处理，当OOM溢出时，不崩溃
	 * @return
	 */
	public static Bitmap createBitmapFromIs(InputStream is, boolean safe) {
		Bitmap bitmap = null;
		
		if (safe) {
			try {
				bitmap = BitmapFactory.decodeStream(is);
			}
			catch (OutOfMemoryError e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createBitmapFromIs OutOfMemoryError", e);
				}
			}
			catch (Exception e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createBitmapFromIs Exception", e);
				}
			}
		} else {
			bitmap = BitmapFactory.decodeStream(is);
		}
		
		return bitmap;
	}
	
	/**
	 * @param filePath
	 * @return
	 */
	public static Bitmap createLowBitmapFromFile(String filePath) {
		// safe is false, so decoding errors reach the caller.
		return createLowBitmapFromFile(filePath, false);
	}
	
	/**
	 * @param filePath
	 * @param safe 是否加入安全处理，当OOM溢出时，不崩溃
	 * @return
	 */
	public static Bitmap createLowBitmapFromFile(String filePath, boolean safe) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(filePath)) return bitmap;

		if (safe) {
			try {
				// ARGB_4444 is only a preference to the decoder; when honoured it uses two bytes
				// per pixel instead of the four of ARGB_8888.
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
				bitmap = BitmapFactory.decodeFile(filePath, opt);
			}
			catch (OutOfMemoryError e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createLowBitmapFromFile OutOfMemoryError", e);
				}
			}
			catch (Exception e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createLowBitmapFromFile Exception", e);
				}
			}
		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			bitmap = BitmapFactory.decodeFile(filePath, opt);
		}

		return bitmap;
	}
	
	/**
	 * @param is
	 * @param safe 是否加入安全处理，当OOM溢出时，不崩溃
	 * @return
	 */
	public static Bitmap createLowBitmapFromIs(InputStream is, boolean safe) {
		Bitmap bitmap = null;
		
		if (safe) {
			try {
				// Same ARGB_4444 preference as createLowBitmapFromFile, applied to a stream.
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
				bitmap = BitmapFactory.decodeStream(is, null, opt);
			}
			catch (OutOfMemoryError e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createLowBitmapFromIs OutOfMemoryError", e);
				}
			}
			catch (Exception e) {
				if(Logging.isDebugLogging()){
					Logging.d(logTag, "createLowBitmapFromIs Exception", e);
				}
			}
		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		}
		
		return bitmap;
	}
	
	/**
	 * @param context
	 * @param bitmap
	 * @param chunks
	 * @param padding
	 * @param srcName
	 * @return
	 */
	public static NinePatchDrawable createNinePatchDrawable(Context context, Bitmap bitmap, byte[] chunks, Rect padding, String srcName) {
		// context is dereferenced whenever bitmap is non-null, so it must not be null then; chunks
		// and padding go to NinePatchDrawable as given.
		NinePatchDrawable newDrawable = null;
		if (bitmap != null) {
			Resources res = context.getResources();
			newDrawable = new NinePatchDrawable(res, bitmap, chunks, padding, srcName);
		}
		return newDrawable;
	}
	
	/**
	 * 对图片进行裁剪处理
	 * 
	 * @param context
	 * @param bitmap 原始的Bitmap图
	 * @param offsetX 要剪切的区域的左上角x坐标
	 * @param offsetY 要剪切的区域的左上角y坐标
	 * @param cutWidth 要剪切的区域的总宽度
	 * @param cutHeight 要剪切的区域的总高度
	 * @return
	 */
	public static Drawable drawableCrop(Context context, Bitmap bitmap, 
			int offsetX, int offsetY, int cutWidth, int cutHeight){
		// This corpBitmap call recycles the passed bitmap after cropping; if the crop fails, the
		// original bitmap is wrapped instead.
		Bitmap curBitmap = corpBitmap(bitmap, offsetX, offsetY, cutWidth, cutHeight);
		return createBitmapDrawable(context, curBitmap);
	}
	
	/**
	 * 对图片进行裁剪处理
	 * 
	 * @param context
	 * @param drawable
	 * @param offsetX
	 * @param offsetY
	 * @param cutWidth
	 * @param cutHeight
	 * @return
	 */
	public static Drawable drawableCrop(Context context, Drawable drawable, 
			int offsetX, int offsetY, int cutWidth, int cutHeight){
		Drawable retDrawable = null;
		// Only a BitmapDrawable yields a bitmap, so other drawables give null here and null
		// overall. That bitmap is the drawable's own, and the crop recycles it, leaving the passed
		// drawable unusable.
		Bitmap src = drawableToBitmap(drawable);
		Bitmap dst = corpBitmap(src, offsetX, offsetY, cutWidth, cutHeight);
		if(dst != null){
			retDrawable = createBitmapDrawable(context, dst);
		}
		return retDrawable;
	}
	
	/**
	 * @param drawable
	 * @return Bitmap
	 */
	public static Bitmap drawableToBitmap(final Drawable drawable){
		// Returns the drawable's own Bitmap, not a copy, so recycling the result also affects the
		// drawable.
		if(drawable == null || !(drawable instanceof BitmapDrawable)){
			return null;
		}
		return ((BitmapDrawable) drawable).getBitmap();
	}
	
	/**
	 * 获取Bitmap占的内存大小
	 * 
	 * @param bitmap
	 * @return
	 */
	public static long getBitmapBytes(Bitmap bitmap) {
		long bytes = 0l;
		
		if (bitmap != null) {
			// A null bitmap counts as 0 bytes; otherwise width x height x 2, for example 64x64
			// gives 8192.
			bytes = computeBitmapBytes(bitmap.getWidth(), bitmap.getHeight());
		}
		
		return bytes;
	}
	
	/**
	 * 将输入流转化为BitmapDrawable
	 * 
	 * @param context
	 * @param is
	 * @return
	 */
	public static BitmapDrawable getBitmapDrawable(Context context, InputStream is) {
		// Decodes with safe = true and default options, so decode failures give null; a null
		// context also gives null through createBitmapDrawable.
		BitmapDrawable bd = null;
		//获取输入流的图片bitmap
		Bitmap bitmap = createBitmapFromIs(is, null, true);
		//使用createBitmapDrawable创建图片
		if(bitmap != null){
			bd = createBitmapDrawable(context, bitmap);
		}
		return bd;
	}
	
	/**
	 * @param context
	 * @param uri
	 * @return
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		Bitmap bitmap = null;
		
		try {
			 // Any failure, including a null context or an unreadable uri, is logged and returns
			 // null.
			 bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		}
		catch (OutOfMemoryError e) {
			if(Logging.isDebugLogging()){
				Logging.d(logTag, "getBitmapFromUri OutOfMemoryError", e);
			}
		}
		catch (Exception e) {
			if(Logging.isDebugLogging()){
				Logging.d(logTag, "getBitmapFromUri Exception", e);
			}
		}
		
		return bitmap;
	}

	/**
	 * 获取指定Drawable的中间像素颜色，BitmapDrawable直接取像素，其他Drawable先绘制到4x4的临时位图上
	 * 
	 * @param drawable
	 * @return
	 */
	public static int getCenterColorFromDrawable(Drawable drawable) {
		int color = 0;
		if(drawable == null){
			return color;
		}
		// A BitmapDrawable is sampled at its bitmap's integer centre: 101x50 reads pixel (50, 25).
		if (drawable instanceof BitmapDrawable) {
			// 获取位图的宽
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			int width = bitmap.getWidth();
			// 获取位图的高
			int height = bitmap.getHeight();
			
			color = bitmap.getPixel(width / 2, height / 2);
		} 
		else {
			// Other drawables are rendered into a 4x4 bitmap and pixel (2, 2) is read; ARGB_8888
			// keeps alpha for non-opaque drawables. setBounds leaves the caller's drawable with
			// bounds 0, 0, 4, 4.
			Bitmap bitmap = Bitmap.createBitmap(4, 4, drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, 4, 4);
			drawable.draw(canvas);
			color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			// The temporary bitmap is recycled right after sampling; only the int color leaves the
			// method.
			recycleBitmap(bitmap);
		}
		
		return color;
	}
	
	/**
	 * 获取suitbitmap的缩放比例
	 * 
	 * @param realWidth
	 * @param realHeight
	 * @param aimWidth
	 * @param aimHeight
	 * @param large true取宽高比例中较大者，false取较小者
	 * @return
	 */
	public static float getSuitRatio(int realWidth, int realHeight, float aimWidth, float aimHeight, boolean large){
		// large picks the cover ratio (both sides reach the target), otherwise the fit ratio (both
		// sides fit inside). Example: 200x100 to 100x100 gives 0.5 and 1.0, so true returns 1.0
		// and false 0.5. A zero real side is float division and yields Infinity or NaN rather than
		// throwing.
		float ratioWidth = aimWidth / realWidth;
		float ratioHeight = aimHeight / realHeight;
		return large ? Math.max(ratioWidth, ratioHeight) : Math.min(ratioWidth, ratioHeight);
	}
	
	/**
	 * 获取用于裁剪的bitmap
	 * 
	 * @param offsetX 裁剪起点x
	 * @param offsetY 裁剪起点y
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap getSuitBitmap(int offsetX, int offsetY, Bitmap bitmap, int width, int height) {
		return getSuitBitmap(offsetX, offsetY, bitmap, width, height, true);
	}
	
	/**
	 * 获取用于裁剪的bitmap
	 * 
	 * @param offsetX 裁剪起点x
	 * @param offsetY 裁剪起点y
	 * @param bitmap
	 * @param width
	 * @param height
	 * @param recycle
	 * @return
	 */
	public static Bitmap getSuitBitmap(int offsetX, int offsetY, Bitmap bitmap, int width, int height, boolean recycle) {
		// Offsets are pixel positions in the bitmap itself; the crop and its recycling are those
		// of bitmapCrop.
		return bitmapCrop(bitmap, offsetX, offsetY, width, height, recycle);
	}
	
	/**
	 * 获取可用于控件裁剪的Drawable
	 * 
	 * @param context
	 * @param left
	 * @param top
	 * @param dep
	 * @param width
	 * @param height
	 * @return
	 */
	public static Drawable getSuitDrawable(Context context, int left, int top, Drawable dep, int width, int height) {
		Drawable dr = null;
		if(dep != null){
			// These bounds stay on the caller's drawable; the crop reads the drawable's bitmap
			// pixels, so left and top are pixel offsets into that bitmap whatever the bounds are.
			dep.setBounds(0, 0, width, height);
			dr = drawableCrop(context, dep, left, top, width, height);
		}
		return dr;
	}
	
	/**
	 * 获取可用于控件裁剪的Drawable
	 * 
	 * @param context
	 * @param slice
	 * @param dep
	 * @param width
	 * @param height
	 * @return
	 */
	public static Drawable getSuitDrawable(Context context, Rect slice, Drawable dep, int width, int height) {
		// slice must be non-null; only its left and top are used, while width and height give the
		// cut size.
		return drawableCrop(context, dep, slice.left, slice.top, width, height);
	}
	
	/**
	 * 将图片等比缩放到能覆盖目标大小，再按slice区域裁剪出目标大小的图片
	 * @param realBitmap
	 * @param aimWidth
	 * @param aimHeight
	 * @param slice
	 * @param recycle
	 * @return
	 */
	public static Bitmap handleCutBitmap(Bitmap realBitmap, int aimWidth, int aimHeight, Rect slice, boolean recycle) {
		Bitmap bitmap = null;
		
		// realBitmap must be non-null. The cover ratio scales the image to about aimWidth x
		// aimHeight with the excess on one axis; 200x100 to 100x100 gives ratio 1.0 and 100 extra
		// columns.
		int realWidth = realBitmap.getWidth();
		int realHeight = realBitmap.getHeight();
		
		// 裁剪情况下还有一个比例计算，图片大小/通用的尺寸
		float ratio = getSuitRatio(realWidth, realHeight, aimWidth, aimHeight, true);
		Bitmap zoomBitmap = zoomBitmap(realBitmap, ratio);
		
		// The caller's bitmap is recycled only when scaling produced a distinct bitmap; if
		// zoomBitmap failed or returned the same object, the original is still needed below.
		if (recycle && zoomBitmap != null && zoomBitmap != realBitmap) {
			recycleBitmap(realBitmap);
		}
		
		// isNewBitmap becomes the crop's recycle flag: an intermediate scaled bitmap is freed by
		// the crop, while an unscaled caller bitmap is not recycled by it, whatever recycle says.
		boolean isNewBitmap = false;
		if(zoomBitmap == null || realBitmap == zoomBitmap){
			zoomBitmap = realBitmap;
		}
		else {
			isNewBitmap = true;
		}
		
		// The slice is mapped into scaled coordinates with truncation; slice (21, 0, 61, 100) at
		// ratio 0.5 becomes (10, 0, 30, 50).
		Rect newSlice = new Rect((int) (slice.left * ratio), (int) (slice.top * ratio), (int) (slice.right * ratio), (int) (slice.bottom * ratio));
		int newSliceWidth = newSlice.right - newSlice.left;
		int newSliceHeight = newSlice.bottom - newSlice.top;
		
		boolean vertical = false;
		// startCheck and endCheck are the margins before and after the slice on the unscaled image
		// plus 1, so a slice flush with both edges still gives a sum of 2 for the division in
		// processCutWork. Example: width 200 with slice left 20, right 60 gives 21 and 141.
		int startCheck = slice.left + 1;
		int endCheck = realWidth - slice.right + 1;
		int aimCheck = zoomBitmap.getWidth() - aimWidth;
		// If the scaled width already equals the target, the excess lies in the height, so the
		// checks switch to the vertical axis and aimCheck becomes the extra rows.
		if(aimWidth == zoomBitmap.getWidth()){
			startCheck = slice.top + 1;
			endCheck = realHeight - slice.bottom + 1;
			aimCheck = zoomBitmap.getHeight() - aimHeight;
			vertical = true;
		}
		
		// No excess on the chosen axis means the scaled bitmap already matches the target there,
		// and it is returned uncut; it may be the caller's own bitmap.
		if(aimCheck == 0){
			bitmap = zoomBitmap;
		}
		else {
			// 复制出相应大小的图片
			bitmap = processCutWork(zoomBitmap, aimWidth, aimHeight, newSlice, newSliceWidth, newSliceHeight, startCheck, endCheck, aimCheck, vertical, isNewBitmap);
		}
		
		return bitmap;
	}
	
	/**
	 * 缩放图片，在不使用原始bitmap的情况下回收
	 * @param src
	 * @param radio
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap src , float radio){
		// recycle defaults to true.
		return scaleBitmap(src, radio, true);
	}
	
	/**
	 * 缩放图片，失败时返回原图
	 * @param src
	 * @param radio
	 * @param recycle 是否要在函数中回收原始resource bitmap
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap src , float radio, boolean recycle){
		// A null source or a negative ratio returns the source untouched.
		if(src == null || radio < 0){
			return src;
		}
		// Sizes round to nearest: 101 px at 0.5 gives (int)(50.5 + 0.5) = 51.
		int aimW = (int)(src.getWidth()*radio+0.5);
		int aimH = (int)(src.getHeight()*radio+0.5);
		Bitmap aimBmp = null;
		try{
			aimBmp = Bitmap.createScaledBitmap(src, aimW, aimH, true);
		}
		catch(OutOfMemoryError e){
			if(Logging.isDebugLogging()){
				Logging.d(logTag, "scaleBitmap OutOfMemoryError", e);
			}
		}
		catch(Exception e){
			if(Logging.isDebugLogging()){
				Logging.d(logTag, "scaleBitmap Exception", e);
			}
		}
		// createScaledBitmap can return src itself when the size is unchanged, hence the identity
		// test before recycling; on failure aimBmp is null and the source comes back unrecycled.
		if (recycle && aimBmp != null && aimBmp != src) {
			recycleBitmap(src);
		}
		if (aimBmp != null) return aimBmp;
		return src;
	}
	
    /**
     * @param imgBitmap 原图
     * @return 灰度图
     */
	public static Bitmap toGrayImage(Bitmap imgBitmap) {
		return toGrayImage(imgBitmap, true);
	}
    
    /**
     * @param imgBitmap
     * @param recycle 是否要在函数中回收原始resource bitmap
     * @return
     */
    public static Bitmap toGrayImage(Bitmap imgBitmap, boolean recycle) {
        // 得到图像的宽度和长度
        if (imgBitmap == null)
            return null;
        int width = imgBitmap.getWidth();
        int height = imgBitmap.getHeight();
        Bitmap grayBitmap = null;
        
        // The gray copy is ARGB_4444 at the source size; a zero-saturation ColorMatrix maps each
        // pixel's color to its luminance and keeps alpha.
        try {
	        // 创建目标灰度图像
	        grayBitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
	        // 创建画笔并设置饱和度为0
	     	Canvas canvas = new Canvas(grayBitmap);
	        Paint paint = new Paint();
	        ColorMatrix colorMatrix = new ColorMatrix();
	        colorMatrix.setSaturation(0);
	        // 创建颜色过滤矩阵
	        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
	                colorMatrix);
	        // 设置画笔的颜色过滤矩阵
	        paint.setColorFilter(colorMatrixFilter);
	        // 使用颜色过滤矩阵来绘制位图
	        canvas.drawBitmap(imgBitmap, 0, 0, paint);
        }
        catch (OutOfMemoryError e) {
        	if(Logging.isDebugLogging()){
        		Logging.d(logTag, "toGrayImage OutOfMemoryError", e);
        	}
		}
		catch (Exception e) {
        	if(Logging.isDebugLogging()){
        		Logging.d(logTag, "toGrayImage Exception", e);
        	}
		}

		// Same rule as scaleBitmap: the source is recycled only once a gray bitmap exists and is
		// returned as is when creation failed.
		if (recycle && grayBitmap != null && grayBitmap != imgBitmap) {
			recycleBitmap(imgBitmap);
		}
		
		if (grayBitmap != null) return grayBitmap;
        
        return imgBitmap;
    }
	
	/**
	 * 回收带资源的Bitmap
	 * 
	 * @param bitmap
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		// Null and already recycled bitmaps are skipped, so a second call on one bitmap does
		// nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	/**
	 * 回收带资源的Drawable
	 * 
	 * @param drawable
	 */
	public static void recycleDrawable(Drawable drawable) {
		if (drawable != null) {
			// Only BitmapDrawable is handled; other drawables are left alone. Clearing the
			// callback detaches the drawable from whatever it reported invalidations to.
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bmpDrawable = (BitmapDrawable)drawable;
				Bitmap bitmap = bmpDrawable.getBitmap();
				
				recycleBitmap(bitmap);
				drawable.setCallback(null);
			}
		}
	}
	
	/**
	 * 重置图片大小
	 * 
	 * @param image
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap resizeImage(Bitmap image, int width, int height) {
		Bitmap newImage = image;
		if (image != null) {
			// Non-positive target sizes return the image unchanged and unrecycled. Scales are per
			// axis, so aspect ratio is not kept: 200x100 to 100x100 scales by 0.5 and 1.0.
			if (width > 0 && height > 0) {
				// 获取图片的宽和高
				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();
		
				// 创建操作图片用的matrix对象
				Matrix matrix = new Matrix();
		
				// 计算宽高缩放率
				float scaleWidth = ((float) width / imageWidth);
				float scaleHeight = ((float) height / imageHeight);
		
				// 缩放图片动作
				matrix.postScale(scaleWidth, scaleHeight);
				//新建一张绘图图
				newImage = Bitmap.createBitmap(image, 0, 0, imageWidth, imageHeight, matrix, true);
				
				//新图与原图不同时回收原图
				if (newImage != image) {
					// The original is recycled with no recycle flag whenever a distinct bitmap was
					// made; createBitmap can return image itself when nothing changes, which skips
					// this. OutOfMemoryError is not caught here.
					image.recycle();
				}
			}
		}
		
		return newImage;
	}
	
	/**
	 * @param bitmap
	 * @param path
	 * @param name
	 * @param isPng true保存为PNG，false保存为JPEG
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path, String name, boolean isPng) {
		saveBitmapToFile(bitmap, path , name, isPng, true);
	}
	
	/**
	 * @param bitmap
	 * @param path
	 * @param name
	 * @param isPng true保存为PNG，false保存为JPEG
	 * @param recycle 是否要在函数中回收原始resource bitmap
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path, String name, boolean isPng, boolean recycle) {
		// PNG compression ignores quality, so 100 matters only as a value; JPEG output is written
		// at 50.
		int quality = isPng ? 100 : 50;
		saveBitmapToFile(bitmap, path , name, isPng, quality, recycle);
	}
	
    /**
     * 将bitmap保存至本地，文件已存在时不处理
     * @param bitmap
     * @param path
     * @param name
     * @param isPng true保存为PNG，false保存为JPEG
     * @param quality
     * @param recycle
     */
    public static void saveBitmapToFile(Bitmap bitmap, String path, String name, boolean isPng, int quality, boolean recycle) {
    	// Nothing happens for a null bitmap or an empty path or name. The directory tree is
    	// created when missing, and failed writes are ignored.
    	if (bitmap != null && TextUtils.isEmpty(path) == false && TextUtils.isEmpty(name) == false) {
			// 目录
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}

			// 创建文件
			File f = new File(file, name);
			// An existing file is left as is, and then the bitmap is not recycled either, since
			// recycling sits inside this branch.
			if (f.exists() == false) {
				FileOutputStream fos = null;
				try {
					f.createNewFile();
					fos = new FileOutputStream(f);
					if (isPng) {
						bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
					} else {
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					}

					fos.flush();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} finally {
					// The nested finally recycles the bitmap after the stream is closed, even if
					// closing throws something other than IOException.
					try {
						if (fos != null) {
							try {
								fos.close();
							}
							catch (IOException e) {}
						}
					} finally {
						if (recycle) {
							recycleBitmap(bitmap);
						}
					}
				}
			}
    	}
    }
	
	/**
	 * 按slice的位置从缩放后的图片中裁剪出目标大小的图片
	 * @param originalPic
	 * @param aimWidth
	 * @param aimHeight
	 * @param slice
	 * @param sliceWidth
	 * @param sliceHeight
	 * @param startCheck
	 * @param endCheck
	 * @param aimCheck
	 * @param vertical 是否在纵向上裁剪
	 * @param recycle
	 * @return
	 */
	public static Bitmap processCutWork(Bitmap originalPic, float aimWidth, float aimHeight, Rect slice,
			int sliceWidth, int sliceHeight, int startCheck, int endCheck, int aimCheck,
			boolean vertical, boolean recycle) {
		Bitmap resultBitmap = null;

		// The slice is compared with the target in the cropping direction.
		int sliceSize = vertical ? sliceHeight : sliceWidth;
		float aimSize = vertical ? aimHeight : aimWidth;
		if(sliceSize < aimSize){
			// A zero margin before the slice pins the window to the start; a zero margin after it
			// pins the window to the far end at offset aimCheck.
			if (startCheck == 0) {
				resultBitmap = getSuitBitmap(0, 0, originalPic, (int)aimWidth, (int)aimHeight, recycle);
			} else if (endCheck == 0) {
				resultBitmap = !vertical ? getSuitBitmap(aimCheck, 0, originalPic, (int)aimWidth, (int)aimHeight, recycle)
						: getSuitBitmap(0, aimCheck, originalPic, (int)aimWidth, (int)aimHeight, recycle);
			} else {
				// 按前后两侧的比例分配偏移
				int offset = startCheck * aimCheck / (startCheck + endCheck);
				// Example: startCheck 21, endCheck 141, aimCheck 100 give 21 * 100 / 162 = 12 in
				// integer math, so the window spans x 12..111 and still covers a slice at 20..59.
				resultBitmap = !vertical ? getSuitBitmap(offset, 0, originalPic, (int)aimWidth, (int)aimHeight, recycle)
						: getSuitBitmap(0, offset, originalPic, (int)aimWidth, (int)aimHeight, recycle);
			}
		} else if(sliceSize > aimSize){
			if (startCheck == 0) {
				resultBitmap = getSuitBitmap(0, 0, originalPic, (int)aimWidth, (int)aimHeight, recycle);
			} else if (endCheck == 0) {
				resultBitmap = !vertical ? getSuitBitmap(aimCheck, 0, originalPic, (int)aimWidth, (int)aimHeight, recycle)
						: getSuitBitmap(0, aimCheck, originalPic, (int)aimWidth, (int)aimHeight, recycle);
			} else {
				// 按前后两侧的比例分配去掉两侧后剩余的偏移，再加上前侧的偏移
				int newAddWidth = aimCheck - startCheck - endCheck;
				// Example: width 200, target 100, slice 10..190: startCheck 11, endCheck 11,
				// newAddWidth 100 - 22 = 78, offset 11 * 78 / 22 + 11 = 39 + 11 = 50, so the
				// window 50..149 is centred.
				int offset = startCheck * newAddWidth / (startCheck + endCheck) + startCheck;
				resultBitmap = !vertical ? getSuitBitmap(offset, 0, originalPic, (int)aimWidth, (int)aimHeight, recycle)
						: getSuitBitmap(0, offset, originalPic, (int)aimWidth, (int)aimHeight, recycle);
			}
		} else {
			// When the slice is exactly the target's size, the window starts at the slice's scaled
			// left edge, or at its top when vertical.
			resultBitmap = !vertical ? getSuitBitmap(slice.left, 0, originalPic, (int)aimWidth, (int)aimHeight, recycle)
					: getSuitBitmap(0, slice.top, originalPic, (int)aimWidth, (int)aimHeight, recycle);
		}
		return resultBitmap; 
	}
	
	/**
	 * @param originalPic
	 * @param aimWidth
	 * @param aimHeight
	 * @param slice
	 * @param sliceWidth
	 * @param sliceHeight
	 * @param startCheck
	 * @param endCheck
	 * @param aimCheck
	 * @param vertical
	 * @return
	 */
	public static Bitmap processCutWork(Bitmap originalPic, float aimWidth, float aimHeight, Rect slice,
			int sliceWidth, int sliceHeight, int startCheck, int endCheck, int aimCheck,
			boolean vertical) {
		// recycle defaults to true, so the passed bitmap is recycled by the crop.
		return processCutWork(originalPic, aimWidth, aimHeight, slice,
				sliceWidth, sliceHeight, startCheck, endCheck, aimCheck,
				vertical, true);
	}
	
    /**
     * 该函数主要用来缩放图片
     *
     * @param src 要进行缩放的Bitmap
     * @param scale 缩放的比例
     * @return 经过缩放变换后的Bitmap
     */
	public static Bitmap zoomBitmap(Bitmap src, float scale) {
		// The source comes back when null or when allocation runs out of memory; only
		// OutOfMemoryError is caught, so other exceptions reach the caller. The source is never
		// recycled here, and callers compare identities to decide.
		Bitmap newBitmap = src;
		
		if (src == null) return newBitmap;

		try {
			int w = src.getWidth();
			int h = src.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(1 * scale, 1 * scale);// 长和宽放大缩小的比例
			// One factor on both axes keeps the aspect ratio; createBitmap may return src itself
			// when the scale is 1.
			newBitmap = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
		}
		catch (OutOfMemoryError e) {
		}
		
		return newBitmap; 
	}
	
    /**
     * 该函数主要用来缩放图片
     *
     * @param context
     * @param src 要进行缩放的Drawable
     * @param scale 缩放的比例
     * @return 经过缩放变换后的Drawable，未缩放时返回原Drawable
     */
	public static Drawable zoomDrawable(Context context, Drawable src, float scale) {
		Bitmap srcBitmap = drawableToBitmap(src);
		Bitmap scaleBitmap = zoomBitmap(srcBitmap, scale);
		// A non-BitmapDrawable gives a null bitmap, zoomBitmap returns that null, and the identity
		// test returns src; the same happens when scaling fails. The source bitmap is not
		// recycled.
		return scaleBitmap != srcBitmap ? createBitmapDrawable(context, scaleBitmap) : src;
	}
	
	/**
	 * @param drawable1
	 * @param drawable2
	 * @return
	 */
	public static boolean hasSameBitmap(Drawable drawable1, Drawable drawable2){
		boolean isHaveBm = true;
		// Identical references, including two nulls, count as sharing; otherwise both must be
		// BitmapDrawables whose getBitmap() results are the same object.
		if(drawable1 != drawable2){
			if(drawable1 == null || drawable2 == null){
				isHaveBm = false;
			}
			else if(!(drawable1 instanceof BitmapDrawable) || !(drawable2 instanceof BitmapDrawable)){
				isHaveBm = false;
			}
			else{
				isHaveBm = ((BitmapDrawable)drawable1).getBitmap() == ((BitmapDrawable)drawable2).getBitmap();
			}
		}
		return isHaveBm;
	}
	
	/**
	 * 将realWidth x realHeight等比缩放到bitmapWidth x bitmapHeight以内后，
	 * 判断两个方向上剩余的空白与缩放后尺寸之比是否都小于maxDistance
	 * 
	 * @param bitmap
	 * @param realWidth
	 * @param realHeight
	 * @param bitmapWidth
	 * @param bitmapHeight
	 * @param maxDistance 甄别的最大比例
	 * @return
	 */
	public static boolean isBitmapShowWithRatio(Bitmap bitmap, int realWidth, int realHeight, int bitmapWidth, int bitmapHeight, float maxDistance){
		boolean isShowWithRatio;
		// Fits the real size inside the box with the smaller ratio, then compares each axis's
		// leftover gap with the fitted size. Example: 400x300 in 200x200 uses 0.5 and fits to
		// 200x150, giving gaps 0/200 = 0 and 50/150 = 0.33; maxDistance 0.5 gives true, 0.3 false.
		// A fitted size of 0 divides to Infinity or NaN, so the result is false.
		int fitWidth = (int) (realWidth * Math.min((bitmapWidth / (float)realWidth), (bitmapHeight / (float)realHeight)));
		int fitHeight = (int) (realHeight * Math.min((bitmapWidth / (float)realWidth), (bitmapHeight / (float)realHeight)));
		if(((bitmapWidth - fitWidth)) / (float)fitWidth < maxDistance && ((bitmapHeight - fitHeight)) / (float)fitHeight < maxDistance){
			isShowWithRatio = true;
		}
		else{
			isShowWithRatio = false;
		}
		return isShowWithRatio;
	}
	
	/**
	 * 从网络加载bitmap，同步操作
	 * 
	 * @param urlStr
	 * @return
	 */
	public static Bitmap loadBitmapFromUrl(String urlStr) {
		// An empty URL or a null stream from NetUtils.openStream yields null; decoding uses safe =
		// true, so decode errors also give null, and the stream is closed once decoding returns.
		Bitmap bitmap = null;
		
		if (!TextUtils.isEmpty(urlStr)) {
			InputStream stream = NetUtils.openStream(urlStr, 20000, 20000);
			if (stream != null) {
				bitmap = BitmapUtils.createBitmapFromIs(stream, null, true);
				try {
					stream.close();
				}
				catch (IOException e) {
				}
			}
		}
		
		return bitmap;
	}
}
