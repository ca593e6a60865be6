/*
 * Builds the settings screen as a ListView of localized titles: terms and conditions and privacy
 * policy always, plus log out while the session has a user, with a login header shown instead
 * otherwise. Tapping a title opens a floating web page or starts logging out through the plugin
 * manager and a DeleteSession operation. A session observer keeps the header and the log out row
 * in step with sign-in changes and is unregistered when the layer disposes this view. A
 * transparent corner button reveals build details after rapid taps.
 */
package com.peldelix.sdk.UI.content;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.UI.components.MenuRow;
import com.peldelix.sdk.analytics.mixpanel.MixpanelAnalytics;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.DeleteSession;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.strings.Localisation;

import java.util.ArrayList;

public class Settings extends ContentView implements Layer.OnDisposeListener {
    private EntityChangedObserver entityChangedObserver;
    /**
     * Backing list for SettingsAdapter, which reads it live; its order is the row order, and log
     * out, when present, is always last.
     */
    private ArrayList<String> titles = new ArrayList<>();

    private ListView settingsList;
    /**
     * Kept as a field so the observer adds and removes this same header instance.
     */
    private LinearLayout loginHeader;

    public Settings(Context context) {
        super(context);

        setTitle(Localisation.getStrings().SettingsTitle);
        titles.add(Localisation.getStrings().TermsAndConditions);
        titles.add(Localisation.getStrings().SettingsItemPrivacyPolicy);

        // Hidden corner button: seven quick taps show build information
        Button cornerButton = new Button(getContext());
        cornerButton.setBackgroundColor(Color.TRANSPARENT);
        cornerButton.setOnClickListener(new View.OnClickListener() {
            // Taps form a streak only while each follows the previous one within 1000 ms; seven in
            // a row show the dialog, and each shown value is cut to at most four characters.
            final long INTERVAL = 1000;
            final long TAPS = 7;
            final int STRING_MAX_LENGTH = 4;

            long tapped;
            long counter;

            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                // tapped starts at 0, so the first tap sets counter to 1; taps 400 ms apart then
                // raise it to 7 on the seventh tap, and any gap of 1000 ms or more restarts at 1.
                if (time - tapped < INTERVAL) {
                    counter += 1;

                    if (counter == TAPS) {
                        String release = "Android SDK v" + Peldelix.VERSION + "\n";
                        release += Peldelix.API + "\n";
                        release += trim(MixpanelAnalytics.MIXPANEL_TOKEN) + "\n";
                        release += trim(QuickBlox.APP_ID) + "/" + trim(QuickBlox.AUTH_KEY) + "/" + trim(QuickBlox.AUTH_SECRET);

                        new AlertDialog.Builder(getContext())
                                .setTitle("Peldelix")
                                .setMessage(release)
                                .setPositiveButton("OK", null)
                                .setCancelable(false)
                                .show();
                        // After a reset to 0, seven more quick taps are needed to show the dialog
                        // again.
                        counter = 0;
                    }
                } else {
                    counter = 1;
                }
                // Updated on every tap, so the interval is measured between consecutive taps, not
                // from the first.
                tapped = time;
            }

            private String trim(String string) {
                // Math.min keeps substring in range: "ab" stays "ab" and "abcdefg" becomes "abcd";
                // a null value throws NullPointerException.
                int l = Math.min(string.length(), STRING_MAX_LENGTH);
                return string.substring(0, l);
            }
        });
        // Raw pixels, not passed through scale, for a 150 by 150 tap target in the bottom-right
        // corner.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(cornerButton, layoutParams);

        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(0xFFDDDDDD);
        shape.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        // ListView takes the divider height from the drawable's intrinsic height, so this sets the
        // line thickness.
        shape.setIntrinsicHeight(scale(1));

        settingsList = new ListView(getContext());
        settingsList.setDivider(shape);

        loginHeader = new LoginHeader(getContext());

        addView(settingsList);

