/*
 * Application subclass that holds the shared main-content height in a static field and forwards
 * sound playback to Utils.playSounds.
 */
package com.eldetix;

import com.eldetix.util.Utils;

/**
 * 应用：保存中间内容区的高度，播放提示音
 */
public class Application extends android.app.Application {

	/** 主界面中间内容区的高度 */
	public static int mHeight;

	public void playSounds(int rawId) {
		Utils.playSounds(this, rawId);
	}
}
