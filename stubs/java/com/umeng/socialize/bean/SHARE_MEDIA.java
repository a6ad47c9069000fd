// A stand-in for SHARE_MEDIA of the UMeng share SDK (com.umeng.socialize), written for this project;
// not the SDK. Only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, SINA
}