        // Header and log out row are mutually exclusive, chosen here from the session and later
        // kept in step by entityChangedObserver.
        if (!session.has(Session.Entity.Type.USER)) {
            settingsList.addHeaderView(loginHeader);
        } else {
            titles.add(Localisation.getStrings().SettingsItemLogOut);
        }
        settingsList.setAdapter(new SettingsAdapter(getContext()));
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With a header, getAdapter returns a wrapper that offsets positions and yields
                // null for the header row, so tapping the header matches no title below.
                String title = (String)adapterView.getAdapter().getItem(i);
                // Rows are matched by their localized text, ignoring case.
                if (Localisation.getStrings().TermsAndConditions.equalsIgnoreCase(title)) {
                    screen = new FloatingScreen(getContext());
                    screen.addContentView(new FloatingWebView(getContext(), Localisation.getStrings().TermsAndConditions, "http://www.socialsdk.example/terms-conditions"));
                    LegacyLayer.getInstance().addFloatingScreen(screen);
                } else if (Localisation.getStrings().SettingsItemPrivacyPolicy.equalsIgnoreCase(title)) {
                    screen = new FloatingScreen(getContext());
                    screen.addContentView(new FloatingWebView(getContext(), Localisation.getStrings().SettingsItemPrivacyPolicy, "http://www.socialsdk.example/terms-conditions#privacy"));
                    LegacyLayer.getInstance().addFloatingScreen(screen);
                } else if (Localisation.getStrings().SettingsItemLogOut.equalsIgnoreCase(title)) {
                    // Loading ends in clearIdentityObserver.complete, after DeleteSession either
                    // succeeds or fails.
                    PluginManager.getInstance().clearIdentity(getContext(), clearIdentityObserver);
                    setLoading(true);
                }
            }
        });
        entityChangedObserver = new EntityChangedObserver(true) {
            @Override
            public void onEntityChanged(Session.Entity.Type type, Session.Entity before, Session.Entity after) {
                // The adapter is detached while the header changes and reattached in finally even
                // if a step throws; older Android versions accept addHeaderView only without an
                // adapter, and the new adapter makes the list reread titles.
                settingsList.setAdapter(null);
                try {
                    if (type == Session.Entity.Type.USER && after != null) {
                        settingsList.removeHeaderView(loginHeader);
                        // The contains check stops a repeated sign-in event from adding a second
                        // log out row.
                        if (!titles.contains(Localisation.getStrings().SettingsItemLogOut)) {
                            titles.add(Localisation.getStrings().SettingsItemLogOut);
                        }
                    } else if (!session.has(Session.Entity.Type.USER)) {
                        titles.remove(Localisation.getStrings().SettingsItemLogOut);
                        if (settingsList.getHeaderViewsCount() == 0) {
                            settingsList.addHeaderView(loginHeader);
                        }
                    }
                } finally {
                    settingsList.setAdapter(new SettingsAdapter(getContext()));
                }
            }
        };
        // onDispose removes this observer, so the session stops updating the view once the layer
        // disposes it.
        Session.addEntityChangedObserver(entityChangedObserver);

        Peldelix.getLayer().addOnDisposeListener(this);
    }

    @Override
    public void onDispose() {
        Session.removeOnEntityChangedObserver(entityChangedObserver);
    }

    private class SettingsAdapter extends BaseAdapter {
        Context context;

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int i) {
            return titles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // Rows are MenuRow components built once and reused through the tag holder.
                view = new MenuRow(context);
                view.setBackgroundColor(Color.TRANSPARENT);
                holder = new ViewHolder();
                holder.title = (TextView)view.findViewById(MenuRow.TITLE_ID);
                holder.title.setTextColor(0xFF9EA6B2);
                holder.icon = (ImageView)view.findViewById(MenuRow.ICON_ID);
                // INVISIBLE rather than GONE keeps the icon's space in the row.
                holder.icon.setVisibility(View.INVISIBLE);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            holder.title.setText(titles.get(i));
            return view;
        }

        private class ViewHolder {
            public TextView title;
            public ImageView icon;
        }
    }

    /**
     * Field initializers run before the constructor body, so this exists when the click listener
     * passes it to clearIdentity.
     */
    protected AuthPlugin.ClearIdentityObserver clearIdentityObserver = new AuthPlugin.ClearIdentityObserver() {
        @Override
        public void onComplete() {
            DeleteSession operation = new DeleteSession();
            operation.setObserver(new OperationObserver(false) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    complete();
                }

                // Failure takes the same path as success, so the screen leaves the loading state
                // even when the session could not be deleted.
                @Override
                protected void onFailure(OperationBase operation) {
                    complete();
                }
            });
            OperationHandler.getInstance().sendOperation(operation);
        }

        private void complete() {
            // Posted to Peldelix.mainHandler so setLoading, previous and animateMenuIn run on that
            // handler's thread, not on the thread delivering the result.
            Peldelix.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setLoading(false);
                    previous();
                    getScreen().animateMenuIn();
                }
            });
        }
    };

    /**
     * Holds the floating screen last opened from the terms or privacy rows; each such tap replaces
     * it.
     */
    private FloatingScreen screen;
}
