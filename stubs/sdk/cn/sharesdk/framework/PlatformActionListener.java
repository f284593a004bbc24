// Stand-in for the ShareSDK share-result listener type (used as a type only).
package cn.sharesdk.framework;

/**
 * Declares no methods here, unlike ShareSDK's listener, which has onComplete, onError and
 * onCancel.
 */
public interface PlatformActionListener {}
