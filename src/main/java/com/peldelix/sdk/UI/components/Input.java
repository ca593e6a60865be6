/*
 * Builds a horizontal input bar: a rounded text field with a bold send label to its right, plus
 * optional action views inserted before them. A submission, started by tapping the send label or
 * by the keyboard's send action, hides the keyboard unless asked not to, checks the length limit,
 * and then passes the text to the listener. The send label follows the field's content, and
 * `updateEnabled` enables or disables every child from the caller's flag combined with the
 * connectivity value in `OperationHandler`.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class Input extends LinearLayout
{


    private CustomEditText editText;
    private TextView postButton;
    /**
     * Caller-requested state, kept apart from the View's own enabled state; it gates submission in
     * the click handler.
     */
    private boolean enabled = true;
    private boolean keepKeyBoardOpen = false;
    /**
     * Maximum text length; null means no limit.
     */
    private Integer limit = null;
    /**
     * Set from the system network state in the constructor, then replaced by
     * `OperationHandler.connectivity` on each `updateEnabled` call.
     */
    private boolean connectivity;


    /**
     * Whatever event arrives, its type and value are ignored and the children's enabled state is
     * recomputed.
     */
    private EventObserver eventObserver = new EventObserver(true) {
        @Override
        public void onReceive(Event.Type eventType, Object eventValue) {
            updateEnabled();
        }
    };


    public interface OnSubmitListener
    {
        void onSubmit(Input input, String text);
    }


    public Input(Context context, String hint, final OnSubmitListener onSubmitListener)
    {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        setDrawingCacheBackgroundColor(0xFF488EE7);
        setDrawingCacheEnabled(true);

        setBackgroundColor(0xFF488EE7);
        setGravity(Gravity.CENTER_VERTICAL);

        // Zero width with weight 1 lets the field take all width the send label and any action
        // views leave over.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.setMargins(scaler.scale(8), scaler.scale(4), 0, scaler.scale(4));
        params.weight = 1;

        editText = new RoundedEditText(getContext(), RoundedEditText.ROUNDED);
        editText.setLayoutParams(params);
        editText.setPadding(scaler.scale(8), scaler.scale(4), scaler.scale(8), scaler.scale(4));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setMaxLines(3);
        editText.setEllipsize(TextUtils.TruncateAt.START);
        editText.setHint(hint);

        addView(editText);

        LayoutParams sendButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, scaler.scale(48));
        sendButtonParams.setMargins(scaler.scale(8), 0, scaler.scale(8), 0);
        sendButtonParams.gravity = Gravity.CENTER;

        postButton = new TextView(getContext());
        postButton.setBackgroundDrawable(null);
        postButton.setLayoutParams(sendButtonParams);
        postButton.setText(Localisation.getStrings().SendButton);
        postButton.setGravity(Gravity.CENTER);
        postButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        postButton.setTextColor(0xFFFFFFFF);
        postButton.setTypeface(Typeface.DEFAULT_BOLD);
        postButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // `keepKeyBoardOpen` lets the user post repeatedly without the keyboard closing
                // each time.
                if (!keepKeyBoardOpen) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }

                // With limit 10, an 11-character text shows the toast and is not submitted, even
                // when enabled.
                if (limit != null && editText.getText().toString().length() > limit) {
                    Toast.makeText(getContext(), "Please do not exceed " + limit + " characters.", Toast.LENGTH_LONG).show();
                } else if (enabled) {
                    onSubmitListener.onSubmit(Input.this, editText.getText().toString());
                }
            }
        });

        // Starts disabled because the field starts empty; the text watcher below toggles it from
        // then on.
        postButton.setEnabled(false);

        addView(postButton);

        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // `before == 0` means nothing was replaced, only inserted, so typing "a" into an
                // empty field enables the label.
                if (before == 0) {
                    postButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Deleting the last character leaves the text empty, so the label is disabled
                // again; `clear()` reaches this path too.
                if (TextUtils.isEmpty(s)) {
                    postButton.setEnabled(false);
                }
            }
        });

        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;

                // Sends only for the send action on non-empty text; returning true stops the
                // keyboard's default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEND)
                        && (!TextUtils.isEmpty(editText.getEditableText().toString()))) {
                    postButton.performClick();
                    handled = true;

                }

                return handled;
            }
        });

        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // `getActiveNetworkInfo` returns null when there is no active network, which counts as no
        // connectivity.
        connectivity = netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void setKeepKeyBoardOpen(boolean newKeyBoardOpen) {
        keepKeyBoardOpen = newKeyBoardOpen;
    }


    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        updateEnabled();
    }

    private void updateEnabled()
    {
        connectivity = OperationHandler.connectivity;
        // Both must hold: the caller's flag and the shared connectivity value.
        boolean isEnabled = this.enabled && connectivity;

        int numberChildren = getChildCount();

        for (int i = 0; i < numberChildren; ++i) {
            View child = getChildAt(i);

            // Applies to every child, including the text field, the send label and any added
            // action views.
            child.setEnabled(isEnabled);

            if (child instanceof ImageView) {
                ((ImageView)child).setAlpha(isEnabled ? 255 : 128);
            }
        }
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void addInputAction(View view)
    {
        // Inserts just before the text field and send label, which are assumed to be the last two
        // children. With [field, label] the view goes to index 0; a second call with [a, field,
        // label] puts it at index 1, so actions line up left to right in the order they are added.
        addView(view, getChildCount() - 2);
    }

    public void clear()
    {
        editText.setText("");
    }
}
