/*
 * Builds a panel from a header (back button, centred title, optional close button) and a content
 * area that holds a stack of ContentViews, of which only the top is visible. Pushing hides the
 * previous top, and popping the last view closes the screen. Closing destroys the views, removes a
 * FloatingScreen that sits in the LegacyLayer after HIDE_DELAY, and calls the close listener. A
 * separate full-screen view can replace header and content: a push hides it and a pop brings it
 * back. While attached, the screen watches its parent's layout and reports each new non-zero
 * parent size to onDimensionsChanged, a hook that is empty here.
 */
package com.peldelix.sdk.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Resources;
import com.peldelix.sdk.Utilities;

import java.util.ArrayList;

/**
 * A panel with a header (title, back and close buttons) over a stack of
 * ContentViews, of which the top one is shown.
 */
@SuppressLint("ViewConstructor")
public class Screen extends LinearLayout implements ContentView.OnTitleChangedListener {

	/** Listener called when the screen is closed. */
	public static interface OnCloseListener {
		void onClose();
	}

	/**
	 * Delay passed to LegacyLayer.removeFloatingScreen when a floating screen closes.
	 */
	public static final int HIDE_DELAY = 256;

	protected View header;
	protected LinearLayout content;
	/**
	 * Stack order: the last element is the top and the only one left VISIBLE; the ones beneath are
	 * GONE.
	 */
	protected ArrayList<ContentView> contentViews = new ArrayList<ContentView>();
	/**
	 * Scaled in the constructor from 32, 480 and 600 units.
	 */
	protected float margin;
	protected float maximumWidth;
	protected float maximumHeight;
	protected int width;
	protected int height;

	private TextView titleView;
	private ImageView backButton;
	private ContentView fullScreenView;
	private OnCloseListener onCloseListener;
	private View parent;
	/**
	 * Last non-zero parent size seen; both start at 0, so the first real layout always counts as a
	 * change.
	 */
	private int parentWidth;
	private int parentHeight;

