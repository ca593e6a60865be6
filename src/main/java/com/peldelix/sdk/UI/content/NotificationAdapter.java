/*
 * Feeds a ListView with rows for the notifications held in a ResourceFactory. Each row is a
 * Notification component whose child views are cached in a ViewHolder stored in the row's tag. For
 * each position, getView picks text and an inline icon from the notification type string, fills
 * the time and the read-state background, and asks setAvatar to load the origin's avatar
 * asynchronously. Clicking a row marks an unread notification read at once, sends a ToggleRead
 * operation, then pushes a profile or activity view onto the legacy layer's social bar.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.components.AvatarView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.operations.ToggleRead;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.Notification;
import com.peldelix.sdk.resources.NotificationBasic;

public class NotificationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing collection read by position; getCount and getView index into it directly, so the
     * list shows whatever it holds when it next asks for rows.
     */
    private ResourceFactory<Notification> notifications;

    public NotificationAdapter(Context context, ResourceFactory<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means the list has no recycled row to reuse, so a fresh component is built
        // and its children are looked up once; later calls take the holder from the tag instead of
        // searching again.
        if (view == null) {
            view = new com.peldelix.sdk.UI.components.Notification(context);
            holder = new ViewHolder();
            holder.notification = (com.peldelix.sdk.UI.components.Notification) view.findViewById(com.peldelix.sdk.UI.components.Notification.NOTIFICATION_ID);
            holder.avatar = (AvatarView) view.findViewById(com.peldelix.sdk.UI.components.Notification.AVATAR_ID);
            holder.content = (TextView) view.findViewById(com.peldelix.sdk.UI.components.Notification.CONTENT_ID);
            holder.time = (TextView) view.findViewById(com.peldelix.sdk.UI.components.Notification.TIME_ID);
            holder.icon = (ImageView) view.findViewById(com.peldelix.sdk.UI.components.Notification.NOTIFICATION_TYPE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Positions run from 0 to getCount() - 1, so i indexes the factory directly; origin
        // supplies the name and avatar, while subject decides where a click navigates.
        final Notification notification = notifications.get(i);
        final NotificationBasic notificationBasic = notification.getNotificationBasic();
        final Entity origin = notification.getOrigin();
        final Entity subject = notification.getSubject();

        String firstname = origin.getEntityBasic().getDisplayName();
        String type = notificationBasic.getType();

        // Matching is exact and case-sensitive; "activity" clears both text and icon, while each
        // of the other three named types sets bold text through Html.fromHtml and an icon decoded
        // from an inline Base64 string.
        if (type.contentEquals("activity")) {
            holder.content.setText(null);
            holder.icon.setImageBitmap(null);
        } else if (type.contentEquals("comment")) {
            holder.content.setText(Html.fromHtml("<b>" + firstname + "</b> commented on your <b>activity</b>, say something back!"));
            String base64 = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAYCAYAAACbU/80AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABV0RVh0Q3JlYXRpb24gVGltZQAzLzE4LzE0ziXM0AAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAIOSURBVEiJ5dbPi01hGAfwzz0uk4Zoko0aiVKztFFSzGZScszC6mzkEBtqsrThH5CFNJvpnamZDiWaDiVNCTsp+VETSTML+RGaBhkyGYt7Rxcz957bTCjf1Xme9/s+3+97zvu+zynNzMz4m4j+qvq/YKDUiBCyfAm2Yhs6sBkbsAZLa6gf8RJP8BgPMZIm8aumDfQNDZeiKOrCQXRhVSOjdfAAF9CXJvHbugZClkfYjxPYtADRufAFAziZJvHr2eSPPRCyvB23EAqKd6dJXEIb3hXgt+AIRkOWd/9kIGR5B+5ie4FCs5iENIknVL5/UbThcsjyQxCFLG9FjrVNFFkoSugNWb6ljMPYWGDSJwziczV+XjMWVFYG7dir8REv41QpZPk17Cpg4EqaxHEBnpDlV7G7AHUqUtkci41vBXktZdxDZwFyZ8jy0/hQjQfSJB6HkOU9WF3NryxYD+6X0YujGr+JFTheE9/EePW5B+sLitbiTJQm8bOqgT+NwTSJhyJIk7gPB1Ruq6JYB9Vj3NqkeC9Sfr+KO3AOOwsWmsRyLCvIH0NPmsT5bGLOZhSyfAeOYU8TxevhNs5iOE3i6dqBuu04ZPk+XGxS7KtKS36EEVxPk/jFfORyg2LT8+RHVTrb0xrRCbzB2K+rrIdGBmrxHufRnybxnSbmLcjAN9xAPy6lSTy1WMKzKP33f8XfAbLmifNDEu3oAAAAAElFTkSuQmCC";
            // Flag 0 is Base64.DEFAULT; the bytes are decoded into a new Bitmap every time the row
            // is bound, not cached.
            byte[] imageBytes = Base64.decode(base64, 0);
            holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        } else if (type.contentEquals("like")) {
            // The same getIsComment test also picks the click target below, so a liked comment
            // opens its target rather than itself.
            if (subject.getActivityBasic().getIsComment()) {
                holder.content.setText(Html.fromHtml("<b>" + firstname + "</b> has liked your <b>comment</b>, good work!"));
            } else {
                holder.content.setText(Html.fromHtml("<b>" + firstname + "</b> has liked your <b>activity</b>, OMG!"));
            }
            String base64 = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAYCAYAAACbU/80AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABV0RVh0Q3JlYXRpb24gVGltZQAzLzE4LzE0ziXM0AAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAFXSURBVEiJxZW9SwMxGMZ/LW2HgpsI4iQUkU4OOgoOIgh6i1MjJxjcHV30D3HJ0IOAo0Hr2kVHPwYHpYrg4OogKoLWQYUj4DX30bt3ypM87/v8SIaUcCylzRqggXtgXQrv3KWv3+9HnpddAYA5oAZMAydKm9EYvZkA3IXWY8B23gDXll7JG+DW0lN5A1QsXc8bYMnST7kBKG2qwI61bT/J8ACAPaBp7TWVNo20AKVBBqXNMnBEvOf6Ak6Brc3WauRNRQ5V2swABzHD/+bOA20X43/hDaADjMQMD9fsIENFadMG/F8dSOFtKG0mgS4wniIcIPoj4OcG/JD2lTZ1YB+YSBkO8OgCYFcNWMggHOAyCQBANSOAs6QAWVW3SIBn4KJIgI4U3meRAMbFNCyAd+C4SIBDKbyXpAAfwEOK8Ddg19VcBoKQDqTwXoEWcJMg/ApYlMLruTZ8A57xSTJsfYFAAAAAAElFTkSuQmCC";
            byte[] imageBytes = Base64.decode(base64, 0);
            holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        } else if (type.contentEquals("follow")) {
            holder.content.setText(Html.fromHtml("<b>" + firstname + "</b> is <b>following</b> you, say hello!"));
            String base64 = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAYCAYAAACbU/80AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABV0RVh0Q3JlYXRpb24gVGltZQAzLzE4LzE0ziXM0AAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAACfSURBVEiJY2QgEsxbtimcgYFhKpSbnRTlt5IYff///8crz0SsAxgYGGYyMDAIQ/FMEvRRzQH8ONh0cwBNwKgDRh0w6gBGpBJOmMpmv2VgYMhOjPTFW2IyMSBKOGoDokrMAY8CJgYGhnQGSHBRG7yFmo0XMBJr2rxlm1CqtaQoP6L0UrM2pAkYdcCoA0YdQIoDPuJg080BsBKTqBKOWAAAwucfJfLTKv8AAAAASUVORK5CYII=";
            byte[] imageBytes = Base64.decode(base64, 0);
            holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        }
        // The avatar always comes from the origin entity, whatever the notification type.
        holder.setAvatar(holder.avatar, origin);
        // The created date is scaled by 1000 so it is in milliseconds like currentTimeMillis; for
        // example a stored 60 becomes 60,000 ms.
        holder.time.setText(Utilities.getRelativeTime(notificationBasic.getCreated_date() * 1000, System.currentTimeMillis()));
        // Read rows are white and unread rows get the opaque tint 0xFFD7E2F2; the status flip
        // below changes this on the next bind through notifyDataSetChanged.
        holder.notification.setBackgroundColor(notification.getNotificationBasic().isRead() ? Color.WHITE : 0xFFD7E2F2);
        // The listener is replaced on every bind, so a recycled row acts on the notification
        // captured for its current position.
        holder.notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only unread notifications send ToggleRead; clicking a read row goes straight to
                // navigation, so this path never turns a notification back to unread.
                if (!notification.getNotificationBasic().isRead()) {
                    ToggleRead toggleRead = new ToggleRead();
                    toggleRead.id = notificationBasic.getGuid();
                    // Status is copied before the local flip below, so the operation carries the
                    // value from before the click.
                    toggleRead.status = notificationBasic.getStatus();

                    toggleRead.setObserver(new OperationObserver(true) {
                        @Override
                        protected void onSuccess(OperationBase operation) {

                        }

                        @Override
                        protected void onFailure(OperationBase operation) {
                            // Undoes the optimistic flip by inverting the current status again,
                            // then rebinds so the row returns to the unread tint.
                            if (!notificationBasic.isRead()) {
                                notificationBasic.setStatus("1");
                            } else {
                                notificationBasic.setStatus("0");
                            }
                            notifyDataSetChanged();
                        }
                    });

                    OperationHandler.getInstance().sendOperation(toggleRead);

                    // Flips the status locally right after sending, so the row turns white without
                    // waiting; the empty onSuccess leaves this local value in place.
                    if (!notificationBasic.isRead()) {
                        notificationBasic.setStatus("1");
                    } else {
                        notificationBasic.setStatus("0");
                    }
                    notifyDataSetChanged();
                }

                ContentView content;


                // Navigation runs whether or not the ToggleRead request has finished.
                if (type.contentEquals("follow")) {
                    // When onOpenProfileIntent returns false the click ends here with no view
                    // pushed, though an unread notification has already been marked read above.
                    if (!Peldelix.getInstance().onOpenProfileIntent(subject.getEntityBasic().getGuid())) {
                        return;
                    }
                    content = new UserProfile(context, subject);
                } else if (type.contentEquals("like") && subject.getActivityBasic().getIsComment()) {
                    content = new Activity(context, subject.getTarget());
                } else {
                    content = new Activity(context, subject);
                }
                LegacyLayer.getInstance().socialBar.addContentView(content);
            }
        });
        return view;
    }

    /**
     * One holder lives in each row's tag and keeps the row's child views so binding needs no
     * repeated findViewById calls.
     */
    private class ViewHolder {
        private AvatarView avatar;
        private TextView content;
        private TextView time;
        private ImageView icon;
        private com.peldelix.sdk.UI.components.Notification notification;

        /**
         * Resets both the click listener and the image request on every bind, because the avatar
         * view may have served another row before.
         */
        private void setAvatar(AvatarView avatarView, final Entity entity) {
            if ("user".equals(entity.getEntityType())) {
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Peldelix.getInstance().onOpenProfileIntent(entity.getEntityBasic().getGuid())) {
                            LegacyLayer.getInstance().socialBar.addContentView(new UserProfile(context, entity));
                        }
                    }
                });
            } else {
                // Clearing the listener stops a recycled avatar from still opening the profile of
                // an earlier user row.
                avatarView.setOnClickListener(null);
            }

            final AvatarView avatar = avatarView;
            // The image is requested at the view's width and height as read at bind time.
            GetImage getImage = new GetImage(entity.getEntityBasic().getAvatar(), avatarView.getWidth(), avatarView.getHeight());
            // The tag marks the latest request so a recycled view ignores stale images
            OperationObserver imageObserver = new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    if (avatar.getTag() == this) {
                        // Only user avatars are drawn round.
                        avatar.setRound(entity.getEntityType().equals("user"));
                        avatar.setBitmap(((GetImage) operation).bitmap);
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {

                }
            };
            getImage.setObserver(imageObserver);
            // The tag is set before sendOperation so that a quick response still finds its own
            // observer in the tag and is not dropped.
            avatar.setTag(imageObserver);
            OperationHandler.getInstance().sendOperation(getImage);
        }
    }
}
