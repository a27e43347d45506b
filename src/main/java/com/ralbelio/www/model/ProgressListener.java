/*
 * Base for progress callbacks whose methods do nothing unless a subclass overrides them; the body
 * wrappers call onProgressLong with the total first, then the current count.
 */
package com.ralbelio.www.model;

/**
 * 进度监听
 *
 */
public abstract class ProgressListener {

	int lastPercent = -1;

	/**
	 * 进度更新回调
	 */
	public void onProgress(int progress, int max) {
	}

	public void onProgressLong(long total, long current) {
	}

	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;

}
