/*
 * Abstract top-centred banner view built from an accent-coloured frame around a dark row. The row
 * holds an icon, a title and content text, and zero, one or two buttons. Once the view gets a
 * size, it plays a slide-in, slide-out animation and schedules NOTIFICATION_HIDDEN on its
 * NotificationHandler for when that ends. A click or dismiss() shrinks and fades the view and
 * sends the message at once. setNotificationHandler must therefore be called before the view is
 * laid out or dismissed.
 */
package com.peldelix.sdk.UI.notification;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;

public abstract class Notification extends LinearLayout implements View.OnClickListener {
    public static final int SHOW_ANIMATION_DURATION = 512;
    public static final int HIDE_ANIMATION_DURATION = 384;
    public static final int HIDE_ANIMATION_OFFSET = 4096;
    /**
     * 4096 + 384 = 4480 ms, which is when the slide-out ends and when NOTIFICATION_HIDDEN is sent.
     */
    public static final int TOTAL_NOTIFICATION_DURATION = HIDE_ANIMATION_OFFSET + HIDE_ANIMATION_DURATION;
    
    protected LinearLayout linearLayout;
    protected ImageView icon;
    protected TextView title, content, buttonOne, buttonTwo;
    private NotificationHandler notificationHandler;
    /**
     * Field initialisers run after the super constructor, so getContext() is usable here and
     * scale() works inside the constructor.
     */
    private float scale = getContext().getResources().getDisplayMetrics().density;
    private OnClickListener onClickListener;
    private OnStartListener onStartListener;

    public interface OnStartListener {
    	public void onStart();
    }
    
    /**
     * iconData must be non-null because its length is read. A null cancelText or acceptText leaves
     * that button out.
     */
    public Notification(int accentColor, byte[] iconData, String title, String content, String cancelText, String acceptText) {
        // Takes its context from the layer, so Peldelix.getLayer() must be non-null when a
        // notification is built.
        super(Peldelix.getLayer().getContext());
        // Width is 512 dp converted to pixels, for example 1024 px at density 2.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scale(512), LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setOrientation(VERTICAL);
        setLayoutParams(layoutParams);
        // The 1 dp bottom padding lets the accent background show as a thin line beneath the dark
        // content row.
        setPadding(0, 0, 0, scale(1));
        setBackgroundColor(accentColor);
        //--
        // Content
        //--
        linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.setBackgroundColor(0xFF202122);
        linearLayout.setGravity(Gravity.CENTER);
        addView(linearLayout);
        //--
        // Icon
        //--
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scale(36), scale(36));
        params.setMargins(0, 0, scale(16), 0);
        this.icon = new ImageView(getContext());
        this.icon.setLayoutParams(params);
        // The accent background plus 7 dp padding frames the image as a coloured tile. setIconData
        // drops the padding so a replacement image fills the 36 dp box.
        this.icon.setBackgroundColor(accentColor);
        this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.icon.setImageBitmap(BitmapFactory.decodeByteArray(iconData, 0, iconData.length));
        this.icon.setPadding(scale(7), scale(7), scale(7), scale(7));
        linearLayout.addView(icon);
        //--
        // Title/Content
        //--
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the text column take the leftover width, which pushes an inline button to
        // the right edge.
        params.weight = 1f;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(params);
        layout.setOrientation(VERTICAL);
        linearLayout.addView(layout);
        
        this.title = new TextView(getContext());
        this.title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.title.setText(title);
        this.title.setTypeface(Typeface.DEFAULT_BOLD);
        this.title.setTextColor(Color.WHITE);
        layout.addView(this.title);
        
