/*
 * The frame's own background colour and padding form the border, and the inner field fills the
 * space inside that padding with a white background. Border setters go to the frame through super,
 * and the text setters go to the inner field.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.peldelix.sdk.Utilities;

/**
 * An EditText wrapped in a FrameLayout whose own background
 * shows around it as a border. The border widths are set
 * with setBorderSizes().
 *
 * Only some of the EditText setters and getters are forwarded.
 */
public class BorderedEditText extends FrameLayout {

    /**
     * Created as a CustomEditText; every text setter and getter of this wrapper acts on it.
     */
    private EditText editText;
    private Utilities.Scaler scaler;


    public BorderedEditText(Context context) {
        super(context);
        scaler = new Utilities.Scaler(context);

        // Set border color
        super.setBackgroundColor(0xffdbdbdb);

        // Create the internal EditText
        editText = new CustomEditText(context);
        // Fills the frame inside its padding, so only the padding strip of the grey frame
        // background stays visible as the border.
        editText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editText.setTextSize(15);
        editText.setCursorVisible(true);
        editText.setTextColor(0xff555555);
        editText.setHintTextColor(0xffbababa);
        editText.setBackgroundColor(0xffffffff);
        this.addView(editText);
    }


    public void setBorderColor(int color) {
        // Uses super because this class overrides setBackgroundColor to colour the inner field;
        // calling the override would recolour the field, not the border.
        super.setBackgroundColor(color);
    }

    public void setBorderSizes(int left, int top, int right, int bottom) {
        // Values are raw pixels set as the frame's padding; unlike the compound-drawable padding
        // below, they are not scaled.
        super.setPadding(left, top, right, bottom);
    }

     public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setTextSize(int textSize) {
        editText.setTextSize(textSize);
    }

    public void setText(CharSequence charSequence) {
        editText.setText(charSequence);
    }

    public void setTextColor(int textColor) {
        editText.setTextColor(textColor);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setHintTextColor(int textColor) {
        editText.setHintTextColor(textColor);
    }

    /**
     * Positions the text inside the field, not the field inside the frame.
     */
    public void setGravity(int gravity) {
        editText.setGravity(gravity);
    }

    /**
     * Overridden so a background colour set from outside colours the input area, while the border
     * keeps its own colour.
     */
    public void setBackgroundColor(int color) {
        editText.setBackgroundColor(color);
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        // Padding inside the field around the text, separate from the border widths set with
        // setBorderSizes().
        editText.setPadding(left, top, right, bottom);
    }

    public void setEllipsize(TextUtils.TruncateAt truncateAt) {
        editText.setEllipsize(truncateAt);
    }

    public void setTypeface(Typeface typeface) {
        editText.setTypeface(typeface);
    }

    public void setCompoundDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        editText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // The padding between drawable and text is fixed at 8 scaled units on every call.
        editText.setCompoundDrawablePadding(scaler.scale(8));
    }

    /**
     * The field's own Editable, so it reflects later edits.
     */
    public Editable getText() {
        return editText.getText();
    }

}
