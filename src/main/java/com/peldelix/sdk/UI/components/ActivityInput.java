/*
 * A blue, full-width bar that acts as a "new status" button: a centred label with an icon made
 * from embedded PNG data. Tapping it opens a PostView as the next modal view of the given
 * ContentView. If the session has no user yet, an Authenticate screen is shown in a floating
 * screen first. The post view then opens only if a user exists once that screen closes.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.Screen;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.UI.content.PostView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.Localisation;

public class ActivityInput extends LinearLayout {

    /**
     * Label with the localised button text and the icon to its left; kept as a field of this view.
     */
    private TextView status;
    /**
     * Converts design units to device pixels; every size and margin in this bar goes through it.
     */
    private Utilities.Scaler scaler;


    public ActivityInput(Context context, final ContentView contentView) {
        super(context);
        scaler = new Utilities.Scaler(context);

        // Setup the status button
        this.setBackgroundColor(0xff488ee7);

        // Width 0 with weight 1 makes the bar take its share of the parent LinearLayout's free
        // width rather than a fixed width; the height is 48 scaled units.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, scaler.scale(48), 1f);
        this.setLayoutParams(layoutParams);

        // The container that performs the onClick event
        RelativeLayout statusLayout = new RelativeLayout(this.getContext());
        // Also weighted 1 and the only child of this bar, so it takes the bar's whole width and
        // the whole bar is the tap target.
        LinearLayout.LayoutParams statusLayoutParams = new LinearLayout.LayoutParams(0, scaler.scale(48), 1f);
        statusLayout.setLayoutParams(statusLayoutParams);
        this.addView(statusLayout);

        // Create the drawable
        String base64ContentBig = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABZ0RVh0Q3JlYXRpb24gVGltZQAxMC8yNS8xMx97JFcAAAAcdEVYdFNvZnR3YXJlAEFkb2JlIEZpcmV3b3JrcyBDUzbovLKMAAACz0lEQVRoge2ZO2gUURhGv38nBAloEsHKZ5FOBLs0IihoI4iNYLSyUYRgE9CIiK2CdiFYaCJpgoUgwU5CCNgoiIWIT6xiZUBXjObBzLHYDW7i7N7ZuXd2g3jKZOb7z3d3l7t3VtqgxHFswAiwDAy126dpgFHWMtxup8wAN0hn45cArteRTy8BdAFjwC/Hjb7cj+PYHPKXM2YN1940VqD0KjNAp0P+QpOZw6s3Fr3yb4Feh/zZnNlDBuB4W/owL6nfzD41kD8jaUJSKUf+Sp6bsrIk6YRD/rikceWTl6QJBXqbpHGq0WTgKJVNKi9TQFRUgasO+cPAT4/8WaBLklyfgceSLkr62szrmiRJOYqi1FygX9ITSZubyazhpaRDZlZeDWzEzpxDUgH2A2WPlf8AbFsf2oiegPL7gC8e8nPA7rTgwgsAfcBnD/l5YG+98EILALuqq5eXBSqfm7oDCisA7AA+esgvA0dcQwopAGwDXnvIx8DJLIOCFwC6gVce8gDnsg4LWqAq/8xT/kozA4MVoHK2mPWUv93sigUpAHQC057y465DT82sCaAnSIFq4JSn/CMgyjBrK39eZf8CQAQ88JSfATZlmNUHvFvjF6DAPU/5F0B3hjkHqOzIa/0CFPDhPeu/nKXPOA0spfq1scAcGb7tAtca+bnOA71m9s1VwCWRwrykg2b2ptFFcRxbqVRKGvkVeSauxw9Jx1zyklTvUFRLqwusqHLQfx4qsJUFEkkDZjYdMrSVBc6b2cPQoa0qMGxmd4sIbkWBW2Z2s6jwEAWeNvjfSJIklwLMqIv3PiBJwBb9vRgrZrbgZSfnPtPb4TtAkszse4icPLRjIwvK/wLt5p8vkPcJchCA7a5rXAVGgT1hdJqDyoPcO67riv6NrGjach4ISknSYrslcrKYJEm5JGmy3SY5mYyiiA5Jg9U/DEhyPpvZACyqsuiDkvQbb289FXXRGW8AAAAASUVORK5CYII=";
        // Flag 0 is Base64.DEFAULT; the PNG is decoded again every time a bar is constructed.
        byte[] decodedBytes = Base64.decode(base64ContentBig, 0);
        Bitmap bitmapContentBig = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        // Forced to 19 by 18 scaled units whatever the source size, with filtering on for smoother
        // scaling.
        bitmapContentBig = Bitmap.createScaledBitmap(bitmapContentBig, scaler.scale(19), scaler.scale(18), true);
        Drawable drawableContentBig = new BitmapDrawable(context.getResources(), bitmapContentBig);

        // The 'post' textView
        status = new TextView(this.getContext());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The 4-unit margins keep the centred label off the edges of the 48-unit-high container.
        relativeLayoutParams.setMargins(scaler.scale(4), scaler.scale(4), scaler.scale(4), scaler.scale(4));
        status.setLayoutParams(relativeLayoutParams);
        status.setTextColor(0xffffffff);
        status.setText(Localisation.getStrings().ActivityNewStatusButton);
        // Intrinsic bounds means the icon is drawn at the scaled bitmap's own size, left of the
        // text, with 8 scaled units of padding between.
        status.setCompoundDrawablesWithIntrinsicBounds(drawableContentBig, null, null, null);
        status.setCompoundDrawablePadding(scaler.scale(8));
        statusLayout.addView(status);

        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting needs a signed-in user, so the login screen is shown first when the
                // session has none.
                if (!Session.getInstance().has(Session.Entity.Type.USER)) {
                    FloatingScreen screen = new FloatingScreen(getContext());
                    screen.addContentView(new Authenticate(getContext(), Localisation.getStrings().LogInTitle));
                    screen.setOnCloseListener(new Screen.OnCloseListener() {
                        @Override
                        public void onClose() {
                            // Checked again because the floating screen can be closed without
                            // logging in; in that case nothing opens.
                            if (Session.getInstance().has(Session.Entity.Type.USER)) {
                                contentView.nextModalView(new PostView(getContext()));
                            }
                        }
                    });
                    // The floating screen is shown through LegacyLayer, not through the
                    // contentView that receives the post view.
                    LegacyLayer.getInstance().addFloatingScreen(screen);
                }
                else {
                    contentView.nextModalView(new PostView(getContext()));
                }
            }
        });
    }


}
