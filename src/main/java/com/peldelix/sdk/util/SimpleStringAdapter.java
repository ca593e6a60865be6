/*
 * Shows a fixed array of strings as plain one-line rows in a list, each row a TextView built in
 * code. getView reuses a recycled row when one is passed in, and otherwise creates a new one with
 * a fixed height. It then restyles and fills the row on every call.
 */
package com.peldelix.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

public class SimpleStringAdapter extends BaseAdapter
{
	private Utilities.Scaler scaler;
	
	private String[] strings;
	public SimpleStringAdapter(Context context, String[] strings)
	{
		this.scaler = new Utilities.Scaler(context);
		this.strings = strings;
	}
	
	@Override
	public int getCount()
	{
		return strings.length;
	}

	@Override
	public String getItem(int position)
	{
		return strings[position];
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    TextView textView;
	 
	    if (convertView == null)
	    {
	    	textView = new TextView(parent.getContext());
        	AbsListView.LayoutParams layout = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaler.scale(48.0f));
        	textView.setLayoutParams(layout);
	    }
	    
	    else
	    {
	    	textView = (TextView) convertView;
	    }
 
	    // Styling is reapplied on every call, including for reused views. A recycled row therefore
	    // gets the same padding, colours, text size and gravity as a new one, and only its text
	    // differs.
	    int margin = scaler.scale(8.0f);
	    textView.setPadding(margin, 0, 0, 0);
	    textView.setBackgroundColor(Color.WHITE);
    	textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

	    textView.setText(getItem(position));
	    textView.setGravity(Gravity.CENTER_VERTICAL);

	    return textView;
	}
}
