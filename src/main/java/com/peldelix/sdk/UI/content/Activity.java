/*
 * Shows the comment thread of one activity entity: a CommentList above, and an Input pinned to the
 * bottom for posting. Submitting while connected but without a user session opens a login screen,
 * and the submit is retried once that screen closes with a user present. Otherwise a Discuss
 * operation targeting the activity's guid is sent; on success the local comment count is increased
 * and the list reloaded. Tapping row 0 focuses the input and forces the soft keyboard open. A
 * network listener reloads the list when connectivity returns, and it is removed when the layer
 * disposes.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.Screen;
import com.peldelix.sdk.UI.components.CommentList;
import com.peldelix.sdk.UI.components.Input;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.QueueableOperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.Discuss;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;

/**
 * This is the comments view
 */
@SuppressLint("ViewConstructor")
public class Activity extends ContentView implements Layer.OnDisposeListener {
    /**
     * Also read by the network listener, whose null check covers calls made before this field is
     * assigned.
     */
    private CommentList comments;
    private Input       input;

    /**
     * activity is final because the click, submit and operation callbacks all capture it.
     */
    public Activity(Context context, final Entity activity) {
        super(context);
        setTitle(Localisation.getStrings().CommentsTitle);
        comments = new CommentList(context, this, activity);
        comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first row reacts to a tap; every other row is ignored.
                if (position == 0) {
                    // input is assigned later in the constructor than this listener, but a click
                    // can only arrive after construction has finished.
                    input.requestFocus();
                    ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        input = new Input(getContext(), Localisation.getStrings().CommentsPostPlaceholder, new Input.OnSubmitListener() {
            @Override
            public void onSubmit(final Input input, final String text) {
                // When offline, login is skipped and Discuss is sent anyway; its observer's
                // onQueue callback handles that outcome.
                if (OperationHandler.connectivity && !session.has(Session.Entity.Type.USER)) {
                    // prompt for user session
                    FloatingScreen authenticate = new FloatingScreen(getContext());
                    authenticate.addContentView(new Authenticate(getContext(), Localisation.getStrings().LogInTitle));
                    authenticate.setOnCloseListener(new Screen.OnCloseListener() {
                        @Override
                        public void onClose() {
                            // If the screen closes without a logged-in user, the text is not
                            // posted.
                            if (session.has(Session.Entity.Type.USER)) {
                                // On the retry the USER check passes, so the call takes the else
                                // branch and posts the comment.
                                onSubmit(input, text);
                            }
                        }
                    });
                    LegacyLayer.getInstance().addFloatingScreen(authenticate);
                } else {
                    setLoading(true);
                    Discuss discuss = new Discuss();
                    // The comment is attached to the activity's guid, not to any individual
                    // comment in the list.
                    discuss.target = activity.getActivityBasic().getGuid();
                    discuss.comment = text;
                    discuss.setObserver(new QueueableOperationObserver(true) {
                        @Override
                        protected void onSuccess(OperationBase operation) {
                            setLoading(false);
                            input.clear();

                            // increase count and refresh
                            activity.getCommentsSummary().setNumberOfComments(activity.getCommentsSummary().getNumberOfComments() + 1);
                            comments.loadMore(true);
                        }

                        @Override
                        protected void onQueue(OperationBase operation) {
                            // When queued, only the loading state is cleared; the input keeps its
                            // text and the count stays the same.
                            setLoading(false);
                        }

                        @Override
                        protected void onFailure(OperationBase operation) {
                            setLoading(false);
                            // Connectivity is checked at the moment of failure to choose between
                            // the offline error and the generic one.
                            if (!OperationHandler.connectivity) {
                                ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                            } else {
                                ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                            }
                        }
                    });
                    operationHandler.sendOperation(discuss);
                }
            }
        });

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        FrameLayout frame = new FrameLayout(getContext());
        frame.setScrollContainer(false);
        frame.setLayoutParams(layout);
        
        LinearLayout listContainer = new LinearLayout(getContext());
        listContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams listContainerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Reserves a strip 48 units high at the bottom, where the input sits over the frame.
        listContainerLayout.setMargins(0, 0, 0, scale(48));
        
        listContainer.setLayoutParams(listContainerLayout);
        
        LinearLayout.LayoutParams frameLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        frameLayout.gravity = Gravity.BOTTOM;
        
        listContainer.addView(comments);
        
        FrameLayout.LayoutParams inputLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        inputLayout.gravity = Gravity.BOTTOM;
        input.setLayoutParams(inputLayout);
        
        frame.addView(listContainer);
        // Added after the list container, so it is drawn on top of it, aligned to the bottom by
        // inputLayout.
        frame.addView(input);
        
        
        addStaticView(frame);

        // add listener for network changes
        Peldelix.getLayer().addOnDisposeListener(this);
        // This registration is static, so it has to be undone in onDispose.
        LegacyLayer.addOnNetworkChangeListener(onNetworkChangeListener);
        
    }

    /**
     * network listener, refresh list if network changes (to true)
     */
    private LegacyLayer.OnNetworkChangeListener onNetworkChangeListener = new LegacyLayer.OnNetworkChangeListener() {
        @Override
        public void OnNetworkChange(boolean connection) {
            // The list reloads only when a connection comes back; losing it does nothing.
            if (connection && comments != null) {
                comments.loadMore(false);
            }
        }
    };

    /**
     * the network listener holds a reference to the Comments view, this method removes this reference
     */
    @Override
    public void onDispose() {
        // Without this removal, the static listener list would keep referring to this view and
        // keep reloading its comments after disposal.
        LegacyLayer.removeOnNetworkChangeListener(onNetworkChangeListener);
    }
}
