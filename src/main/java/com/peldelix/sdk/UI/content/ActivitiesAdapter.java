/*
 * Adapts a ResourceFactory of activity entities for an AdapterView, building one Activity
 * component per row or refilling a recycled one. Rows fall into two view types by whether the
 * activity has an image list, so recycled views come only from rows of the same kind. In
 * comment-view mode, clicks are disabled, row 0 is treated differently from the rest, and the
 * first entity's comment count decides whether a more-comments bar is shown.
 */
package com.peldelix.sdk.UI.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;

/**
 * BaseAdapter for activities, with two view types (with and without image list) whose views get reused and
 * filled when necessary.
 */
public class ActivitiesAdapter extends BaseAdapter {

    private ContentView contentView;
    private ResourceFactory<Entity> activities;
    /**
     * False by default, which gives plain list behaviour until setCommentViewBehaviour(true) is
     * called.
     */
    private boolean commentViewBehaviour;
    
    public ActivitiesAdapter(ContentView contentView, ResourceFactory<Entity> activities) {
        super();
        this.contentView = contentView;
        this.activities = activities;
    }
    
    public void setCommentViewBehaviour(boolean commentViewBehaviour) {
        this.commentViewBehaviour = commentViewBehaviour;
    }
    
    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Entity getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Returns 0 without an image list and 1 with one; both values must stay below
        // getViewTypeCount(), which is 2.
        if (!activities.get(position).getActivityBasic().hasImageList()) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View reuseView, ViewGroup parent) {
        com.peldelix.sdk.UI.components.Activity view;
        if (reuseView == null) {
            view = new com.peldelix.sdk.UI.components.Activity(parent.getContext(), contentView);
        }
        else {
            // Every view this adapter returns is an Activity component, so a recycled view can be
            // cast back to one.
            view = (com.peldelix.sdk.UI.components.Activity)reuseView;
        }
        view.setResource(activities.get(position));
        if (commentViewBehaviour){
            view.disableClick();
            view.setCommentsViewBehaviour(position != 0);
            view.setMaxLinesLimit(false);
            
            // The bar is only considered when the first entity has more than 4 comments. With 10
            // comments and 11 rows, 10 >= 10 hides the bar. With 6 rows, 5 < 10, so the bar shows
            // wherever the view's comments-view behaviour is off.
            if (activities.get(0).getCommentsSummary().getNumberOfComments() > 4) {
                if ((activities.size() - 1) >= activities.get(0).getCommentsSummary().getNumberOfComments()) {
                    view.showMoreCommentsBar(false);
                } else {
                    view.showMoreCommentsBar(!view.getCommentsViewBehaviour());
                }
            }
            
        } else {
            // Resets both settings, because a recycled view may have been configured in
            // comment-view mode before.
            view.setCommentsViewBehaviour(false);
            view.setMaxLinesLimit(true);
        }
        return view;
    }

}
