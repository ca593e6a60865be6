/*
 * Shows a full-screen live camera preview with a bottom bar of Cancel and Take buttons, plus a
 * camera-switch button when the device has more than one camera, and hands the captured photo to
 * an ImageChooser.OnImageListener. A CameraPreview surface starts a CameraThread when its surface
 * exists, and that thread owns the Camera: it opens the camera, picks a picture size, sets the
 * preview orientation and then waits on its own monitor. Button clicks and surface callbacks set
 * flags on the thread under that monitor and notify it. A wake with no flag set ends the thread.
 * On Take, the photo is rotated and mirrored to match what the preview showed before it reaches
 * the listener, and the view then removes itself and reopens the SDK window.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Log;

import java.util.List;

@SuppressLint("ViewConstructor")
public class TakePicture extends FrameLayout implements View.OnClickListener {
	
	/**
	 * Requested picture edge in pixels; it drives the choice of camera picture size and the bounds
	 * passed when decoding the captured JPEG.
	 */
	private int targetSize;

	private static final String LOG_TAG = "TakePicture";

	private ImageChooser.OnImageListener onImageListener;

	private CameraPreview cameraPreview;

	/**
	 * Display rotation in degrees, written by the camera thread and read in the picture callback,
	 * which runs on another thread, hence volatile.
	 */
	private volatile int degrees;

	/**
	 * Used as view ids so onClick can tell the buttons apart; any other id is treated as cancel.
	 */
	private static final int CANCEL = 1, TAKE_PICTURE = 2, CHANGE_CAMERA = 3;

	public TakePicture(Context context, int targetSize, ImageChooser.OnImageListener onImageListener) {
		super(context);
		this.targetSize = targetSize;
		this.onImageListener = onImageListener;

		Utilities.Scaler scaler = new Utilities.Scaler(context);
		int fill = LayoutParams.MATCH_PARENT;

		// The preview fills the frame and the button bar is added after it, so the bar is drawn on
		// top of the preview.
		LayoutParams cameraLayout = new LayoutParams(fill, fill);
		cameraPreview = new CameraPreview(context);
		cameraPreview.setLayoutParams(cameraLayout);
		// Places this surface above other SurfaceViews while it stays behind the window, so the
		// buttons remain visible over the preview.
		cameraPreview.setZOrderMediaOverlay(true);
		addView(cameraPreview);

		// The bar is 64 scaled units tall and anchored to the bottom; each text button has zero
		// width and weight 1, so both share whatever width the optional 64x64 switch button
		// leaves.
		int buttonBarHeight = scaler.scale(64);
		LayoutParams buttonBarLayout = new LayoutParams(fill, buttonBarHeight);
		buttonBarLayout.gravity = Gravity.BOTTOM;
		
		LinearLayout buttonBar = new LinearLayout(context);
		buttonBar.setLayoutParams(buttonBarLayout);
		addView(buttonBar);

		LinearLayout.LayoutParams cancelButtonLayout = 
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		cancelButtonLayout.weight = 1;
		Button cancelButton = new Button(context); 
		cancelButton.setId(CANCEL);
		cancelButton.setLayoutParams(cancelButtonLayout);
		cancelButton.setText(Localisation.getStrings().CancelButton);
		cancelButton.setOnClickListener(this);
		buttonBar.addView(cancelButton);
		
		LinearLayout.LayoutParams takeButtonLayout = 
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		takeButtonLayout.weight = 1;
		Button takeButton = new Button(context); 
		takeButton.setId(TAKE_PICTURE);
		takeButton.setLayoutParams(takeButtonLayout);
		takeButton.setText(Localisation.getStrings().TakePhotoOption);
		takeButton.setOnClickListener(this);
		buttonBar.addView(takeButton);
		
    	// Offer a camera switch button only when there is more than one camera.
    	@SuppressWarnings("deprecation")
		int numberOfCameras = Camera.getNumberOfCameras();
    	if (numberOfCameras > 1) {
    		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(scaler.scale(64), scaler.scale(64));
    		String base64Text = 
    				"iVBORw0KGgoAAAANSUhEUgAAAMAAAADACAYAAABS3GwHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABV0RVh0Q3JlYXRpb24gVGltZQAyNi81LzE0YTFlCQAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAA6sSURBVHic7d1tsGRFfcfx770rS3S5TQQxQRefqlQgUAgkK+AaV572NvjAC8RoEQ0xbC8FlYQg+LCYQCrAJqAJKJXbq5buqqWgVSndYIOgQokFiyIBdRU0FSEGfFgVGkF38c7Niz7Lzj13Zu6ZmTO3+0z/P1X74s6cmfnPnP7teezuibm5OYTI1WTsAoSISQIgsiYBEFmTAIisSQBE1iQAImsSAJE1CYDImgRAZE0CILImARBZkwCIrEkARNYkACJrEgCRNQmAyJoEQGRNAiCyJgEQWZMAiKxJAETWJAAiaxIAkTUJgMiaBEBkTQIgsiYBEFmTAIisSQBE1iQAImsSAJE1CYDImgRAZE0CILImARBZkwCIrEkARNYkACJrEgCRNQmAyNoEQGRNAiCy9ozYBUxMTMQuoS/G+ecDlwKnAftHLqeTh4DNwEar1ZOxi1nM3Nxc1M+fiF5AgwJgnH8F8GVgv9i1VHAfcKLV6uexC+klevuLXkBDAmCc3w/4NvC82LX04dZWq3X8h0/9/bgruYfY7U+OAarbQLMaP8CaycnJN8UuImUSgAqM88uAd8SuY0Bnxy4gZRKAag4H9o1dxIBeHbuAlEkAqnlB7AKGsLdx/g9jF5EqCUA1x8UuYEjHxC4gVRKAal4Tu4AhrYldQKokAIswzj8LODp2HUNaHbuAVEkAFnccsFfsIoZ0pHG+qQfxIyUBWNw4/O85CRwbu4gUSQAWtyZ2ATVZE7uAFEkAejDOLwdWxa6jJn8au4AUSQB6WwU8M3YRNfnj4oBetJEA9DZOV1H3Qq4HLCAB6K3p5//LZDeoRALQRXED3Kti11GzcQv00BrVH8A4fxjwesKpyUMJtycvH01loqJdwMPAduB2YKvV6jtVXxy9/UUvYJEAGOcngTOAi4Ajl6ImMbR7gH8BrrdatXotGL39RS+gRwCM86uATcARS1aQqNO9wDqr1V3dFoje/qIX0CEAZ9/w6MTk5OQ7gSuAZUtelKjTLPCeVqt1VaeumdHbX/QCSgEoDj6vBUyUgsSoWOBcq9Vs+4Ox21+KZ4GuRhr/ODKEdZuUpAJgnD8XODd2HWJkzi3WcTKS2QUyzh8KfAvYO2pBYtR2AkdZrbaD7AK1+xDS+HOwN2FdJyGJLYBx/iTgS1ELGa2fEU4Jfh94EHgE8MCvi+f3ARRwIPBC4GDCqd/nLnmlS+dkq9XNsdtf9LFBC++MXUDNfkMI9C3Al61W3xvkTYzzhwAnACcCJzM+d6ZCWOc3xy4i+hZg/Y2PHwj8mLR2xwZ1B/Bx4Dqr1WN1vnHRpfHNwF8wHr27WsDKmempR2IWkcIW4FSa3/hvAi6xWt05qg8oArUJ2GScPwa4BFg7qs9bApOEdf+R2EXE1uQ7FO8AjrVaTY+y8ZdZre60Wk0TtgR3LNXnjkD0dZ9CAA6PXcAAHgPOAVYvZcMvKz57dVFLrbtcSyT6uk9hF+hFsQvo09eBM6xWD8cuBKC423LGOP8F4Hqa1YfhRbELSGEL0KTxav4VeG0qjb9dUdNrCTU2RfR1n8IWoAlawDusVh+PXUgvVqungL8zzt8HfJQ0/oNLmvxAi3sKOD31xt+uqPV0Qu2iBwlAb08Bb7Ba/UfsQvpV1PwGJAQ9yS5Qb2darW6s442KMXneDjwLuA74LfBU3RfM2lmtbjTOn1l8nugghSvBqU7gdrHV6rI63qjo5LONPaNMzwHtPYF+BjxA6Fj+NeBWq9WP6/js4vM3AP9U1/vVaWZ6KuosibIF6Gxrq9W6vMb3O4r5Q6yXV/pzi3+rgXUAxvltwCeBT1mtfjXMh8/Ozl6+bNmyVYRdItFGjgEWehg4q+apRQfZzXkl8EHgf43zVw0zzdFHXvfsOeAvCd9NtJEALHS21eoXdb6h1eoB4Mq2h7YDHyD0k/00cDfweJeXrwAuAB4wzl9gnB9oroLiO8mMkSVyDDDf9VarN4/qzY3zBwEr5ubm7t90yr5zpecmCeMenQS8le63CdwN/JnV6ocD1nAdYZylJMQ+BpAA7PFb4OVWq4diFwJgnP8TwuTcb+zw9K+Btw1yetY4/wLgfuD3hquwHrEDILtAe1yTSuMHsFp9w2p1GmFE52+Vnt4H+Jxx/q8HeN+HgGtqKHEsSACCJ5m/j54Mq9U2wjwFlxJuydhtErjaOH/+AG97JeE7Z08CEGyxWu2IXUQ3VqtZq9UlwCksPFj+gHH+rD7fbwewpabyGk0CECQzSkEvVqubCHd8ls9SzRTjqPajEd951CQAsM1q9d3YRVRltbqb0JWwfRdmOeGYoPLtxcV33lZzeY0jAYDPxC6gX8VxwZmlhw8C/rnPt2rcd6+bBAAad6cnPH23Z7nzizHO9zNiRCO/e51yD8D3rFYPxi5iCBuA/y49dkXVFxfffaAxi8ZF7gG4NXYBw7Ba/QYoXwt4jXG+n8nwbq2voubJPQCVhhQxzp9nnL/POL9+1AXNzc09/a8Kq9UXWXgwe14fH9nkYVWGlnsA7l1sAeP8uwl3ZR4O/Hvxd2rKt26fZpw/oOJrF/0NxlnOAWgRBqvtqmjs5X3qKxIMwQ2E4SV324swm2YV32f+Feas5ByAR6xWu7o92aXx75ZUCIpphz5XeviUiq/dRRitOks5B6Brl8NFGv9uSYUA+M/S32v6eG1t3S+bJucA/LLTg8b5C6l+KvEK4/wF9ZU0lDuYvyuzv3F+ZcXXdvwtcpBzAHZ2ebzfvsC1dJwfltXqSRYe0xxW8eXdfouxl3MAuvXT/WSf79Pv8qNU7iVWdQvQxIF1a5FzAPbp9KDV6ixgCnh28e8fS4tsbntuH6vVX42yyD6VD2arngrt+FvkIOdhUbpOyGe12j13F8b5ci+x/axWj46sqj4Y5zfRu6P75cb59l26LVart3dYLtvJCXPeAuxXcbnyGZKX1V3IEE7tc/mT1n3xsU59cKv+FmMn5wAcWHG58pXSlxnnp+ouZkDTQNWebDuAteXRKApVf4uxk3MAVhZDFvZktfoJ8JO2hyYIvbKis1p9GziexUPggeli+XmK36DqwfLYyTkAewEvqbjsLaW/kxlisGjUryM08k48YU7eu7s8/xLCb5GlnAMAYTLqKraW/j7DOJ/MmZOih9jJLAzB7sbfq+tj1d9gLOUegKodyW9g/mgMU8Db6i9ncB1C8DiLN36o/huMpdwDsKbKQlarJ4BPlB5+j3E+qZnbi8a+hnD79gkVGj/0d8/Q2Mn5OgDA0cb5/SsOhnsNYIDdB84rCYPWJjXuvtXqHuCeKssa5/dn/rDt2cl9CzBJxQNaq9X9LBxM6n3G+UNqr2rpvJ7M20DWX77wpj6W/XvmHwssBz6b0gFxn5IZJToWCQCsNc4/v8qCxbRFF5Ye/iPgE1WuKaSk+M5rY9cRmwQg/Aam6sKzs7ObCGeF2p0GbGlYCAyy/uUHKKyvekanmG7oTOAHpafeCmxN6DaJrorvOvIRLppAAhAcQB9bgeJu0FOA/ys9pYFtxvkja6xtFAzVb5UeaxKAPTb0ObjsD4ETmH+fEMAhwJ3G+ctSPDguvuOG2HWkQgKwx3OAi/t5QXFq9JXAd0pPLQfeC/zAOH+hcV7VU2ItLiZ8V4HMEVY2CxxtteprsKiigc8Ab+myyBPA5wlDl9xmterWIV8BO2emp3YCTEzUO32Wcf4IwiR7yRysx54jTAKw0L3Aql5jBnVjnH8L8G+ESa+7mSMMSPsA8D+Ee3ceJVyUOh7YBbx3Znrq/XUGwDi/HLiLxG5+ix0A2QVa6Ahg4yAvtFp9mtBj7CrCrJOdTACHEk6dng/8A2GY8+OL55cDV66/8fEXD1JDDxtJrPGnQALQ2fnG+X6uED/NavWY1epCwoQVlzLY7OwT9N6K9KX4LoNMpjf2JADdbS7m6h2I1WpHMbHdQYQ7Lq8m7F5V2eX7L8K++tCK77C5jvcaR3IM0NsO4NVWq56D6PajONB9KXAw4Vz8voQeWZ4wOsMOYPPM9NSTwx4DGOcPBr5Gwmd9Yh8DSAAW93PCvfUL+tOmzDh/OKErZ227UqMQOwCyC7S4A4DbjfPHxC6kqqLW20m88adAAlCNAr5inE+qG2Qnxvk/B75CqFksIvceYf14JuHA+Fjgb61WSQ0oa5zfm3ANQm5y60MKW4CmDcy6Hvimcf642IXsVtTyTZrX+KOv+xS2AD+ieRdoDiMcF2wCNlTsU1y7ok/vZcA6wrWDpvlR7AJS2AI06uxKmwnCbcUPGuc3GueX7FSjcf45xvmNwINFDU1s/JDAuk9hC3AboYNJU60A3gWcZ5zfAnzMavWNUXxQcVHrLMKYRCtG8RlL7LbYBaRwHeBAwgjMKWyN6vJdwp2ftwB3Wq1+N8ibGOefARwDnAicTuh/PC5awMqZ6amoE/RFD8DExATG+ZsIo5qNoyeArxNub7ifcAfoTwkHgE8Uy6wgXBH+A+DFwMuBVwCvYjz+p+/kS1artbHbXwq7QBDunhzXAKwgfLdx/X6Duip2AZDIbofV6mbgq7HrEEvmq8U6jy6JABTOI+PZCjOyk7Cuk5BMAKxW2wljbYrxdkGxrpOQTAAArFbXAtfGrkOMzLXFOk5GUgEo/A1gYxchamcJ6zYpyQXAajXbarXOAS4ijNIgmm0WuKjVap1jtUpufSZxHaAb4/wqYBPNu1dIBPcC66xWd3VbIHb7S24L0K744Y4ijLdTadIHkYR7COvsqF6NPwVJbwHKjPOHEcbPWU0YWuR5hGFERDy7CCNfbCf0QttqtSqPlNdV9PYXuwAhYkp6F0iIUZMAiKxJAETWJAAiaxIAkTUJgMiaBEBkTQIgsiYBEFmTAIisSQBE1iQAImsSAJE1CYDImgRAZE0CILImARBZkwCIrEkARNYkACJrEgCRNQmAyJoEQGRNAiCyJgEQWZMAiKxJAETWJAAiaxIAkTUJgMiaBEBkTQIgsiYBEFmTAIisSQBE1iQAImsSAJE1CYDImgRAZE0CILImARBZkwCIrP0/L8jpOAtr4i4AAAAASUVORK5CYII=";
    		// The embedded PNG is decoded once per construction into the bitmap shown on the
    		// switch button.
    		byte[] bits = Base64.decode(base64Text, Base64.DEFAULT);
    		Bitmap image = BitmapFactory.decodeByteArray(bits, 0, bits.length);
    		ImageButton changeButton = new ImageButton(context);
    		changeButton.setId(CHANGE_CAMERA);
    		changeButton.setLayoutParams(buttonLayout);
    		changeButton.setImageBitmap(image);
    		changeButton.setOnClickListener(this);
    		changeButton.setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
    		changeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		buttonBar.addView(changeButton);
    	}
	}

	/**
	 * Runs on the UI thread. It locks the same monitor the camera thread waits on, so it blocks
	 * while that thread is opening or reconfiguring the camera, and the flags it sets are seen
	 * only after the thread wakes.
	 */
	@Override
	public void onClick(View view) {
		synchronized(cameraThread) {
			if (view.getId() == TAKE_PICTURE) {
				cameraThread.takePicture = true;
				cameraThread.notify();
			} else if (view.getId() == CHANGE_CAMERA) {
				cameraThread.changeCamera = true;
				cameraThread.notify();
			} else {
				// Waking the thread with no flag set makes it leave its loop, stop the preview and
				// release the camera; the view is then removed at once from the UI thread.
				cameraThread.notify();
				Peldelix.getLayer().removeView(this);
				Peldelix.getWindow().open();
			}
		}
	}

	/**
	 * Created anew in each surfaceCreated call and used as the shared lock and flag holder by
	 * onClick and the surface callbacks.
	 */
	private CameraThread cameraThread;

	@SuppressLint("ViewConstructor")
	public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

		public CameraPreview(Context context) {
			super(context);
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			// Push-buffer surfaces are required for camera previews on older Android releases and
			// are ignored on newer ones.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The thread needs a live surface for setPreviewDisplay, so it is started here and not
			// in the constructor.
			cameraThread = new CameraThread();
			cameraThread.start();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// A change reported without a surface is ignored, leaving the thread waiting.
			if (holder.getSurface() == null) {
				return;
			}
			// Sets surfaceChanged so the thread restarts the preview with a freshly computed
			// display orientation.
			synchronized (cameraThread) {
				cameraThread.surfaceChanged = true;
				cameraThread.notify();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// No flag is set, so this wake ends the thread and releases the camera unless a click
			// already set one.
			synchronized (cameraThread) {
				cameraThread.notify();
			}
		}

	}
	
	/**
	 * Owns the Camera object from open to release. run holds the thread's own monitor and gives it
	 * up only inside wait, so flag changes from other threads land only between loop passes.
	 */
	@SuppressWarnings("deprecation")
	private class CameraThread extends java.lang.Thread {

		/**
		 * Index passed to Camera.open; it starts at 0 and cycles, for example 0, 1, 0 on a
		 * two-camera device.
		 */
		private int cameraId;
		
		private boolean changeCamera, takePicture, surfaceChanged;

		private Camera camera;

		private Camera.CameraInfo cameraInfo;

		private Camera.Parameters cameraParameters;

		/**
		 * Each pass handles a camera switch or first open, then a surface change, then waits.
		 * Leaving the loop either starts the autofocus-and-capture sequence or releases the
		 * camera.
		 */
		@Override
		public synchronized void run() {
			Log.i(LOG_TAG, "CameraThread run");
			
			try {
				while (true) {
					Log.i(LOG_TAG, "CameraThread loop");
					if (camera == null || changeCamera) {
						Log.i(LOG_TAG, "CameraThread changeCamera");
						changeCamera = false;
						if (camera != null) {
							Log.i(LOG_TAG, "CameraThread release");
							camera.stopPreview();
							camera.release();
							// Advances to the next camera, wrapping to 0 after the last one.
							cameraId++;
							if (cameraId == Camera.getNumberOfCameras()) {
								cameraId = 0;
							}
						}
						Log.i(LOG_TAG, "CameraThread open");
						camera = Camera.open(cameraId);
						cameraInfo = new Camera.CameraInfo();
						cameraParameters = camera.getParameters();
						// An empty size list makes sizes.get fail below, which the outer catch
						// handles by releasing the camera and closing the view.
						List<Camera.Size> sizes = cameraParameters.getSupportedPictureSizes();
						// Pick the smallest size above the target, growing while the current best is below it.
						int i, bestIndex = 0;
						for (i = 0; i < sizes.size(); i++) {
							int largerThanMaximum = sizes.get(i).width > targetSize && sizes.get(i).height > targetSize ? 1 : 0;
							int smallerThanMinimum = sizes.get(i).width + sizes.get(i).height < 
									sizes.get(bestIndex).width + sizes.get(bestIndex).height ? 2 : 0;
							// A size replaces the current best when it exceeds targetSize in both
							// dimensions and has a smaller width+height sum, or when its sum is
							// not smaller and the best still falls short in some dimension. With
							// targetSize 1000 and sizes 640x480, 1280x960, 1920x1080, 2592x1944,
							// the best moves to 1280x960, then to 1920x1080, and stays there
							// because 2592x1944 is larger; the same list in descending order also
							// ends at 1920x1080.
							if (largerThanMaximum + smallerThanMinimum == 3 || smallerThanMinimum == 0 && 
									(sizes.get(bestIndex).width < targetSize || sizes.get(bestIndex).height < targetSize)) {
								bestIndex = i;
							}
						}
						Log.i(LOG_TAG, "Best picture size, width: " + sizes.get(bestIndex).width + 
								", height: " + sizes.get(bestIndex).height);
						cameraParameters.setPictureSize(sizes.get(bestIndex).width, sizes.get(bestIndex).height);
						camera.setParameters(cameraParameters);
						// A newly opened camera has no preview running yet, so the orientation and
						// preview setup below must run too.
						surfaceChanged = true;
					}
					
					if (surfaceChanged) {
						Log.i(LOG_TAG, "CameraThread surfaceChanged");
						surfaceChanged = false;
						// The preview is stopped before setDisplayOrientation and
						// setPreviewDisplay, then restarted.
						camera.stopPreview();
						Camera.getCameraInfo(cameraId, cameraInfo);
						int degrees = 0;
						WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
						// Converts the display's Surface rotation constant to degrees; the result
						// stays 0 for any other value.
						switch (windowManager.getDefaultDisplay().getRotation()) {
							case Surface.ROTATION_0: 
								degrees = 0; 
								break;
							case Surface.ROTATION_90: 
								degrees = 90; 
								break;
							case Surface.ROTATION_180: 
								degrees = 180; 
								break;
							case Surface.ROTATION_270: 
								degrees = 270; 
								break;
						}
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							Log.i(LOG_TAG, "CameraThread detected front facing camera");
							// A front camera mirrors the preview, so its rotation is added and
							// then negated; for example sensor 270 with display 0 gives 270, then
							// 90.
							degrees = (cameraInfo.orientation + degrees) % 360;
							degrees = (360 - degrees) % 360;  // Compensate for the mirror image.
						} else { // back-facing
							Log.i(LOG_TAG, "CameraThread detected rear facing camera");
							// A rear camera subtracts the display rotation from the sensor
							// orientation; for example sensor 90 with display 90 gives 0.
							degrees = (cameraInfo.orientation - degrees + 360) % 360;
						}
						// Copies the local value to the outer field, which the picture callback
						// reads after this thread has ended.
						TakePicture.this.degrees = degrees;
						camera.setDisplayOrientation(degrees);
						camera.setPreviewDisplay(cameraPreview.getHolder());
						camera.startPreview();
					}
					
					Log.i(LOG_TAG, "CameraThread wait");
					// Releases the monitor until onClick or a surface callback calls notify.
					this.wait();
					// A wake that requests neither a camera switch nor a preview restart ends the
					// loop; a take request or a cancel both land here.
					if (!changeCamera && !surfaceChanged) {
						break;
					}
				}
				// The camera is not released on this path: run returns right after autoFocus, and
				// the camera is released inside onPictureTaken.
				if (takePicture) {
					CameraThread.this.camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							// The capture is taken whether or not focusing succeeded; only the
							// JPEG callback is supplied.
							camera.takePicture(null, null, new Camera.PictureCallback() {
								@Override
								public void onPictureTaken(byte[] data, Camera camera) {
									// Camera callbacks arrive on the main looper because the
									// opening thread has no looper, so the view calls below run on
									// the UI thread.
									camera.release();
									try {
										
										// The JPEG is decoded with targetSize passed as both width
										// and height bounds.
										Bitmap bitmap = Utilities.getBitmapFromBlob(data, targetSize, targetSize, false);
										Matrix matrix = new Matrix();
							            // Applies the same rotation the preview used so the saved
							            // image matches what the user saw.
							            matrix.postRotate(degrees);
							            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);     
							            Display display = windowManager.getDefaultDisplay();
							            if (Build.VERSION.SDK_INT > 13 && cameraInfo.facing == 
							            		Camera.CameraInfo.CAMERA_FACING_FRONT) { // Front-facing camera.
							            	Matrix mirror = new Matrix();
											// This matrix negates x, a horizontal flip that
											// mirrors the front camera image as the preview showed
											// it.
											mirror.setValues(new float[] {-1, 0, 0, 0, 1, 0, 0, 0, 1});
							            	matrix.postConcat(mirror);
							            	// In portrait rotations the flipped front-camera image
							            	// also gets a 180 degree turn, added before the other
							            	// transforms.
							            	if (display.getRotation() == Surface.ROTATION_0 ||
							            			display.getRotation() == Surface.ROTATION_180) {
							            		matrix.preRotate(180);
							            	}
							            }
							            // createBitmap applies the matrix and offsets the result
							            // to its new bounds, so rotations that move pixels to
							            // negative coordinates are handled.
							            bitmap = Bitmap.createBitmap(
							        			bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
							            
							            // Reached only when decoding and transforming succeed; on
							            // the errors caught below the listener gets nothing but
							            // the view still closes.
							            onImageListener.onImageBitmap(bitmap);
									} catch (OutOfMemoryError error) {
										Log.e(LOG_TAG, "Ran out of memory while " +
												"processing the data coming from the camera");
									} catch (NullPointerException error) {
										Log.e(LOG_TAG, "Null pointer exception while " +
												"processing the data coming from the camera");
									}
									// Closes the capture screen after each capture attempt,
									// successful or not.
									Peldelix.getLayer().removeView(TakePicture.this);
									Peldelix.getWindow().open();
								}
							});
						}
					});
				} else {
					// Cancel or surface loss: the preview is stopped and the camera freed so other
					// code can open it.
					camera.stopPreview();
					camera.release();
				}
			} catch (Exception e) {
				// Any failure in opening, configuring or previewing ends the thread here after
				// releasing a camera that was opened.
				Log.e(LOG_TAG, "Exception in camera code", e);
				if (camera != null) {
					camera.release();
				}
				// This runs on the camera thread, so view removal is posted to the main handler
				// and not done directly.
				Peldelix.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Peldelix.getLayer().removeView(TakePicture.this);
						Peldelix.getWindow().open();
					}
				});
			}
			Log.i(LOG_TAG, "CameraThread exit");
		}
	}
}