	/**
	 * Re-reads the parent's size on every layout change of the parent.
	 */
	private final View.OnLayoutChangeListener parentLayoutListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			dimensionsOf(v);
		}
	};

	/**
	 * @param root the content view at the bottom of the stack, or null
	 * @param closable whether the header shows a close button
	 */
	public Screen(Context context, ContentView root, boolean closable) {
		super(context);
		Utilities.Scaler scaler = new Utilities.Scaler(context);
		margin = scaler.scale(32);
		maximumWidth = scaler.scale(480);
		maximumHeight = scaler.scale(600);

		RelativeLayout headerLayout = new RelativeLayout(context);
		headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(48)));
		headerLayout.setBackgroundColor(0xFFFFFFFF);
		header = headerLayout;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton = headerButton("back", params);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeContentView();
			}
		});
		// INVISIBLE, not GONE: the button keeps its slot in the header while there is nothing to
		// go back to.
		backButton.setVisibility(INVISIBLE);
		headerLayout.addView(backButton);

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Margins as wide as one button on both sides keep the title centred, whether or not a
		// close button is added.
		params.leftMargin = params.rightMargin = scaler.scale(48);
		titleView = new TextView(context);
		titleView.setLayoutParams(params);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(0xFF333333);
		titleView.setTextSize(18f);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		headerLayout.addView(titleView);

		if (closable) {
			params = new RelativeLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ImageView closeButton = headerButton("close", params);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			headerLayout.addView(closeButton);
		}

		content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		// Height 0 with weight 1 gives this area all the height a vertical LinearLayout has left
		// after its fixed-height children.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		contentParams.weight = 1f;
		content.setLayoutParams(contentParams);
		content.setBackgroundColor(Color.WHITE);

		// The root goes through addContentView so that it gets setScreen and the header shows its
		// title.
		if (root != null) {
			addContentView(root);
		}
	}

	private ImageView headerButton(String art, RelativeLayout.LayoutParams params) {
		ImageView button = new ImageView(getContext());
		button.setLayoutParams(params);
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int padding = new Utilities.Scaler(getContext()).scale(12);
		button.setPadding(padding, padding, padding, padding);
		button.setImageBitmap(Resources.getBitmap(art));
		return button;
	}

	/**
	 * Pushes a content view on the stack and shows it.
	 */
	public void addContentView(ContentView contentView) {
		// GONE keeps the covered view on the stack with its state but takes it out of layout.
		if (!contentViews.isEmpty()) {
			contentViews.get(contentViews.size() - 1).setVisibility(GONE);
		}
		contentViews.add(contentView);
		// Android's addView throws when the view already has a parent, so a reused view is
		// detached first.
		if (contentView.getParent() != null) {
			((android.view.ViewGroup) contentView.getParent()).removeView(contentView);
		}
		content.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentView.setScreen(this);
		// A push always shows header and content, hiding any full-screen view.
		showFullScreenView(false);
		updateHeader();
	}

	/**
	 * Pops the top content view; the screen closes when none is left.
	 */
	public void removeContentView() {
		if (contentViews.isEmpty()) {
			return;
		}
		ContentView top = contentViews.remove(contentViews.size() - 1);
		content.removeView(top);
		top.onDestroy();
		// With a stack of [root, A], popping A shows root again and hides the back button; with
		// [root] alone, popping root closes the screen.
		if (contentViews.isEmpty()) {
			close();
		} else {
			contentViews.get(contentViews.size() - 1).setVisibility(VISIBLE);
			// Brings back a full-screen view if there is one, which hides header and content
			// again.
			showFullScreenView(true);
			updateHeader();
		}
	}

	/** A content view pushed over the full-screen view hides it; popping that shows it again. */
	private void showFullScreenView(boolean show) {
		if (fullScreenView != null) {
			fullScreenView.setVisibility(show ? VISIBLE : GONE);
			header.setVisibility(show ? GONE : VISIBLE);
			content.setVisibility(show ? GONE : VISIBLE);
		}
	}

	/**
	 * Shows a content view over the whole screen, header included.
	 */
	public void addContentViewFullScreen(ContentView contentView) {
		// Only one full-screen view is held; an earlier one is removed and destroyed before the
		// new one goes in.
		removeContentViewFullScreen();
		fullScreenView = contentView;
		header.setVisibility(GONE);
		content.setVisibility(GONE);
		// Added to the Screen itself, not to content, so it stays outside the stack and
		// getCurrentContentView never returns it.
		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentView.setScreen(this);
	}

	public void removeContentViewFullScreen() {
		if (fullScreenView != null) {
			removeView(fullScreenView);
			fullScreenView.onDestroy();
			fullScreenView = null;
			header.setVisibility(VISIBLE);
			content.setVisibility(VISIBLE);
		}
	}

	/**
	 * The content view shown on top of the stack.
	 */
	public ContentView getCurrentContentView() {
		return contentViews.isEmpty() ? null : contentViews.get(contentViews.size() - 1);
	}

	protected void updateHeader() {
		ContentView top = getCurrentContentView();
		titleView.setText(top == null ? "" : top.getTitle());
		// Back is offered only with two or more views, so the root can never be popped from the
		// header.
		backButton.setVisibility(contentViews.size() > 1 ? VISIBLE : INVISIBLE);
	}

	@Override
	public void onTitleChanged(ContentView contentView, String title) {
		// Titles from views beneath the top are ignored; updateHeader reads them when those views
		// come back to the top.
		if (contentView == getCurrentContentView()) {
			titleView.setText(title);
		}
	}

	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	/**
	 * Closes the screen, destroying its content views.
	 */
	public void close() {
		removeContentViewFullScreen();
		for (ContentView contentView : contentViews) {
			contentView.onDestroy();
		}
		LegacyLayer legacyLayer = LegacyLayer.getInstance();
		// Only a FloatingScreen whose direct parent is the layer is removed, after HIDE_DELAY.
		if (legacyLayer != null && this instanceof FloatingScreen && getParent() == legacyLayer) {
			legacyLayer.removeFloatingScreen((FloatingScreen) this, HIDE_DELAY);
		}
		if (onCloseListener != null) {
			// The listener is cleared before it is called, so it runs once even if onClose or a
			// later call closes the screen again.
			OnCloseListener listener = onCloseListener;
			onCloseListener = null;
			listener.onClose();
		}
	}

	/**
	 * Shows the root content view again.
	 */
	public void animateMenuIn() {
		// Pops down to the root and destroys each view; a stack of 3 loses two. With an empty
		// stack nothing is popped and the title becomes "".
		while (contentViews.size() > 1) {
			ContentView top = contentViews.remove(contentViews.size() - 1);
			content.removeView(top);
			top.onDestroy();
		}
		if (!contentViews.isEmpty()) {
			contentViews.get(0).setVisibility(VISIBLE);
		}
		updateHeader();
	}

	public void startIndicating() {
	}

	public void stopIndicating() {
	}

	/**
	 * Called with the size available to the screen whenever it changes.
	 */
	protected void onDimensionsChanged(int oldWidth, int newWidth, int oldHeight, int newHeight) {
	}

	/**
	 * Places the screen within its parent.
	 */
	protected void updatePosition() {
	}

	private void dimensionsOf(View parent) {
		int newWidth = parent.getWidth(), newHeight = parent.getHeight();
		// Zero sizes (before the first layout) and unchanged sizes are skipped. A first parent
		// layout of 1080x1920 reports the old size as 0x0.
		if (newWidth > 0 && newHeight > 0 && (newWidth != parentWidth || newHeight != parentHeight)) {
			final int oldWidth = parentWidth, oldHeight = parentHeight;
			parentWidth = newWidth;
			parentHeight = newHeight;
			// Runs after the current layout pass. The new size is read from the fields when the
			// callback runs, so if another change lands first, the callback gets the newest size.
			post(new Runnable() {
				@Override
				public void run() {
					onDimensionsChanged(oldWidth, parentWidth, oldHeight, parentHeight);
				}
			});
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The parent is cast to View; the listener goes on it and the current size is read at
		// once, without waiting for a layout change.
		parent = (View) getParent();
		parent.addOnLayoutChangeListener(parentLayoutListener);
		dimensionsOf(parent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops reacting to the old parent; clearing the field lets the next attach register with
		// its own parent.
		if (parent != null) {
			parent.removeOnLayoutChangeListener(parentLayoutListener);
			parent = null;
		}
	}
}
