/*
 * One row of an app wall for a single AppWallAd: a 48-unit image slot on the left and a column
 * with the ad's title and text. The slot first shows a placeholder bitmap shared by all rows. A
 * listener is set and then the ad is loaded. When the ad reports it was shown, its own view is
 * added into the slot, on top of the placeholder. A tap anywhere on the row is forwarded to the
 * ad's view with performClick.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.ads.Ad;
import com.peldelix.sdk.ads.AppWallAd;

@SuppressLint("ViewConstructor")
public class AppWallItem extends LinearLayout {

    /**
     * Static, so it is decoded once on the first construction and then reused by every later row.
     */
    private static Bitmap placeHolderBitmap;


    public AppWallItem(Context context, final AppWallAd appWallAd) {
        super(context);
        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // Create the item
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
        // Only right padding is set, so the weighted text column stops 4 scaled units short of the
        // row's edge.
        this.setPadding(0, 0, scaler.scale(4), 0);

        final LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
        // A 48-unit square plus 8-unit margins on each side gives the slot a 64 by 64 scaled-unit
        // footprint.
        frameLayoutParams.setMargins(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));

        // A FrameLayout stacks its children, so the ad view added later covers the placeholder
        // ImageView instead of sitting beside it.
        final FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(frameLayoutParams);
        this.addView(frameLayout);

        // Create the temporary image
        if (placeHolderBitmap == null) {
            String base64PlaceholderData = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMDMvMjAvMTRLg1vFAAADdUlEQVR4nO2cT08TQRiH3ykYWyQogkAwMerBkwe//6fw4MkDEhP8BxVilJZEOp5+iW4s2Zmdmd/7tu9zJOzu9HnaEmZ3JsQYozg0RuwBrDsegIwHIOMByHgAMh6AjAcg4wHIeAAyHoCMByCzyR5ALj9+/pIvX6ciInJ0uCc72w/II8ojWJuMg/jr2fyfn29NxiZDmAmwTHwXayHUB+grvouVEGoD9BE/Gd+XEMKdv6M9hLoAfcUfHezJw53t3sdoDaEmQI74nHNoC0EPUEJ8zjm1hKAFqCE+5xrsEM0DtBCfc01WiGYBGOJzxtA6RPUAGsTnjKlViGoBNIrvoiFE8QAWxHdhhigWwKL4LowQgwOsgvguLUNkB1hF8V1ahEgOsA7iu9QMkXxL8uT0LHlqeB24ns3l5PQs+bgqtyRn8xv58PGT+U9C7r2IFKreE7YaooV40OSmvJUQLcWDpk9FaA3BEA8oj6VoCcEUD5IDjEYjWSwWRS7OClFL/CiE5GOS/w/4fXsr3y4u5WJ6VSwE0DAdncMoBNl7/EgOnuzKvc2093T2f8KWQmgUDwbPBWkOoVk8KDYbqimEBfEgOcDZ5/M7B8AMwRSP1318uJ907uQAb9+9TxpQixAaxON1vnn9KukaWQGGDLAkfR5NzGHI60oNMOiLbBGjnE8vZfr9aumANzc25PhwXw72d4uHmM1vipwHMN5QRf6SsEMMhflJLjoVYS0E+ytUpNJckPYQGsSDqpNx2kJoEg+azIayQ2gUD5pOR7cOoVk8oNwPqB3CgnhAXSdcOoQl8UDFQu2hISyKByoCgJwQcRFNigeqAoCUEMvQLh6oDAD6hOhiRTxQHQD0CWFNPDARAPwvRAjBpHhgKgD4O4SEYFI8MBkALGIU0bHQPxvfMYuMByDjAch4ADIegExygJfPn8rWZFxjLKaZjO/Li2fHycdVXaa6Dgx9frXJQu1VpNQT3E23KlgFSj86T9mswyK1Fo9Qt6uxQO1VOyo2bNJIq3VrqrYs00DrBYMqN+1jwFoyq3rbyhaw1yqb2Li1BmzxgB4AtAqhRTxQEwDUCqFNPFAXAJQKoVU8UBsA5IbQLh6oDwD6hrAiHpgJAJaFsCYemAsAECLGaFI8MBtgVfB7wmQ8ABkPQMYDkPEAZDwAGQ9AxgOQ8QBkPAAZD0DmD/uOIen+TWXtAAAAAElFTkSuQmCC";
            byte[] decodedPlaceholderData = Base64.decode(base64PlaceholderData, 0);
            // Kept at its decoded size; the ImageView's 48-unit layout params make it fit the
            // slot.
            placeHolderBitmap = BitmapFactory.decodeByteArray(decodedPlaceholderData, 0, decodedPlaceholderData.length);
        }

        final FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
        final ImageView media = new ImageView(context);
        media.setLayoutParams(mediaParams);
        media.setImageBitmap(placeHolderBitmap);
        frameLayout.addView(media);

        final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 gives the text column all of the row's width left after the image
        // slot.
        itemLayoutParams.weight = 1;

        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(itemLayoutParams);
        linearLayout.setOrientation(VERTICAL);
        linearLayout.setPadding(0, scaler.scale(4), 0, 0);
        this.addView(linearLayout);

        final TextView title = new TextView(context);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setTextColor(0xff323945);
        // With no unit given, TextView.setTextSize uses scaled pixels (sp), so no scaler call is
        // needed here.
        title.setTextSize(14);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(appWallAd.getTitle());
        linearLayout.addView(title);

        final TextView text = new TextView(context);
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setTextColor(0xff9ea6b2);
        text.setTextSize(14);
        text.setText(appWallAd.getText());
        linearLayout.addView(text);

        // Registered before load() is called, so the listener is in place for any callback that
        // loading triggers.
        appWallAd.setAdListener(new Ad.AdListener() {

            @Override
            public void onAdShown() {
                frameLayout.addView(appWallAd.getView());
            }

            // On failure, or on the two redirect callbacks, nothing changes, and the placeholder
            // stays in the slot.
            @Override public void onAdFails() {}
            @Override public void onAdConvertedAndRedirected() {}
            @Override public void onAdRedirectComplete() {}
        });
        appWallAd.load();

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad's own view handles the click, so the row carries no click logic of its
                // own.
                appWallAd.getView().performClick();
            }
        });
    }

}
