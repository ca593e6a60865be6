/*
 * Builds a login screen with a FacebookButton sign-in, an email and password form with inline
 * validation, links to password recovery and registration, and a tappable terms footer. Tapping
 * log in checks both fields locally and then sends an AuthenticateUserWithUsernameOrEmail
 * operation. Its observer closes the screen, marks the credentials as wrong, or reports a generic
 * or connectivity error, depending on the response code. All field status changes go through
 * updateEmail and updatePassword, so the icon, text colour and error row always change together.
 * The screen also closes itself whenever the session gains a user.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.peldelix.sdk.operations.AuthenticateUserWithUsernameOrEmail;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.CompatibilityManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is only ever built with a context and a title, so the lint check that wants the
 * standard view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class Authenticate extends ContentView
{
  /**
   * Status icon shared by both fields to mark a failed check or rejected credentials.
   */
  private Drawable error_icon;
  /**
   * Status icon shown only on the email field, and only when it is non-empty at validation time.
   */
  private Drawable tick_icon;

  /**
   * Kept as fields so updateEmail and updatePassword can pass the leading icon again each time
   * they change the trailing status icon.
   */
  private Drawable email_icon;
  private Drawable password_icon;
  private RoundedEditText email;
  private RoundedEditText password;

  /**
   * Error rows that sit directly below each field and take no space until an error string is set.
   */
  private BorderedTextView email_error;
  private BorderedTextView password_error;

  /**
   * Holds the result of the most recent checkInputs call and is reset to true at the start of each
   * call.
   */
  private boolean isInputValid;
  private SpannableStringBuilder termsSpan;
  private TextView terms;

  /**
   * This flag is static, so it is shared by every Authenticate instance. It becomes true on the
   * first log in tap, is never reset in this class, and is read through isInputVisible.
   */
  private static boolean isInputBoxVisible = false;

  public Authenticate(Context context, String title)
  {
    super(context);

    setTitle(Localisation.getStrings().LogInTitle);

    Bitmap tickBitmap;


    // The embedded image bytes are decoded with default Base64 flags (0) and then turned into a
    // bitmap before scaling.
    byte[] iconData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYcwAAGHMBJcVjnwAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMTUvMTNY216HAAABEklEQVRIia2VwQ2CQBAAh43YgV1Qgg9DESRg/FGWP6MkFmF8WAJd0IGa4IPTIJzHLnFfhLvM7LHsbXQv8iWwB3LgBmTx8dQwIx7bYgWcgTVQAaU4+A5YABvg4jbOgV8cY+GYe3GZ9yOxSnrwZLCUC91nGYZaEoAD3ATIgHqOZAJeA5m4gqZWiQKexsdTIwBWiRYOELVta8rKPavgI4FSQmAtHfbQSKCQ+MILBxDf7omaqOE/BQZJEB4U/Ct+CpR1mGxGr8BY5KBkJFD8pqaO/xIoG810rXwE2va3Xitigb9fWCTRvchN8H5oEhO6GWqGK09yFroBbYYrJWuhm/6z4ApJJUAJHIAncLXCPZKrYx2A8gWJ6cYo8Jbn3AAAAABJRU5ErkJggg==",0);
    Bitmap iconBitmap = BitmapFactory
        .decodeByteArray(iconData, 0, iconData.length);

    // Scaled to 15 by 15 scaled units with filtering on, so the icon stays smooth at the size it
    // is drawn beside the text.
    error_icon = new BitmapDrawable(context.getResources(), Bitmap
        .createScaledBitmap(iconBitmap, scale(15), scale(15), true));



    byte[] tickData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABoAAAAUCAYAAACTQC2+AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMTUvMTNY216HAAABuElEQVRIia3VwYuNURzG8c9cUizGhlJYjXnNgoXCWYiYUCzFSpLNJEezm2Jly5rXQlFSrlISoihDjOksrNg4G3+AWZMRY3Gvuu6879xr3N/ufZ7fOd9zet/f8w4tLCwYdBUpjuAOduEdzgwNGlSkuAWvsLFDnhkoqEhxUxsy0u0NDFSkuB5vsLXC/jwQUJHiWrzFtgp7HocbA4AM43kN5AdO5FC+/i9QkeIaPMTuCvsXTudQPoJlg4oUV+E+DtS0TORQNv88rCxSHMUNjOEBpnIov/aArEATR2taJnMob3YKDdzFfmzAOTxrv9w6yBBu41hNy8UcyqvdYgM7u7R9mG5/rlWQ6zhZA7mSQ3m5ymjgU4W+AzNFipu7N8LZGsi1HMoLNZ4GJvCtwhvFbJHiGBQpXsJUzT63MFkHoZ0MRYrjeILVFT1zuIfzNXs0cSqH8mdPUPvEe/AUw0st6KrHOJ5DOd+r8a8IKlIMWlPeD2waR3Iov/dzokVZ1ydsFgd7zVtnLUqGHMqkNe1zNWvea92kbwhL/CaKFLfjJdZ1yB8xnkP55V8gLJF1OZQfsBdJK4Vf4NByIPAbRz2XW5JN+bsAAAAASUVORK5CYII=",0);
    tickBitmap = BitmapFactory
        .decodeByteArray(tickData, 0, tickData.length);

    // The tick is not square, so it is scaled to 13 by 10 units, which keeps it narrower than the
    // error icon.
    tick_icon = new BitmapDrawable(context.getResources(), Bitmap
        .createScaledBitmap(tickBitmap, scale(13), scale(10), true));




    LinearLayout.LayoutParams params;

    // Each view gets its own new LayoutParams object, because a view keeps the params instance it
    // is given and sharing one would couple their margins.
    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(40));
    params.setMargins(scale(8), scale(16), scale(8), 0);

    FacebookButton facebook = new FacebookButton(getContext());
    facebook.setLayoutParams(params);
    facebook.setFacebookButtonObserver(new FacebookButton.FacebookButtonObserver()
    {
      @Override
      public void onFacebookLoginStarted()
      {
        // Blocks the screen while the external login runs; the success or failure callback lifts
        // or replaces this state.
        setLoading(true);
      }

      @Override
      public void onFacebookLoginSuccess()
      {
        // Closes directly on success. The session observer at the end of the constructor would
        // also close the screen once a user appears.
        close();
      }

      @Override
      public void onFacebookLoginFailure()
      {
        // On failure the screen stays open with loading cleared, so the user can try again or use
        // the email form.
        NotificationManager.getInstance().add(new ErrorNotification("Uh oh!", "Could not connect to Facebook!"));
        setLoading(false);
      }
    });

    addScrollingView(facebook);


    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(33));
    params.setMargins(scale(8), 0, scale(8), 0);

    Or or = new Or(getContext());
    or.setLayoutParams(params);
    or.setText(Localisation.getStrings().OrText);

    addScrollingView(or);




    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMargins(scale(8), 0, scale(8), 0);

    // Declared final so the log in click listener can read and change its visibility.
    final LinearLayout inputBoxes = new LinearLayout(getContext());
    inputBoxes.setLayoutParams(params);
    inputBoxes.setOrientation(LinearLayout.VERTICAL);
    // The grey rounded background shows through the one-unit bottom margin given to the email
    // field, which draws a thin divider between the two inputs.
    RoundedDrawable roundedDrawable = new RoundedDrawable(0xffeaedf1, scale(3), RoundedDrawable.ROUND_TYPE.ROUNDED);
    CompatibilityManager.viewSetBackground(inputBoxes, roundedDrawable);

    addScrollingView(inputBoxes);



    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(42));
    params.setMargins(0, 0, 0, scale(1));

    // ROUNDED_TOP here and ROUNDED_BOTTOM on the password field make the pair look like one
    // rounded box.
    email = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_TOP);
    email.setLayoutParams(params);
    email.setPadding(scale(9), 0, scale(12), scale(1));
    email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    email.setHint(Localisation.getStrings().LogInEmailPlaceholder);

    iconData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACn0lEQVRYhe2Yz0sUYRjHPzOkHSIFPUQYnWSHYMfdIQi9dUlBj+FdadWrEnQ1OwZR10zRzp6N1A7dOsXr7hvEG3iR+gNWCSzhnQ7zjr2NM7uM0U6H/R7fed7n+bzf9yfjhGHI/yi3aIAsdcHyqguWVw6AkGoEeArcBS4XxPIDeA88qpZLDUdINQzsA1cKAkrqO1B1tdYHwBJwXDAQRAxLwIETtwipbgJrwL2CoPaAWrVcOgRr8Qe+d6i1ngDm6ax7x8C81noi8L3DuNERUs1prdduV26d3U0ddG8PqNlAQioHqLnAquu6OwYG6Ih7qS4Zhh1g1RFShVbwUuB763aGf+DeOZdMnQfAc+AqRFOZfF68AeYD3/sWN3ysf3Zc160Bz+KOF9Ax8DBl2QwBq8CkHZwGBtAEFgPf20yM6qLuZbk0A7wA+pMdssBi/a17uVyydalN4gowCJyBmQKvhFQ7tHYv1SWjQZM7U60u8QYwGvheA0BI1SukuhZ/bLFzs3bcdSFVj+nbAEZNjVRlTeUeMB34XtMk7Qe2gDu0XnuQcCkx9R9M3qNE3nOup4FtAguB7/00nW8A28CIFZO69uBsqpPAduE6MBX3FVL1Ai+BmVZgK1rrlTi5kKpioIaSIyJj58aQbTbIV2Ay8D1pxS8Dy0mwUyKXNqzRjhPZ3JeS2NYf7uU4Uo6A+4HvvbNqzhK51+MIqZpE876bFtAmeawmsGji8xzCp8Bc4HuvrdrjwJYjpKoEvle3PjzGsrRDWg587wlAGIbsf/pSsd9jPUQuzXYYKtYGsFAtl07h95u/j2g9jRcEFWsXmK6WS0eOuR62aXMSd1B1YMoFBoDhgmFsDQMDrjlLxoC3wEmBQCeGYaxaLkmn+7cnp7pgedUFy6tfxXZSjY/0OVUAAAAASUVORK5CYII=",0);
    iconBitmap = BitmapFactory
        .decodeByteArray(iconData, 0, iconData.length);

    email_icon = new BitmapDrawable(context.getResources(), Bitmap
        .createScaledBitmap(iconBitmap, scale(19), scale(18), true));


    // The field icon goes in the first slot. updateEmail later puts the status icon in the third
    // slot and keeps this one in the first.
    email.setCompoundDrawable(  email_icon,
                                null,
                                null,
                                null        );


    email.setGravity(Gravity.CENTER_VERTICAL);
    // Any edit clears the email field's status icon, error row and error colour through the
    // watcher.
    email.addTextChangedListener(new TextWatcher(email));

    inputBoxes.addView(email);



    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(42));

    email_error = new BorderedTextView(getContext());
    email_error.setPadding(scale(9), 0, 0, scale(9));
    email_error.setLayoutParams(params);
    email_error.setVisibility(View.GONE);

    inputBoxes.addView(email_error);



    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(42));

    password = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_BOTTOM);
    password.setLayoutParams(params);
    password.setPadding(scale(9), 0, scale(12), 0);
    // The password variation masks the input. It also switches the typeface to monospace, which
    // the next line undoes.
    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    password.setTypeface(Typeface.DEFAULT);
    password.setHint(Localisation.getStrings().PasswordTitle);


    iconData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACLElEQVRYhe2XP4sTQRiHnw0q3CFYnAGxshCXAxezeFUs5O4TpJYTCw+xsT7wAxykthFRUPMFrG2OK7RSJjLiMaeClYWenRA0ZGOROYmTmd3Z7AQX8QcLO/9+75N9d9+ZROPxmDqq8bcBXDpmdkRRVLhISLUEXAc6wBrQ1ENfgVfAM6CXJvGgyMuVscgcKAITUt0AdoCzBTE/A3fTJH6yUDAh1QngHnCrAMjUA+BOmsQ/y4DNpDJHj4DNklAw+SHLTFLvLa+XX0h10wI1Ah4DG8AZfW3ovpExd1N7eKswlUKqk8AnYGWq+xDopEn8wmYqpLrC5AM4PdX9DTiXJvH36bmuVPo8sWsG1CgPCkCPdfjzya1oLy/5gHWMdi8PyoDrFXhVAlsz2k99zS1zTS+nfMCaRvudr7llbvP1m/3iCk4BmMPkhy9VlmVfZgI2Gqd81uaCXb60WmmHr7K+tpt4bcGsBVZI1QK6wDpwPHDMIbALbKdJ3PfexPtvD1rAS2ApMJCpAdBuXbzQtw3aUtll8VDoGF3XoA1sfXEs/rFsYGXfqT1gVV97Jdc6Y5U5j7m0lSbxBwAh1RbwPoBnkHJxeHSTZdnHAH5A4DpWdaeYVm0L7H+wsvqnwX7/4RBSnQ/gB4SpYw+FVLf1/f0AfoAdbEi56n8V2J8z/tA1YEvl7pxB5pEzlg1sm8mRZNEa6FhWzYClSdwH2sBzch51BQ21d1vHsmrmoFgX1baO/QIUUZxi50h+cgAAAABJRU5ErkJggg==",0);
    iconBitmap = BitmapFactory
        .decodeByteArray(iconData, 0, iconData.length);

    password_icon = new BitmapDrawable(context.getResources(), Bitmap
        .createScaledBitmap(iconBitmap, scale(19), scale(18), true));

    password.setCompoundDrawable(password_icon,
        null,
        null,
        null        );

    password.setGravity(Gravity.CENTER_VERTICAL);
    // Editing the password clears its status in the same way as the email field.
    password.addTextChangedListener(new TextWatcher(password));

    inputBoxes.addView(password);



    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(42));

    password_error = new BorderedTextView(getContext());
    password_error.setLayoutParams(params);
    password_error.setPadding(scale(9), 0, 0, scale(9));
    password_error.setVisibility(View.GONE);

    inputBoxes.addView(password_error);




    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(42));
    params.setMargins(scale(8), scale(16), scale(8), 0);

    RoundedButton login = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
    login.setLayoutParams(params);
    login.setText(Localisation.getStrings().LogIn);
    login.setTextColor(0xffffffff);
    login.setTextSize(16);
    login.setTypeface(Typeface.DEFAULT_BOLD);
    login.setGravity(Gravity.CENTER);
    login.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Old error rows are hidden before each attempt; checkInputs shows again only those that
        // still fail.
        email_error.setVisibility(View.GONE);
        password_error.setVisibility(View.GONE);


        // The form is only validated and submitted while the input container is visible. Otherwise
        // this tap just reveals it, further down.
        if(inputBoxes.getVisibility() == View.VISIBLE)
        {
          if(checkInputs(email, password))
          {
            // Hides the soft keyboard so the loading state and any error rows are not covered.
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);


            AuthenticateUserWithUsernameOrEmail operation = new AuthenticateUserWithUsernameOrEmail();
            operation.usernameOrEmail = email.getText().toString();
            operation.password = password.getText().toString();
            operation.setObserver(new OperationObserver(true)
            {
              @Override
              protected void onSuccess(OperationBase operation)
              {
                setLoading(false);

                try
                {
                  // The outcome is read from the responseCode field of the JSON body, not from the
                  // callback alone.
                  switch(((AuthenticateUserWithUsernameOrEmail)operation).communication.getResponseBodyAsJSONObject().getInt("responseCode"))
                  {
                    // Only 200 closes the screen. Any other code reaching the success callback is
                    // shown as bad credentials.
                    case 200:
                    {
                      close();
                      break;
                    }

                    default:
                    {
                      showAccountError();
                      break;
                    }
                  }
                }
                catch(JSONException e)
                {
                  // If the body cannot be parsed, loading has already been cleared and nothing
                  // else is shown, so the form stays as it was.
                  e.printStackTrace();
                }
              }

              @Override
              protected void onFailure(OperationBase operation)
              {
                setLoading(false);

                try
                {
                  switch(((AuthenticateUserWithUsernameOrEmail)operation).communication.getResponseBodyAsJSONObject().getInt("responseCode"))
                  {
                    // A 401 means the server rejected the credentials, so it gets the inline
                    // account error rather than a popup.
                    case 401:
                    {
                      showAccountError();
                      break;
                    }

                    default:
                    {
                      ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                      break;
                    }
                  }
                }
                catch (Exception e)
                {
                  // Any exception here, such as a missing or unparsable body, is reported as
                  // either no connection or a generic error, chosen by the shared connectivity
                  // flag.
                  e.printStackTrace();
                  if (!OperationHandler.connectivity)
                  {
                    ErrorManager.error(
                      getContext(),
                      ErrorManager.Error.NoInternetConnection);
                  }
                  else
                  {
                    ErrorManager.error(
                      getContext(),
                      ErrorManager.Error.GenericErrorOccurred);
                  }
                }
              }
            });

            // Loading is turned on after sending. The observer's callbacks are what turn it off
            // again.
            operationHandler.sendOperation(operation);

            setLoading(true);
          }
        }

        // This runs on every tap, whether or not validation passed, so the form stays visible and
        // the static flag records that input was shown.
        inputBoxes.setVisibility(View.VISIBLE);

        isInputBoxVisible = true;
      }
    });

    addScrollingView(login);



    TextView forgot = new TextView(getContext());
    forgot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    forgot.setPadding(scale(8), scale(16), scale(8), 0);
    forgot.setIncludeFontPadding(false);
    forgot.setGravity(Gravity.LEFT);
    forgot.setTextColor(0xff41a5ef);
    forgot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    forgot.setText(Localisation.getStrings().LogInForgotPassword);
    forgot.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Pushes the password recovery screen; this screen stays underneath it.
        next(new AuthenticateWithEmailForgotPassword(getContext()));
      }
    });

    addScrollingView(forgot);



    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMargins(0, scale(36), 0, scale(16));
    params.gravity = Gravity.CENTER;

    TextView new_user = new TextView(getContext());
    new_user.setLayoutParams(params);
    new_user.setGravity(Gravity.CENTER);
    new_user.setTextColor(0xff41a5ef);
    new_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    new_user.setText(Localisation.getStrings().LogInSignUp);
    new_user.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Pushes the registration screen in the same way as the recovery link.
        next(new AuthenticateWithEmailRegister(getContext()));
      }
    });

    addScrollingView(new_user);



    // A zero-size view with weight 1 takes up the leftover height, which pushes the terms footer
    // toward the bottom.
    View stub = new View(getContext());

    params = new LinearLayout.LayoutParams(0, 0);
    params.weight = 1;

    stub.setLayoutParams(params);

    addScrollingView(stub);



    RelativeLayout.LayoutParams terms_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    terms_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    // Style the trailing 19 characters (the link part) of the terms text
    termsSpan = new SpannableStringBuilder(Localisation.getStrings().TermsAndConditions);
    // setSpan needs a start of at least 0, so the localised string must be at least 19 characters
    // long. For example, a 60-character string styles indices 41 to 60. The bold span is inclusive
    // at both ends, so text inserted at its edges would also be bold.
    termsSpan.setSpan(new StyleSpan(Typeface.BOLD), Localisation.getStrings().TermsAndConditions.length() - 19, termsSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    // The colour span uses the same colour as the base text set below, so bold is what visibly
    // marks the link part.
    termsSpan.setSpan(new ForegroundColorSpan(0xff9ea6b2), Localisation.getStrings().TermsAndConditions.length() - 19, termsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    terms = new TextView(getContext());
    terms.setLayoutParams(terms_params);
    terms.setText(termsSpan);
    terms.setTextColor(0xff9ea6b2);
    terms.setBackgroundColor(0xffffffff);
    terms.setPadding(scale(8), scale(8), scale(8), scale(8));
    terms.setGravity(Gravity.CENTER);
    terms.setTextSize(12);
    terms.setIncludeFontPadding(false);
    terms.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Opens the terms page in a floating web view layered on top of this screen, titled with
        // the same localised terms string.
        FloatingScreen floating = new FloatingScreen(getContext());
        floating.addContentView(new FloatingWebView(getContext(), Localisation.getStrings().TermsAndConditions, "http://www.vendor.example/terms-conditions"));
        LegacyLayer.getInstance().addFloatingScreen(floating);


        JSONObject data = new JSONObject();

        try
        {
          data.put("domain", "http://www.vendor.example/terms-conditions/");
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }

      }
    });

    addScrollingView(terms);


    // Closes the screen whenever the session's user entity changes from none to some user. This
    // happens however the login was made, including outside this screen.
    Session.addEntityChangedObserver(new EntityChangedObserver(true)
    {
      @Override
      protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity entityBefore, Session.Entity entityAfter)
      {
        if(entityType == Session.Entity.Type.USER)
        {
          if(entityBefore == null)
          {
            close();
          }
        }
      }
    });
  }



  /**
   * Validates both fields and updates their status views as it goes. A non-empty email only gets a
   * tick. The password must be non-empty and at least 6 characters; for example, "abc" has length
   * 3 and fails with the sign-up password message. A valid password leaves its status untouched.
   */
  private boolean checkInputs(RoundedEditText email, RoundedEditText password)
  {
    isInputValid = true;

    if(TextUtils.isEmpty(email.getText()))
    {
      updateEmail(error_icon, Localisation.getStrings().LogInEmailEmptyErrorMessage);
      isInputValid = false;
    }
    else
    {
      updateEmail(tick_icon, null);
    }

    if(TextUtils.isEmpty(password.getText()))
    {
      updatePassword(error_icon, Localisation.getStrings().LogInPasswordEmptyErrorMessage);
      isInputValid = false;
    }
    else if(password.getText().length() < 6)
    {
      updatePassword(error_icon, Localisation.getStrings().SignUpPasswordInvalidErrorMessage);
      isInputValid = false;
    }

    // Both fields are always checked before returning, so both error rows can be shown at once.
    return isInputValid;
  }

  /**
   * Sets the email field's trailing status icon, which may be null to clear it. A non-null
   * errorString colours the text as an error and shows that string in the row below; null restores
   * the normal colour and hides the row.
   */
  private void updateEmail(Drawable icon, String errorString)
  {
    email.setCompoundDrawable(email_icon, null, icon, null);
    email.setTextColor(errorString != null ? 0xfffa5a59 : 0xff9ea6b2);
    email_error.setText(errorString);
    email_error.setVisibility(errorString != null ? View.VISIBLE : View.GONE);
  }

  /**
   * Mirrors updateEmail for the password field and its error row.
   */
  private void updatePassword(Drawable icon, String errorString)
  {
    password.setCompoundDrawable(password_icon, null, icon, null);
    password.setTextColor(errorString != null ? 0xfffa5a59 : 0xff9ea6b2);
    password_error.setText(errorString);
    password_error.setVisibility(errorString != null ? View.VISIBLE : View.GONE);
  }

  /**
   * Puts the single credentials message under the email field only, while both fields get the
   * error icon.
   */
  private void showAccountError()
  {
    updateEmail(error_icon, Localisation.getStrings().LogInInvalidCredentialsErrorMessage);
    updatePassword(error_icon, null);
  }

  /**
   * Clears a field's status as soon as it is edited, so stale errors do not remain while the user
   * corrects the input.
   */
  private class TextWatcher implements android.text.TextWatcher
  {
    private View watching;

    public TextWatcher(View watching)
    {
      this.watching = watching;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
      // Compares by reference with the two field instances to decide which field's status to
      // clear.
      if(watching == email)
      {
        updateEmail(null, null);
      }
      else if(watching == password)
      {
        updatePassword(null, null);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
  }

  /**
   * Reports whether any Authenticate screen has had its login button tapped, based on the shared
   * static flag.
   */
  public static boolean isInputVisible()
  {
    return isInputBoxVisible;
  }
}
