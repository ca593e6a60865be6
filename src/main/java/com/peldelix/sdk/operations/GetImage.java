/*
 * Downloads an image with a cache-preferring GET and decodes it into the public bitmap field. A
 * width or height of 0 decodes at full size; otherwise Utilities.getBitmapFromBlob is asked for
 * that size. A null decode purges the URL from the cache and is thrown as an OutOfMemoryError, so
 * it takes the same failure path as a real one. Non-200 responses and transport failures also
 * purge the cached entry before observers hear of failure.
 */
package com.peldelix.sdk.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.communication.BasicCommunication;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

public class GetImage extends Operation {

    /**
     * Holds the decoded image; read it only from a success callback.
     */
    public Bitmap bitmap;

    private String url;
    
    /**
     * A 0 in either dimension means the image is decoded without scaling.
     */
    private int width;
    
    private int height;

    public GetImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public void notify(NotificationManager manager) {
    }
    
    @Override
    public void execute() {
		BasicCommunication communication = new BasicCommunication(url);
		communication.setPreferCache(true);
		communication.setMethod(Communication.Method.GET);
        CommunicationObserver observer = new CommunicationObserver(false) {
	        @Override
	        protected void onComplete(Communication communication) {
	            if (communication.getResponseCode() == 200) {
                    try {
                        byte[] data = communication.getResponseBody();
                        if (width == 0 || height == 0) {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        } else {
                            bitmap = Utilities.getBitmapFromBlob(data, width, height, true);
                        }
                        // A null result means the bytes could not be decoded; purging stops the
                        // cache from serving the same bytes on the next request.
                        if (bitmap == null) {
                        	Cache.getInstance().purge(url);
                        	throw new OutOfMemoryError();
                        }
                    } catch (OutOfMemoryError e) {
                        callObserversOnFailure();
                        return;
                    }
	                if (bitmap != null) {
	                    callObserversOnSuccess();
	                    return;
	                }   
	            } 
	            // Reached for any status other than 200; onFailure purges the cached response.
	            onFailure(communication);
	        }

	        @Override
	        protected void onFailure(Communication communication) {
	            Cache.getInstance().purge(url);
	            callObserversOnFailure();
	        }
	    };
	    communication.setObserver(observer);
	    communication.run();
    }
}
