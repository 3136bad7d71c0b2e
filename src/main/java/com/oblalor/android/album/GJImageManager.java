/*
 * Loads local image files into ImageViews off the UI thread and keeps decoded bitmaps in an
 * in-memory LRU cache. displayImage tags the view with its url, serves cache hits at once and
 * otherwise pushes a request onto a LIFO stack. sendRequest hands one request at a time to a
 * single background HandlerThread and records it in an in-flight FIFO. The worker decodes with a
 * sample size scaled to image area, optionally crops to a thumbnail, caches the result and replies
 * to a main-thread handler. That handler applies the bitmap only if the view's tag still equals
 * the url, then marks the worker idle and sends the next request.
 */
package com.oblalor.android.album;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.DLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * 图片异步加载类
 * <p/>
 * imageView.setTag("key")是为了避免出现listview中复用convertView造成的错误
 */

public class GJImageManager {
    /**
     * Pending requests, kept as a stack so the most recent request is loaded first.
     */
    private Stack<ImageRef> mImageQueue = new Stack<ImageRef>();
    /**
     * Requests already sent to the worker, in send order. Only one is out at a time, so the reply
     * handler's remove() gets the request that a reply belongs to.
     */
    private Queue<ImageRef> mRequestQueue = new LinkedList<ImageRef>();
    private Handler mImageLoaderHandler;
    /**
     * False while the worker holds a request; set back to true after every reply.
     */
    private boolean mImageLoaderIdle = true;

    /**
     * Written by the worker after it makes a thumbnail, then read and cleared by the reply
     * handler; it decides whether the next applied bitmap fades in.
     */
    private boolean isFromNet = true;
    public static final String TAG = "GJImageManager";

    private static GJImageManager imageManager;
    private static GJApplication myapp;
    /**
     * Keys are the url, or for sized requests the url followed by width and height.
     */
    public LruCache<String, Bitmap> mMemoryCache;

    private static final int MSG_REQUEST = 1;
    private static final int MSG_REPLY = 2;
    private static final int MSG_STOP = 3;

