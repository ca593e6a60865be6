package com.peldelix.sdk.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.HitMask;
import com.peldelix.sdk.UI.components.DefaultSocialBarHandle;
import com.peldelix.sdk.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer placed on top of the activity. Views can be added to this layer.
 */
public class Layer implements Configuration.OnConfigurationChangedListener {

	/**
	 * Listener that is called when the layer is disposed.
	 */
	public static interface OnDisposeListener{
		public void onDispose();
	}
	
	/**
	 * Layout params to place views in layers.
	 */
	public static class LayoutParams extends android.widget.RelativeLayout.LayoutParams{

		/**
		 * Creates a new layout params with the given width and height.
		 * @param w
		 * @param h
		 */
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}

	private Activity activity;
	private RelativeLayout relativeLayout;
	private HitMask hitMask;
	private boolean useHitMask = true;
	private DefaultSocialBarHandle addedSocialBarHandle;
	
	public Layer(Activity activity){
		this.activity = activity;
		useHitMask = Configuration.getInstance().getUseHitMask();
		relativeLayout = new RelativeLayout(activity);
		relativeLayout.setWillNotDraw(false); // will invoke Android's draw method, needed for continuous hit mask updates
		activity.addContentView(relativeLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		Configuration.getInstance().addOnConfigurationChangedListener(this);
		onConfigurationChanged(Configuration.getInstance());
		
		activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}
	
	/**
	 * Adds an OnDisposeListener.
	 * @param onDisposeListener
	 */
	public void addOnDisposeListener(OnDisposeListener onDisposeListener){
		relativeLayout.addOnDisposeListener(onDisposeListener);
	}
	
	/**
	 * Removes an OnDisposeListener.
	 * @param onDisposeListener
	 */
	public void removeOnDisposeListener(OnDisposeListener onDisposeListener){
		relativeLayout.removeOnDisposeListener(onDisposeListener);
	}
	
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Peldelix.getWindow().update();
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		relativeLayout.removeView(addedSocialBarHandle);
		
		DefaultSocialBarHandle socialBarHandle = addedSocialBarHandle = configuration.getSocialBarHandle();
		if(socialBarHandle != null){
			if(socialBarHandle.getParent() != null){
				((ViewGroup)socialBarHandle.getParent()).removeView(socialBarHandle);
			}
			relativeLayout.addView(socialBarHandle);
		}else
			return;

		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

		setSocialBarPosition(configuration, layoutParams);
		setSocialBarHandleOffset(configuration, layoutParams);

		socialBarHandle.setLayoutParams(layoutParams);
		socialBarHandle.updatePosition(configuration.getActualSocialBarPosition());
		LegacyLayer.updatePosition(configuration.getActualSocialBarPosition());
		
		socialBarHandle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Peldelix.getWindow().open();
			}});
		
		// Only visibility mode 3 shows the handle.
		relativeLayout.setVisibility(configuration.getSocialBarPositionVisibility() == 3 ? View.VISIBLE : View.GONE);
	}
	
	private void setSocialBarPosition(Configuration configuration, android.widget.RelativeLayout.LayoutParams layoutParams) {
		layoutParams.addRule(configuration.getActualSocialBarPosition() == 2 ? 
				RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
	}
	
	private void setSocialBarHandleOffset(Configuration configuration, android.widget.RelativeLayout.LayoutParams layoutParams){
		Utilities.Scaler scaler = new Utilities.Scaler(getContext());	
		float socialBarHandleOffset = configuration.getSocialBarHandleOffset();
		boolean scaleSocialBarHandleOffset = configuration.getScaleSocialBarHandleOffset();

		if (socialBarHandleOffset >= 0)
			layoutParams.topMargin = scaleSocialBarHandleOffset ?
					scaler.scale(socialBarHandleOffset) - scaler.scale(4.0f)
					: (int) socialBarHandleOffset;
		else
			layoutParams.bottomMargin = -(scaleSocialBarHandleOffset ?
					scaler.scale(socialBarHandleOffset) - scaler.scale(4.0f)
					: (int) socialBarHandleOffset);
		layoutParams.addRule(socialBarHandleOffset >= 0 ?
				RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
	}
	
	/**
	 * Get the context of the layer.
	 * @return
	 */
	public Context getContext(){
		return relativeLayout.getContext();
	}
	
	/**
	 * Returns true when the given x and y are within the HitMask.
	 * @param x
	 * @param y
	 */
	public boolean hitTest(int x, int y){
		return hitMask != null && hitMask.hitTest(x, y);
	}
	
	/**
	 * Add a view to display on top of the activity.
	 * @param view
	 */
	public void addView(View view){
		relativeLayout.addView(view);
	}
	
	/**
	 * Remove a view from the layer.
	 * @param view
	 */
	public void removeView(View view){
		relativeLayout.removeView(view);
	}
	
	/**
	 * Dispose the layer. This notifies and clears all OnDisposeListeners and
	 * detaches the layer's listeners.
	 */
	public void dispose(){
		Configuration.getInstance().removeOnConfigurationChangedListener(this);
		relativeLayout.dispose();
		activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
	}
	
	/**
	 * Returns whether the layer is currently shown.
	 * @return
	 */
	public boolean isShown(){
		return relativeLayout.isShown();
	}

	private class RelativeLayout extends android.widget.RelativeLayout{
		
		private List<OnDisposeListener> onDisposeListeners = new ArrayList<Layer.OnDisposeListener>();

		public RelativeLayout(Context context) {
			super(context);
		}
		
		public void addOnDisposeListener(OnDisposeListener onDisposeListener){
			onDisposeListeners.add(onDisposeListener);
		}
		
		public void removeOnDisposeListener(OnDisposeListener onDisposeListener){
			onDisposeListeners.remove(onDisposeListener);
		}
		
		public void dispose(){
			for(OnDisposeListener onDisposeListener : onDisposeListeners){
				onDisposeListener.onDispose();
			}
			onDisposeListeners.clear();
		}
		
		@Override
		protected void onAttachedToWindow(){
			super.onAttachedToWindow();
			if(useHitMask)
				hitMask = new HitMask(this);
		}
		
		@Override
		protected void onDetachedFromWindow(){
			super.onDetachedFromWindow();
			if(hitMask != null){
				hitMask.dispose();
				hitMask = null;
			}
		}
		
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if(hitMask != null){
				hitMask.scheduleUpdate();
			}
		}
		
	}
}
