/*
 * Builds a forgot-password screen in the scrolling area of the ContentView base: a directions
 * text, an email field with a fixed left icon, an error line that starts hidden, and a send
 * button. Pressing send hides the keyboard and the error line, then validates the address with
 * checkInputs; only if it passes does it show loading and send a ForgotPassword operation through
 * operationHandler. On success the observer swaps the body text for confirmation directions and
 * hides the field and button. On failure it shows a message in the error line. Any edit to the
 * field calls updateEmail with nulls, which clears the error icon, the red text and the error
 * line.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.BorderedTextView;
import com.peldelix.sdk.UI.components.RoundedButton;
import com.peldelix.sdk.UI.components.RoundedEditText;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.ForgotPassword;
import com.peldelix.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class AuthenticateWithEmailForgotPassword extends ContentView {
	/**
	 * Set and returned only by checkInputs; holds the result of the latest validation.
	 */
	private boolean isInputValid;
	private TextView body;
	/**
	 * Reassigned to a new params object before each child, because each view keeps the params
	 * instance it is given.
	 */
	private LinearLayout.LayoutParams linearLayoutParams;
	/**
	 * Always drawn at the field's left, both normally and in the error state.
	 */
	private Drawable email_icon;
	/**
	 * Drawn at the field's right only while a validation error is shown.
	 */
	private Drawable error_icon;
	private RoundedEditText email;
	private BorderedTextView email_error;
	
	public AuthenticateWithEmailForgotPassword(final Context context) {
		super(context);
		setTitle(Localisation.getStrings().ForgotPasswordTitle);
		
		// -- images --------------------------------------------
		
		byte[] iconData;
		Bitmap iconBitmap;
		
		iconData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYcwAAGHMBJcVjnwAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMTUvMTNY216HAAABEklEQVRIia2VwQ2CQBAAh43YgV1Qgg9DESRg/FGWP6MkFmF8WAJd0IGa4IPTIJzHLnFfhLvM7LHsbXQv8iWwB3LgBmTx8dQwIx7bYgWcgTVQAaU4+A5YABvg4jbOgV8cY+GYe3GZ9yOxSnrwZLCUC91nGYZaEoAD3ATIgHqOZAJeA5m4gqZWiQKexsdTIwBWiRYOELVta8rKPavgI4FSQmAtHfbQSKCQ+MILBxDf7omaqOE/BQZJEB4U/Ct+CpR1mGxGr8BY5KBkJFD8pqaO/xIoG810rXwE2va3Xitigb9fWCTRvchN8H5oEhO6GWqGK09yFroBbYYrJWuhm/6z4ApJJUAJHIAncLXCPZKrYx2A8gWJ6cYo8Jbn3AAAAABJRU5ErkJggg==",Base64.DEFAULT);
		iconBitmap = BitmapFactory.decodeByteArray(iconData,0,iconData.length);
		// Scaled through scale to a 15 by 15 square so it fits beside the field text.
		error_icon = new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(iconBitmap,scale(15),scale(15),true));

		// -- UI elements ---------------------------------------
		
		// body text
		linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(scale(8),scale(16),scale(8),0);
		
		body = new TextView(getContext());
		body.setIncludeFontPadding(false);
		body.setLayoutParams(linearLayoutParams);
		body.setText(Localisation.getStrings().ForgotPasswordDirections);
		body.setTextColor(0xFF9EA6B2);
		body.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		body.setGravity(Gravity.NO_GRAVITY);
		addScrollingView(body);
		
		// email field
		linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,scale(42));
		linearLayoutParams.setMargins(scale(8),scale(16),scale(8),0);
		
		// The error line below is added with a zero top margin, so it sits directly under this
		// top-rounded field.
		email = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_TOP);
		email.setLayoutParams(linearLayoutParams);
		email.setPadding(scale(9), 0, scale(12), scale(1));
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		email.setHint(Localisation.getStrings().LogInEmailPlaceholder);

		iconData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACn0lEQVRYhe2Yz0sUYRjHPzOkHSIFPUQYnWSHYMfdIQi9dUlBj+FdadWrEnQ1OwZR10zRzp6N1A7dOsXr7hvEG3iR+gNWCSzhnQ7zjr2NM7uM0U6H/R7fed7n+bzf9yfjhGHI/yi3aIAsdcHyqguWVw6AkGoEeArcBS4XxPIDeA88qpZLDUdINQzsA1cKAkrqO1B1tdYHwBJwXDAQRAxLwIETtwipbgJrwL2CoPaAWrVcOgRr8Qe+d6i1ngDm6ax7x8C81noi8L3DuNERUs1prdduV26d3U0ddG8PqNlAQioHqLnAquu6OwYG6Ih7qS4Zhh1g1RFShVbwUuB763aGf+DeOZdMnQfAc+AqRFOZfF68AeYD3/sWN3ysf3Zc160Bz+KOF9Ax8DBl2QwBq8CkHZwGBtAEFgPf20yM6qLuZbk0A7wA+pMdssBi/a17uVyydalN4gowCJyBmQKvhFQ7tHYv1SWjQZM7U60u8QYwGvheA0BI1SukuhZ/bLFzs3bcdSFVj+nbAEZNjVRlTeUeMB34XtMk7Qe2gDu0XnuQcCkx9R9M3qNE3nOup4FtAguB7/00nW8A28CIFZO69uBsqpPAduE6MBX3FVL1Ai+BmVZgK1rrlTi5kKpioIaSIyJj58aQbTbIV2Ay8D1pxS8Dy0mwUyKXNqzRjhPZ3JeS2NYf7uU4Uo6A+4HvvbNqzhK51+MIqZpE876bFtAmeawmsGji8xzCp8Bc4HuvrdrjwJYjpKoEvle3PjzGsrRDWg587wlAGIbsf/pSsd9jPUQuzXYYKtYGsFAtl07h95u/j2g9jRcEFWsXmK6WS0eOuR62aXMSd1B1YMoFBoDhgmFsDQMDrjlLxoC3wEmBQCeGYaxaLkmn+7cnp7pgedUFy6tfxXZSjY/0OVUAAAAASUVORK5CYII=", Base64.DEFAULT);
		iconBitmap = BitmapFactory.decodeByteArray(iconData,0,iconData.length);
		email_icon = new BitmapDrawable(context.getResources(),Bitmap.createScaledBitmap(iconBitmap,scale(19),scale(18),true));

		email.setCompoundDrawable(email_icon, null, null, null);
		email.setGravity(Gravity.CENTER_VERTICAL);
		// Edits to the field clear the error state, so a message never outlives the text it was
		// about.
		email.addTextChangedListener(new TextWatcher(email));
		addScrollingView(email);
		
		// email error
		linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,scale(42));
		linearLayoutParams.setMargins(scale(8),0,scale(8),0);
		
		email_error = new BorderedTextView(getContext());
		email_error.setPadding(scale(9), 0, scale(12), scale(9));
		email_error.setLayoutParams(linearLayoutParams);
		// Stays hidden until checkInputs or the operation's failure callback gives it text.
		email_error.setVisibility(GONE);
		addScrollingView(email_error);
		
		// send button
		linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,scale(42));
		linearLayoutParams.setMargins(scale(8),scale(16),scale(8),0);
		
		final RoundedButton button = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
		button.setLayoutParams(linearLayoutParams);
		button.setText(Localisation.getStrings().SendButton);
		button.setTextColor(0xFFFFFFFF);
		button.setTextSize(16.0f);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard so the loading state and any message are not covered.
				keyboard.hideSoftInputFromWindow(getWindowToken(),0);

				// Hides the previous server failure message before a new attempt; the icon and red
				// text are reset only by editing the field.
				email_error.setVisibility(GONE);

				final ForgotPassword forgotPassword = new ForgotPassword();
				// Copies the text at click time, so later edits do not change the request.
				forgotPassword.email = email.getText().toString();

				forgotPassword.setObserver(new OperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operationBase) {
						setLoading(false);

						body.setText(Localisation.getStrings().RememberPasswordConfirmationDirections);
						// INVISIBLE keeps the views' space, so the confirmation text does not jump
						// upward.
						email.setVisibility(INVISIBLE);
						button.setVisibility(INVISIBLE);
					}

					@Override
					protected void onFailure(OperationBase operationBase) {
						setLoading(false);
						email_error.setText(Localisation.getStrings().RememberPasswordEmailInvalidCredentialsErrorMessage);
						email_error.setVisibility(VISIBLE);
					}
				});

				// Local validation decides whether the request is sent; on failure nothing is sent
				// and loading stays off.
				if (checkInputs(email)) {
					setLoading(true);
					operationHandler.sendOperation(forgotPassword);
				}
			}
		});
		addScrollingView(button);
	}
	
	// -- input verification

	private boolean checkInputs(RoundedEditText email) {
		// Starts true; each failing rule sets it false and shows its own message.
		isInputValid = true;

		if (TextUtils.isEmpty(email.getText())) {
			updateEmail(error_icon, Localisation.getStrings().RememberPasswordEmailEmptyErrorMessage);
			isInputValid = false;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
			updateEmail(error_icon, Localisation.getStrings().RememberPasswordEmailInvalidErrorMessage);
			isInputValid = false;
		}

		return isInputValid;
	}

	private void updateEmail(Drawable icon, String errorString) {
		// All four drawable slots are set together, so the left icon is passed again each time; a
		// null icon clears the right slot.
		email.setCompoundDrawable(email_icon, null, icon, null);
		// A null message means no error: the text turns the same grey as the body and the error
		// line is GONE. Any message turns the text red and shows the line.
		email.setTextColor(errorString != null ? 0xFFFA5A59 : 0xFF9EA6B2);

		email_error.setText(errorString);
		email_error.setVisibility(errorString != null ? VISIBLE : GONE);
	}

	/**
	 * A private class that reuses the platform interface's simple name. It keeps the view it
	 * watches so that the shared callback can check it.
	 */
	private class TextWatcher implements android.text.TextWatcher {
		private View watching;

		public TextWatcher(View watching) {
			super();
			this.watching = watching;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(Editable s) {
			// This is a reference comparison, so it matches only the email field this watcher was
			// created for.
			if (watching == email) {
				updateEmail(null, null);
			}
		}
	}
}
