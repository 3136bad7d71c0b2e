/*
 * Shows the live camera preview on a SurfaceView and takes photos into files handed to an
 * IPhotoPicker. The surface callbacks drive the camera's life: the camera is opened when the
 * surface appears, set up and previewed when the surface changes size, and released when it goes
 * away. takePicture runs autofocus, then capture, then the JPEG callback, which writes the photo
 * to a temp file and passes its Uri to the picker. The shutter and restart steps go through
 * mHandler. The preview is restarted only after userBeSure is called. Every picker callback is
 * skipped when no picker has been set.
 */
package com.oblalor.android.lib.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.lib.util.ResourceUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机预览类
 */
public class CameraPreviewer extends SurfaceView implements SurfaceHolder.Callback, INotify {

    /**
     * Set once in init; this view registers itself on it so the three surface callbacks below
     * reach this object.
     */
    private SurfaceHolder mHolder;

    /**
     * Null until openCamera succeeds, and null again after any release path, so each use either
     * checks it or relies on a surrounding catch.
     */
    private Camera mCamera;

    /**
     * True once startPreview has been called on the camera; stopPreview only calls the camera's
     * stopPreview while this is set.
     */
    private boolean mPreviewing = false;

    /**
     * Optional sink for results and errors; every call on it is guarded by a null check.
     */
    private IPhotoPicker mPhotoPicker;

    public CameraPreviewer(Context context) {
        super(context);
        init();
    }

