/*
 * Builds an email sign-up screen inside a ContentView. The screen holds a FacebookButton, an "or"
 * divider, four input fields each paired with a hidden error row, a sign-up button and a tappable
 * terms notice, added to the scrolling area in that order. Tapping sign-up hides every error row,
 * validates locally through checkInputs, and only when that passes copies the four texts into an
 * AuthenticateUserWithRegistration operation and sends it while showing a loading state. The reply
 * either closes the view or maps its error code onto the username or email row. Editing a field
 * resets that field's row through the shared TextWatcher, and the view also closes itself as soon
 * as a session user first appears.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.components.BorderedTextView;
import com.peldelix.sdk.UI.components.FacebookButton;
import com.peldelix.sdk.UI.components.Or;
import com.peldelix.sdk.UI.components.RoundedButton;
import com.peldelix.sdk.UI.components.RoundedDrawable;
import com.peldelix.sdk.UI.components.RoundedEditText;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ErrorNotification;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithRegistration;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view keeps state only in its fields: the four inputs and their error rows are created once
 * in the constructor and then read and restyled by checkInputs, the update methods, the
 * TextWatcher and the server callbacks.
 */
public class AuthenticateWithEmailRegister extends ContentView{
    private RoundedEditText username;
    private BorderedTextView username_error;
    private RoundedEditText email;
    private BorderedTextView email_error;
    private RoundedEditText password;
    private BorderedTextView password_error;
    private RoundedEditText passwordRepeated;
    private BorderedTextView password_repeated_error;
    /**
     * Set to true at the start of every checkInputs call and cleared by any failing rule, so it
     * only reflects the most recent validation.
     */
    private boolean isInputValid;
    /**
     * Each icon drawable is decoded and scaled once in the constructor and then reused. The three
     * field icons always go in the left compound slot, while tick_icon and error_icon are swapped
     * into the right slot to mark a field as passed or failed.
     */
    private Drawable user_icon;
    private Drawable email_icon;
    private Drawable password_icon;
    private Drawable tick_icon;
    private Drawable error_icon;

    /**
     * Scratch buffer that is overwritten by each icon decode in turn, so after construction it
     * only holds the last decoded image.
     */
    byte bytes[];
    public AuthenticateWithEmailRegister(Context context) {
        super(context);
        // The title and the sign-up button share the same localised SignUpTitle string.
        setTitle(Localisation.getStrings().SignUpTitle);

        /* Load up error icon */
        bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYcwAAGHMBJcVjnwAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMTUvMTNY216HAAABEklEQVRIia2VwQ2CQBAAh43YgV1Qgg9DESRg/FGWP6MkFmF8WAJd0IGa4IPTIJzHLnFfhLvM7LHsbXQv8iWwB3LgBmTx8dQwIx7bYgWcgTVQAaU4+A5YABvg4jbOgV8cY+GYe3GZ9yOxSnrwZLCUC91nGYZaEoAD3ATIgHqOZAJeA5m4gqZWiQKexsdTIwBWiRYOELVta8rKPavgI4FSQmAtHfbQSKCQ+MILBxDf7omaqOE/BQZJEB4U/Ct+CpR1mGxGr8BY5KBkJFD8pqaO/xIoG810rXwE2va3Xitigb9fWCTRvchN8H5oEhO6GWqGK09yFroBbYYrJWuhm/6z4ApJJUAJHIAncLXCPZKrYx2A8gWJ6cYo8Jbn3AAAAABJRU5ErkJggg==", 0);
        // The decoded bytes are turned into a bitmap and then resized with filtering, so the icon
        // has a fixed size chosen through scale rather than its own pixel size.
        Bitmap bitmapOrg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmapOrg, scale(15), scale(15), true);
        error_icon = new BitmapDrawable(context.getResources(), scaled);

