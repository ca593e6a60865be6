/*
 * Shows the camera preview on this surface and, while frame processing is enabled, turns each
 * preview frame into a rotated JPEG that is passed to the video chat listener. A background
 * opening thread opens and configures the camera (FPS range, preview size, flash mode) and
 * registers the preview callback. The first callback records the preview size and starts a worker
 * thread. Each new frame replaces whatever job is queued, so the worker, which pauses 1000/FPS ms
 * after each job, only sends the latest frame. Switching, flash, reuse and picture-taking all
 * release the camera and reopen it through that same opening thread.
 */
package com.quickblox.module.videochat.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quickblox.module.videochat.model.listeners.OnCameraViewListener;
import com.quickblox.module.videochat.model.listeners.OnQBVideoChatListener;
import com.quickblox.module.videochat.model.utils.Debugger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * JPEG quality on the 0-100 scale, used both for the NV21-to-JPEG step and for the re-encode
     * after rotation.
     */
    private final int IMAGE_QUALITY = 25;
    /**
     * Bound to the main looper so that the opening thread can deliver supported preview sizes to
     * the listener on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the opening thread writes it while UI-thread methods read and release it.
     */
    private volatile Camera camera;
    /**
     * Passed to Camera.open and compared with getCameraId results to choose the frame rotation and
     * the flash behaviour.
     */
    private int currentCameraId;

    /**
     * While this thread is alive, openCameraSetParameters ignores new requests, so only one open
     * runs at a time.
     */
    private Thread openingCameraThread;
    private OnCameraViewListener onCameraViewListener;
    private volatile OnQBVideoChatListener qbVideoChatListener;
    /**
     * When false, preview frames still arrive but none are queued for encoding.
     */
    private boolean isCameraFrameProcess;
    /**
     * Holds at most the job for the latest frame, because each offer is preceded by a clear.
     */
    private ConcurrentLinkedQueue<Runnable> cameraPreviewCallbackQueue;
    /**
     * Both dimensions are read from the preview parameters on the first callback after a worker is
     * created, and size the YuvImage, its crop area and the rotation source.
     */
    private int imageHeight;
    private int imageWidth;
    private ProcessCameraViewThread processCameraViewThread;
    /**
     * Optional preview size applied on the next open; when null, a default is chosen from the
     * supported sizes.
     */
    private Camera.Size frameSize;
    /**
     * Rebuilt on every open: a -90 degree rotation for the front camera and 180 degrees for any
     * other.
     */
    private Matrix rotationMatrix;

    /**
     * Target frame rate, used to pick the preview FPS range and the worker pause of 1000/FPS ms,
     * so it must be positive.
     */
    private int FPS = 4;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        cameraPreviewCallbackQueue = new ConcurrentLinkedQueue<Runnable>();

        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // currentCameraId is still 0 here, so the start id is 1 % count: 1 with two cameras and 0
        // with one.
        currentCameraId = (currentCameraId + 1) % Camera.getNumberOfCameras();
        Debugger.logCameraView("CameraView created");
    }

    public int getFPS() {
        return FPS;
    }

    /**
     * The worker's pause uses the new value at once, but the preview FPS range only changes on the
     * next open.
     */
    public void setFPS(int FPS) {
        this.FPS = FPS;
    }

    public Camera.Size getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(Camera.Size frameSize) {
        this.frameSize = frameSize;
    }

    /**
     * The camera is not released here; that is left to closeCamera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Detaches the preview callback before stopping the preview so that no frame arrives during
     * release. The worker ends after its current loop pass once its flag is cleared.
     */
    public void closeCamera(){
        Debugger.logCameraView("closeCamera");
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        camera = null;

        if (processCameraViewThread != null) {
            processCameraViewThread.stopProcessCameraView();
            processCameraViewThread = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Debugger.logCameraView("surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera with flash off only when none is held, so recreating the surface keeps
        // an existing camera.
        Debugger.logCameraView("surfaceCreated");
        if (camera == null) {
            openCameraSetParameters("off");
        }
    }

    public void reuseCameraView() {
        // Does nothing before the first open has started, or while an open is still running.
        if (openingCameraThread != null && !openingCameraThread.isAlive()) {
            Debugger.logCameraView("reuseCameraView");

            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }

            openCameraSetParameters("off");
        }
    }

    public void setOnCameraViewListener(OnCameraViewListener onCameraViewListener) {
        this.onCameraViewListener = onCameraViewListener;
    }

    public void setQBVideoChatListener(OnQBVideoChatListener qbVideoChatListener) {
        this.qbVideoChatListener = qbVideoChatListener;
    }

    /**
     * Acts only with exactly two cameras and not while an open is running. It toggles the id, e.g.
     * 1 becomes (1+1)%2 = 0. It assumes an earlier open has created openingCameraThread.
     */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() == 2) {
            if (!openingCameraThread.isAlive()) {
                currentCameraId = (currentCameraId + 1) % Camera.getNumberOfCameras();
                stopCamera();
                openCameraSetParameters("off");
            }
        }
    }

    public void turnOnOffFlashLight() {
        // If the current camera is not the back one, the view moves to the next id and reopens
        // with torch mode. Otherwise it flips torch and off on the open camera and restarts the
        // preview.
        if (currentCameraId != getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)) {
            currentCameraId = (currentCameraId + 1) % Camera.getNumberOfCameras();
            stopCamera();
            openCameraSetParameters(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            Camera.Parameters cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(camera.getParameters().getFlashMode().equals(
                    Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_OFF
                    : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
        }

        Debugger.logCameraView("turnOnOffFlashLight");
    }

    /**
     * Unlike closeCamera, this keeps the field set; the following open overwrites the field. The
     * worker and its queued frame go, so the next camera's first frame sets the image size anew.
     */
    private void stopCamera() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        if (processCameraViewThread != null) {
            processCameraViewThread.stopProcessCameraView();
            processCameraViewThread = null;
        }
        cameraPreviewCallbackQueue.clear();
    }

    public void setCameraFrameProcess(boolean isCameraFrameProcess) {
        this.isCameraFrameProcess = isCameraFrameProcess;
    }

    public void takePicture(final Camera.PictureCallback pictureCallback) {
        // The client callback runs first. Then the camera is released and reopened with flash off,
        // since the preview stops after a picture is taken.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                pictureCallback.onPictureTaken(data, camera);
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                openCameraSetParameters("off");
            }
        });

    }

    /**
     * A call made while an opening thread is alive is dropped rather than queued.
     */
    private void openCameraSetParameters(final String flashLightMode) {
        if (openingCameraThread == null || !openingCameraThread.isAlive()) {
            Debugger.logCameraView("openingCamera...");

            openingCameraThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The matrix is built here so that its angle matches the camera id chosen for
                    // this open.
                    rotationMatrix = new Matrix();
                    rotationMatrix.postRotate(
                            currentCameraId == getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) ? -90
                                    : 180);

                    try {
                        camera = Camera.open(currentCameraId);
                    } catch (NoSuchMethodError e) {
                        camera = Camera.open();
                    } catch (RuntimeException e) {
                        // the camera is in use by another app
                        e.printStackTrace();
                        camera = null;
                        return;
                    }

                    try {
                        camera.setPreviewDisplay(getHolder());
                        // The 90 degree orientation only turns the on-screen preview; callback
                        // frames stay unrotated, which is why rotationMatrix exists.
                        camera.setDisplayOrientation(90);
                        camera.setPreviewCallback(cameraPreviewCallback);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    Camera.Parameters parameters = camera.getParameters();
                    final List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
                    for (Size size : supportedPreviewSizes) {
                        Debugger.logCameraView("Supported previewSizes, width: " + size.width
                                + ", height:  " + size.height);
                    }

                    final List<int[]> supportedPreviewFpsRange = parameters.getSupportedPreviewFpsRange();
                    for (int[] el : supportedPreviewFpsRange) {
                        Debugger.logCameraView("Supported previewFpsRange: " + el[0] + ", " + el[1]);
                    }

                    if (onCameraViewListener != null) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                onCameraViewListener
                                        .onCameraSupportedPreviewSizes(supportedPreviewSizes);
                            }
                        });
                    }

                    // Takes the first range whose bounds strictly enclose FPS; the ranges are
                    // frames per second times 1000. For example, FPS 4 with ranges {2000,10000}
                    // and {15000,30000} picks {2000,10000}. If FPS equals a bound or no range
                    // matches, the first listed range is used.
                    int[] chosenFpsRange = supportedPreviewFpsRange.get(0);
                    for (int[] fpsRange : supportedPreviewFpsRange) {
                        if (FPS * 1000 > fpsRange[0] && FPS * 1000 < fpsRange[1]) {
                            chosenFpsRange = fpsRange;
                            break;
                        }
                    }

                    parameters.setPreviewFpsRange(chosenFpsRange[0], chosenFpsRange[1]);
                    Debugger.logCameraView("Use FPS: " + chosenFpsRange[0] + ":" + chosenFpsRange[1]);

                    if (frameSize != null) {
                        parameters.setPreviewSize(frameSize.width, frameSize.height);
                        Debugger.logCameraView("Use client PreviewSize, width: " + frameSize.width + ", height: " + frameSize.height);
                    } else {
                    	// pick the narrower of the first and last supported sizes
                    	Size size;
                        // When the two widths are equal, the last size is used. For example, a
                        // first width of 176 and a last width of 1280 picks the 176-wide size.
                        if (supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width
                                > supportedPreviewSizes.get(0).width) {
                            size = supportedPreviewSizes.get(0);
                        } else {
                            size = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);
                        }
                        parameters.setPreviewSize(size.width, size.height);
                        Debugger.logCameraView("Use default PreviewSize, width: " + size.width + ", height: " + size.height);
                    }

                    // Support is checked against a fresh parameter set, and an unsupported mode
                    // leaves the flash untouched; the default "off" string matches FLASH_MODE_OFF.
                    List<String> supportedFlashModes = camera.getParameters()
                            .getSupportedFlashModes();
                    if (supportedFlashModes != null) {
                        if (supportedFlashModes.contains(flashLightMode)) {
                            parameters.setFlashMode(flashLightMode);
                        }
                    }

                    // If applying the parameters or starting the preview fails, the error is only
                    // printed and the thread ends normally.
                    try {
                        camera.setParameters(parameters);
                        camera.startPreview();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                    Debugger.logCameraView("camera opened");
                    Debugger.logCameraView("cameraId =" + currentCameraId + " and "
                            + Camera.getNumberOfCameras());
                }
            });
            openingCameraThread.start();
        }
    }

    /**
     * Registered during each open. The first frame after a worker is cleared sets up a new one, so
     * a reopen after closeCamera restarts processing.
     */
    PreviewCallback cameraPreviewCallback = new PreviewCallback() {

        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            if (processCameraViewThread == null) {
                Camera.Parameters parameters = camera.getParameters();
                imageWidth = parameters.getPreviewSize().width;
                imageHeight = parameters.getPreviewSize().height;

                processCameraViewThread = new ProcessCameraViewThread();
                processCameraViewThread.start();
                Debugger.logCameraView("setCameraPreviewCallback");
            }
            if (isCameraFrameProcess) {
                processCameraPreviewCallBack(data);
            }
        }
    };

    private class ProcessCameraViewThread extends Thread {

        private volatile boolean isRunning;

        public ProcessCameraViewThread() {
            isRunning = true;
        }

        @Override
        public void run() {
            // While the queue is empty the loop checks again with no pause. After each job it
            // pauses 1000/FPS ms, e.g. 250 ms at FPS 4.
            while (isRunning) {
                if (!cameraPreviewCallbackQueue.isEmpty()) {
                    Runnable runnable = cameraPreviewCallbackQueue.poll();
                    if (runnable != null) {
                        runnable.run();
                    }

                    try {
                        Thread.sleep(1000 / getFPS());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void stopProcessCameraView() {
            isRunning = false;
        }
    }

    private void processCameraPreviewCallBack(final byte[] cameraData) {
    	// only the latest frame is kept for processing
    	cameraPreviewCallbackQueue.clear();
        // The job keeps a reference to this frame's bytes and reads imageWidth and imageHeight
        // only when it runs on the worker.
        cameraPreviewCallbackQueue.offer(new Runnable() {

            @Override
            public void run() {

                long start = System.nanoTime();

                YuvImage image = new YuvImage(cameraData, ImageFormat.NV21, imageWidth, imageHeight,
                        null);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Rect area = new Rect(0, 0, imageWidth, imageHeight);
                image.compressToJpeg(area, IMAGE_QUALITY, out);
                byte[] jpegVideoFrameData = out.toByteArray();

                byte[] rotatedCameraData = rotateImage(jpegVideoFrameData);

                // An empty result comes from rotateImage when the rotated bitmap was already
                // recycled; that frame is then skipped.
                if (rotatedCameraData.length != 0) {
                    qbVideoChatListener.onCameraDataReceive(rotatedCameraData);

                    // Nanoseconds divided twice by 1000 give milliseconds, e.g. 45,000,000 ns
                    // gives 45 ms; the size is logged in kilobytes.
                    long elapsedTime = ((System.nanoTime() - start) / 1000) / 1000;
                    Debugger.logCameraView("processed video frame"
                            + ", time=" + elapsedTime + ", size=" + rotatedCameraData.length
                            / 1024.0 + " kb");

                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Decodes the JPEG, creates a filtered rotated copy over the full image area and re-encodes
     * it. A -90 degree turn swaps the dimensions (320x240 becomes 240x320), while 180 degrees
     * keeps them.
     */
    private byte[] rotateImage(byte[] cameraData) {
        Bitmap landscapeCameraDataBitmap = BitmapFactory.decodeByteArray(cameraData, 0,
                cameraData.length);
        Bitmap portraitBitmap = Bitmap.createBitmap(landscapeCameraDataBitmap, 0, 0, imageWidth,
                imageHeight, rotationMatrix, true);
        landscapeCameraDataBitmap.recycle();

        byte[] bitmapdata;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (!portraitBitmap.isRecycled()) {
            portraitBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, stream);
            bitmapdata = stream.toByteArray();
            portraitBitmap.recycle();
        } else {
            bitmapdata = new byte[0];
        }

        return bitmapdata;
    }

    /**
     * Returns the first id whose facing matches, or -1 if none does; for example, with no front
     * camera every camera gets the 180 degree rotation.
     */
    private int getCameraId(int facing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        CameraInfo info = new Camera.CameraInfo();

        for (int id = 0; id < numberOfCameras; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }
}
