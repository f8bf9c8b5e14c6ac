/*
 * Works out where a video can sit on a canvas in three ways: a 4:3 box that fills the canvas
 * height and is centred across it, a 16:9 box that fills the width and is centred down it, and a
 * full-size box. The constructor does all the work, and the getters only return the stored values.
 */
package com.rennedex.android.media.AstiMediaPlayer;

import android.graphics.PointF;

public class AspectInfo {
	
	public static final int NORMAL = 0;
	public static final int WIDE = 1;
	float WIDE_RATIO = 0.5625f;
	float NORMAL_RATIO = 0.75f;
	int autoRatio = NORMAL;
	float normalWidth = 0.0f;
	float normalHeight = 0.0f;
	PointF normalPoint = new PointF();
	float wideWidth = 0.0f;
	float wideHeight = 0.0f;
	PointF widePoint = new PointF();
	float fullWidth = 0.0f;
	float fullHeight = 0.0f;
	
	public AspectInfo(float density, int videoWidth, int videoHeight, int canvasWidth, int canvasHeight) {
		float videoRatio = (float)videoHeight / (float)videoWidth;
		// Exact float equality, so only sizes whose ratio is exactly 0.5625 count as WIDE:
		// 1920x1080 and 1280x720 match, but 854x480 gives 0.5620 and stays NORMAL.
		if(videoRatio == WIDE_RATIO) {
			autoRatio = WIDE;
		}
		// Example: a 800x480 canvas gives normalWidth 640 and nleft (800-640)/2 = 80.
		normalWidth = (float)canvasHeight / NORMAL_RATIO;
		normalHeight = canvasHeight;
		float ntop = 0;
		float nleft = ((float)canvasWidth - normalWidth)/2;
		normalPoint.set(nleft, ntop);
		wideWidth = canvasWidth;
		wideHeight = (float)canvasWidth * WIDE_RATIO;
		float wtop = (canvasHeight - wideHeight)/2;
		// A canvas shorter than the 16:9 box would give a negative top, so the box is pinned to
		// the top edge.
		if (wtop < 0) {
			wtop = 0;
		}
		float wleft = 0;
		widePoint.set(wleft, wtop);
		if(autoRatio == WIDE) {
			// Scales the 16:9 box up to the full canvas height, which can exceed the canvas width:
			// on 800x480, wideHeight is 450 and fullWidth is 480/450*800 ≈ 853.3.
			fullWidth = (canvasHeight / wideHeight) * wideWidth;
			fullHeight = canvasHeight;
		} else {
			fullWidth = canvasWidth;
			fullHeight = canvasHeight;
		}
	}
	
	public int  getRatio() {
		return autoRatio;
	}
	
	public float getNormalWidth() {
		return normalWidth;
	}
	
	public float getNormalHeight() {
		return normalHeight;
	}
	
	public PointF getNormalPoint() {
		return normalPoint;
	}
	
	public float getWideWidth() {
		return wideWidth;
	}
	
	public float getWideHeight() {
		return wideHeight;
	}
	
	public PointF getWidePoint() {
		return widePoint;
	}
	
	public float getFullWidth() {
		return fullWidth;
	}
	
	public float getFullHeight() {
		return fullHeight;
	}
}
