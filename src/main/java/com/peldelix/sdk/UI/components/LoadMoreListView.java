package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A {@link ListView} which asks its {@link OnRefreshListener} for more items when the user
 * keeps dragging upwards while the end of the list is visible.
 */
public class LoadMoreListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
    private float lastY;
    private boolean isBottom;
    private boolean isLoading = false;
    private float scale;
    private OnRefreshListener onRefreshListener;
    private int currentScrollState;
    
    public LoadMoreListView(Context context) {
        super(context);
        
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        scale = metrics.density;

        // LinearLayout (ListView) properties
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        this.setCacheColorHint(0x00000000);

        // Divider line between elements in the ListView
        ShapeDrawable divider = new ShapeDrawable(new RectShape());
        divider.getPaint().setColor(0xffeeeeee);
        divider.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        divider.setIntrinsicHeight(scale(2));
        this.setDivider(divider);
        
        this.setOnTouchListener(this);
        this.setOnScrollListener(this);
    }

    /**
     * Handle all the touches in the {@link ListView}, and determine if the user is dragging
     * past the end of the list so that more items should be loaded.
     * 
     * Run by the [UI Thread]
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final float Y = event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dY = Y - lastY;
            	if (!isLoading && isBottom && dY < 0 && currentScrollState != SCROLL_STATE_IDLE) {
                    isLoading = true;
                    this.onRefreshListener.onLoadNewer();
            	}
                
                break;
        }
        lastY = Y;
        return false;
    }
    
    /**
     * Marks the current load request as finished so that another one can be started.
     */
    public void requestComplete() {
    	isLoading = false;
    }

    /**
     * Remembers the current scroll state, used to tell whether the list is being scrolled.
     * 
     * Run by [UI Thread]
     */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
	}

	/**
	 * Records whether the last item of the list is currently visible.
	 * 
	 * Run by the [UI Thread]
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

    /**
     * Scale, in other words convert a density independent pixel value into a pixel value.
     * 
     * @param pixelSize The density independent size
     * @return The size in pixels
     */
    protected int scale(int pixelSize) {
            return (int) ((pixelSize * scale) + 0.5);
    }

    /**
     * Interface definition for callbacks invoked when the {@link ListView}
     * needs more items.
     */
		public interface OnRefreshListener {
	
	    /**
	     * Called when the list loads more items above the currently in view items
	     */
	    public void onLoadOlder();
	    
	    /**
	     * Called when the list loads more items below the currently in view items
	     */
	    public void onLoadNewer();
	    
	    /**
	     * Called when the user asks to load more items
	     */
	    public void onLoadMoreClicked();
	    
	    /**
	     * Called when the list finishes loading data by request
	     */
	    public void onRequestComplete();
	    
	    /**
	     * Called when the loaded items have been added to the view.
	     */
	    public void onLoadMoreFinished();
	}

	/**
	 * Set the {@link OnRefreshListener} callback that should be used. This is the callback that will be
	 * invoked when more items should be loaded.
	 * 
	 * Must be called by the [UI Thread].
	 * 
	 * @param onRefreshListener The callback to run
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener)
	{
		this.onRefreshListener = onRefreshListener;
	}
	
	public OnRefreshListener getOnRefreshListener() {
		return this.onRefreshListener;
	}
}
