package com.valnenix.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import java.util.Map;

/**
 * ShareSdk封装类
 */
public class ShareSdkUtils {
    /**
     * 分享到指定平台
     * @param context 应用程序上下文
     * @param platform 分享平台
     * @param silent 是否直接分享
     * @param shareParamsMap 分享参数
     * @param oneKeyShareCallback 监听
     * @param shareContentCustomizeCallback 自定义分享内容的回调接口
     */
    public static void showOnekeyshare(Context context, String platform, boolean silent,
            Map shareParamsMap, PlatformActionListener oneKeyShareCallback,
            ShareContentCustomizeCallback shareContentCustomizeCallback) {
        // 快捷分享
        new OnekeyShare();
    }


    /**
     * onShare changes nothing, so passing this as the customize callback leaves every platform's
     * share parameters as they are.
     */
    public static class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        }
    }

}
