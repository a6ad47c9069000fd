// A stand-in for UMWeb of the UMeng share SDK (com.umeng.socialize), written for this project; not
// the SDK. A web link to share, with its thumbnail, title and description.
package com.umeng.socialize.media;

public class UMWeb {

    private final String mUrl;
    private UMImage mThumb;
    private String mTitle;
    private String mDescription;

    public UMWeb(String url) {
        mUrl = url;
    }

    public String toUrl() {
        return mUrl;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
