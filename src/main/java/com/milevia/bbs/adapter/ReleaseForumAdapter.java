package com.milevia.bbs.adapter;

import android.content.Context;

/**
 * Grid of the images of a new or edited thread: local paths, or URLs of images already posted.
 * It works as the discovery's image grid does.
 */
public class ReleaseForumAdapter extends ReleaseDiscoveryAdapter {

    public ReleaseForumAdapter(Context context) {
        super(context);
    }
}
