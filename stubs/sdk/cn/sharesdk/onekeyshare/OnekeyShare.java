// Stand-in for the ShareSDK OnekeyShare sheet: keeps what it was given; show() records it in lastShown.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	public static OnekeyShare lastShown;
	public String title, titleUrl, text, imagePath, url, site, siteUrl, comment;

	public void disableSSOWhenAuthorize() {}
	public void setTitle(String title) { this.title = title; }
	public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
	public void setText(String text) { this.text = text; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	public void setUrl(String url) { this.url = url; }
	public void setSite(String site) { this.site = site; }
	public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
	public void setComment(String comment) { this.comment = comment; }

	/**
	 * Shows no share sheet here, unlike OnekeyShare, and the context is ignored.
	 */
	public void show(Context context) {
		lastShown = this;
	}
}