    private GJImageManager(Context context) {

        final int memClass = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();


        // 1/8 of the app memory class, capped at 32MB
        final int MAX_MEMORY = Math.min(memClass, 32) * 1024 * 1024/8;
        // Example: a memory class of 64 is capped to 32, giving 32*1024*1024/8 = 4,194,304 bytes;
        // a class of 16 gives 2,097,152.
        mMemoryCache = new LruCache<String, Bitmap>(MAX_MEMORY) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in bytes, so the limit above is a byte budget.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static GJImageManager instance() {
        // The main-thread check also means mImageManagerHandler, built with Handler's no-argument
        // constructor, binds to the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
        // Uses the context from GJApplication, so the cache and the cache directory do not depend
        // on any single activity.
        if (myapp == null)
            myapp = GJApplication.getContext();
        if (imageManager == null)
            imageManager = new GJImageManager(myapp);
        return imageManager;
    }

    public void displayImage(ImageView imageView, String url, int loading) {
        if (imageView != null) {
            // A view already tagged with this url is left alone, because its image is either shown
            // or already on its way.
            if (imageView.getTag() == null
                    || !imageView.getTag().toString().equals(url)) {
                if (loading >= 0) { // loading小于0时，不设置background
                    // 设置背景为预留图

                    if (imageView.getBackground() == null) {
                        imageView.setBackgroundResource(loading);
                    }
                    // Clearing the drawable stops a reused view from showing its previous image
                    // while the new one loads.
                    imageView.setImageDrawable(null);

                }
                // An empty url returns after the placeholder step and leaves the old tag
                // untouched.
                if (url == null || url.equals("")) {
                    return;
                }

                // The tag is set before the lookup, so a later reply for an older url on this view
                // fails the tag check and is dropped.
                imageView.setTag(url);
                Bitmap bmp = mMemoryCache.get(url);
                if (bmp != null) {
                    // Cache hits are shown at once, without a fade.
                    setImageBitmap(imageView, bmp, false);
                } else {
                    // Null for a url containing no '.'; then nothing is queued and the view keeps
                    // its placeholder.
                    final String filePath = urlToFilePath(url);

                    if (filePath != null) {
                        queueImage(new ImageRef(imageView, url, filePath,
                                loading));
                    }
                }
            }
        }
    }

    /**
     * Sized variant: it does not skip views already tagged with the url, and it looks up the cache
     * under url+width+height, for example "a.jpg" at 100x80 becomes "a.jpg10080".
     */
    public void displayImage(ImageView imageView, String url, int loading,
                             int width, int height) {
        if (imageView != null) {
            if (loading >= 0) { // loading小于0时，不设置background
                if (imageView.getBackground() == null) {
                    imageView.setBackgroundResource(loading);
                }
                imageView.setImageDrawable(null);

            }
            if (url == null || url.equals("")) {
                return;
            }
            imageView.setTag(url);
            Bitmap bmp = mMemoryCache.get(url + width + height);
            if (bmp != null) {
                setImageBitmap(imageView, bmp, false);
            } else {
                final String filePath = urlToFilePath(url);

                if (filePath != null) {
                    queueImage(new ImageRef(imageView, url, filePath, loading,
                            width, height));
                }
            }
        }
    }

    /**
     * Enqueue up new request to load an image.
     */
    public void queueImage(ImageRef imageRef) {
        // Search the currently queue of pending requests and remove any that are for the same imageView
        Iterator<ImageRef> iter = mImageQueue.iterator();
        // Drops pending requests for the same view, so a reused view loads only its latest url.
        while (iter.hasNext()) {
            ImageRef listImageReq = iter.next();
            if (listImageReq.imageView == imageRef.imageView) {
                iter.remove();
            }
        }

        // Add the request to the front of the queue and try and send the first one.
        mImageQueue.push(imageRef);
        sendRequest();
    }

    /**
     * Send an ImageRef to the background thread to be fetched off of the UI
     * thread.
     */
    private void sendRequest() {
        // The worker thread starts on the first request and is kept for all later ones.
        if (mImageLoaderHandler == null) { // Start our worker thread
            HandlerThread thread = new HandlerThread("image_loader");
            thread.start();
            mImageLoaderHandler = new ImageLoaderHandler(thread.getLooper());
        }

        // if we have a worker that's idle and we have one or more pending
        // requests, send a request to the worker
        if (mImageLoaderIdle && mImageQueue.size() > 0) {
            // pop takes the newest pending request.
            ImageRef imgRef = mImageQueue.pop();
            Message m = mImageLoaderHandler.obtainMessage(MSG_REQUEST, imgRef);
            mImageLoaderHandler.sendMessage(m);
            mImageLoaderIdle = false;
            // Put the request into an in-progress queue.
            mRequestQueue.add(imgRef);
        }
    }

    /**
     * The fade-in cross-fades from a transparent layer to the bitmap over 300 ms.
     */
    private void setImageBitmap(ImageView imageView, Bitmap bmp, boolean isFadeIn) {
        if (isFadeIn) {

            final TransitionDrawable td = new TransitionDrawable(

                    new Drawable[]{new ColorDrawable(android.R.color.transparent),
                            new BitmapDrawable(bmp)});
            td.setCrossFadeEnabled(true);
            imageView.setImageDrawable(td);
            td.startTransition(300);

        } else {

            imageView.setImageBitmap(bmp);

        }
    }

    /**
     * One load request. width and height of 0 mean a plain decode with no thumbnail crop, and
     * resId holds the loading resource.
     */
    class ImageRef {

        ImageView imageView;
        String url;
        int resId = 0;
        int width = 0;
        int height = 0;
        String filePath;

        ImageRef(ImageView imageView, String url, String filePath, int resId) {
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
        }

        ImageRef(ImageView imageView, String url, String filePath, int resId,
                 int width, int height) {
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * ImageLoaderHandler : A worker thread that loads images in the background
     */
    class ImageLoaderHandler extends Handler {

        public ImageLoaderHandler(Looper looper) {
            super(looper);
        }

        /**
         * Receive messages from the main UI thread.
         */
        @Override
        public void handleMessage(Message msg) {
            Bitmap bmp = null;

            if (msg != null) {
                switch (msg.what) {
                    case MSG_REQUEST:
                        // If obj is not an ImageRef, a reply with a null bitmap still goes out, so
                        // the worker still returns to idle.
                        if (msg.obj != null && msg.obj instanceof ImageRef) {
                            ImageRef imageRef = (ImageRef) msg.obj;
                            // The worker decodes the url string as a file path, which also makes
                            // its cache keys match the ones displayImage looks up.
                            String filePath = imageRef.url;
                            if (filePath != null) {

                                DLog.d(TAG, "receive image: " + filePath);
                                BitmapFactory.Options opts = new BitmapFactory.Options();

                                opts.inSampleSize = 1;
                                opts.inJustDecodeBounds = true;
                                // With inJustDecodeBounds set, only outWidth and outHeight are
                                // filled and no pixels are allocated.
                                BitmapFactory.decodeFile(filePath, opts);

                                // The sample size grows with area: 800x600 gives 800*600*4/640000
                                // = 3, while 300x200 gives 0, which is raised to 1.
                                opts.inSampleSize = (opts.outHeight * opts.outWidth * 4) / 640000;
                                if (opts.inSampleSize == 0) {
                                    opts.inSampleSize = 1;
                                }
                                DLog.d(TAG, "inSampleSize: " + opts.inSampleSize
                                        + " " + opts.outWidth + "x"
                                        + opts.outHeight);

                                opts.inJustDecodeBounds = false;

                                // Only retry with a larger sample size when the file is a decodable image
                                boolean isScaling = opts.outWidth > 0 && opts.outHeight > 0;
                                while (isScaling) {
                                    try {

                                        bmp = BitmapFactory.decodeFile(filePath,
                                                opts);
                                    } catch (OutOfMemoryError e) {

                                        bmp = null;
                                    }
                                    if (bmp == null) {
                                        // On failure or OutOfMemoryError the sample size doubles
                                        // and the decode is retried until it succeeds or the
                                        // sample size exceeds the image's larger side.
                                        opts.inSampleSize *= 2;
                                        // Example for 800x600 starting at 3: retries use 6, 12 and
                                        // so on up to 768, and the loop stops once the size
                                        // reaches 1536, which exceeds 800.
                                        if (opts.inSampleSize > Math.max(opts.outWidth, opts.outHeight)) {
                                            isScaling = false;
                                        }
                                    } else {
                                        isScaling = false;
                                    }
                                }

                                // Sized requests are center-cropped and scaled to exactly width x
                                // height. With OPTIONS_RECYCLE_INPUT the source may already be
                                // recycled, hence the isRecycled check.
                                if (imageRef.width != 0 && imageRef.height != 0) {
                                    Bitmap tmpBmp = bmp;
                                    bmp = ThumbnailUtils.extractThumbnail(tmpBmp,
                                            imageRef.width, imageRef.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                    if (tmpBmp != null && !tmpBmp.isRecycled()) {
                                        tmpBmp.recycle();
                                    }
                                    // Marks the next bitmap applied on the main thread to fade in.
                                    isFromNet = true;
                                }

                                if (bmp != null) {
                                    if (imageRef.width != 0
                                            && imageRef.height != 0) {
                                        // An entry already under the key is kept rather than
                                        // replaced.
                                        if (mMemoryCache.get(filePath
                                                + imageRef.width
                                                + imageRef.height) == null) {
                                            mMemoryCache.put(filePath
                                                            + imageRef.width + imageRef.height,
                                                    bmp);
                                        }
                                    } else {
                                        if (mMemoryCache.get(filePath) == null)
                                            mMemoryCache.put(filePath, bmp);
                                    }

                                }
                            } else {
                                break;
                            }
                        }
                        // The reply carries only the bitmap, possibly null; the main thread pairs
                        // it with its request through mRequestQueue.
                        if (mImageManagerHandler != null) {
                            Message reply = mImageManagerHandler
                                    .obtainMessage(MSG_REPLY, bmp);
                            mImageManagerHandler.sendMessage(reply);
                        }
                        break;
                    case MSG_STOP:
                        // Ends the worker thread's looper.
                        Looper.myLooper().quit();
                        break;
                }
            }
        }

    }

    /**
     * 将url（http）转换成file文件路径
     */
    public String urlToFilePath(String url) {
        String filePath;
        int pos = url.lastIndexOf('.');
        if (pos == -1) {
            filePath = null;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(myapp.getCacheDir().toString());
            sb.append('/');
            sb.append(MD5.Md5(url) + "" + 1);
            sb.append(url.substring(pos));
            filePath = sb.toString();
        }
        return filePath;
    }

    private Handler mImageManagerHandler = new Handler() {

        public void handleMessage(Message msg) {
            ImageRef imageRef;
            if (msg != null) {
                switch (msg.what) {
                    case MSG_REPLY:
                        // remove() takes the oldest in-flight request, which matches this reply
                        // because only one request is out at a time.
                        imageRef = mRequestQueue.remove();
                        if (imageRef != null && imageRef.imageView != null
                                && imageRef.imageView.getTag() != null
                                && imageRef.url != null
                                && msg.obj instanceof Bitmap) {
                            if (msg.obj != null) {
                                Bitmap bmp = (Bitmap) msg.obj;
                                final String tag = (String) imageRef.imageView
                                        .getTag();
                                // Applied only if the view still wants this url; a view reused for
                                // another url drops the reply.
                                if (imageRef.url.equals(tag)) {

                                    setImageBitmap(imageRef.imageView, bmp,
                                            isFromNet);
                                    // One fade per thumbnail decode; later bitmaps are applied
                                    // plainly until the worker sets the flag again.
                                    isFromNet = false;

                                }
                            }
                        }
                        break;
                }
            }
            // Runs for every message, so even dropped replies free the worker for the next pending
            // request.
            mImageLoaderIdle = true;
            if (mImageLoaderHandler != null) {
                sendRequest();
            }
        }
    };

    /**
     * Clear the pending image requests.
     */
    public void stop() {

        // Only pending requests are dropped; a request already sent to the worker still finishes,
        // and its reply is handled as usual.
        mImageQueue.clear();
    }

}
