package com.almevex.plugin.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BloccoResource {

	/**
	 * These sizes stay 0 until assigned, and createBitmap throws for a zero width or height.
	 */
	static int iconTimeWidth;
	static int iconTimeHeight;

	
	static int iconFlagWidth;
	static int iconFlagHeight;
	static int iconPersonWidth;
	static int iconPersonHeight;
	static int iconCardWidth;
	static int iconCardHeight;


private static int bloccoMiniIconWidth;
private static int bloccoMiniIconHeight;
private static int bloccoNormalWidth;
private static int bloccoNormalHeight;

/**
 * Packed ARGB pixels, row by row, one int per pixel.
 */
private static int[] bloccoMiniIconData;
private static int[] bloccoNormalIconData;

	/*
	 * Builds the drawable for the given icon number by rendering its stored pixel
	 * data into a transparent bitmap. Returns null for an unknown icon number.
	 */
	public static Drawable getBloccoImage(int in_iconNo){

		Bitmap mBitmap;
		BitmapDrawable mDrawavle;
		
		if(in_iconNo == 1){
			mBitmap = Bitmap.createBitmap(bloccoMiniIconWidth,bloccoMiniIconHeight,Bitmap.Config.ARGB_8888);
			// Fills every pixel with fully transparent 0 before the icon is drawn.
			mBitmap.eraseColor(0);
			
			Canvas mCanvas = new Canvas(mBitmap);
		 	Paint mPaint = new Paint(); 
	        // Stride equals the width, so rows are packed back to back and the array needs at
	        // least width*height entries (a 16x16 icon needs 256). Passing true for hasAlpha keeps
	        // each pixel's own alpha.
	        mCanvas.drawBitmap(bloccoMiniIconData, 0, bloccoMiniIconWidth, 0, 0, bloccoMiniIconWidth, bloccoMiniIconHeight, true, mPaint);  
			mDrawavle = new BitmapDrawable(mBitmap);

			return mDrawavle;
		}else if(in_iconNo == 2){
			mBitmap = Bitmap.createBitmap(bloccoNormalWidth,bloccoNormalHeight,Bitmap.Config.ARGB_8888);
			mBitmap.eraseColor(0);
			
			Canvas mCanvas = new Canvas(mBitmap);
		 	Paint mPaint = new Paint(); 
	        mCanvas.drawBitmap(bloccoNormalIconData, 0, bloccoNormalWidth, 0, 0, bloccoNormalWidth, bloccoNormalHeight, true, mPaint);  
			mDrawavle = new BitmapDrawable(mBitmap);

			return mDrawavle;
		
	}else if(in_iconNo == 101){
		// Numbers 101 to 104 take their pixels from a getter at each call rather than from a
		// stored field.
		mBitmap = Bitmap.createBitmap(iconCardWidth,iconCardHeight,Bitmap.Config.ARGB_8888);
		mBitmap.eraseColor(0);
		
		Canvas mCanvas = new Canvas(mBitmap);
	 	Paint mPaint = new Paint(); 
        mCanvas.drawBitmap(getprocessIconCardData(), 0, iconCardWidth, 0, 0, iconCardWidth, iconCardHeight, true, mPaint);  
		mDrawavle = new BitmapDrawable(mBitmap);

		return mDrawavle;
		}else if(in_iconNo == 102){
		mBitmap = Bitmap.createBitmap(iconFlagWidth,iconFlagHeight,Bitmap.Config.ARGB_8888);
		mBitmap.eraseColor(0);
		
		Canvas mCanvas = new Canvas(mBitmap);
	 	Paint mPaint = new Paint(); 
        mCanvas.drawBitmap(getProcessIconFlagData(), 0, iconFlagWidth, 0, 0, iconFlagWidth, iconFlagHeight, true, mPaint);  
		mDrawavle = new BitmapDrawable(mBitmap);
		return mDrawavle;
	}else if(in_iconNo == 103){
		mBitmap = Bitmap.createBitmap(iconPersonWidth,iconPersonHeight,Bitmap.Config.ARGB_8888);
		mBitmap.eraseColor(0);
		
		Canvas mCanvas = new Canvas(mBitmap);
	 	Paint mPaint = new Paint(); 
        mCanvas.drawBitmap(getProcessIconPersonData(), 0, iconPersonWidth, 0, 0, iconPersonWidth, iconPersonHeight, true, mPaint);  
		mDrawavle = new BitmapDrawable(mBitmap);
							return mDrawavle;
		}else if(in_iconNo == 104){
		mBitmap = Bitmap.createBitmap(iconTimeWidth,iconTimeHeight,Bitmap.Config.ARGB_8888);
		mBitmap.eraseColor(0);
		
		Canvas mCanvas = new Canvas(mBitmap);
	 	Paint mPaint = new Paint(); 
        mCanvas.drawBitmap(getProcessIconTimeData(), 0, iconTimeWidth, 0, 0, iconTimeWidth, iconTimeHeight, true, mPaint);  
		mDrawavle = new BitmapDrawable(mBitmap);
		return mDrawavle;
	}
		// Also reached for 0 and for 3 to 100.
		return null;
	}



}
