// Stand-in for the ShareSDK platform type and its share parameters (used as types only).
package cn.sharesdk.framework;

public abstract class Platform {
	/**
	 * ShareParams has no fields or setters here, unlike ShareSDK's, which carries the content to
	 * share.
	 */
	public static class ShareParams {}
}
