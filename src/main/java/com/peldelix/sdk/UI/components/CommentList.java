/*
 * A paged list of comments for one activity entity. The entity sits at index 0 of the backing
 * ResourceFactory, and its comments follow from index 1. It is shown through an ActivitiesAdapter
 * in comment-view mode. loadMore sends a GetComments operation that pages from newestID or
 * oldestID. Newer results are appended and older ones are inserted just after the entity, and a
 * loading flag blocks overlapping requests. Refreshing loads newer comments, while a load-more
 * click or a LOAD_MORE_COMMENTS event on the Bus loads older ones. The Bus observer is removed
 * when the layer is disposed.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.content.ActivitiesAdapter;
import com.peldelix.sdk.UI.content.Activity;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetComments;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;

@SuppressLint("ViewConstructor")
public class CommentList extends LoadMoreListView implements LoadMoreListView.OnRefreshListener, Layer.OnDisposeListener {

    /**
     * Index 0 always holds the activity itself, so comment indexes start at 1.
     */
    private ResourceFactory<Entity> activities;
    private ActivitiesAdapter adapter;
    private Entity activity;
    private float scale;

    /**
     * Paging cursors; null until a successful response leaves at least one comment, so the first
     * request sends a null cursor.
     */
    private String newestID;
    private String oldestID;
    /**
     * Set while a request is in flight; cleared on both success and failure.
     */
    private boolean loading = false;

    LinearLayout footer;


    public CommentList(Context context, Activity layer, Entity activity)
    {
        super(context);
        this.activity = activity;

        activities = new ResourceFactory<>(Entity.class);
        // Added before the adapter is built so the activity shows as the first row above its
        // comments.
        activities.add(activity);

        scale = context.getResources().getDisplayMetrics().density;

        // Create a footer which contains the loading text
        footer = new LinearLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setOnRefreshListener(this);

        adapter = new ActivitiesAdapter(layer, activities);
        adapter.setCommentViewBehaviour(true);
        // Loading and Bus registration come after the adapter is set, so results can be shown.
        this.setAdapter(adapter);

        // Start loading comments
        loadMore(true);

        // Update when needed
        Bus.getInstance().addObserverFor(new Event.Type[]{Event.Type.LOAD_MORE_COMMENTS}, loadMoreCommentsObserver);

        // Deregister if dispose
        Peldelix.getLayer().addOnDisposeListener(this);
    }

    @Override
    public void onDispose() {
        // Deregister all events
        Bus.getInstance().removeObserver(loadMoreCommentsObserver);
    }

    public void loadMore(final boolean navigationDirectionDown) {
        // A call during an in-flight request is dropped, not queued; the caller must trigger it
        // again later.
        if (loading) return;

        loading = true;

        GetComments operation = new GetComments(
                activity.getActivityBasic().getGuid(),
                navigationDirectionDown ? newestID : oldestID,
                navigationDirectionDown
        );

        OperationObserver observer = new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                loading = false;

                // Add all activities
                if (navigationDirectionDown)
                    activities.append(((GetComments) operation).activities);
                else
                    activities.addAll(1, ((GetComments) operation).activities);

                // Retrieve the newest and oldest ids
                if (activities.size() > 1) {
                    newestID = activities.get(activities.size()-1).getActivityBasic().getGuid();
                    oldestID = activities.get(1).getActivityBasic().getGuid();
                }

                loading = false;
                // The list view is told the request finished before the adapter redraws the new
                // rows.
                requestComplete();
                adapter.notifyDataSetChanged();
            }
            @Override
            protected void onFailure(OperationBase operation) {
                // On failure the list and cursors stay as they were, so a retry asks for the same
                // page.
                loading = false;
            }
        };

        operation.setObserver(observer);
        OperationHandler.getInstance().sendOperation(operation);
    }

    protected int scale(int value) {
        return (int) (value * this.scale + 0.5);
    }

    /**
     * Instance field initialisers run before the constructor body, so this observer already exists
     * when the constructor registers it.
     */
    private EventObserver loadMoreCommentsObserver = new EventObserver(true) {
        @Override
        public void onReceive(Event.Type event, Object details) {
            loadMore(false);
        }
    };

    @Override
    public void onLoadNewer() {
        // A refresh fetches comments newer than newestID.
        loadMore(true);
    }

    @Override
    public void onLoadOlder() {
    }

    @Override
    public void onRequestComplete() {
    }

    @Override
    public void onLoadMoreFinished() {
    }

    @Override
    public void onLoadMoreClicked() {
        // The load-more button fetches older comments, as the LOAD_MORE_COMMENTS event does.
        loadMore(false);
    }

}