    public CameraPreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraPreviewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 处理三个SurfaceHolder.Callback的方法
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A CameraHardwareException is swallowed here, leaving mCamera null; surfaceChanged then
        // tries to open it again through ensureCameraDevice.
        try {
            openCamera();
            if (null != mCamera) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (CameraHardwareException e) {

        } catch (IOException e) {
            // setPreviewDisplay failed, so the device is freed at once rather than kept open
            // without a display.
            if (null != mCamera) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface size passed in is not used; preview and picture sizes come from the camera's
        // own current preview size.
        setupCamera(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    /**
     * 自动对焦然后拍照
     */
    public synchronized void takePicture() {
        // If mCamera is null the resulting NullPointerException is also caught here and reported
        // as a focus failure.
        try {
            mCamera.autoFocus(mAutoFocusCallback);
        } catch (Exception e) {
            if (null != mPhotoPicker) {
                mPhotoPicker.onAutoFocusFailed(new CameraHardwareException("Camera Auto Focus Failed!"));
            }
        }
    }

    public void setPhotoPicker(IPhotoPicker selector) {
        mPhotoPicker = selector;
    }

    /**
     * 操作部分
     */
    private void init() {
        // SURFACE_TYPE_PUSH_BUFFERS is the surface type older Android releases need for camera
        // preview.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private synchronized Camera openCamera() throws CameraHardwareException {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException exception) {
                throw new CameraHardwareException(exception);
            }
        }
        return mCamera;
    }

    private synchronized void ensureCameraDevice() throws CameraHardwareException {
        if (null == mCamera) {
            mCamera = openCamera();
        }
    }

    /**
     * The finally block runs even after the early return, but then mCamera is still null and the
     * null check skips setup.
     */
    private synchronized void setupCamera(SurfaceHolder holder, int format, int width, int height) {
        try {
            ensureCameraDevice();
        } catch (CameraHardwareException e) {
            return;
        } finally {
            // 读取相机参数
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();

                // 设置相机预览大小
                parameters.setPreviewSize(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
                // Passes false, so this always takes the fixed-size path with the picture size
                // equal to the preview size, e.g. a 640x480 preview asks for a 640x480 picture.
                setPictureSize(mCamera, holder, parameters, parameters.getPreviewSize().width,
                        parameters.getPreviewSize().height, false);
            }
        }
    }

    /**
     * Picks how the picture size is chosen: screen-based when the flag is set, falling back to the
     * given fixed size if that throws; otherwise it goes straight to the fixed size.
     */
    private void setPictureSize(Camera camera, SurfaceHolder holder, Camera.Parameters parameters, int fix_width,
            int fix_height, boolean if_screen_bit) {
        if (if_screen_bit) {
            try {
                setRawScreenSize(camera, holder, parameters);
            } catch (Exception e1) {
                if (null != mPhotoPicker) {
                    mPhotoPicker.onTakePictureError("CameraPreviewer::setRawScreenSize", e1);
                }
                setFixPictureSize(camera, holder, parameters, fix_width, fix_height);
            }
        } else {
            setFixPictureSize(camera, holder, parameters, fix_width, fix_height);
        }
    }

    private void setRawScreenSize(Camera camera, SurfaceHolder holder, Camera.Parameters parameters) throws Exception {
        if (null != mPhotoPicker) {
            setPictureSize(camera, holder, parameters, mPhotoPicker.getScreenWidth(),
                    mPhotoPicker.getScreenWidth());
        } else {
            throw new NullPointerException();
        }
    }

    private void setRawSize(Camera camera, SurfaceHolder holder, Camera.Parameters parameters, int width, int height)
            throws Exception {
        setPictureSize(camera, holder, parameters, width, height);
    }

    /**
     * Does the actual work for every size path: picture size into the parameters, bind the
     * display, apply the parameters, start the preview. If setParameters rejects the size,
     * startPreview is never reached and mPreviewing keeps its old value.
     */
    private void setPictureSize(Camera camera, SurfaceHolder holder, Camera.Parameters parameters, int width, int height)
            throws Exception {
        parameters.setPictureSize(width, height);
        camera.setPreviewDisplay(holder);
        camera.setParameters(parameters);
        camera.startPreview();
        mPreviewing = true;
    }

    /**
     * Tries the requested size first, then 512x384, 320x240 and 213x350 in turn, reporting each
     * failure to the picker; if all four fail nothing is thrown and the preview stays stopped.
     */
    private void setFixPictureSize(Camera camera, SurfaceHolder holder, Camera.Parameters parameters, int fix_width,
            int fix_height) {
        try {
            setRawSize(camera, holder, parameters, fix_width, fix_height);
        } catch (Exception e1) {
            if (null != mPhotoPicker) {
                mPhotoPicker.onTakePictureError("CameraPreviewer::setFixPictureSize", e1);
            }
            try {
                setPictureSize(camera, holder, parameters, 512, 384);
            } catch (Exception e2) {
                if (null != mPhotoPicker) {
                    mPhotoPicker.onTakePictureError("CameraPreviewer::setupCamera", e1);
                }
                try {
                    setPictureSize(camera, holder, parameters, 320, 240);
                } catch (Exception e3) {
                        if (null != mPhotoPicker) {
                            mPhotoPicker.onTakePictureError("CameraPreviewer::setupCamera", e2);
                        }
                    try {
                        setPictureSize(camera, holder, parameters, 213, 350);
                    } catch (Exception e4) {
                        if (null != mPhotoPicker) {
                            mPhotoPicker.onTakePictureError("CameraPreviewer::setupCamera", e3);
                        }
                    }
                }
            }
        }
    }

    private synchronized void updateCameraParametersInitialize(Camera.Parameters parameters) {
        // 暂时不需要
    }

    /**
     * Tolerates a null camera; the preview is stopped before the device is released.
     */
    public synchronized void closeCamera() {
        stopPreview();
        if (mCamera != null) {
            mCamera.release();
        }
        mCamera = null;
        mPreviewing = false;
    }

    /**
     * Stops a running preview before binding the holder again; if binding or starting fails,
     * closeCamera frees the device.
     */
    private synchronized void startPreview() throws CameraHardwareException {
        ensureCameraDevice();
        if (mPreviewing) {
            stopPreview();
        }// 如果已经处于预览状态，则先停止预览

        // 设置预览时影响
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (Throwable ex) {
            closeCamera();
        }

        try {
            mCamera.startPreview();
        } catch (Throwable ex) {
            closeCamera();
        }

        mPreviewing = true;
    }

    private synchronized void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
        }
        mPreviewing = false;
    }

    /**
     * Needed after a capture, because the Android camera stops its preview once takePicture runs;
     * the handler calls this when the user has confirmed.
     */
    private synchronized void restartPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    /**
     * Unlike closeCamera, does nothing at all when no camera is open.
     */
    private synchronized void release() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
            mPreviewing = false;
        }
    }

    /**
     * Takes the picture whether or not focus succeeded; an exception from takePicture is reported
     * as a focus failure.
     */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                mCamera.takePicture(mShutterCallback, null, mJpegPictureCallback);
            } catch (Exception e) {
                if (null != mPhotoPicker) {
                    mPhotoPicker.onAutoFocusFailed(new CameraHardwareException("Camera Auto Focus Failed!"));
                }
            }
        }
    };

    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {

            // Posted to mHandler rather than calling the picker directly, so onStartTakePhoto runs
            // on the handler's thread.
            mHandler.sendEmptyMessage(MSG_START_TAKEPICTURE);
        }
    };

    private static final int MSG_RESTART_PREVIEW = 1;

    private static final int MSG_CANCEL_AUTOFOCUS = 2;

    private static final int MSG_START_TAKEPICTURE = 3;

    /**
     * Delays in milliseconds after userBeSure: 300 for the cancel-autofocus message and 800 for
     * the preview restart.
     */
    private static final int TIME_NOTIFY_CANCELAUTOFOCUS = 300;

    private static final int TIME_NOTIFY_REPREVIEW = 800;

    /**
     * Built with no Looper argument, so it handles messages on the thread that created this view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_START_TAKEPICTURE:
                    if (null != mPhotoPicker) {
                        mPhotoPicker.onStartTakePhoto();
                    }
                    break;
                case MSG_CANCEL_AUTOFOCUS:
                    // Handled with no action; only the restart message changes camera state.
                    break;
                case MSG_RESTART_PREVIEW:
                    restartPreview();
                    if (null != mPhotoPicker) {
                        mPhotoPicker.onStartPreview();
                    }
                    break;
            }
        }
    };

    @Override
    public void userBeSure(boolean save) {
        mHandler.sendEmptyMessageDelayed(MSG_CANCEL_AUTOFOCUS, TIME_NOTIFY_CANCELAUTOFOCUS);
        mHandler.sendEmptyMessageDelayed(MSG_RESTART_PREVIEW, TIME_NOTIFY_REPREVIEW);
    }

    private Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            boolean save = false;

            // Saves only while the picker's photo count is below its remain count, e.g. 3 photos
            // with a limit of 5 saves, while 5 of 5 skips saving and reports false.
            if (null != mPhotoPicker
                    && mPhotoPicker.getPhotoCount() < mPhotoPicker.getRemainCount()) {
                try {
                    File f = FileUtil.createTempFile(mPhotoPicker.getDefaultSavePath(), ResourceUtil.ResourceType.image,
                            "jpg");
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                    // The JPEG bytes are decoded and then compressed again as JPEG at quality 100,
                    // instead of the raw bytes being written.
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    mPhotoPicker.addPhoto(Uri.fromFile(f));
                    // save becomes true only for a non-empty file on disk, although addPhoto has
                    // already been called by this point.
                    if (f.exists() && f.length() > 0) {
                        save = true;
                    }

                    System.gc();
                } catch (OutOfMemoryError e) {
                    if (null != mPhotoPicker) {
                        mPhotoPicker.onTakePictureError("PictureCallback::onPictureTaken", new Exception(
                                "OutOfMemoryError:" + e.toString()));
                    }
                    System.gc();
                } catch (NullPointerException e) {
                    if (null != mPhotoPicker) {
                        mPhotoPicker.onTakePictureError("PictureCallback::onPictureTaken", new NullPointerException(
                                "BitmapFactory can't create Bitmap using the byte[]:" + e.toString()));
                    }
                } catch (Exception e) {
                    if (null != mPhotoPicker) {
                        mPhotoPicker.onTakePictureError("PictureCallback::onPictureTaken", e);
                    }
                }
            }

            if (null != mPhotoPicker) {
                // Always sent when a picker is set, including when the limit skipped saving or an
                // error occurred.
                mPhotoPicker.onTakePictureOver(save);
            }
        }
    };

    /**
     * release stops and frees the camera first; then the holder, picker, handler and all three
     * camera callbacks are cleared.
     */
    public void onDestroy() {
        release();
        mHolder = null;
        mCamera = null;
        mPhotoPicker = null;
        mHandler = null;
        mAutoFocusCallback = null;
        mShutterCallback = null;
        mJpegPictureCallback = null;
        System.gc();
    }
}
