/*
 * Builds a content view that only records whether a non-null image bitmap was passed to its
 * constructor.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldelix.sdk.UI.ContentView;

public class Post extends ContentView {

    private boolean hasImage;

    public Post(Context context, Bitmap image) {
        super(context);
        hasImage = image != null;
        if (!hasImage) {

        }
    }
}
