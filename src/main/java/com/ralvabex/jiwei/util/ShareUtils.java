/*
 * Builds share actions for a web link on a chosen platform, all wired to one listener that reports
 * success, failure and cancellation with toasts. buildShareAction also stores the given title and
 * text in static fields, so each call replaces the values from the one before.
 */
package com.ralvabex.jiwei.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvabex.jiwei.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtils {

    private static String shareTitle = null;
    private static String shareDescription = null;
    /**
     * A single listener instance is shared by every action built here; starting a share shows
     * nothing.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast("分享出错,请重试");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast("您取消了分享");
        }
    };

    /**
     * Returns the configured action without starting it. The thumbnail is the launcher icon when
     * thumbUrl is empty, and otherwise the image at thumbUrl; webTitle serves as both the link's
     * title and its description.
     */
    public static ShareAction buildShareAction(Activity activity, String title, String text, String webTitle,
                                               String url, String thumbUrl, SHARE_MEDIA shareMedia) {
        UMWeb web = new UMWeb(url);
        UMImage umImage = null;
        if (TextUtils.isEmpty(thumbUrl)) {
            Bitmap thumbBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            umImage = new UMImage(activity, thumbBitmap);
        } else {
            umImage = new UMImage(activity, thumbUrl);
        }
        web.setThumb(umImage);
        web.setTitle(webTitle);
        web.setDescription(webTitle);
        ShareAction shareAction = new ShareAction(activity)
                .withMedia(web)
                .setPlatform(shareMedia)
                .setCallback(shareListener);
        shareTitle = title;
        shareDescription = text;
        return shareAction;
    }
}
