/*
 * Shows the users linked to a guid for a given list type, fetched with GetUserList, and can also
 * act as a multi-user picker. setGuid and setListType each call refresh, which fetches only once
 * both values are set. A bottom overscroll footer loads further pages. Row taps either open a
 * profile or, once a selection listener is set, toggle users in a selection set that the save
 * button hands back. The users factory is shared with the adapter, so each change is followed by
 * notifyDataSetChanged.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.OverscrollingListView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetUserList;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;

public class UserList extends ContentView {

    private ResourceFactory<Entity> selected, disabled;
    private OnUsersSelectedListener onUsersSelectedListener;
	private OverscrollingListView userListView;
    /**
     * The adapter reads this same instance, so refresh and paging fill it in place.
     */
    private ResourceFactory<Entity> users = new ResourceFactory<Entity>(Entity.class);
    private UserAdapter userAdapter;
    private Utilities.Scaler scaler;
	
	private String guid;
	private GetUserList.UserListType listType;

    private TextView select;
	
	public UserList(Context context) {
		super(context);
		this.scaler = new Utilities.Scaler(context);

		userAdapter = new UserAdapter(context, users);
		// Height 0 with weight 1 lets the list take the space left over, leaving room for the save
		// button added below it.
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		listParams.weight = 1;

        ShapeDrawable divider = new ShapeDrawable(new RectShape());
        divider.getPaint().setColor(0xFFCFD3D9);
        divider.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        divider.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // The divider's intrinsic height matches the divider height set on the list, both 4 scaled
        // units.
        divider.setIntrinsicHeight(scale(4));
		
		// The overscroll view is built with before set to false, so it acts as the bottom "load
		// more" footer.
		userListView = new OverscrollingListView(context, null, new OverscrollView(context, false));
		userListView.setLayoutParams(listParams);
		userListView.setCacheColorHint(0);
		userListView.setDividerHeight(scale(4));
		userListView.setDivider(divider);
		userListView.setAdapter(userAdapter);
		addStaticView(userListView);
        
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Without a selection listener, a tap opens the user's profile only when
				// onOpenProfileIntent returns true for that guid.
				if (onUsersSelectedListener == null) {
    				Entity user = (Entity)parent.getAdapter().getItem(position);
        			if (Peldelix.getInstance().onOpenProfileIntent(user.getEntityBasic().getGuid())) { 
        				next(new UserProfile(getContext(), user));
        			}
				} else {
				    // Reading from users directly gives the same entity as the adapter, because
				    // both share the factory.
				    Entity user = users.get(position);
				    // A tap on a disabled user changes nothing, but the list is still redrawn.
				    if (disabled == null || !disabled.has(user)) {
				        if (selected.has(user)) {
				            selected.remove(user);
				        } else {
				            selected.add(user);
				        }
				    }
				    userAdapter.notifyDataSetChanged();
				}
			}
		});
        
		// The save button is built here but only added to the screen in
		// setOnUsersSelectedListener.
		LinearLayout.LayoutParams selectParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaler.scale(48));
        select = new TextView(context);
        select.setLayoutParams(selectParams);
        select.setText(Localisation.getStrings().SaveButton);
        select.setTextSize(16);
        select.setTextColor(0xFFFFFFFF);
        select.setBackgroundColor(0xFF25C86A);
        select.setTypeface(Typeface.DEFAULT_BOLD);
        select.setGravity(Gravity.CENTER);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The live selection factory is passed on rather than a copy, and then the view
                // goes back to the previous screen.
                onUsersSelectedListener.onUsersSelected(selected);
                previous();
            }
        });
	}
    
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }
	
	public void setGuid(String guid) {
	    this.guid = guid;
	    refresh();
	}
		
	public void setEnableToggleFollow(boolean enableToggleFollow) {
	    this.userAdapter.setEnableToggleFollow(enableToggleFollow);
	}

	/**
	 * When inferTitle is true, the known list types set a localised title; other types keep the
	 * current title.
	 */
	public void setListType(GetUserList.UserListType listType, boolean inferTitle) {
	    this.listType = listType;
	    if (inferTitle) {
    	    switch (listType) {
        	    case FOLLOWERS:
        	        setTitle(Localisation.getStrings().Followers);
        	        break;
        	    case FOLLOWING:
        	        setTitle(Localisation.getStrings().Following);
        	        break;
        	    case LIKERS: 
        	        setTitle(Localisation.getStrings().LikesTitle);
                default:
        	}
	    }
        refresh();
	}

	public void setOnUsersSelectedListener(OnUsersSelectedListener onUsersSelectedListener) {
		this.onUsersSelectedListener = onUsersSelectedListener;
		// Each call starts a new empty selection set, so any earlier selection is dropped.
		selected = new ResourceFactory<Entity>(Entity.class);
		userAdapter.setSelected(selected);
		userAdapter.notifyDataSetChanged();
		addStaticView(select);
	}
    
    /**
     * The given factory is kept by reference, so later changes to it show after the next
     * notifyDataSetChanged.
     */
    public void setUnselectableUsers(ResourceFactory<Entity> users) {
        this.disabled = users;
        userAdapter.setDisabled(disabled);
        userAdapter.notifyDataSetChanged();
    }
	
	private void refresh() {
	    // The guard means that setting guid and list type in either order fetches once both exist;
	    // each later call to either setter fetches again.
	    if (guid != null && listType != null) {
            setLoading(true);
    	    // Clearing before the request removes stale rows while the loading state is shown.
    	    users.clear();
    	    userAdapter.notifyDataSetChanged();
    	    GetUserList getUserListOperation = new GetUserList();
    	    getUserListOperation.list = listType;
    	    getUserListOperation.guid = guid;
    	    getUserListOperation.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    // The list was emptied above, so prepending leaves exactly the returned users
                    // in their returned order.
                    users.prepend(((GetUserList)operation).users);
                    userAdapter.notifyDataSetChanged();
                    setLoading(false);
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    setLoading(false);
                }
            });
            operationHandler.sendOperation(getUserListOperation);
	    }
	}
	
	private class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener {
		
		private boolean before;
		/**
		 * Pull threshold in pixels, also used as the height of the text and progress rows.
		 */
		private int point = scale(64);
		
		private TextView textView;
		private ProgressBar progressBar;
		
		public OverscrollView(Context context, boolean before) {
			super(context);
			this.before = before;
			setOrientation(VERTICAL);
			setGravity(before ? Gravity.BOTTOM : Gravity.TOP);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, point);
			textView = new TextView(context);
			textView.setLayoutParams(layoutParams);
			textView.setTextColor(0xFF000000);
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			addView(textView);

			layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, point);
			progressBar = new ProgressBar(getContext());
			progressBar.setLayoutParams(layoutParams);
			progressBar.setPadding(scale(8), scale(8), scale(8), scale(8));
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(GONE);
			addView(progressBar);
		}
		
		@Override
		public void onVisiblePixelsChanged(int visiblePixels) {
			textView.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			// The hint shows only when pulled past the threshold: 70 visible pixels shows it, 64
			// does not, yet releasing at 64 still loads, because onReleasedAt uses
			// greater-or-equal.
			if (visiblePixels > point) {
				textView.setText(before ? "Release to refresh" : "Release to load more");
			} else {
				textView.setText(null);
			}
		}

		@Override
		public int onReleasedAt(int visiblePixels, final OverscrollingListView.OnOverscrollActionDoneListener listener) {
			// A release at or past the threshold starts a page load and returns the threshold; a
			// shorter pull returns 0 and loads nothing.
			if (visiblePixels >= point) {
                textView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                GetUserList getUserListOperation = new GetUserList();
                getUserListOperation.list = listType;
                getUserListOperation.guid = guid;
                // The offset is the number of users already loaded, so with 20 shown the next
                // request starts at the 21st user.
                getUserListOperation.offset = users.size();
                getUserListOperation.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        users.append(((GetUserList)operation).users);
                        userAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(GONE);
                        // Success and failure both report done, so the list's overscroll state
                        // ends whether or not the page arrived.
                        listener.onOverscrollActionDone();
                    }
                    
                    @Override
                    protected void onFailure(OperationBase operation) {
                        progressBar.setVisibility(GONE);
                        listener.onOverscrollActionDone();
                    }
                });
                operationHandler.sendOperation(getUserListOperation);
			    return point;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Receives the selection set when the save button is pressed.
	 */
	public interface OnUsersSelectedListener {
		public void onUsersSelected(ResourceFactory<Entity> users);
	}
}
