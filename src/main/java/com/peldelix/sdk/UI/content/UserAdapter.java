/*
 * Shows a list of user entities held in a shared ResourceFactory, reusing UserRow views and
 * setting each row's avatar, tag and state. When a selection set is installed, rows show checked,
 * disabled or unchecked and get no entity. Otherwise a row gets its entity only while follow
 * toggling is enabled. The adapter keeps the factories it is given rather than copies, so callers
 * must call notifyDataSetChanged after changing them.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.peldelix.sdk.UI.components.UserRow;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;

public class UserAdapter extends BaseAdapter {

    private Context context;
    private ResourceFactory<Entity> users;
    private Utilities.Scaler scaler;
    private boolean enableToggleFollow;
    /**
     * A null selected means the list is not in selection mode; disabled is only consulted when
     * selected is set.
     */
    private ResourceFactory<Entity> selected, disabled;
    
    public UserAdapter(Context context, ResourceFactory<Entity> users) {
        super();
        this.enableToggleFollow = true;
        this.context = context;
        this.users = users;
        this.scaler = new Utilities.Scaler(context);
    }
    
    public void setEnableToggleFollow(boolean enableToggleFollow) {
        this.enableToggleFollow = enableToggleFollow;
    }
    
    public void setSelected(ResourceFactory<Entity> selected) {
        this.selected = selected;
    }
    
    public void setDisabled(ResourceFactory<Entity> disabled) {
        this.disabled = disabled;
    }
    
    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Entity getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Entity user = getItem(position);
		// Recycled views are cast straight to UserRow, since this adapter only ever creates
		// UserRow views.
		UserRow userRow = (UserRow)convertView;
		if (userRow == null) {
            userRow = new UserRow(context);
            // New rows fill the width and are 64 units high, converted by the scaler.
            userRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, scaler.scale(64)));
        }
        userRow.setTag(user.getEntityBasic().getDisplayName());
        userRow.setAvatar(user.getEntityBasic().getAvatar());
        
        // Selected wins over disabled, so a user in both sets shows as checked.
        if (selected != null) {
            if (selected.has(user)) {
                userRow.setChecked();
            } else if (disabled != null && disabled.has(user)) {
                userRow.setDisabled();
            } else {
                userRow.setUnChecked();
            }
            // In selection mode the row gets a null entity, even when follow toggling is enabled.
            userRow.setEntity(null);
        } else if (enableToggleFollow) {
            userRow.setEntity(user);
        } else {
            userRow.setEntity(null);
        }
        
		return userRow;
	}
}