        this.content = new TextView(getContext());
        this.content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.content.setText(content);
        this.content.setTextColor(Color.WHITE);
        layout.addView(this.content);
        //--
        // Buttons
        //--
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setBackgroundColor(0xFF202122);
        if (cancelText != null) {
	        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        params.setMargins(scale(16), 0, 0, 0);
	        this.buttonOne = new TextView(getContext());
	        this.buttonOne.setLayoutParams(params);
	        this.buttonOne.setText(cancelText);
	        this.buttonOne.setPadding(scale(16), scale(8), scale(16), scale(8));
	        this.buttonOne.setTextSize(16f);
	        this.buttonOne.setTypeface(Typeface.DEFAULT_BOLD);
	        this.buttonOne.setBackgroundColor(0xFF78B747);
	        this.buttonOne.setTextColor(Color.WHITE);
	        this.buttonOne.setGravity(Gravity.CENTER);
	        buttonLayout.addView(this.buttonOne);
        }
        if (acceptText != null) {
	        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        params.setMargins(scale(16), 0, 0, 0);
	        this.buttonTwo = new TextView(getContext());
	        this.buttonTwo.setLayoutParams(params);
	        this.buttonTwo.setText(acceptText);
	        this.buttonTwo.setPadding(scale(16), scale(8), scale(16), scale(8));
	        this.buttonTwo.setTextSize(16f);
	        this.buttonTwo.setTypeface(Typeface.DEFAULT_BOLD);
	        this.buttonTwo.setBackgroundColor(0xFFB74747);
	        this.buttonTwo.setTextColor(Color.WHITE);
	        this.buttonTwo.setGravity(Gravity.CENTER);
	        buttonLayout.addView(this.buttonTwo);
        }
        // Case 1 deliberately falls through into case 0 so a single inline button gets the same 16
        // dp padding as no buttons. With two buttons, they go on their own full-width row under
        // the content, which keeps only 4 dp of bottom padding.
        switch (buttonLayout.getChildCount()) {
        	case 1: 
        		// A single button sits inline next to the text
        		linearLayout.addView(buttonLayout);
        	case 0: 
        		linearLayout.setPadding(scale(16), scale(16), scale(16), scale(16));
        		break;
        	case 2:
        		linearLayout.setPadding(scale(16), scale(16), scale(16), scale(4));
        		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        		buttonLayout.setPadding(0, 0, 0, scale(8));
        		addView(buttonLayout);
        		break;
        }

        // The overridden setOnClickListener only stores the caller's listener, so the view's real
        // listener is always onClick here.
        super.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Fires when the handler's layer.addView attaches the banner.
    	if (onStartListener != null)
    		onStartListener.onStart();
    }
    
    protected void setIconData(byte[] iconData) {
    	this.icon.setPadding(0, 0, 0, 0);
    	this.icon.setImageBitmap(BitmapFactory.decodeByteArray(iconData, 0, iconData.length));
    }
    
    protected int scale(int value) {
    	// Rounds to the nearest pixel; for example, 7 dp at density 1.5 gives 10.5 + 0.5,
    	// truncated to 11.
    	return (int) (value * scale + 0.5);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs when layout first gives the view a size, so h is known and -h starts the banner
        // fully above its slot. A later size change restarts the animation and reschedules the
        // hide.
        TranslateAnimation show = new TranslateAnimation(0, 0, -h, 0);
        show.setInterpolator(new OvershootInterpolator());
        show.setDuration(SHOW_ANIMATION_DURATION);

        TranslateAnimation hide = new TranslateAnimation(0, 0, 0, -h);
        hide.setInterpolator(new AccelerateInterpolator(1));
        // The slide-out waits 4096 ms from the start, about 3.5 s after the 512 ms slide-in.
        hide.setStartOffset(HIDE_ANIMATION_OFFSET);
        hide.setDuration(HIDE_ANIMATION_DURATION);
        
        // false keeps each child's own interpolator. fillAfter keeps the banner off-screen after
        // sliding out until the handler removes it.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(true);
        set.addAnimation(show);
        set.addAnimation(hide);
        
        startAnimation(set);
        
        // Clearing first leaves a single pending NOTIFICATION_HIDDEN on the handler.
        notificationHandler.removeMessages(NotificationHandler.NOTIFICATION_HIDDEN);
        notificationHandler.sendEmptyMessageDelayed(NotificationHandler.NOTIFICATION_HIDDEN, TOTAL_NOTIFICATION_DURATION);
    }
    
    @Override
    public void onClick(View ref) {
        // Dismisses before the caller's listener runs.
        dismiss();
        if (onClickListener != null)
            onClickListener.onClick(ref);
    }
    
    public void dismiss() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateInterpolator(1));
        set.setDuration(256);
        set.setFillAfter(true);
        // Shrinks to nothing around the view's centre while fading out, both over 256 ms with the
        // set's shared interpolator.
        set.addAnimation(new ScaleAnimation(1, 0, 1, 0, getWidth()/2, getHeight()/2));
        set.addAnimation(new AlphaAnimation(1, 0));

        // Stops the running slide animation so the shrink replaces it.
        clearAnimation();
        startAnimation(set);

        notificationHandler.removeMessages(NotificationHandler.NOTIFICATION_HIDDEN);
        // Sends the hide immediately; the handler then removes the view and shows the next queued
        // one.
        notificationHandler.sendEmptyMessage(NotificationHandler.NOTIFICATION_HIDDEN);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.onClickListener = l;
    }

    public void setOnStartListener(OnStartListener onStartListener) {
    	this.onStartListener = onStartListener;
    }
    
    public void setNotificationHandler(NotificationHandler handler) {
        this.notificationHandler = handler;
    }
    
    /**
     * Changes the outer background, which shows only through the 1 dp bottom padding.
     */
    public void setBorderColor(int color) {
    	setBackgroundColor(color);
    }
}
