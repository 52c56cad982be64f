/*
 * Animation interpolator that maps input 0 to 0 and 1 to 1 along a curve shaped by a tension
 * value.
 */
package com.baidu.weiwenda.widget;

import android.view.animation.Interpolator;

/**
 * 改变原动画效果
 * */
public class ElasticInterpolator implements Interpolator {

	private final float mTension;

	public ElasticInterpolator(float tension) {
		this.mTension = tension;
	}



	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		// With tension 2 and t 0.5, t becomes -0.5, t to the fourth is 0.0625 and the linear
		// factor is 0.5, giving 1.03125, which is above 1.
		return t * t * t * t * ((mTension + 1) * t + mTension) + 1.0f;
	}
}
