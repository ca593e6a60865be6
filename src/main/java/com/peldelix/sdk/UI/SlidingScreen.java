package com.peldelix.sdk.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * The social bar: a screen that slides in from the side of the game, with the
 * menu at the bottom of its stack.
 */
@SuppressLint("ViewConstructor")
public class SlidingScreen extends Screen {

	/** The handle on the edge of the game's screen that opens the social bar. */
	public static interface Handle {
		void updatePosition(int position);

		void startIndicating();

		void stopIndicating();
	}

	/** Listener told when the sliding screen opens and closes. */
	public static interface OnOpenCloseListener {
		void onOpen();

		void onClose();
	}

	private static final int SLIDE_DURATION = 256;

	private int position = 3;
	private boolean open = false;
	private OnOpenCloseListener onOpenCloseListener;

	public SlidingScreen(Context context, ContentView menu) {
		super(context, menu, true);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFEAEDF1);
		addView(header);
		addView(content);
		setVisibility(GONE);
		updatePosition();
	}

	/**
	 * Sets the side the screen slides from: 2 is left, 3 is right.
	 */
	public void setPosition(int position) {
		this.position = position;
		updatePosition();
	}

	@Override
	protected void updatePosition() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width > 0 ? width : (int) maximumWidth,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(position == 2 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		setLayoutParams(params);
	}

	@Override
	protected void onDimensionsChanged(int oldWidth, int newWidth, int oldHeight, int newHeight) {
		width = (int) Math.min(maximumWidth, newWidth - margin);
		updatePosition();
	}

	public boolean isOpen() {
		return open;
	}

	public void setOnOpenCloseListener(OnOpenCloseListener onOpenCloseListener) {
		this.onOpenCloseListener = onOpenCloseListener;
	}

	public void open() {
		if (!open) {
			open = true;
			setVisibility(VISIBLE);
			startAnimation(slide(true));
			if (onOpenCloseListener != null) {
				onOpenCloseListener.onOpen();
			}
		}
	}

	@Override
	public void close() {
		if (open) {
			open = false;
			Animation animation = slide(false);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!open) {
						setVisibility(GONE);
					}
				}
			});
			startAnimation(animation);
			if (onOpenCloseListener != null) {
				onOpenCloseListener.onClose();
			}
		}
	}

	private Animation slide(boolean in) {
		float side = position == 2 ? -1 : 1;
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, in ? side : 0,
				Animation.RELATIVE_TO_SELF, in ? 0 : side, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(SLIDE_DURATION);
		return animation;
	}

	/**
	 * Shows a content view right above the menu, in place of what was shown.
	 */
	public void showContentView(ContentView contentView) {
		animateMenuIn();
		addContentView(contentView);
	}

	/** The menu stays at the bottom of the stack. */
	@Override
	public void removeContentView() {
		if (contentViews.size() > 1) {
			super.removeContentView();
		}
	}
}
