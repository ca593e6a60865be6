/*
 * Builds a screen for creating a new group conversation, or editing one that is passed in, with a
 * header showing the avatar, a name field and an add-participants row above a list of the current
 * participants, plus a save button. The participants list, the avatar url and the name field are
 * shared state: the add, remove, image-upload and initial-load callbacks change them, and the save
 * handler reads them. Avatar changes go through ImageChooser, then a crop to a square, then
 * UploadImage, whose returned url is what save sends. Save checks the name and participant count,
 * then asks QuickBlox to create or update the conversation and returns to the previous screen.
 */
package com.peldelix.sdk.UI.content;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.InputFilter;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AvatarView;
import com.peldelix.sdk.UI.components.OverscrollingListView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.QueueableOperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.CheckUserInfo;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.operations.GetUserList;
import com.peldelix.sdk.operations.UploadImage;
import com.peldelix.sdk.quickblox.Conversation;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.SimpleStringAdapter;
import com.mixpanel.android.util.StackBlurManager;

/**
 * A ContentView whose mode is fixed in the constructor: a null conversation means create, anything
 * else means edit that conversation.
 */
public class GroupProfile extends ContentView {
    /**
     * Side length in pixels of the square avatar bitmap that is uploaded, and the size requested
     * from ImageChooser and from path decoding.
     */
    private static final int SCALE_TO = 640;

    private TextView save;
    private AvatarView avatar;
    private ProgressBar progressBar;
    private ImageView blurredAvatar, uploadAvatar;
    private OverscrollingListView userListView;
    private UserAdapter userAdapter;

    private EditText nameInput;

    /**
     * True when no conversation was given; chooses the title, how participants are first loaded
     * and whether save creates or updates.
     */
    private boolean isNew;
    /**
     * Avatar url passed to QuickBlox on save. It starts as the conversation's avatar when editing,
     * and null when creating. It is replaced only when an upload succeeds.
     */
    private String url;
    /**
     * Backing list for userAdapter and the participants sent on save. Every change to it is
     * followed by notifyDataSetChanged so the list view stays in step.
     */
    private ResourceFactory<Entity> participants = new ResourceFactory<>(Entity.class);
    private Utilities.Scaler scaler;

