/*
 * Placeholder for empty list content: an image centred in the frame, with a title and text stacked
 * at the bottom. It starts GONE, so the owner must make it visible. The setters fill the title,
 * the text and a Base64-encoded image. On each size change it hides the image and centres the text
 * when the frame is too short, and restores the bottom layout once all three parts fit.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyView extends FrameLayout {

    ImageView empty_image;
    TextView empty_title;
    TextView empty_text;

    /**
     * Decoded image bytes from the last setEmptyImage call, kept after the bitmap has been built
     * from them.
     */
    byte[] bytes;
    private float scale;
    /**
     * Scratch holder reused for each child's params. Every assignment creates a new object, so no
     * two children share one instance.
     */
    LayoutParams relativeLayoutParams;
    LinearLayout text_frame;

    private int imageHeight;
    private int textHeight;
    private int titleHeight;

    public EmptyView(Context context) {
        super(context);

        scale = context.getResources().getDisplayMetrics().density;
        // AbsListView.LayoutParams lets the view be placed inside an AbsListView while filling it
        // both ways.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        empty_image = new ImageView(getContext());
        empty_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        relativeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.gravity = Gravity.CENTER;
        empty_image.setPadding(scale(20), 0, scale(20), 0);
        empty_image.setLayoutParams(relativeLayoutParams);

        text_frame = new LinearLayout(context);
        text_frame.setOrientation(LinearLayout.VERTICAL);
        relativeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        text_frame.setPadding(0, 0, 0, scale(8));
        text_frame.setLayoutParams(relativeLayoutParams);

        empty_title = new TextView(context);
        empty_title.setTextColor(0xff999999);
        empty_title.setGravity(Gravity.CENTER_HORIZONTAL);
        empty_title.setTypeface(Typeface.DEFAULT_BOLD);
        empty_title.setPadding(scale(20), 0, scale(20), 0);
        relativeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        empty_title.setLayoutParams(relativeLayoutParams);

        empty_text = new TextView(context);
        empty_text.setTextColor(0xff999999);
        empty_text.setGravity(Gravity.CENTER_HORIZONTAL);
        empty_text.setPadding(scale(20), 0, scale(20), 0);
        relativeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        empty_text.setLayoutParams(relativeLayoutParams);

        addView(empty_image);

        text_frame.addView(empty_title);
        text_frame.addView(empty_text);

        addView(text_frame);

        // Hidden and taking no space until the owner changes the visibility.
        setVisibility(View.GONE);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // These are the children's last measured heights, so they are 0 for any child not yet
        // measured.
        imageHeight = empty_image.getMeasuredHeight();
        titleHeight = empty_title.getMeasuredHeight();
        textHeight = empty_text.getMeasuredHeight();

        // The two thresholds leave a gap where nothing changes. With density 2, scale(20) is 40;
        // with an image 200 high, a title 40 and text 60, an h of 240 or less hides the image, 300
        // or more shows it, and 241 to 299 keeps whichever layout was set before.
        if (h <= imageHeight + scale(20)) {
            // INVISIBLE rather than GONE, so the image keeps its place in the frame while the text
            // is centred over it.
            empty_image.setVisibility(View.INVISIBLE);
            relativeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.gravity = Gravity.CENTER;
            text_frame.setLayoutParams(relativeLayoutParams);
            invalidate();
        } else if (h >= imageHeight + titleHeight + textHeight) {
            empty_image.setVisibility(View.VISIBLE);
            relativeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            text_frame.setLayoutParams(relativeLayoutParams);
            invalidate();
        }
    }

    public void setEmptyTitle(String title) {
        empty_title.setText(title);
    }

    public void setEmptyText(String text) {
        empty_text.setText(text);
    }

    public void setEmptyImage(String image) {
        // Malformed Base64 makes decode throw IllegalArgumentException. Bytes that are not an
        // image make decodeByteArray return null.
        bytes = Base64.decode(image, Base64.DEFAULT);
        empty_image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    protected int scale(int original) {
        // Converts a density-independent value to pixels, rounding half up. With density 2.625,
        // scale(20) is 52.5 + 0.5 = 53.
        return (int) ((original * scale) + 0.5);
    }
}
