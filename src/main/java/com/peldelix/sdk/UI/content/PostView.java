/*
 * Builds a modal composer where the user writes a text post and can attach one image, then sends
 * it through one of two operations. The constructor creates a header with cancel and post buttons,
 * a text row with a camera button, and a hidden image frame, and adds each as a static view of the
 * parent ContentView. Text edits and image changes both call updatePostButton, which recolours the
 * post button from isPostEnabled. A click on post disables the button and shows loading, then
 * sends the image upload if a bitmap is set, or the text-only operation otherwise. The matching
 * observer clears loading and, on success, dismisses the view and fires REFRESH_ACTIVITIES.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.CustomEditText;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.QueueableOperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.Discuss;
import com.peldelix.sdk.operations.UploadActivityWithImage;
import com.peldelix.sdk.strings.Localisation;

/**
 * Uses operationHandler, session, setLoading, dismissModalView, addStaticView and next from
 * ContentView; the static views are added in the order header, text row, image frame.
 */
public class PostView extends ContentView {

	/**
	 * Text-only post operation, reused for every send; its comment and target are overwritten just
	 * before each send, so a retry after failure carries the current text.
	 */
	private Discuss postActivity = new Discuss();
	/**
	 * Text-plus-image operation; its text and bitmap are overwritten before each send, and its
	 * observer also handles the queued case.
	 */
	private UploadActivityWithImage postActivityWithImage;

	/** The {@link Bitmap} that we've got, if any. */
	private Bitmap imageBitmap;

	// Widgets
	private CustomEditText editText;
	/**
	 * Shows the chosen image inside imageFrame.
	 */
	private ImageView activityImage;
	/**
	 * Opens the ImageChooser when clicked.
	 */
	private ImageView camera;
	private RelativeLayout headerBar;
	private TextView cancel;
	private TextView post;
	/**
	 * Visible only while imageBitmap is non-null; setImageBitmap keeps the two in step.
	 */
	private FrameLayout imageFrame;

	// Scaling features
	private Utilities.Scaler scaler;

	public PostView(Context context) {
		super(context);
		
		// If successful, we dismiss the view and send out the REFRESH_ACTIVITIES event.
		postActivity.setObserver(new OperationObserver(true) {
			@Override
            protected void onSuccess(OperationBase operation)
			{
				setLoading(false);
				dismissModalView();
				post.setEnabled(true); // reset the button
				// Fired after the view is dismissed, so anything listening on the Bus can reload
				// the activity list.
				Bus.getInstance().fireEvent(Event.Type.REFRESH_ACTIVITIES);
			}
			
			@Override
            protected void onFailure(OperationBase operation)
			{
				setLoading(false);
				post.setEnabled(true); // reset the button
				// connectivity is a static flag on OperationHandler: when false the user gets the
				// no-connection error, otherwise the generic one.
				if (!OperationHandler.connectivity)
					ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
				else
					ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
			}
		});

		postActivityWithImage = new UploadActivityWithImage();
		postActivityWithImage.setObserver(new QueueableOperationObserver(true)
		{	
			// Called when the upload is queued rather than finished: loading stops and the view
			// closes, but no REFRESH_ACTIVITIES event is fired here.
			@Override
            protected void onQueue(OperationBase operation)
			{
				setLoading(false);
				dismissModalView();
			}
			
			@Override
            protected void onSuccess(OperationBase operation)
			{
				setLoading(false);
				dismissModalView();
				post.setEnabled(true); // reset the button
				Bus.getInstance().fireEvent(Event.Type.REFRESH_ACTIVITIES);
			}
			
			@Override
            protected void onFailure(OperationBase operation)
			{
				setLoading(false);
				post.setEnabled(true); // reset the button
				// Upload failure shows a short toast instead of going through ErrorManager, so no
				// connectivity check is made on this path.
				Toast.makeText(getContext(), "Failed to upload your picture, please try again", Toast.LENGTH_SHORT).show();
			}
		});

		// Scaler converts design units to pixels for this device; every size, margin and padding
		// below goes through it, such as the header height of 48 units.
		scaler = new Utilities.Scaler(context);

		// Header bar
		ViewGroup.MarginLayoutParams headerLp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, scaler.scale(48));
		headerBar = new RelativeLayout(context);
		headerBar.setLayoutParams(headerLp);
		// Colours are ARGB ints with full alpha.
		headerBar.setBackgroundColor(0xFF2A3B45);
		headerBar.setPadding(scaler.scale(8), 0, scaler.scale(8), 0);
		// Added first, so the header comes before the text row and image frame.
		addStaticView(headerBar);