    public GroupProfile(final Context context, final Conversation conversation) {
        super(context);
        // Everything below that reads conversation does so only when isNew is false, or after a
        // null check, so a null conversation is handled.
        isNew = conversation == null;
        scaler = new Utilities.Scaler(getContext());

        setTitle(isNew ? Localisation.getStrings().CreateGroupTitle : Localisation.getStrings().EditGroupTitle);
        if (!isNew)
            url = conversation.getAvatar();

        // The header uses AbsListView.LayoutParams because it is added to userListView as a header
        // view rather than to a plain layout.
        LinearLayout headerLayout = new LinearLayout(getContext());
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, scaler.scale(216)));
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaler.scale(216));
        // Children of userBox are drawn in the order they are added: blurred avatar at the bottom,
        // then the tint overlay, the avatar, the optional upload icon, and the name box on top.
        final FrameLayout userBox = new FrameLayout(context);
        userBox.setLayoutParams(headerLayoutParams);
        userBox.setBackgroundColor(0xFF40439F);
        headerLayout.addView(userBox);

        FrameLayout.LayoutParams blurredAvatarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        blurredAvatar = new ImageView(context);
        blurredAvatar.setLayoutParams(blurredAvatarParams);
        blurredAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userBox.addView(blurredAvatar);

        FrameLayout.LayoutParams blurOverlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View blurOverlay = new View(context);
        blurOverlay.setLayoutParams(blurOverlayParams);
        // Same blue as the userBox background, but with partial alpha, so the blurred avatar shows
        // through as a tinted image.
        blurOverlay.setBackgroundColor(0xC040439F);
        userBox.addView(blurOverlay);

        // Holds the avatar and the progress bar in one frame, so the progress bar can be centred
        // over the avatar during an upload.
        FrameLayout.LayoutParams avatarContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        avatarContainerParams.setMargins(0, scaler.scale(32), 0, 0);
        avatarContainerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        FrameLayout avatarContainer = new FrameLayout(context);
        avatarContainer.setLayoutParams(avatarContainerParams);
        userBox.addView(avatarContainer);

        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(scaler.scale(108), scaler.scale(108));
        avatar = new AvatarView(context);
        // Decodes embedded Base64 PNG data as the initial avatar. A later GetImage result or an
        // uploaded image replaces it.
        byte[] avatarData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAANgAAADYCAYAAACJIC3tAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABV0RVh0Q3JlYXRpb24gVGltZQA3LzEwLzE0/97ALAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAABfFSURBVHic7d3pcxTnnQfwb3dPz6G5NZeO0UigAwECcSMLcxgwYDBgg+14bceJsxtvdrO1W5V9mTf7V6R2Ny+SrWQr2VQ53ji2E7yxHfARYhtsAjY3Al3W6NZo7qv3xQARQscc/fQh/T5VvIPupme+091PP7/fw/3oh1ckEEKY4NU+AEKWMgoYIQxRwAhhiAJGCEMUMEIYooARwhAFjBCGKGCEMEQBI4QhChghDFHACGGIAkYIQxQwQhiigBHCEAWMEIYoYIQwRAEjhCEKGCEMUcAIYYgCRghDFDBCGKKAEcIQBYwQhihghDBEASOEIQoYIQxRwAhhiAJGCEMUMEIYooARwhAFjBCGKGCEMEQBI4QhChghDFHACGGIAkYIQxQwQhiigBHCEAWMEIYoYIQwRAEjhCEKGCEMUcAIYYgCRghDFDBCGKKAEcIQBYwQhihghDBEASOEIQoYIQxRwAhhiAJGCEMUMEIYooARwpBB7QMg83N5jWhqt6G2yYJqvwlWhwGCgQMApBI5TI1nMDqYRP+NOO5ciyKbkVQ+YjIbBUxrOGBFuw0bd3sQCJrn/WsmiwB/vQB/vRlrtrqQSeVx9fMpfP7hBKKTGQUPmCyEAqYhnoAJu48HEAhZSv63oolHR5cbq7e4cP70GM6fGUc+R1c0tVHANGLNFicefTJw/xawXIKBw9Z9XoTarDj1i0HEIlmZjpCUgwY5NGDbPi92P1VTcbhmCjRYcOJ7jXB5jbJtk5SOAqayjbuqsfkxD5Nt2xwGHPtOA2wOulFRCwVMRaE2K7oO+Jjuw+ow4OCL9eAF+a6OpHgUMJUYzTz2nqxVZF/+ejM272FzlSQLo4CpZOteLyxWQbH9bdxZDZtLVGx/pIACpoIqmwFrt7kU3adg4LB5d7Wi+yQUMFWs2uSQdcSwWK2dDohG+siVRGdbBa3rHarsVzTyaFptU2XfyxUFTGEWqwBPjUm1/devrFJt38sRBUxh3tr55xcqwVen7v6XGwqYwpwedUfyXF4aSVQSBUxhJotyQ/NzMYg8OPrUFUOnWmE8r/6MCkGgj10py2aSmkHkYbbw4AQO2XQeyUQOUl7540inVdjpTBKQzahzDBwPmC0CDEYeUk5CMpFX7ViUsmQDVmUzoLnDjmBLFXx1ZlhnTXjN5yRMjKTx9Z0E7lyNou9GTJHAxabULYacVnD/HA80tFjRuMqG2kYL3D7jQ3MiY5EsRu5WZd+8NI14dGmV1yy5gHlqTNi824OVHXZwC9yN8QIHT40JnhoTOra7EJ/O4sLHE7h0dpLpr+rEcJrZtrWyf4PIo6PLhc5uN6rsC3/FrA4DrA4bmtpt2HHEj1uXpnHu9BjGhlLMj1MJSyZgopFH10Ef1m5zLRis+VTZDXjkoA/rtrtw5rdh3Lkak/8gAYwPp5BK5FQb7Bi8HWe6/cZVVuw6Gihr3iPHAc3r7FjZYceXn0zi7KkRZNS+pa7QknjadXmNOPm9RnRsLy9cM9lcIg5/M4iugz4mo22SBNy+wia8xbh9JcpkuxwPdB304fA3gxVPKuY4oGO7CyeXQMGo7gPmrTXh6VdDcPvl/SA27qzG/mfrmITs6udT8m+0CMMDSSa3iBwP7H+2Dht3yjuZ2O034ulXQ/DWqjfzpVK6DpijWsTRVxpgrmJzu9Wyzo49x2tk3+7ArTjC/UnZt7uYz0+PM9nunuM1aFlnZ7Jtc5WAo680wFGtzxfkug2YYOBw6IV6ZuG6p32zk0lpydlTI7JvcyHh3gRuXZ6Wfbtrt7nQvtkp+3ZnMlcJOPRCvSoVCJXSbcC27vUqNmm2+wk/7G55f0EHe+L46jNlbhVzWQl//N8wIHMXN7tbRPcTfnk3Og9PjQlb93oV2ZecdBkwR7WIzh1uxfZnEDl0H5K/d8ZHb4UVGY4+80YY48Py76f7kA8GUbmrSucOt+5uFXUZsA2PVivexGXlGjvcPnkHUrIZCW/+tB+RcXYvfz95dxRXzst/pXT7jFi5hs1z13x4gcOGR/VVla27gIlGHm0bVChY5IA1W+V/FotHs/j1f/Zi9Gt5rzCSBHz89jDOvT8m63bvWbPVBajwSNS2QV9V2fo50rtCrVbVTnBzB5tf7EQ0i1//xx18+cmkLNuLRbJ486d9uPDxhCzbmwurc7EY0cgj1GpVZd/l0N1MjmCLehW5VocBLp8RkyPyv0vKZSWceSOMq19E0H3Qh5rG0vvTZ9J5XPzTBM6fGUcmxW4GhMtnfGhup5KCLVW4+aX8I6Is6C5gapbbA4C3xsQkYPeEexN4/ce9CIQsaN/kRFO7FVW2+T8mKQ+E+xO4eXEa1y5EkIznmB3bPV6VPwO1vwOl0F3AnB51p844qpXZf7g3gXBvAqdR+D9X+wtXDdHII5eTkE7mMTWexujXKaZXq7kodQ7mo/Z3oBS6C5jRpO5jo9Gs/P6nxtKYGlN3Fv5MapyDB/av8negFPo50rs4lSuCtVCRrDa1z4Ha34FS6C5g6ST7Zwwt718L1D4Hau+/FLoLWHRK3YpXufZvd4noPuTD8b9tYN6E5si3gmheZ5ftyrNUPgMl6O4ZbDycUnUUqdKpTVa7AVv3edG+yXk/WB3b3bj4JzbvrEzmwnujUKsVkfEMPnl3FNf/EqloXqLa1cbjYf1UO+vuCjbQw7YidyHpVB6jQ+WVmfAChy2PefDiv67E6i3OB65a2/Z7YVlgKL4Sjhkjbo5qEfufrcUz/9AIf335DUhHh5JIKzxyOZOa34FS6S5gt68o05xmzn1fjpa1b1+9Gc9+vxFb93nnLLkwmng89nRAhiOcY99zdPL11Zlx4nuNeOSQr6wSEClfOBdqkPLqVoSXSncBS0SzuHNNnQ+3nEmz6x9x48SrIVT7F76tbVxlY1J3Nt+ViuMKk6ZP/H1jWTPUWUwgLsada1EkdNR5SncBA4DzjCpzFxLuT2LgVvG3JrzAYf9ztdhxxF/0zP/uJ3yyz9ivW7HwlCtvrQnP/GMTGkqc36dWVbYan30ldBmwcF8CNy4qOxfto7eHi/67RjOPo98OlrxMkUHkcejFetk6Tjk9xqJmPZjMPA6/VF9ylUIp50QONy5OI9yXUHSfldJlwIDCh5uIKfM+5NLZCYR7i/tgC+FqQN2K8iYlu7xGHPhGrSxD9yvXFr8WGC9w2PdMbUklOeHeBC6dZTdjf6ZELKd4oOWg24DFp7P4w68Gkc/JXAc/S7gvgY9/X1z/DIPI48lvN8AfrGyJoGCLFbuO1VRUb8VxwJotpT/T7ToWQGtn8Veyj38/wvyqks9J+MOvBhGf1s+z1z26DRgA9N+M473XhiAxyth4OIW3fzaAXLaIHXDA/udqEagwXPes2eJE1+PltyloXGUra/CC44C9J2uKvgLnshLe/tkAs3dTkgS899oQ+m/qZ2h+Jl0HDACu/yWC3/18QPYOsIM9cbz+496iyz+27fNihczLs27cVY3dxwMl3y7yPIdHKughwvMcDv5NXdGNfpLxHF7/cS8GZX4/lUnn8bufDxRejOuUcGTXP/2b2gdRqamxNG5eiiLQYKm4EDCfk3Du9Djef30IuUxxl8ZgcxX2PC1//0Sg8A7NV2dB7/VYcVdSAJv2eCquODaIPGoaLbh6PlLUHUIuK+HahQgADjUhS8UTcof7k3jzp/26G9SYbUkEDABSiRyunJtCLJJFdcBU+kicBNy6PI13/mcQNy9NFz2VyGQpNMZkWULh8hrRss6O8eEUIhMLN8hp7XTg0SOBiluIA4UKbkmSMNhT5JdcKlz5b301jSq7AW6vqeTnyMhEBmdPjeCD34YVKR5ljfvRD6+wHSVQAc9zCLVZ0bLOjmBz1bzTkCQJGP06iTtXY7j2RaSsmqt7o2+sOtvO1nM5is/PjD/0yy4aeWze48GGndWyhOuevusxvPlf/WX9W6fHiLYNDjSussJba573uBLRLPpvxnHj4jR6r8WQzy+dr+SSDNgDOMDmFOHyiDCaBAhiYQG+6FQWk2NpWaqBOQ7YdbwGa7aw7XA7U2Q8g+GBJJLxHGxOA+pWVMl+FZ0aS+O1f+9FKlH5lUQ08XB5jLA5DTAYeeQyEtKpHCbHMohOZWRviqoVuptNXzIJiE5mEJ1k13tQkoAzbwzBaOTRsl6ZK5mjWmTahDOXlfD7/x6UJVwAkEnlMTKYxMigLJvTDd2PImqFlAfefe3rkqZTadmfTo0w6Qa83Og6YBwH5s0vS3meyecknPrFIKYXGYjQuoFbcVwsZYYG6wp+rrTPQUt0GTDRyGN9txsv/GAl1jLotjvT2m0uPPFSfdEvXlOJHE79clC3D+pSHvjgzeIWiqgJWXDwhTp0MKgCmGntVhde+MFKrO9266qrL6CzZzDBwKFjuwubdnvuL1u0/XEvbn05zWxeostrRFN7YQ3hwZ44zv7f6KLzEkcGkvj03TFsf1x/q4Fc/PPEoov0+erN6D7ku/+jE2NYwm+xCtj+uBcmi4Adh/3YvMeD86fHcOnPk0W/F1STbgLW0GrFrmMBOGbNLjBZBHQd9OH9Xw8x2e/M2eh1K6pw4tUQrl+ILDrZ+IsPxtHcYdfV6oy5rITzf5y/l73FKqD7CT/aOh0P3Bay7FPYddD3wDtNc1XhGDq63DjzRhh917VdfKn5661o4rHvmVo8+a3gQ+G6p32TE42r5J2mdI+v7uGAtHY68Py/rEDzAu++8nkJH/w2zOSYWPny08l5fzRWrLbhG/+8olDSMut5aK5zJIfGVTa0b5r71YfDLeLJbwWx75laiBruk6jdI0OhtP257zcVVaf02IkaWKzyrnZpc4nzvqQ2Vwk48I067D4emLfsfqg3UZgVogcScOGjhwc2eIHDrmMBHHqxft7za7EZKl74/KFtWgU8dmLx6WdtGxx47vtNc7ZG0ALNBqx5rR1PfTdU9Lsei1XA3pO1so5oBVcuPrCxZqsLx7/TMG8QP31vVBcvUftuxh56V2ixGXDslYaiWhkUc66KxgF7T9YW/YPpqBbx1HdDaF6rzoovC9FkwDp3uHHg+bqSV08MtVmxfb98AwuhVcWV0QdCFpx4de4fg4nhNHpUahBTisvnHuyxYXMYcOLVEGqbilvlpdhzVYzt+70ItZW2PYPI4cDzdYqufFoMzQVs467qwrq/ZV6JNu32lFyqPxfRyCPUUvyH7KgW8dTfheZ84P8Lo56HcsnnJPRe/etggdNjxFPz/GDMJ9Qiz7ptresd2LTbU94/5grraW/cpZ1VMDUVsLXbXOg6UPlayI+dqEF9hbcsrZ2Okh+erQ4Djr4SRJX9wdvFwZ64phZvmG2gJ36/ns5iFfDkt4Owl/hMJZr4kiqh51K/sqqo567FdB3wMenQVQ7NBCzUZsXOo/L0BhQMHA69WI9AqPRF7IDCbPz1j5R3q2F3iTjycvChX/NrX2i3aLDvWuHqZRB5HH55/tHaxax/xF12e+5AyIJDL9aX1adxLjuPBkq+zWRBEwFzeow48HydrNNhjCYex15pKGu50dVbnHD7y3+34601PVSA2fOVdp/DwgOF9mt7ngpU1PHX7TdidRkVBaFWK47JXFPHccCB5+tUX0tM9YAJhsLDKYspMAaRw+GXg1jf7S76mc7uFrFdhtvUlnX2B25TxsIpxCLaa9oi5YHRwSTaNzsrvsUDgO0HfEW3GgAHrO924/DLwZIHtIohGnkceL5OtqtiOVQP2Na9XqazHTgO2HHYj8MvBRd9V1NlN+DIy0GYZFpgrvsJ3wO/oFps3BKZSKPKbsDOJ/2ybM9k5nHk5YefQ2ezuUQcfimIHYf9TCfyemtN2LpXvSlrqrYM8NSYsO9krSIzpV1eIzq2uWC2CoiMZx6oc+K4whXn4Av1ZT9/zIUXOLj9pvvPX1aHgdmMk3KNDiYRarXBvUhr71JYrAJaOx2IRbKYmLWetdNjxJa9Huw7WVvRbXgpahos6LkcRSKqfAsCVSuan/5uCDWN5Q1EVCoynsHkWBo8z8Fba7o/eZiFd35Z6PNx732ZlsSj2QUXWa9UMp7D6Ncp5PMSXB4j0yLRhQzdKSwurzTVJvs2tdtUCxfAviJ4pq4DPvRcjmJyRHtD9SzDBRSmlAWbZZzlUaaaRgua2m24fUXZwSZ1nsE4YJsOSznK5agW0bbBgVQiJ1sJPindtse97ItDZ1ElYMFmKzwB/ZRxyGHjo9UAB1WeA0iBJ2BCsFnZd2OqBKyzW1vzxZTg8hkRXFmFxBLo9adnSn/3FA9Ylc1Q8lpUS8XqLS5IOm0lsFQ0tFqZP3fOpHjAWtbbddvApFIrVtsgiKq/elzWOA6KtdYDVAiY3Ask6Ilg4BCoYCoSkYeS30FFAyYaedSUOQF3yVimV28tqQlZFOtOpWjAapssRa9XTAgrvMAVXUha8b4U2ctdWu2bQJYfpb6LFDAVRMYzSCflXTBwMZIETI6mMXy3NGW5U+q7qOhUKadXnXloWnP+9Bgun5uC1WGA22+Cs1qE3SXC5jTA6hRRZRVgsvAwmoWiSy0yqTwS8RxS8RwSsRymJzP3/0yNZjAxkkI2I6F9sxN+RosF6olS30VFA2Z3UsAA3C/Hj0WyiEWyWGj1LYPIQRA4CCL/UNjSd6ddZdJS0a26HTK3V9Mrpb6LigVMNPKabhCppFKWuc1mJGQzEiDTLWVVhUvsLhWiiYdo5GVf23s2xb7xFK6/Mqi4gIFIL7rvU+I7qdjZVrNsW2vUPBcCg9J8vVLic6CfM7JsKfFTo1jA4tNZSDTPFQBUbX6jxcY7apAkIDbN/lwoFrBcVsLQnYXX1VouBlRsfqPmvrVk6E5CkfXFFL1FvPSJtltIKyE6lcXtq+r1SLx9NYoowwXz9EKp76KiAbtxcRqDPcv7F/TDt8LI59S7V87nJHz4lr7WLZPbYE8cNy4qs6yUsoMcUqHDkpb7tLP02Xtjmujw2/NVFJ+9N/9KlkvZ1Fga7/xyULElpRQfRUzEcnjjJ/0YD6eU3rWqzr0/VlgrTCM+fW8U595fXiEbD6fwxk/6ma3nPRfV+iKKRh67jwdkadesZcl4Dmd+E8bNL7W50mXzWjt2HQ8w7QupBdcvRHD6N2HmMzdmU7XxKFBo/L/jiB8ur7pN+uUmScDV81M4+86Ior+Y5bBYBXQd8GHVJueSa+cwOZrGR28No1elxdJVDxhQWC6obYMDnY+6US1jC2c15HMSbl6axrnTY5gY1tezpttvxObdHjR32HVfGDs+nMKFDydw7YtI0ROhWdBEwGaqa7Jg9RYXmlbbZF3OhrXxcArXLkRw5dyU5q9Yi7FYBbRvdqKt04FqHfWvTKfyuH05isufTWLwtjbeuWouYPcIBg4NLVY0tFrR0FKl+jpPs+WyEoZ6E+i7HkPPFW22xZaDy2fEinYbGlqtqAlZNDendGosjb4bcfRdj6HvRkyRl8el0GzAZrM6DKgJWeAPmuGrM8NTw3bBhpmkfOGDHBtKYXggiXBfAsMDSc19mKwJBg7+ejMCDRb46wufgdNjBKfQjUYynsPYUAojg0kM9ycx1JvQ/NQv3QRsLharAOfdFTvsLhFWhwEWmwCrzQCTRSjU/Jj4eW818zkJmXQe6VQeqUQeyVgWiVgOseksolNZTE9kEJnIYHI0rerLYS3jBQ4urxEOtwi7+25Vtt0Ai1WA2WooVGbfrb2a77kuncojc/dPKpFDLJpFIppDLJLF9GQGkfEMpsbSurz11nX1XSKWQyKWwFCvNu63l6N8TsJ4OLXs3msWSz+jCIToEAWMEIYoYIQwRAEjhCEKGCEMUcAIYYgCRghDFDBCGKKAEcIQBYwQhihghDBEASOEIQoYIQxRwAhhiAJGCEMUMEIYooARwhAFjBCGKGCEMEQBI4QhChghDFHACGGIAkYIQxQwQhiigBHCEAWMEIYoYIQwRAEjhCEKGCEMUcAIYYgCRghDFDBCGKKAEcIQBYwQhihghDBEASOEIQoYIQxRwAhhiAJGCEMUMEIYooARwhAFjBCGKGCEMEQBI4QhChghDFHACGGIAkYIQxQwQhiigBHCEAWMEIYoYIQwRAEjhCEKGCEMUcAIYYgCRghDFDBCGKKAEcIQBYwQhihghDBEASOEIQoYIQz9P8ijqcyRkMCOAAAAAElFTkSuQmCC", 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(avatarData, 0, avatarData.length);
        avatar.setLayoutParams(avatarParams);
        // updateAvatar also writes to blurredAvatar, so this call must stay after blurredAvatar is
        // created above, or it would hit a null view.
        updateAvatar(bitmap);
        avatar.setRound(true);
        avatarContainer.addView(avatar);

        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
        progressBarParams.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(progressBarParams);
        // INVISIBLE rather than GONE keeps the bar's space in the layout. The upload flow switches
        // it to VISIBLE while an upload runs.
        progressBar.setVisibility(View.INVISIBLE);
        avatarContainer.addView(progressBar);

        // Both the upload icon and the tap-to-change-avatar handlers are set up only when read or
        // write external storage permission is held. Without either, the avatar cannot be changed
        // from this screen.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            FrameLayout.LayoutParams uploadAvatarParams = new FrameLayout.LayoutParams(scaler.scale(32), scaler.scale(32));
            uploadAvatarParams.gravity = Gravity.CENTER;
            uploadAvatarParams.leftMargin = scaler.scale(54);
            uploadAvatarParams.topMargin = scaler.scale(12);
            byte[] uploadData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAVdEVYdENyZWF0aW9uIFRpbWUAMjYvNS8xNGExZQkAAAc1SURBVHic1ZtdjF1VFcf/6840lIIfMEUGhYI2Fiw2tcQmQpXWAJVgTDSxAk2shjGmSVN8MfGBh77BQ59LavHB1oTQxI8axUQDJBSjDVJAIC2tiumnMJ1pJw6dUjv3/HxY684cDp2Zc86cfcv8X27uvXuv9d/fa6+9likxgBsl3SlpqaSbJS2RdK2kvkLRYUnvSDos6ZCkA5L2mtmRlPysaYFZlpmZ3SnpQUl3SfqMJCRlksbjsx2fWY5HS1KPpN747Inf/yXpGUlPAXtbrRZN8m2sA4CFkjZJ+p6km+SNviBpRNI/JL0mH9XXJB2VNGhm56Juj3xG3CJphaRbJX1OPls+ImmevIOOSNopaZuZDTXFfVYA+oGtwH+BNvA/4B1gB/BVYMEsZH8UWAvsAo4A7wHjoWsr0N9kW6qS6wUeBs4EqbPAXuCbQG8CfX3Ad4B9wFh09hlgcwp9M5FZBuwPEmPA74CVwLwu6f8S8FzMtgx4GVjWDd0CBnIjcABY3RXFF+fyLeBobgYOpFTWE+s6i7X4M+CKZArL81oI/AI4H4OyIzbVRpUsAH4bjT8NbARajSqZJYCHYnPMgD2z2XyLghfEemsDx4AljQhOAOAu4D/B9dlZd0JM+87IHwKK1tuHDsAtwPHcTKi/HIAnojePAzc1RzMtgMXAieiEJ+oKGYjGnwZubZhjcgCr4mRoVz4d4pwfi93+gUQckwP4QdgKY6XthLDwOkbOrsaPlC4D2B12wv5SFmOYlu0wMOZ04yUJuA74d7Tp4ZkK94d9fQ74csNEbgOGKId9wPwGdQ+EoXSG6S5Q+A1rHNjTlPKc7G0lG9/BvQ3qviw6tQ1snarQQtySOksCYycIVMEjDetfjW/qo7jv4gMFtsToP9uk4pA9L6ZgFfwmAY+XYhZsed8fWZYZ8FaQ/HoCxbdVbDzAiQQ8HsSPxbeyLLP8H6ujZ04Cl9cQvAh4Eni3RkOr4t3QtagGz75oY5v8NR7Yjk//n9YQen0I7TZOAtfX4PsUcAHYLoVTFDgm6RpJa8xsX0WBP5c7QqvgDUl/kjtHJWmRpLWSPl9Rzk4z+36VCsA6uWN12MxuELCEyXt+ZcMHGKkwavuA26eRdTvVTouRGnz7gWF8GSwRsCG+VBr5nMCy2E4JUxQ3xbeXFVqT89/wJb+hJffDZ5L+WkdYSew0s41mNl4gMp+CxWdm42a2UT5NU+Hv8jZ/oSV/fMgkvZxI2Qn5g8kEgPXA65LOSToHvA6sL9TbFHVT4E35K9XNAt7Erb8p1+Z0KDFLi41/bJqyjxXKbkq0BO7DLcKDAk7hZ2utV5YZ+LWBq3Nl15TosDW58leHjKY7YDm+eZ9qyd/k2mb2dh1hM+CAmZ3Ofd80ZcmLlIm6BxpnJQ3Kl31fatf20cL35SXqFMsUZTSBYfnjrTodMOcdH3XRkluDGWkeOor2+qsl6hTLVLb5S2DCvd+SNBSf1yVQtDS/CUraVqLORJmou7RxVtIn5LN+uNMBJrcHmkZL0sT5bmbPS3p0mvKPRpkO1mtymTaJRfJIlCEBT+Oekg11JJU41o4DVxbq3A+8kivzCnB/ocyVUXda1OT8Y9zv+XRLHpDUIzeJU+BTkh7P/2Bmu81shaT5kuab2Qoz212o93jUTYHPytt8qJuXoR2UCKDA3Wc7ygqtyflF4jKUvw4PUs8bVOU6/CKwahpZq6JMWcz6OtxrZodx/1ufpDskVXWK7lF5h8hKSX8GDkr6o6Rj8fsNkr4mjwyrqrsqviJpgaSTZnZY0oRL7AKwq6o05p5L7FfkXGKdH1fHlDgBfLyG0LnkFB2k6BTNucXfA75dVfBcAR5G80G3ePy5Bd8ZX7hE/JIDeIOLPYzEn52nsTEglU1wyQB8I0b/4k9jUajzOPpMl/klBXB5jH7GVI+jUbAfP9fPA/d0kWNSAD+K0R9hJs8XkwESJ4GPdYljMuABEp3nsM1lKvTisbdt/Bmpu4HIDQP4A1VCZKLSMtxTfB54KDHHZAB+ghs95YOkcpUHYtMYBVYm4pgMwD34lTejbhA1k4GSpyr34CUEHo9witkESoagfKjsMWBxgzyTAPhiNL7NbENlQ2AnWDoD3gbuaIhr48CzVQaD63M0HDG+J3p1lIYDmJoAnr5zlqbD5XMKemJPyMKo+DVwVaNK6vHqB34fu31GioSJgsIBJoOQjwDr6FKuUIFHL/DDWJad3KV0KTMF5fmkqfPAX4C7u9UR+CPrSzET28Glu6dUjMBmPPy0HWfufuC7FNzgDem7Br/Pv8pkftAIlyJtrkCskzg5GqQu4DHBT8auXDvLBPfgrAN+GVO90/DGEidTpc7eKH99HZc0Ko/0OChPjD4o6Z/yROkheXrtVZI+KffXL5e0WO4g/bSky+Sps6YEqbMpk6cfkHS3vDHF5OlxeQK15E9fyB8qWppMnu483M6N5OmpwIc8ff7/cnt9MCxswnMAAAAASUVORK5CYII=", 0);
            bitmap = BitmapFactory.decodeByteArray(uploadData, 0, uploadData.length);
            uploadAvatar = new ImageView(context);
            uploadAvatar.setLayoutParams(uploadAvatarParams);
            uploadAvatar.setImageBitmap(bitmap);

            // One listener is shared by the avatar and the upload icon. Each tap pushes a new
            // ImageChooser screen whose callbacks crop, show and upload the chosen image.
            View.OnClickListener changeAvatar = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next(new ImageChooser(getContext(), SCALE_TO, new ImageChooser.OnImageListener() {
                        @Override
                        public void onImagePath(String path) {
                            // A path result is decoded, using SCALE_TO for both limits, and then
                            // goes through the same crop and upload path as a bitmap result.
                            onImageBitmap(Utilities.getBitmapFromPath(path, SCALE_TO, SCALE_TO, true));
                        }

                        @Override
                        public void onImageBitmap(final Bitmap bitmap) {
                            try {
                                // Scale the shorter side to SCALE_TO and crop a centred square of that side
                                float factor = (float) SCALE_TO / Math.min(bitmap.getWidth(), bitmap.getHeight());
                                int scaledWidth = (int) (bitmap.getWidth() * factor);
                                int scaledHeight = (int) (bitmap.getHeight() * factor);
                                // Example: a 1280x960 image gives factor 640/960, so it is scaled
                                // to 853x640 and cropped from x=106, y=0 to 640x640. A 320x480
                                // image gives factor 2, is scaled to 640x960 and cropped from
                                // y=160. Any failure in this block, including a null bitmap, ends
                                // in the toast below.
                                Bitmap scaledBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true), (scaledWidth - SCALE_TO) / 2, (scaledHeight - SCALE_TO) / 2, SCALE_TO, SCALE_TO);
                                updateAvatar(scaledBitmap);
                                // The new image is shown at once, before the upload finishes. The
                                // spinner marks the pending upload.
                                progressBar.setVisibility(View.VISIBLE);

                                UploadImage uploadImage = new UploadImage();
                                uploadImage.bitmap = scaledBitmap;
                                // Every outcome hides the spinner. Only success updates url, so
                                // after a queued or failed upload, save still sends the previous
                                // url even though the new image is on screen.
                                uploadImage.setObserver(new QueueableOperationObserver(true) {
                                    @Override
                                    protected void onSuccess(OperationBase operation) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        url = ((UploadImage) operation).url;
                                    }

                                    @Override
                                    protected void onQueue(OperationBase operation) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    protected void onFailure(OperationBase operation) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                });

                                // Runs the upload through the screen's operationHandler, while the
                                // existing avatar below is fetched through the OperationHandler
                                // singleton.
                                operationHandler.sendOperation(uploadImage);
                            } catch (Exception exception) {
                                Toast.makeText(getContext(), "Something went wrong while processing your image, please try again!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }));
                }
            };

            avatar.setOnClickListener(changeAvatar);
            uploadAvatar.setOnClickListener(changeAvatar);

            userBox.addView(uploadAvatar);
        }

        LinearLayout nameAndLineBox = new LinearLayout(getContext());
        FrameLayout.LayoutParams nameAndLineBoxParams = new FrameLayout.LayoutParams(scaler.scale(180), FrameLayout.LayoutParams.WRAP_CONTENT);
        nameAndLineBoxParams.setMargins(0, scaler.scale(8), 0, scaler.scale(32));
        nameAndLineBoxParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        nameAndLineBox.setLayoutParams(nameAndLineBoxParams);
        nameAndLineBox.setOrientation(LinearLayout.VERTICAL);

        nameInput = new EditText(context);
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        nameInput.setLayoutParams(nameParams);
        nameInput.setHint(Localisation.getStrings().GroupNameHint);
        // In edit mode the field is pre-filled with the conversation's current name, which save
        // then trims and sends back.
        if (conversation != null)
            nameInput.setText(conversation.getName());
        nameInput.setSingleLine();
        nameInput.setGravity(Gravity.CENTER_HORIZONTAL);
        nameInput.setTextColor(0xFFFFFFFF);
        nameInput.setBackgroundDrawable(null);
        nameInput.setHintTextColor(0xFFFFFFFF);
        nameInput.setMinEms(20);
        nameInput.setMinWidth(scaler.scale(164));
        // Caps the group name at 16 characters as it is typed, so save never sees a longer name
        // from this field.
        nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        nameAndLineBox.addView(nameInput);

        View line = new View(getContext());
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(scaler.scale(174), scaler.scale(1));
        // The negative top margin pulls the white rule up by 16 scaled units so it sits just under
        // the borderless text field, acting as its underline.
        lineParams.setMargins(scaler.scale(4), -scaler.scale(16), 0, 0);
        lineParams.gravity = 14;
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(0xFFFFFFFF);
        nameAndLineBox.addView(line);
        userBox.addView(nameAndLineBox);

        // A second list header row. Tapping it opens the user picker for adding participants.
        LinearLayout participantsLayout = new LinearLayout(getContext());
        participantsLayout.setGravity(Gravity.CENTER_VERTICAL);
        participantsLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        participantsLayout.setBackgroundColor(0xFFFFFFFF);
        participantsLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
        imageParams.setMargins(scaler.scale(16), scaler.scale(12), scaler.scale(16), scaler.scale(12));
        ImageView image = new ImageView(context);
        byte[] imageData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABV0RVh0Q3JlYXRpb24gVGltZQAxOC82LzE0eGaxCgAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAmASURBVHic3Zt/kJVVGcc/++5aJmp7XKBECIKRX00mmUIY4llKmQEiakrYl1qTVEAFw4qmkoIspzEsYxiRICE82NSUQcAMTOwJzAk0k2wEwR8N1kIW21lUEHC52x/Pucvl7r1733vvuQv2nblz7+57fjzPc857zvN8z3OqqDC0cf2Ba4DhwBBgMPAeoC6raAvwKrAP2AvsBrbbWO2vpHxVoRscu6alKoqia4BpwDhgINAOpIA2/33Sf6cy5IiAaqDGf1f7/78E/B74RSqV2r7t83XtIeUNZgBtXE/gNqARGIAo/RbQCrwAPIuM6rPAK8C/baze9HWrkRkxFBgBfAAYhsyWC4BzEAPtB1YDS22sDoWQu2wDaOPeC9wF3Ar0QEbXAeuAR4GdNlZHS2z7QmAUMB0Yi7w6NcBR4CFgsY3Vv8qRv2QDaONqgNnAQmSUjgNPA/cDG2ys2soRLEd/dcgrNQ+4DHgn8BqwAHiw1P5KMoA27oPAKuByRPGtwCJgl43VW6W0WWT/o4DvAx9DZsQuoNHG6m/FtlW0AbRxM4AlyAjsBWbZWG0rtp0Q0MZNAR4A+iADMcfGamUxbSQ2gF+oHgS+BJwAHgHm2lgdKabD0PCL74+AzyGzYSUyKCeT1E9kAG3ceciCNglZ1b8BLLexSnVZsRuhjbsJ+DFwPrAeaEiy+BY0gFd+A7IKHwDG2VjtK0/cykAbNw6Zmb2BPwCTChmhSwP4af8bZORfAEbbWLUEkbZC0MYNRRynPshM+ExXr0NUoL1lwERk5K8/25UHsLF6HpmtB4FPIjrkRd4Z4Ff75cBhYIyN1XMB5UwMbdx6ZAYCPGljNTJhvauBLcC5wC35doecM8Dv80sQV3b2mVLeY1LG76u0ce9OUsnG6glgLuKZLvE6dUInA3gPbxWyz/8S+FWRAlcaibduG6sVwGPAO4BVXrfTkGsGzEI8vGbgi0n307MYdwL/QHSanf3wNAP4wGYR4ug0/B8oj43VQeAeJBRf6HXsQPaUuAsJbDbYWP0xlBDauAjx1BqBkYBCXFcD3GZjday9/VSYX1UVnKZ4BLgZuBLR8avpBx0zwLuUt3rBvhaqZ2/x7YgnOR5RHmSN+a6N1bFQfeWDjdVxYD6yqM/0ugIZC4o27tvA3cA2G6txITr2K/YOhOjIBWVj1aqN2wlcVWZ3G22sJhaQ588I4bLIxmoh+Bkwdk1LFTI9TyLxfCj8gPzKZ6Jc5QEmJCizGNGx0essBvAcXn+EmGwKIAzauN5I5Hg2YQtwCOjvde5YA6YhHN7v0jxdAHwcITaTYH2A/p4sVMC78tsRMnYanDLABGSbeDiAIGkMSFCm2gs2GQljVY5Prnazy9QmdZGBXyOL4QSAGm3cYOASJM5/KmEjSZCEo7tfG/d1G6uDTQ21HcRK5jaojcuuc9jGqrUMuR4H3gT6aOMGRwjr2g7sC+z47ElQ5gvAAW1ce/3a1vRnVkAZOsGzyC8jOo+KkG0hBfwpcF9bgVLosq2B5ciFvyI6Xx4hhw8p4C8he/BMzH1FVlvX1FDbHWzT88grOiQCBvk/XqxAR/cijlASNCMnS4UQgnbfjfgDAyPkSKod+HuAhk+DjdUJxP0tNK33Atc1NdQ253iWub1tCMRCNyMG6FmljUsBr9tYJSIaSoE/MJ2GhNof5ZR/8Axy1re8qaG2w/+oQDB0GrRxFwPPAbWdCILAHUXABTZWh4G1wFpPtF6EbGcn0mXrcT2A400NtXm3z/b29lDGaUFmfUc4nNRjSwQ/4tOR84M9wKfTz/xW+58c1QYA6+rXtn5v7JqWVaGPwfMhQiLClB+tsqGN6xtF0Wbg50ggNEUbNyZB1ZeQBflnURQ1+cSKSqEjOSNCgoMIuLjcVrVxlwE7gU9kPVqmjTu3QPUTGb+vBZ7Sxn2kXJnyoDcy61vSBqhC/IGSoY0bhgQafXI8Hk5hn2BA1t+9AKuNG1GOXHnwPuT1PxQhbmE10K/U1rRxCtgEdLWT3K6Nu72L5+Nz/O98YL0PrUNiCKLzyxGyB1cjLnGpuI9k0d8SbdzCbHpaG9cX+FaeOn2RI/CQuBTReW86uSBC9ueioY37MDCjiCoLgBu0cWsQh2Sor9+zizpTtXFLgVBE7QhE510R4qpWAQO1ce8qobEvl1BnCEJVP4yQlV0pn8a8EvrpBE/SDkJ03hH5o+5m5H0bXWRjPYDPhhAsASbXr229KEA7Y4DzgAM2VvvSe/9GJBWtscjGrkbo7e5AhCRcloupyA6wMd0oCGcfAeO0cbVFNDY8gEDFYFg5lX2m2RhE10fxP0ilUtuRJMQ6hMxMimKMFQLlboeTEZn3e53FAN7vXo1MjblFNBg8hC6AcjmLecj2tzoda2T6/0uRDMwrivC+DN1DYYFQditKrayNm4R4u0cRXYEMA/jc24eQs/REVJbPzhyPHKlVKl3uGLJljm1qqD1eSgN+e78XmeHLMvOMsyPAxcAbwBhtXHZAkxM2Vm02VvcgrvR8wlHrzyDhdD8bq7vLzEC9BRn91xAdO9CJXdDG3YHk270KDPNkRlHwzsZo4ArE0+uHBCA9EH8jjSP+8wqSxLAHyTfeYWN1ILvdUggRz/48jSRa32ljtSTzeS4D1CA83IeQ9JjpoROfuxPauE3AdQgVPjJbl04kiC/QiLx7U5DDi7cltHHzEW7iBHBjroHMyQL5rOs5iHf4gDbuykoKWgn4New7yLZ3R75M8kKZoj8FbgL+C9SXko5+JuAj1M2IY7fSxurmfGUL8YAzkTzhOmCTNm5QMCkrBE+jbUaY5/WIDnnRpQE8gzsNSTy+BHhCG1dUxNid0MZ9CmGm6oBtJMh0K8gE+zO+iYg1ewGbtXHfLF/csNDGzUE8056IrBODpMtndFCNJB7PQM4SNwAzbKw6HeB3J7zPsQK4HlnwVhD6wkRWhzOAnyBJyP8EvgL8tjvuCmXJUYMs0IuQmXkcWe0rc2Umq/PMS1NtiKe1AEmx645LU9cCP0Ruj1UjvOaN3XJpKkOIGuSwcxFwIeJs7Ebc6MdsrN4ote08/fVCMsfnIMRIDfA6Eoh177W5LMHSFydnIlxbCrljsAXJNn+81IsWnsGpB25ArsgpRPEjnOmLk9nIujrbHzl9bUNGqRkJdPb57xeRYOsQkvCgkBOlS5EYZBAyyu9HOMdzvKxn39XZbGRcnp6K0GuD6Hx5ug1JUADZituRdzni1OXp9MHt2+PydD6c7dfn/wf9NybDBs39egAAAABJRU5ErkJggg==", 0);
        bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        image.setImageBitmap(bitmap);
        image.setLayoutParams(imageParams);

        TextView addParticipants = new TextView(context);
        addParticipants.setTextSize(14);
        addParticipants.setTextColor(0xFF41A5EF);
        addParticipants.setText(Localisation.getStrings().GroupChatAddParticipants);
        addParticipants.setGravity(Gravity.CENTER_VERTICAL);

        participantsLayout.addView(image);
        participantsLayout.addView(addParticipants);

        participantsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserList userList = new UserList(getContext());
                userList.setTitle(Localisation.getStrings().GroupChatAddParticipants);
                // The picker lists users that the session's own user is following, by that user's
                // guid, with toggling turned off by the false argument.
                userList.setGuid(session.get(Session.Entity.Type.USER).getGuid());
                userList.setListType(GetUserList.UserListType.FOLLOWING, false);
                // Users already in participants cannot be selected, so appending the picked users
                // below does not add them twice.
                userList.setUnselectableUsers(participants);
                userList.setOnUsersSelectedListener(new UserList.OnUsersSelectedListener() {
                    @Override
                    public void onUsersSelected(ResourceFactory<Entity> users) {
                        // Appends in place to the shared list, which both this adapter and the
                        // save handler read.
                        participants.append(users);
                        userAdapter.notifyDataSetChanged();
                    }
                });
                next(userList);
            }
        });

        // Divider between participant rows: a filled rectangle painted with SRC mode, so its
        // colour replaces whatever lies beneath instead of blending with it.
        ShapeDrawable divider = new ShapeDrawable(new RectShape());
        divider.getPaint().setColor(0xFFCFD3D9);
        divider.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        divider.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // ListView.setDivider resets the divider height to the drawable's intrinsic height, so
        // this must match the setDividerHeight value below for the 4-unit gap to hold.
        divider.setIntrinsicHeight(scale(4));

        // Zero height with weight 1 lets the list take all vertical space the save button leaves,
        // since both are static views.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        listParams.weight = 1;
        userAdapter = new UserAdapter(getContext(), participants);
        userAdapter.setEnableToggleFollow(false);
        userListView = new OverscrollingListView(context, null, null);
        userListView.setLayoutParams(listParams);
        userListView.setCacheColorHint(0);
        userListView.setDividerHeight(scale(4));
        userListView.setDivider(divider);
        // Two header views come before participant rows, so adapter positions are offset by
        // getHeaderViewsCount when mapping to participants.
        userListView.addHeaderView(headerLayout);
        userListView.addHeaderView(participantsLayout);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long presses on the header rows are not handled, so returning false lets the
                // default behaviour run.
                if (position < userListView.getHeaderViewsCount()) {
                    return false;
                }
                // Example: with 2 headers, a long press at position 3 selects participants index
                // 1.
                Entity entity = participants.get(position - userListView.getHeaderViewsCount());
                // The current user cannot be removed from the group
                if (!entity.getEntityBasic().getGuid().contentEquals(Session.getInstance().get(Session.Entity.Type.USER).getGuid())) {
                    // The dialog offers a single remove option. Choosing it removes the entry at
                    // the same offset position that was pressed and refreshes the list.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setAdapter(new SimpleStringAdapter(getContext(), new String[] { Localisation.getStrings().GroupChatRemoveUser }), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            participants.remove(participants.get(position - userListView.getHeaderViewsCount()));
                            userAdapter.notifyDataSetChanged();
                        }
                    });
                    dialogBuilder.create().show();
                }
                return true;
            }
        });

        // Edit mode loads the existing avatar and participants. Create mode instead starts with
        // one participant returned by CheckUserInfo.
        if (!isNew) {
            if (conversation.getAvatar() != null) {
                // The image is fetched asynchronously. On success it replaces the avatar and the
                // blurred background, and on failure the initial image stays.
                GetImage getImage = new GetImage(conversation.getAvatar(), avatar.getWidth(), avatar.getHeight());
                getImage.setObserver(new OperationObserver(true) {

                    @Override
                    protected void onSuccess(OperationBase operation) {
                        updateAvatar(((GetImage) operation).bitmap);
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {

                    }
                });
                OperationHandler.getInstance().sendOperation(getImage);
            }

            // Each participant id stored on the conversation is resolved to an Entity through
            // QuickBlox and added in the conversation's order.
            for (String quickBloxId : conversation.getParticipants())
                participants.add(QuickBlox.getInstance().getParticipant(quickBloxId));

            userAdapter.notifyDataSetChanged();
        } else {
            CheckUserInfo checkUserInfo = new CheckUserInfo();
            checkUserInfo.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    // The returned user becomes the first participant of a new group. That user
                    // counts toward the two-participant minimum on save.
                    participants.add(((CheckUserInfo) operation).user);
                    userAdapter.notifyDataSetChanged();
                }

                @Override
                protected void onFailure(OperationBase operation) {

                }
            });
            operationHandler.sendOperation(checkUserInfo);
        }

        // The list and then the save button are added as static views, in that order, so the
        // button comes after the list.
        addStaticView(userListView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaler.scale(48));
        save = new TextView(context);
        save.setLayoutParams(layoutParams);
        save.setText(Localisation.getStrings().SaveButton);
        save.setTextSize(16);
        save.setTextColor(0xFFFFFFFF);
        save.setBackgroundColor(0xFF25C86A);
        save.setTypeface(Typeface.DEFAULT_BOLD);
        save.setGravity(Gravity.CENTER);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so a name of only spaces counts as empty and is
                // rejected.
                String groupName = nameInput.getText().toString().trim();
                if (groupName.length() == 0) {
                    Toast.makeText(getContext(), Localisation.getStrings().GroupChatNoName, Toast.LENGTH_LONG).show();
                } else if (participants.size() < 2) {
                    Toast.makeText(getContext(), Localisation.getStrings().GroupChatNoParticipants, Toast.LENGTH_LONG).show();
                } else {
                    // Removing the listener makes later taps do nothing, so a second create or
                    // update cannot be sent. It is not restored on this screen.
                    save.setOnClickListener(null);
                    if (isNew) {
                        // For a new group, the screen goes back only when QuickBlox reports the
                        // created conversation through the listener.
                        QuickBlox.getInstance().createConversation(participants, url, groupName, new QuickBlox.OnConversationListener() {
                            @Override
                            public void onConversation(Conversation conversation) {
                                previous();
                            }
                        });
                    } else {
                        // For an edit, the update is requested and the screen goes back
                        // immediately, without waiting for any result.
                        QuickBlox.getInstance().updateConversation(conversation, participants, url, groupName);
                        previous();
                    }
                }
            }
        });

        addStaticView(save);
    }

    /**
     * Sets the bitmap on the avatar view and builds the header background from it. It is called
     * for the initial image, for each cropped upload and for a fetched avatar, and needs
     * blurredAvatar to exist already.
     */
    private void updateAvatar(Bitmap bitmap) {
        avatar.setBitmap(bitmap);

        // Greyscale, blurred copy of the avatar used as the header background
        Bitmap blurred = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        // The copy has the same size as the source but uses RGB_565, which has no alpha channel.
        Canvas canvas = new Canvas(blurred);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // Drawing through a zero-saturation colour matrix turns the copy to greyscale while it is
        // painted onto the new bitmap.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The blur is applied to the greyscale copy, which is then shown behind the tint overlay
        // in the header.
        StackBlurManager.process(blurred, 8);
        blurredAvatar.setImageBitmap(blurred);
    }
}
