/*
 * Stand-in for the ShareSDK sharing service (cn.sharesdk): a plain replacement with only the
 * members the app calls. show() shows what would be shared; nothing is sent anywhere.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {
	private String title;
	private String text;
	private String imageUrl;
	private String url;
	private String site;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Not shown by the stand-in (the same link as url in every call). */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	/** Not shown by the stand-in (the same link as url in every call). */
	public void setSiteUrl(String siteUrl) {
	}

	/** Shows the content that would be shared. */
	public void show(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(text).append("\n\n").append(url);
		if (imageUrl != null) {
			sb.append("\n").append(imageUrl);
		}
		if (site != null) {
			sb.append("\n— ").append(site);
		}
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(sb.toString())
				.setPositiveButton("确定", null)
				.show();
	}
}
