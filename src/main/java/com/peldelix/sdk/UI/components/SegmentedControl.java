/*
 * A horizontal row of SegmentedButtons keyed by caller-supplied ids, with a 1-unit dark divider
 * shown before each button after the first. It tracks the active id. Clicks and activate ask the
 * OnActivatedListener first, and the listener can veto the switch by returning false. When a
 * switch is accepted, every button is deselected and then only the target is selected.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelix.sdk.Utilities;

public class SegmentedControl extends LinearLayout implements View.OnClickListener {
	public interface OnActivatedListener {
		/**
		 * Receives the current and the requested id; returning true lets the switch happen.
		 */
		public boolean onActivated(int oldId, int newId);
	}

	/**
	 * If the same id is added twice, the map entry is replaced, but the earlier button stays in
	 * the layout.
	 */
	private SparseArray<SegmentedButton> buttons = new SparseArray<SegmentedButton>(); 
	
	/**
	 * Stays 0 until the first button is added, which then becomes active without being shown as
	 * selected until activate or a click.
	 */
	private int active = 0;
	private OnActivatedListener onActivatedListener;
	private Utilities.Scaler scaler;
	public SegmentedControl(Context context) {
		super(context);
		this.scaler = new Utilities.Scaler(context);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public int getActive() {
		return active;
	}
	
	public void setOnActivatedListener(OnActivatedListener onActivatedListener) {
		this.onActivatedListener = onActivatedListener;
	}

	public void addButton(int id, String title) {
		
		// add a stroke after the first button
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, scaler.scale(48));
		linearLayoutParams.weight = 1;
		
		// A divider is added before every button but is made visible only from the second button
		// on, so the first segment has no left divider.
		View stroke = new View(getContext());
		stroke.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(1), scaler.scale(48)));
		stroke.setBackgroundColor(0xFF2A3B45);
		stroke.setVisibility(GONE);
		addView(stroke);
		
		SegmentedButton button = new SegmentedButton(getContext());
		button.setText(title);
		button.setOnClickListener(this);
		buttons.put(id, button);
		addView(button);
		
		if (buttons.size() == 1)
			active = id;
		if (buttons.size() > 1){
			stroke.setVisibility(VISIBLE);
		}
	}

	public void activate(int id, boolean callListener) {
		// With callListener false, or with no listener set, the switch happens unconditionally;
		// the id must be one given to addButton.
		if (onActivatedListener == null || !callListener || onActivatedListener.onActivated(active, id)) {
			active = id;
			for (int i = 0; i < buttons.size(); i++)
				buttons.get(buttons.keyAt(i)).setSelected(false);
			buttons.get(id).setSelected(true);
		}
	}
	
	public void setCurrentButtonTitle(String title) {
		buttons.get(getActive()).setText(title);
	}
	
	@Override
	public void onClick(View v) {
		// SparseArray.indexOfValue compares by identity, so the clicked view maps back to its own
		// id.
		int index = buttons.indexOfValue((SegmentedButton) v);		
		int id = buttons.keyAt(index);
		if (onActivatedListener == null || onActivatedListener.onActivated(active, id)) {			
			active = id;
			for (int i = 0; i < buttons.size(); i++)
				buttons.get(buttons.keyAt(i)).setSelected(false);
			v.setSelected(true);
		}
	}
}