        /* Load up tick icon */
        bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABoAAAAUCAYAAACTQC2+AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMTUvMTNY216HAAABuElEQVRIia3VwYuNURzG8c9cUizGhlJYjXnNgoXCWYiYUCzFSpLNJEezm2Jly5rXQlFSrlISoihDjOksrNg4G3+AWZMRY3Gvuu6879xr3N/ufZ7fOd9zet/f8w4tLCwYdBUpjuAOduEdzgwNGlSkuAWvsLFDnhkoqEhxUxsy0u0NDFSkuB5vsLXC/jwQUJHiWrzFtgp7HocbA4AM43kN5AdO5FC+/i9QkeIaPMTuCvsXTudQPoJlg4oUV+E+DtS0TORQNv88rCxSHMUNjOEBpnIov/aArEATR2taJnMob3YKDdzFfmzAOTxrv9w6yBBu41hNy8UcyqvdYgM7u7R9mG5/rlWQ6zhZA7mSQ3m5ymjgU4W+AzNFipu7N8LZGsi1HMoLNZ4GJvCtwhvFbJHiGBQpXsJUzT63MFkHoZ0MRYrjeILVFT1zuIfzNXs0cSqH8mdPUPvEe/AUw0st6KrHOJ5DOd+r8a8IKlIMWlPeD2waR3Iov/dzokVZ1ydsFgd7zVtnLUqGHMqkNe1zNWvea92kbwhL/CaKFLfjJdZ1yB8xnkP55V8gLJF1OZQfsBdJK4Vf4NByIPAbRz2XW5JN+bsAAAAASUVORK5CYII=", 0);
        bitmapOrg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The tick is scaled to 13 by 10 rather than a square, which keeps its wider-than-tall
        // shape.
        scaled = Bitmap.createScaledBitmap(bitmapOrg, scale(13), scale(10), true);
        tick_icon = new BitmapDrawable(context.getResources(), scaled);