		// Left button
		RelativeLayout.LayoutParams cancelLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Cancel sits at the left edge, vertically centred in the 48-unit header.
		cancelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cancelLp.addRule(RelativeLayout.CENTER_VERTICAL);
		cancel = new TextView(context);
		cancel.setLayoutParams(cancelLp);
		cancel.setTextColor(0xFFFFFFFF);
		cancel.setTextSize(16.0f);
		cancel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		cancel.setText(Localisation.getStrings().CancelButton);
		headerBar.addView(cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; nothing is sent.
				dismissModalView();
			}
		});

		// Right button
		RelativeLayout.LayoutParams postLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		postLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		postLp.addRule(RelativeLayout.CENTER_VERTICAL);
		post = new TextView(context);
		post.setLayoutParams(postLp);
		// Starts in the grey that updatePostButton uses when isPostEnabled is false, since the
		// field starts empty and no image is set.
		post.setTextColor(0xFF9EA5B2);
		post.setTextSize(16.0f);
		post.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		post.setText(Localisation.getStrings().PostButton);
		headerBar.addView(post);
		post.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				// Guard the posting against multiple clicks
				if (isPostEnabled())
				{
					// Disabling before sending blocks a second click until an observer re-enables
					// the button; isPostEnabled alone would not, because the text stays the same
					// while the request runs.
					post.setEnabled(false);
					setLoading(true);
					
					if (isBitmapSet()) {
						// Upload the bitmap too
						postActivityWithImage.text = editText.getText().toString().trim();
						postActivityWithImage.bitmap = imageBitmap;
						operationHandler.sendOperation(postActivityWithImage);
					} else {
						postActivity.comment = editText.getText().toString().trim();
						// The post's target is the guid of the session's GAME entity.
						postActivity.target = session.get(Session.Entity.Type.GAME).getGuid();
						operationHandler.sendOperation(postActivity);
					}
				}
			}
		});
		
		// Base64 image data, decoded below into the camera button's bitmap.
		String cameraBase64 = "iVBORw0KGgoAAAANSUhEUgAAADwAAAAwCAYAAABNPhkJAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMjUvMTMfeyRXAAAEX0lEQVRogeWaXWhcRRTHf3tdLanYMq2iFouiUPrQqsViYyPKCL5IrbGgFYb0pS/FD5CABiEvhZT6ASJ+FF/60jAYkapUCBS0g6WKeSiCtlCEiFpJI1aGVNoUjHd9uLO6Sfbevbtz1tb6h7zcmfs788/u3Zlzzq0gLG19L/AecJsA7jww7Ix6Q4AFQEUKBKCtvw6YBG6Q5AIPO6M+lQAlEpAG9SNvFmCXFEja8HphnjhX2vBmYV5da7T1KyVAYoa19dcAG6V4TbRJAiL5CW8AlgjyFup+CYik4W59nevqlYBIGr5PkNVM92rrq7GQefvwg6O/VZIk2QoMAH3AjQvn/AdUA34BvgBG0zQ99PnAylp98G8z2vpbgfcR+nG4jDQBbHdG/QjBsLb+DuAr4PpLuLBu6izQ64yarITn4mtgXZeDzgHfAT8AM+HacrIz9xog+vlsoRPAhiqwg+6ZnQHGgA+BY86oC80maeuXkm0724CnyP4R0loH7Kho6z8DHhKGnwP2Au84o35v58aQgDwDvAQsE17XkYq2/gLQIwgdB3Y6o6ZjINr6m4D9wCMiq8o0myBrdiRN0y2xZgGcUdNpmm4BRgTWVVdPRVtfaz2vlIacUa8KseZJW/8i8IoES8rw286o51pNCgeb1cDN4dKZNE1PNx4M8qStfwt4NnKdIlvBN8Bg0QRt/e3AC8BWYFXjWJIkU9r6Q8BrzqjvCzCDwAPAnTGLlfiE+5xRXzYb0NYnwHD4u7oF5w+y53XEGZXm8DaTHRk7VmzyMF5gtgocBHbT2ixhzm7gYF6SEGKNd7hWIN7wvoKxl8lqXO2qP9zbScyWijF8DjjcbEBbfzctnusWGgyMZjocYnekGMNHnVFzOWPPE5dWVgJjkULMo52CYwyfLBh7NIJbhlEUu1Axhs80u6itXwWsiODWtSKwSscuoxjDeUnB0ghmWVZbCUmjYgznpXAzOdc7UR6r4/QxxvDqZhedUb8CUxHcuqYCq3TsMooxfFfB2AcR3DKMotiFijHcp63PSy1fBy5GsC8GxiKFmH2dgmMMLyErySySM+onYCiCPRQYzbSNiA5H7NEyNyV0Rr0J7OmAuSfc23bMMoo1vElb/1jeoDNqGNgOlKmATJPVj4fzJoRYUXVzifTwNLDeGZW7HWnrrwV2kiUGvfxTVpolq4d/DOx3Rp0vYCwHviXiFxrkKh6fAI87o/4sM1lbvwzAGVUqCdDWXwV8hMCRVbKm9W6apk+XKde0o1AW2ofQaw+S3cNdSZKMFWxVbUtb35MkyRiX8TseTwLHtfX3xIIC43hgiknyK92oGjAK7HVGnWrnRm39WrKuwwBdaNV2o/PQqBpwjOyY6IBTC4sGoX61FtDAE2Q9pm71pGe71VvK0xzwM/O7h7fQ/c5hXUeqgOXfM1xF5pXETmUT4ABZ7/RK1wngQBKeqX6yLvmVqrNAvzNqLgFwRk2SvVQ2cUmX1R1NABuDx//fWzx/ATDRTjM4Rb3pAAAAAElFTkSuQmCC";
		byte[] cameraImage = Base64.decode(cameraBase64, Base64.DEFAULT);
		Bitmap smallCamera = BitmapFactory.decodeByteArray(cameraImage , 0, cameraImage.length);
		// The decoded bitmap is resized with filtering to 20 by 16 scaled units, so the icon has
		// the same scaled size whatever the density.
		Drawable cameraDrawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(smallCamera, scaler.scale(20), scaler.scale(16), true));
		
		// Edit text
		LinearLayout editTextLayout = new LinearLayout(getContext());
		editTextLayout.setBackgroundColor(0xFFFFFFFF);
		editTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Zero width with weight 1 gives the text field all the row width left after the camera
		// button.
		LinearLayout.LayoutParams editTextLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		editTextLp.weight = 1;
		editText = new CustomEditText(getContext());
		editText.setLayoutParams(editTextLp);
		// Dropping the default background leaves only the row's white colour behind the text.
		editText.setBackgroundDrawable(null);
		editText.setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
		editText.setHintTextColor(0xFFCFD3D9);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		editText.setTextColor(0xFF9EA6B2);
		// Three lines tall with text from the top; ellipsize at START trims the beginning of text
		// that overflows.
		editText.setLines(3);
		editText.setGravity(Gravity.TOP);
		editText.setEllipsize(TextUtils.TruncateAt.START);
		editText.setHint(Localisation.getStrings().ActivityPostPlaceholder);
		editText.setHintTextColor(0xFFCFD3D9);
		editText.addTextChangedListener(new TextWatcher(){
			public void    afterTextChanged(Editable s){}
            
            
            public void    beforeTextChanged(CharSequence s, int start, int count, int after){}
            
            // Each text change recomputes the button colour; click time checks isPostEnabled again
            // on its own.
            public void    onTextChanged(CharSequence s, int start, int before, int count){
            	updatePostButton();
            }
		});
		editTextLayout.addView(editText);

		LinearLayout.LayoutParams cameraLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The camera button sits at the bottom of the row, beside the last text line.
		cameraLp.gravity = Gravity.BOTTOM;
		camera = new ImageView(getContext());
		camera.setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
		camera.setImageDrawable(cameraDrawable);
		camera.setLayoutParams(cameraLp);
		editTextLayout.addView(camera);
		addStaticView(editTextLayout);

		// Image frame, hidden until an image is chosen.
		imageFrame = new FrameLayout(getContext());
		// 210 scaled units tall and GONE, so it takes no space until setImageBitmap receives a
		// non-null bitmap.
		imageFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaler.scale(210)));
		imageFrame.setVisibility(View.GONE);

		activityImage = new ImageView(getContext());
		// CENTER_CROP fills the frame, keeps the aspect ratio and crops whatever overflows.
		activityImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageFrame.addView(activityImage);

		ImageView closeImage = new ImageView(getContext());
		FrameLayout.LayoutParams closeImageLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Top-right corner, 8 units in from the top and right; added after activityImage, so the
		// FrameLayout draws it over the image.
		closeImageLp.gravity = Gravity.RIGHT | Gravity.TOP;
		closeImageLp.setMargins(0, scaler.scale(8), scaler.scale(8), 0);
		closeImage.setLayoutParams(closeImageLp);
		String closeBase64 = "iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAVdEVYdENyZWF0aW9uIFRpbWUAMjgvNy8xNPEyzPIAAAxaSURBVHic5Zx/UFVlGsc/7+UiiHC1hZrurIUSpKkRQaHjz5p03KZJMzbSiWgnYxMT3JhdaSYm/7IRW3OLilWzyR87MqZTMtMYUs0oxoDDCBuUpCii42AmjGD8Grj33T/OOdfD4QL3nHsvZvudYTzned/7Pu/5+rznvD+e5xGMIaSUEUAqkAQ8CEwF7gVigImG6h3ANeAi0AzUA3XASSFE91j1WQRbgZTyPmAl8CQwBwjxs0kXUAUcAUqEEOf8bG/sIaWMlFK+KqWslKPA7XYP++cjvlN1RQbjWQJqQVLKPwC5wN8YOmSQUg661v5G7KAQCCE81/p/DegA/gW8L4Rot/QA3vQHohEpZTiwAcgHIgxlnn/dbjc9PT20tbVx5swZGhsbOX36NE1NTVy5coXOzk6EEDgcDpxOJ/Hx8cycOZNp06aRkJBAdHQ0YWFhhIQoo3QYorqBQmCLEKLX32fzmyAp5Z+AfwOxXsoYGBjg559/pqKigrKyMurq6vjll18s6XI6nTz66KMsXbqU1NRU7rzzTux2+3BENQNrhRBfWVKmwjJBUsoJwEdAppcyenp6qKmpYdeuXVRXV3Pjxg1/+jkEUVFRzJ8/n6ysLBITEwkPDwe8WtWnwDohRJcVPZYIklLOBA4AM3QyDzHHjh2juLiYU6dOWWneNObNm0dWVhbz5s0jPDwcm81mrPITkCaE+MFs26YJklI+A5QAYToZAwMD1NTUUFhYSG1tLQMDA2ab9gt2u52HHnqIgoICkpOTCQkJMVpTL7BKCPGFmXZNESSlXA3sAGzqPVJK2tvb2bRpE6WlpfT2+v1e9Avjx4/nhRdeIC8vj6ioKKM1uYG/CiF2+dqezwRJKfOBzXrZwMAA9fX1ZGVl0dra6mtTY4L4+Hi2b99OQkICNpvNaE1vCCEKfWlnyGD1BillDjpytCF18OBB0tLSfnPkADQ1NfH0009z5MgRXC6Xcb61WX2mUTGqBUkp/4zyQhbqPf39/WzZsoXi4mIrfR9z5Ofnk52dbZwSSCBdCHFwpN+OSJCU8iGgGvWFrFnOxo0b2b17dwC6PnbIy8tj/fr1xpd3LzBHCPHf4X437BCTUjqAwxjI2bp1621HDsC2bdvYuXOncbiFA4fVZ/WKkd5BH6KbHbvdbkpKSigqKgpIh8caUko2bdrEl19+idvt1hfFojyrV3gdYlLKZSjWAyjk1NXVsWLFijGf3wQaERERHD58mAceeMD4ZVsuhCg11h9CkLqEOAs41Xs6OjpYvHjxb/JrZQWxsbGUlZURGRmpJ+kyMM24JPE2xPJRyQFwuVy89dZbvxtyAFpaWnj77bdxuVx68R9Rnn0QBlmQlDIGZYtzvHpPRUUFq1atCmJ3bx0OHz5MSkqK3oq6gVghxDVNYLSgfFRyALq6uti4cWPQO3qr8Oabb9LX16f/qkVgsCIPQeqnbo1273a7+eqrrzhz5owl5RkZGVRWVnL58mVqa2vJzc31bHT5g8jISDZv3kxjYyOXL1+mrKyMxx9/3FJbDQ0NHDt2zDjLflX/2b85rZTyNeAD9Zquri6WL19OY2OjacXZ2dkUFBQMkZeWlpKbm0t/f7/pNkHZAyopKSEpKWmQ3O1289JLL/Htt9+abjMlJYWSkhIiIgZthK4TQnwIg4fYK/oaJ0+epKmpybTC8PBw8vLyvJYtW7aMnTt3Ehoaarpdh8PhlRwAm83GG2+8YbpNUKyovr7eaEUeLrRti+koZ1WeGfPu3bstzXmmTp1q/N8YhCVLlpgmKTo6ms8//9wrORpmzpxpqp8a+vr62LNnj/GLlqRy4rGgNH3ptWvXOHHihCWF169fH7WOGZKio6M5cOAA06dPH7FeR0eHz3004ujRo3R2dhqtKA1uEvSkvuT48eOWN75aW1uprKwctZ4vJPlKDsBnn31mqp96dHd3U11dbRQ/CWBTj4PnaFKXy8XRo0ctKwPIycmhpaVl1HojkWSGnNraWjZv3jxqvZFQXl5uHGZzpJQRNpSz8hBQ3j+9vb1+b7ZfuXKFtLQ0yySZIaeqqopVq1bR09PjV5+rqqro7+/XD7MQINWG+nLW0N7ebvncSo/W1lZLJJkhp7KykoyMjIAcKV26dMlbO0k2FC8LQLGgn376adTjYF9hlqRdu3aZIiczM9Nvy9Hgdrs5f/68UfygDcUFBVAIsjIxHAlmSHriiSduCTkazp8/b9wrmmpD8c/xWM33338fUKVgjqTRECxyAH788Uej6F4bivMSQgiklJw+fTrgiiEwJAWTHIDm5mbj6yXGhs5NxWazBXXfxx+Sgk0OwMWLF42iiUM2zIJ9MmqFpLEgB7w/u08Hh/8v0I6p9cNsCEGaG0mw4HQ6OXToELGxQ9yJhsXcuXPZs2cP48ePH72yH/C2yLahuK4BylzA6XQOqRQoWCFHw1iQNGXKFKOow4biautBQkJCUJT7Q46GYJMUFxdnPAq6ZkPZpAeUT31ycnLAFQeCHA3BJEkzDh1JF20ovnyegmnTpgVUqRlyvvnmG59m8sEi6b777jNaULMNxYMdCDxBZsgpLy9n9erVpKen3xKS7HY7sbGxRoLqbSju/R7ExMRw1113+a3QLDlZWVn09/fT1tZmiqR9+/YRFRUVkP46HEN8GOpswEkU934AwsLCSElJ8UvZ3XffbYkcDWZImjNnDvv37/fbkhYtWmT0H3IBJ21qYEgVKEMsJCSExYsX+6WsqKjIMjkazJD08MMPWz7V0LBo0SLjuV2VEKJbmygeMVa2OmF0Op3MnTt31HojkaPBDEnPPfecqX7q4XA4mD17tlF8BG7OpA9pUiEEMTExLFiwwJKySZMmjVrHF3I0+ErSxIlDQkN8xpIlS7z9/hCoBAkhGgGPG5rdbiczMxO73W5aWXNzM93dw4dzmSFHQ1tbGytWrKCurm7YOj/8YNpHHFDchjMyMoyueXUqJ4PWYju1CyEEqampxMfHm1bY29vLu+++67WstLTUNDkaOjs7WblypVeS3G635VON5ORkEhMTjZ/3j7ULPUF7Ac+udUREBDk5PnnKDkFxcTH5+fmeLY2rV69SWFjIunXrLJ/LA9y4cYPnn3+evXv3ejbYGxoayMzMtHQuD7BmzRrCwsL0ohsoXABD/YPeAf6uXtPd3c2zzz5LQ0ODJeVwc6cyGPC37dTUVEpKSowE/VMI8Q+PDn2J6kDVghrzJaWkurqatLRBJ9O/C9jtdsrLy0lISPDdgUot2Kq755FHHiE9PX0s+jymyMnJIS4uzijeqicHfHTi7OzsZOnSpVy6dClY/R1TTJ8+nS+++MK4RGkFEkZ14lQrrNHd43A42L59+4huLbcLIiMj+fjjj4mMHBIDvMZb0J3XPWnVX3if7p5Zs2ZRWFg4XPjjbYPi4mJvq/b/ePORhpE37V8DLngq2mwsW7aMDRs23JYkCSF45513WLhwoTGGrBlYO9zvhiVICNEJPIMS8OFZyK5du5bXX389QN0eGwghKCgoID093bgg7QVWqM/qFSMe+6hRMC+ihA55SMrNzSU/f4jP9W8S48aNY8uWLbzyyivG5YQEXhwp0gd8jDhUg8/e193jcrn4+uuvWb9+Pb/++qvV/gcVDoeD4uJiFixY4C3qMFcIMWpkjuWQTC1RwIULF1i9ejVnz5411flgY9asWezYsYN77rnHWxS0zyGZfgX1grJQ7Orq4r333mPfvn0Bj483i6ioKF5++WWys7OZMGHCoNQWBDOoV4MaFr4fJRhNk+Fyuaivr2fbtm2cOHGCvr4+s037BbvdzmOPPUZ+fj7333//rQkL16AmFjgITDfI6evr49SpUxQVFXH8+HErzZvG/PnzycvLIykpiXHjxgFDMjD8iBKfGvzEAhrUJckHwF90Mk95X18fjY2NfPLJJ1RUVHD16lWrqrzC6XSycOFCMjMzmTFjBqGhocPNzz5lrFNT6KEmN/kInSufrgyXy0V7ezs1NTWUlpZSU1NjyQcpNDSUyZMnM3v2bJ566ikSExOZNGmSt6Gk4QKQfcuSm+gxUnoctRxQfLAHBga4fv06LS0tNDc3c+7cOZqamrh48SLt7UranzvuuIPJkycTHx9PfHw8cXFxTJkyhYkTJxIaGjposueFnN9Wehw9RkuwpNYZlFPImHTJ+MDaJ3qU5EoQpARLQYG8maLrOx9SbPmbpuv2SdHlDfI2T/I2pstyeRumCfwfvERm/an+tUAAAAAASUVORK5CYII=";
		byte[] image = Base64.decode(closeBase64, Base64.DEFAULT);
		closeImage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		imageFrame.addView(closeImage);

		addStaticView(imageFrame);

		closeImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Passing null hides the frame, clears imageBitmap and recolours the post button,
				// so a post that had only an image becomes disabled again.
				setImageBitmap(null);
			}
		});

		camera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// next pushes an ImageChooser, passing 2048; it reports either a file path or a
				// ready bitmap, and both routes end in setImageBitmap.
				next(new ImageChooser(getContext(), 2048, new ImageChooser.OnImageListener()
				{
					@Override
					public void onImagePath(final String path) {
						// View.post runs the decode later on the UI thread, so setImageBitmap
						// touches the widgets from that thread.
						post(new Runnable() {

							@Override
							public void run() {
								// Loads the bitmap from path with the 2048 by 2048 limits and
								// false passed on, then reuses onImageBitmap so both callbacks
								// share one path.
								Bitmap b = Utilities.getBitmapFromPath(path, 2048, 2048, false);
								onImageBitmap(b);
							}
						});
					}

					@Override
					public void onImageBitmap(Bitmap bitmap) {
						setImageBitmap(bitmap);
					}

				}));
			}
		});
	}

	/**
	 * Notify the PostView of an image. If {@code image} is null
	 * then the thumbnail won't be visible, otherwise the thumbnail
	 * will be shown.
	 */
	public void setImageBitmap(Bitmap image) {
		// Showing, storing and toggling the frame happen together, keeping frame visibility equal
		// to isBitmapSet.
		activityImage.setImageBitmap(image);
		imageBitmap = image;
		imageFrame.setVisibility(image == null ? View.GONE : View.VISIBLE);

		updatePostButton();
	}

	/**
	 * Update the post button colour to show whether posting is possible.
	 */
	private void updatePostButton() {
		// White when a post can be sent, the starting grey otherwise; only the colour changes
		// here, while the click listener does the gating.
		post.setTextColor(isPostEnabled() ? 0xFFFFFFFF : 0xFF9EA5B2);
	}

	private boolean isPostEnabled() {
		// An image alone, or text with at least one non-whitespace character, is enough; for
		// example, three spaces and no image give false.
		return isBitmapSet() || !TextUtils.isEmpty(editText.getText().toString().trim());
	}

	/** Whether there is a thumbnail showing. */
	private boolean isBitmapSet() { return imageBitmap != null; }

}
