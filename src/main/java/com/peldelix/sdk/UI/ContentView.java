package com.peldelix.sdk.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.operation.OperationHandler;

/**
 * View that can be passed to Screen.addContentView or other methods to display
 * user interface.
 */
@SuppressLint("ViewConstructor")
public class ContentView extends RelativeLayout {
	/**
	 * Listener that is called whenever the title of a ContentView is changed.
	 */
	public static interface OnTitleChangedListener {
		void onTitleChanged(ContentView contentView, String title);
	}

	private Screen screen;
	private Utilities.Scaler scaler;
	private int viewsAdded;
	private String title = "";

	protected OperationHandler operationHandler = OperationHandler.getInstance();
	protected Session session = Session.getInstance();

	protected LinearLayout scrollingContent;
	protected LinearLayout staticContent;
	protected ScrollView scrollView;

	private FrameLayout loadingIndicator;

	/**
	 * Instantiate a new ContentView.
	 * 
	 * @param context
	 */
	public ContentView(Context context) {
		super(context);

		scaler = new Utilities.Scaler(context);

		// A linear layout for the two scrollable and non scrollable regions.
		staticContent = new LinearLayout(getContext());
		staticContent.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		staticContent.setOrientation(LinearLayout.VERTICAL);
		addView(staticContent);

		LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
		scrollViewParams.weight = 1.0f;

		scrollView = new ScrollView(getContext());
		scrollView.setVisibility(View.GONE);
		scrollView.setLayoutParams(scrollViewParams);
		scrollView.setFillViewport(true);
		staticContent.addView(scrollView);

		scrollingContent = new LinearLayout(getContext());
		scrollingContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		scrollingContent.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(scrollingContent);

		// loading indicator shown while content is loading
		loadingIndicator = new FrameLayout(getContext());
		loadingIndicator.setLayoutParams(new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(scale(48), scale(48));
		progressBarParams.gravity = Gravity.CENTER;
		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setLayoutParams(progressBarParams);
		progressBar.setIndeterminate(true);
		loadingIndicator.addView(progressBar);
	}

	/**
	 * Scale an integer according to screen density.
	 * 
	 * @param integer
	 * @return
	 */
	protected int scale(int integer) {
		return scaler.scale(integer);
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
		this.screen.onTitleChanged(this, title);
	}

	/**
	 * Add a view to the static content.
	 * 
	 * @param view
	 */
	public void addStaticView(View view) {
		staticContent.addView(view, viewsAdded++);
	}

	/**
	 * Adds a view at the bottom of the static content.
	 * 
	 * @param view
	 */
	public void appendStaticView(View view) {
		staticContent.addView(view);
	}

	/**
	 * Add a view to the scrolling content.
	 * 
	 * @param view
	 */
	public void addScrollingView(View view) {
		scrollingContent.addView(view);
		scrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds a view at the given index in the scrolling content.
	 * 
	 * @param view
	 */
	public void addScrollingViewAt(View view, int index) {
		scrollingContent.addView(view, index);
		scrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Remove a view from the static content.
	 * 
	 * @param view
	 */
	public void removeStaticView(View view) {
		int index = staticContent.indexOfChild(view);
		if (index >= 0 && index < viewsAdded) {
			viewsAdded--;
		}
		staticContent.removeView(view);
	}

	/**
	 * Remove a view from the scrolling content.
	 * 
	 * @param view
	 */
	public void removeScrollingView(View view) {
		scrollingContent.removeView(view);
	}

	/**
	 * Display a new content view.
	 * 
	 * @param contentView
	 */
	public void next(ContentView contentView) {
		screen.addContentView(contentView);
	}

	/**
	 * Display a content view covering the entire screen.
	 * 
	 * @param contentView
	 */
	public void nextModalView(ContentView contentView) {
		screen.addContentViewFullScreen(contentView);
	}

	/**
	 * Remove the content view displayed on top of the screen.
	 */
	public void dismissModalView() {
		screen.removeContentViewFullScreen();
	}

	/**
	 * Return to a previously displayed content view.
	 */
	protected void previous() {
		screen.post(new Runnable() {

			@Override
			public void run() {
				screen.removeContentView();
			}
		});
	}

	/**
	 * Close the UI.
	 */
	protected void close() {
		if (screen != null) {
			screen.post(new Runnable() {

				@Override
				public void run() {
					screen.close();
				}
			});
		}
	}

	/**
	 * Scroll to the bottom of the scrolling content.
	 */
	protected void scrollToBottom() {
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
			}
		});
	}

	/**
	 * Show or hide a loading indicator.
	 * 
	 * @param loading
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			post(new Runnable() {
				@Override
				public void run() {
					if (loadingIndicator.getParent() == null) {
						addView(loadingIndicator);
					}
				}
			});
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					if (loadingIndicator.getParent() != null)
						removeView(loadingIndicator);
				}
			});
		}
	}

	protected void setTitle(String title) {
		this.title = title;
		if (screen != null)
			screen.onTitleChanged(this, title);
	}

	/**
	 * Set the gravity of all views in the scrolling content.
	 * 
	 * @param gravity
	 */
	protected void setScrollingContentGravity(int gravity) {
		scrollingContent.setGravity(gravity);
	}

	/**
	 * Get the title of the ContentView.
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get the screen the ContentView is currently displayed in.
	 * 
	 * @return
	 */
	public Screen getScreen() {
		return screen;
	}

	/**
	 * Hook for subclasses to cancel pending operations or clean up resources.
	 * Does nothing by default.
	 */
	public void onDestroy() {
	}

}
