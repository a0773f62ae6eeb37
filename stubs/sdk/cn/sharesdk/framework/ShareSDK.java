/*
 * Stand-in for the ShareSDK sharing service (cn.sharesdk): a plain replacement with only the
 * members the app calls. Nothing is sent anywhere.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** The real service reads its app key here; the stand-in needs no setup. */
	public static void initSDK(Context context) {
	}
}
