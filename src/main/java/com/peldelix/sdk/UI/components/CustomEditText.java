/*
 * Text field built on the platform's base theme that keeps the keyboard's action key enabled and
 * lets the back key close the soft keyboard.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomEditText extends EditText {
    public CustomEditText(Context context) {
        super(new ContextThemeWrapper(context, android.R.style.Theme));
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // This runs after super has filled outAttrs, which may set IME_FLAG_NO_ENTER_ACTION for
        // multi-line fields. With that flag cleared, the keyboard shows its action key.
        outAttrs.imeOptions = outAttrs.imeOptions &~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }

    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Returning true consumes both the down and the up event of back, so neither reaches
            // super or any later handler.
            handled = true;
        } else {
            handled = super.onKeyPreIme(keyCode, event);
        }
        return handled;
    }
}
