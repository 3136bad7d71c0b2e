/*
 * Plain data holder for one gallery item, a local image by Uri or a network one by URL; new
 * instances start marked local.
 */
package com.oblalor.android.album;

import android.graphics.Bitmap;
import android.net.Uri;

import com.oblalor.android.model.PtPicture;

public class GalleryEntity {
    public Bitmap addPhotoBitmap;

    public boolean isLocalImage;

    public Uri uri; // 用于本地图片
    public String url; // 用于网络图片
    public PtPicture tag; // 用于网络图片
    public String path;
    public String imageUrl; // 用于显示的原始图名称

    public GalleryEntity() {
        isLocalImage = true;
    }
}