        /* Add Facebook button */
        LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(40));
        layoutParams.setMargins(scale(8), scale(16), scale(8), 0);
        FacebookButton facebookLogin = new FacebookButton(getContext());
        facebookLogin.setLayoutParams(layoutParams);
        // The observer drives the loading state: a started login shows the spinner, success closes
        // the view, and failure posts an error notification and clears loading so the form can be
        // used again.
        facebookLogin.setFacebookButtonObserver(new FacebookButton.FacebookButtonObserver() {
            @Override
            public void onFacebookLoginStarted() {
                setLoading(true);
            }

            @Override
            public void onFacebookLoginSuccess() {
                close();
            }

            @Override
            public void onFacebookLoginFailure() {
                NotificationManager.getInstance().add(new ErrorNotification("Uh oh!","Could not connect to Facebook!"));
                setLoading(false);
            }
        });
        // Views passed to addScrollingView appear in call order, which sets the top-to-bottom
        // order of the screen.
        addScrollingView(facebookLogin);

        /* Add 'Or' text */
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(33));
        layoutParams.setMargins(scale(8), 0, scale(8), 0);
        Or or = new Or(getContext());
        or.setLayoutParams(layoutParams);
        or.setText(Localisation.getStrings().OrText);
        addScrollingView(or);

        /* Add input container */
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(scale(8), 0, scale(8), 0);
        LinearLayout inputContainer = new LinearLayout(getContext());
        inputContainer.setLayoutParams(layoutParams);
        inputContainer.setOrientation(LinearLayout.VERTICAL);
        // The container gets a rounded background with corner radius scale(3). The scale(1) gaps
        // left between the rows below expose this background between the fields.
        CompatibilityManager.viewSetBackground(inputContainer, new RoundedDrawable(0xFFEAEDF1, scale(3), RoundedDrawable.ROUND_TYPE.ROUNDED));

        addScrollingView(inputContainer);

        /* Username input */
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, 0, 0, scale(1));
        // The corner style follows position: the first field rounds its top, the middle fields use
        // ROUNDED_NONE, and the last field rounds its bottom, so together they read as one rounded
        // block.
        username = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_TOP);
        username.setLayoutParams(layoutParams);
        // Typed or pasted text beyond 16 characters is truncated to the first 16, so the username
        // sent to the server is never longer than that.
        username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        username.setPadding(scale(9), 0, scale(12), 0);
        username.setInputType(InputType.TYPE_CLASS_TEXT);
        username.setHint(Localisation.getStrings().SignUpUsernamePlaceholder);
        username.setGravity(Gravity.CENTER_VERTICAL);
        bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACr0lEQVRYhc2WPWgUQRiGn0tERfEfC1HjgXKLmMUsBgR/QC0ED6JpbCxEUyaFQSxMERBri1SWKjYqgiBpFFII2ijEMYwYJlXUCCIYUTBcUDmLndNlM7s7M+cdvuXMfN/78M3MN1Oq1+skVSqVsJWQajswDPQBZT08C4wDY1EYvC/Kkfb/w+ELJqQ6D1wHVmYsqQGDURjcbBuYhrpRuDDWQB7cPwPT2zdDdqXSqgGVrG3NAuuwTJ7UsAMUeu2wq4kPWF87YnzAyj4xk1PT9tcdRzDX5M3ICWzf3t114j7lqlkday2frRxvR4wP2BhxC7BVTcc4yRlM96NBh5BBm6cpLZ+KoTv5APmVq1HQ9fPk/VbCf/qIp9VoJa63r+VgvsoCW+aSREjVBVwEDgIHojD4YRFzBVgPXIvCYM7Wy+rwT05Nl4RUQ8Ab4ALQC1y29OjVMUpINWT7ehRupZBqFXAHOJmK/QUcicLgWVZyIVUn8AnYmBh+CJyJwmABPL89Qqo1wGMDFEAn8EBItSsnxbEUFMAp4JHOnalMMCFVB3APOJQTvxl4IqQKMuZHMsYPA3e1hxsYcAk4kTPf0FbghZDqXMNIn8mrwNGcuKr2MMp4xoRUOwAFrLAAS2oOeAnsBPZYrF8Egp7uytv0RFbFRj2gALYRn0cbKLTHqGliScVevZ7ZAHwElnuA+WgR2NLTXfmSHDRVrJ/2QUFctf70oAnseOtZij1NYFEbQAo9TWDl1nMUe5rAfG5js1riaQL71gaQQk8T2K3WcxR7msBGgImWo/zVBIY3dQmY/o5U9eL5FgLNa49qT3dlIT2Z+x8TUq0GzgKniX8ETj9eg34CT4H7wO0oDL43/ecXUq0D9hP3nBDoIv5ZbALWAo3AOvFh/gx8AN4BEhDA8ygMvibzZoH9Bq5q9ivdpXoiAAAAAElFTkSuQmCC", 0);
        bitmapOrg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        scaled = Bitmap.createScaledBitmap(bitmapOrg, scale(19), scale(18), true);
        user_icon = new BitmapDrawable(context.getResources(), scaled);
        // At first only the left icon is set; the right slot stays empty until validation or a
        // server error fills it.
        username.setCompoundDrawable(user_icon, null, null, null);
        // Each field gets its own watcher instance, which keeps a reference to the field so
        // afterTextChanged can tell which row to reset.
        username.addTextChangedListener(new TextWatcher(username));
        inputContainer.addView(username);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        // The negative top margin cancels the scale(1) bottom margin of the field above, so a
        // shown error row sits flush against its field.
        layoutParams.setMargins(0, -scale(1), 0, 0);
        username_error = new BorderedTextView(getContext());
        username_error.setLayoutParams(layoutParams);
        username_error.setPadding(scale(9), 0, scale(12), scale(9));
        // This starting text is only a default. Every updateUsername call replaces it, and the row
        // stays hidden until a non-null message is passed.
        username_error.setText(Localisation.getStrings().SignUpUsernameInUseErrorMessage);
        username_error.setVisibility(GONE);
        inputContainer.addView(username_error);

        /* Email input */
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, 0, 0, scale(1));
        email = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_NONE);
        email.setLayoutParams(layoutParams);
        email.setPadding(scale(9), 0, scale(12), 0);
        // The email variation only changes the keyboard layout; the address format is checked
        // separately in checkInputs.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setHint(Localisation.getStrings().EmailTitle);
        email.setGravity(Gravity.CENTER_VERTICAL);
        bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACn0lEQVRYhe2Yz0sUYRjHPzOkHSIFPUQYnWSHYMfdIQi9dUlBj+FdadWrEnQ1OwZR10zRzp6N1A7dOsXr7hvEG3iR+gNWCSzhnQ7zjr2NM7uM0U6H/R7fed7n+bzf9yfjhGHI/yi3aIAsdcHyqguWVw6AkGoEeArcBS4XxPIDeA88qpZLDUdINQzsA1cKAkrqO1B1tdYHwBJwXDAQRAxLwIETtwipbgJrwL2CoPaAWrVcOgRr8Qe+d6i1ngDm6ax7x8C81noi8L3DuNERUs1prdduV26d3U0ddG8PqNlAQioHqLnAquu6OwYG6Ih7qS4Zhh1g1RFShVbwUuB763aGf+DeOZdMnQfAc+AqRFOZfF68AeYD3/sWN3ysf3Zc160Bz+KOF9Ax8DBl2QwBq8CkHZwGBtAEFgPf20yM6qLuZbk0A7wA+pMdssBi/a17uVyydalN4gowCJyBmQKvhFQ7tHYv1SWjQZM7U60u8QYwGvheA0BI1SukuhZ/bLFzs3bcdSFVj+nbAEZNjVRlTeUeMB34XtMk7Qe2gDu0XnuQcCkx9R9M3qNE3nOup4FtAguB7/00nW8A28CIFZO69uBsqpPAduE6MBX3FVL1Ai+BmVZgK1rrlTi5kKpioIaSIyJj58aQbTbIV2Ay8D1pxS8Dy0mwUyKXNqzRjhPZ3JeS2NYf7uU4Uo6A+4HvvbNqzhK51+MIqZpE876bFtAmeawmsGji8xzCp8Bc4HuvrdrjwJYjpKoEvle3PjzGsrRDWg587wlAGIbsf/pSsd9jPUQuzXYYKtYGsFAtl07h95u/j2g9jRcEFWsXmK6WS0eOuR62aXMSd1B1YMoFBoDhgmFsDQMDrjlLxoC3wEmBQCeGYaxaLkmn+7cnp7pgedUFy6tfxXZSjY/0OVUAAAAASUVORK5CYII=", 0);
        bitmapOrg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        scaled = Bitmap.createScaledBitmap(bitmapOrg, scale(19), scale(18), true);
        email_icon = new BitmapDrawable(context.getResources(), scaled);
        email.setCompoundDrawable(email_icon, null, null, null);
        email.addTextChangedListener(new TextWatcher(email));
        inputContainer.addView(email);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, -scale(1), 0, 0);
        email_error = new BorderedTextView(getContext());
        email_error.setLayoutParams(layoutParams);
        email_error.setPadding(scale(9), 0, scale(12), scale(9));
        email_error.setText(Localisation.getStrings().SignUpEmailInUseErrorMessage);
        email_error.setVisibility(GONE);
        inputContainer.addView(email_error);

        /* Password input */
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, 0, 0, scale(1));
        password = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_NONE);
        password.setLayoutParams(layoutParams);
        password.setPadding(scale(9), 0, scale(12), 0);
        // The password variation masks input. On Android, this input type also switches the field
        // to a monospace typeface, so setTypeface must come after setInputType to restore the
        // default font.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTypeface(Typeface.DEFAULT);
        password.setHint(Localisation.getStrings().PasswordTitle);
        password.setGravity(Gravity.CENTER_VERTICAL);
        // Ellipsizing at the start keeps the most recently typed characters visible when the text
        // is wider than the field.
        password.setEllipsize(TextUtils.TruncateAt.START);
        bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACLElEQVRYhe2XP4sTQRiHnw0q3CFYnAGxshCXAxezeFUs5O4TpJYTCw+xsT7wAxykthFRUPMFrG2OK7RSJjLiMaeClYWenRA0ZGOROYmTmd3Z7AQX8QcLO/9+75N9d9+ZROPxmDqq8bcBXDpmdkRRVLhISLUEXAc6wBrQ1ENfgVfAM6CXJvGgyMuVscgcKAITUt0AdoCzBTE/A3fTJH6yUDAh1QngHnCrAMjUA+BOmsQ/y4DNpDJHj4DNklAw+SHLTFLvLa+XX0h10wI1Ah4DG8AZfW3ovpExd1N7eKswlUKqk8AnYGWq+xDopEn8wmYqpLrC5AM4PdX9DTiXJvH36bmuVPo8sWsG1CgPCkCPdfjzya1oLy/5gHWMdi8PyoDrFXhVAlsz2k99zS1zTS+nfMCaRvudr7llbvP1m/3iCk4BmMPkhy9VlmVfZgI2Gqd81uaCXb60WmmHr7K+tpt4bcGsBVZI1QK6wDpwPHDMIbALbKdJ3PfexPtvD1rAS2ApMJCpAdBuXbzQtw3aUtll8VDoGF3XoA1sfXEs/rFsYGXfqT1gVV97Jdc6Y5U5j7m0lSbxBwAh1RbwPoBnkHJxeHSTZdnHAH5A4DpWdaeYVm0L7H+wsvqnwX7/4RBSnQ/gB4SpYw+FVLf1/f0AfoAdbEi56n8V2J8z/tA1YEvl7pxB5pEzlg1sm8mRZNEa6FhWzYClSdwH2sBzch51BQ21d1vHsmrmoFgX1baO/QIUUZxi50h+cgAAAABJRU5ErkJggg==", 0);
        bitmapOrg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        scaled = Bitmap.createScaledBitmap(bitmapOrg, scale(19), scale(18), true);
        password_icon = new BitmapDrawable(context.getResources(), scaled);
        password.setCompoundDrawable(password_icon, null, null, null);
        password.addTextChangedListener(new TextWatcher(password));
        inputContainer.addView(password);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, -scale(1), 0, 0);
        password_error = new BorderedTextView(getContext());
        password_error.setLayoutParams(layoutParams);
        password_error.setPadding(scale(9), 0, scale(12), scale(9));
        // No starting text is set here; updatePassword supplies the message whenever the row is
        // shown.
        password_error.setVisibility(GONE);
        inputContainer.addView(password_error);

        /* Password repeat */
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        // As the last row, this field has no bottom margin, so no gap is left for a separator
        // below it.
        passwordRepeated = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_BOTTOM);
        passwordRepeated.setLayoutParams(layoutParams);
        passwordRepeated.setPadding(scale(9), 0, scale(12), 0);
        passwordRepeated.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordRepeated.setTypeface(Typeface.DEFAULT);
        passwordRepeated.setHint(Localisation.getStrings().SignUpPassword2Placeholder);
        passwordRepeated.setGravity(Gravity.CENTER_VERTICAL);
        passwordRepeated.setEllipsize(TextUtils.TruncateAt.START);
        // The same password_icon drawable instance is shared with the password field above.
        passwordRepeated.setCompoundDrawable(password_icon, null, null, null);
        passwordRepeated.addTextChangedListener(new TextWatcher(passwordRepeated));
        inputContainer.addView(passwordRepeated);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(0, -scale(1), 0, 0);
        password_repeated_error = new BorderedTextView(getContext());
        password_repeated_error.setLayoutParams(layoutParams);
        password_repeated_error.setPadding(scale(9), 0, scale(12), scale(9));
        password_repeated_error.setVisibility(GONE);
        inputContainer.addView(password_repeated_error);

        /* Sign up button */
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        layoutParams.setMargins(scale(8), scale(16), scale(8), 0);
        RoundedButton signUpButton = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
        signUpButton.setLayoutParams(layoutParams);
        signUpButton.setText(Localisation.getStrings().SignUpTitle);
        signUpButton.setTextSize(16f);
        signUpButton.setTypeface(Typeface.DEFAULT_BOLD);
        signUpButton.setTextColor(Color.WHITE);
        signUpButton.setGravity(Gravity.CENTER);

        signUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);

                // Every error row is hidden before validation, so stale server errors from an
                // earlier attempt do not linger. checkInputs then re-shows the rows that still
                // fail.
                username_error.setVisibility(GONE);
                email_error.setVisibility(GONE);
                password_error.setVisibility(GONE);
                password_repeated_error.setVisibility(GONE);

                final AuthenticateUserWithRegistration operation = new AuthenticateUserWithRegistration();
                // The observer is attached before validation, but the operation is only sent when
                // checkInputs passes, so on invalid input this observer never fires.
                operation.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operationBase) {
                        // Loading is cleared before the body is parsed, so a parse failure still
                        // leaves the form usable.
                        setLoading(false);
                        try {
                            JSONObject object = ((AuthenticateUserWithRegistration) operationBase).communication.getResponseBodyAsJSONObject();
                            // The view closes only when the body's own responseCode equals 200.
                            // Any other value is treated as a registration error described under
                            // data.errorCode.
                            if(object.getInt("responseCode") == 200){
                                close();
                            }else{
                                JSONObject data = object.getJSONObject("data");
                                int errorCode = data.getInt("errorCode");
                                // Code 2001 shows the localised username-in-use message and 12001
                                // shows the literal text "Invalid username". Any other code, for
                                // example 5000, clears the username row and flags the email as
                                // already in use.
                                switch (errorCode){
                                    case 2001:
                                        updateUsername(error_icon, Localisation.getStrings().SignUpUsernameInUseErrorMessage);
                                        break;
                                    case 12001:
                                        updateUsername(error_icon, "Invalid username");
                                        break;
                                    default:
                                        updateUsername(error_icon, null);
                                        updateEmail(error_icon, Localisation.getStrings().SignUpEmailInUseErrorMessage);
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            // A body missing responseCode, data or errorCode ends up here. The
                            // failure is only logged, and the form stays open with loading already
                            // cleared.
                            Log.e("AuthenticateWithEmailRegister", "Could not parse response", e);
                        }
                    }

                    @Override
                    protected void onFailure(OperationBase operationBase) {
                        setLoading(false);
                        // OperationHandler.connectivity chooses which error to show: the generic
                        // error while connected, otherwise the no-internet error.
                        if(OperationHandler.connectivity){
                            ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                        }else{
                            ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                        }
                    }
                });
                // The field values are read as plain strings only after validation, so an empty or
                // mismatched form never reaches operationHandler.
                if(checkInputs(username, email, password, passwordRepeated)){
                    operation.username = username.getText().toString();
                    operation.email = email.getText().toString();
                    operation.password = password.getText().toString();
                    operation.passwordRepeated = passwordRepeated.getText().toString();
                    // Loading is shown before the send, and onSuccess or onFailure always clears
                    // it again.
                    setLoading(true);
                    operationHandler.sendOperation(operation);
                }
            }
        });
        addScrollingView(signUpButton);

        /* Flexible spacer above the terms text */
        View stubView = new View(getContext());
        // The weight is set on the params object after it has been assigned, which still takes
        // effect because the view holds that same object. A weight of 1 lets a weighted parent
        // give this spacer the leftover height, pushing the terms text down.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, scale(16));
        stubView.setLayoutParams(layoutParams);
        layoutParams.weight = 1f;
        addScrollingView(stubView);

        /* Terms and Conditions */
        termsSpan = new SpannableStringBuilder(Localisation.getStrings().TermsAndConditionsText);
        // Bold and the colour span both cover the last 19 characters of the localised text. For
        // example, a 60-character string gets both spans on indices 41 to 59. Bold is inclusive at
        // its start, so text inserted exactly at that boundary would also be bold, while the
        // colour span would not extend.
        termsSpan.setSpan(new StyleSpan(Typeface.BOLD), Localisation.getStrings().TermsAndConditionsText.length() - 19, termsSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        termsSpan.setSpan(new ForegroundColorSpan(0xFF9EA6B2), Localisation.getStrings().TermsAndConditionsText.length() - 19, termsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView termsText = new TextView(getContext());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.setMargins(0, scale(16), 0, 0);
        // ALIGN_PARENT_BOTTOM only has an effect when the parent that receives termsText is a
        // RelativeLayout.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        termsText.setLayoutParams(relativeLayoutParams);
        termsText.setText(termsSpan);
        termsText.setTextColor(0xFF9EA6B2);
        termsText.setBackgroundColor(0xFFFFFFFF);
        termsText.setPadding(scale(8), scale(8), scale(8), scale(8));
        termsText.setGravity(Gravity.CENTER);
        termsText.setTextSize(12f);
        termsText.setIncludeFontPadding(false);
        addScrollingView(termsText);


        // A tap opens a new FloatingScreen holding a FloatingWebView with the terms page, and
        // registers it with the LegacyLayer singleton so it is shown above this view.
        termsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FloatingScreen floatingScreen = new FloatingScreen(getContext());
                floatingScreen.addContentView(new FloatingWebView(getContext(), Localisation.getStrings().TermsAndConditions, "http://www.sdk-vendor.example/terms-conditions"));
                LegacyLayer.getInstance().addFloatingScreen(floatingScreen);

                JSONObject eventInformation = new JSONObject();
                try {
                    eventInformation.put("domain", "http://www.sdk-vendor.example/terms-conditions/");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // This covers logins that finish by any route, including the FacebookButton flow. The view
        // closes only when a USER entity goes from no previous value to a value, not when an
        // existing user is replaced or updated.
        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            @Override
            protected void onEntityChanged(Session.Entity.Type entity, Session.Entity old, Session.Entity data) {
                if(entity == Session.Entity.Type.USER && old == null){
                    close();
                }
            }
        });
    }
    /**
     * Built in the constructor and kept as a field; the terms TextView displays it.
     */
    SpannableStringBuilder termsSpan;

    /**
     * The inner class shares its simple name with android.text.TextWatcher. The constructor's new
     * TextWatcher(...) calls therefore create this class, and the interface has to be named in
     * full.
     */
    private class TextWatcher implements android.text.TextWatcher{
        private View watching;

        public TextWatcher(View watching){
            this.watching = watching;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        /**
         * Any edit, even one character, clears the right icon, error colour and error row of the
         * field being edited. A field marked as failed therefore looks neutral again until the
         * next sign-up tap.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            // Views are matched by reference against the fields, so a watcher attached to any
            // other view does nothing.
            if(watching == username){
                updateUsername(null, null);
            }else if(watching == email){
                updateEmail(null, null);
            }else if(watching == password){
                updatePassword(null, null);
            }else if(watching == passwordRepeated){
                updatePasswordRepeated(null, null);
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names. The three rule groups run one after
     * another without returning early, so every failing field is marked in a single tap, and the
     * method returns false if any group failed.
     */
    private boolean checkInputs(RoundedEditText username, RoundedEditText email, RoundedEditText password, RoundedEditText password_repeated){
        isInputValid = true;

        if(TextUtils.isEmpty(username.getText())){
            updateUsername(error_icon, Localisation.getStrings().SignUpUsernameEmptyErrorMessage);
            isInputValid = false;
        }else{
            // A non-empty username gets the tick directly. Its colour and error row are not
            // touched here, because onClick has already hidden the row.
            username.setCompoundDrawable(user_icon, null, tick_icon, null);
        }

        // An empty field is tested first so it gets the "empty" message. A non-empty value that
        // does not match Patterns.EMAIL_ADDRESS, such as text with no @ sign, gets the "invalid"
        // message instead.
        if(TextUtils.isEmpty(email.getText()) || !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()){
            if(TextUtils.isEmpty(email.getText())){
                updateEmail(error_icon, Localisation.getStrings().SignUpEmailEmptyErrorMessage);
            }else{
                updateEmail(error_icon, Localisation.getStrings().SignUpEmailInvalidErrorMessage);
            }
            isInputValid = false;
        }else{
            updateEmail(tick_icon, null);
        }

        // Only the first failing password rule is reported. For example, "abc12" fails the length
        // rule at 5 characters. "abcdef" with a repeat of "abcdeg" passes the length rule but
        // fails the match rule, and only the repeat row is marked.
        if(TextUtils.isEmpty(password.getText())){
            updatePassword(error_icon, Localisation.getStrings().SignUpPasswordEmptyErrorMessage);
            isInputValid = false;
        }else if(password.getText().length() < 6){
            updatePassword(error_icon, Localisation.getStrings().SignUpPasswordInvalidErrorMessage);
            isInputValid = false;
        }else if(!password.getText().toString().equals(password_repeated.getText().toString())){
            updatePasswordRepeated(error_icon, Localisation.getStrings().SignUpPasswordMismatchErrorMessage);
            isInputValid = false;
        }else{
            // Both password rows get a tick only when every rule above has passed.
            updatePassword(tick_icon, null);
            updatePasswordRepeated(tick_icon, null);
        }

        return isInputValid;
    }

    /**
     * The four update methods share one rule: the drawable goes into the right slot next to the
     * fixed left icon. A non-null message turns the field text to the error colour and shows the
     * row with that message, while a null message restores the normal colour and hides the row.
     */
    private void updateUsername(Drawable drawable, String message){
        username.setCompoundDrawable(user_icon, null, drawable, null);
        username.setTextColor(message != null ? 0xFFFA5A59 : 0xFF9EA6B2);
        username_error.setText(message);
        username_error.setVisibility(message != null ? VISIBLE : GONE);
    }

    /**
     * Same rule as updateUsername, applied to the email field and its row. Calling it with null
     * arguments is how the TextWatcher resets the row.
     */
    private void updateEmail(Drawable drawable, String message){
        email.setCompoundDrawable(email_icon, null, drawable, null);
        email.setTextColor(message != null ? 0xFFFA5A59 : 0xFF9EA6B2);
        email_error.setText(message);
        email_error.setVisibility(message != null ? VISIBLE : GONE);
    }

    /**
     * The server callbacks never call this method; only checkInputs and the TextWatcher change the
     * password row.
     */
    private void updatePassword(Drawable drawable, String message){
        password.setCompoundDrawable(password_icon, null, drawable, null);
        password.setTextColor(message != null ? 0xFFFA5A59 : 0xFF9EA6B2);
        password_error.setText(message);
        password_error.setVisibility(message != null ? VISIBLE : GONE);
    }

    /**
     * The repeat row also carries the mismatch message, because checkInputs reports a mismatch
     * here rather than on the password row.
     */
    private void updatePasswordRepeated(Drawable drawable, String message){
        passwordRepeated.setCompoundDrawable(password_icon, null, drawable, null);
        passwordRepeated.setTextColor(message != null ? 0xFFFA5A59 : 0xFF9EA6B2);
        password_repeated_error.setText(message);
        password_repeated_error.setVisibility(message != null ? VISIBLE : GONE);
    }
}
