/*
 * Builds avatar images for JIDs, either as bitmaps returned to the caller or loaded straight into
 * an ImageView. Room JIDs use the room's icon resources. User JIDs look up the user's photoUrl in
 * UserRepository and load it with Glide, clipped to a circle except for wear images. The bitmap
 * path (getAvatarForPhone, getAvatarForWear, fetchAndCacheAvatar) blocks until Glide finishes,
 * while setAvatarOnImageView and fetchAndLoadAvatar return at once and let Glide fill the view
 * later.
 */
package com.renrivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.api.HttpApi;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.RoomRegistry;
import com.renrivik.repositories.UserRepository;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

/**
 * Singleton scope: every caller shares one instance, along with its repositories and pixel sizes.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AvatarUtils {

    private static final String TAG = AvatarUtils.class.getSimpleName();

    @RootContext Context context;
    @Bean HttpApi httpApi;
    @Bean UserRepository userRepository;
    @Bean RoomRegistry roomRegistry;
    @Pref RenriVikPrefs_ prefs;
    @App RenriVikApplication app;

    /**
     * Edge length in pixels of the circular phone avatars, read from resources when the bean is
     * set up.
     */
    @DimensionPixelSizeRes(R.dimen.circle_image_diameter)
    int _diameter;

    /**
     * Edge length in pixels of the square wear avatars.
     */
    @DimensionPixelSizeRes(R.dimen.wear_notification_background_image_size)
    int wearBackgroundImageSize;

    public Bitmap getAvatarForPhone(String Jid) {
        return getAvatar(Jid, false);
    }

    public Bitmap getAvatarForWear(String Jid) {
        return getAvatar(Jid, true);
    }
    /**
     * Room JIDs give the room's notification icon decoded from resources, and user JIDs go through
     * the user's photo. Any other JID, or a room missing from the registry, yields null.
     */
    private Bitmap getAvatar(String Jid, boolean isWear) {
        Bitmap avatar = null;
        if (JIDUtils.isRoomJid(Jid)) {
            Room room = roomRegistry.get(JIDUtils.bare(Jid));

            if (room != null)
                avatar = BitmapFactoryInstrumentation.decodeResource(context.getResources(), room.getNotificationIconResourceId());
        } else if (JIDUtils.isUserJid(Jid))
            avatar = getUserAvatar(Jid, isWear);
        return avatar;
    }

    /**
     * For a room JID that has a resource, the resource is taken as a nickname and mapped to a
     * user's JID, so the member's avatar is shown. A bare room JID shows the room icon. A JID of
     * neither kind leaves the view unchanged.
     */
    public void setAvatarOnImageView(String jid, ImageView icon) {
        if (JIDUtils.isRoomJid(jid)) {
            String resource = JIDUtils.resource(jid);
            if (StringUtils.isNotEmpty(resource)) {
                String userJid = userRepository.getJidForNickname(resource, prefs);
                getUserAvatar(userJid, icon);
            } else {
                Room room = roomRegistry.get(JIDUtils.bare(jid));

                Bitmap avatar = null;
                // An unknown room leaves avatar null, so setImageBitmap clears whatever image the
                // view held before.
                if (room != null)
                    avatar = BitmapFactoryInstrumentation.decodeResource(context.getResources(), room.getIconResourceId());
                icon.setImageBitmap(avatar);
            }
        } else if (JIDUtils.isUserJid(jid)) {
            getUserAvatar(jid, icon);
        }
    }

    /**
     * Returns null when the user is unknown, has no photoUrl, or the fetch fails.
     */
    private Bitmap getUserAvatar(String Jid, boolean isWear) {
        User user = userRepository.getUserInfo(Jid);
        Bitmap avatar = null;

        if (user != null && user.photoUrl != null)
            avatar = fetchAndCacheAvatar(user.photoUrl, isWear);

        return avatar;
    }

    private void getUserAvatar(String Jid, ImageView icon) {
        User user = userRepository.getUserInfo(Jid);

        if (user != null) {
            // An earlier call may have hidden this view, so it is made visible again before
            // anything is shown in it.
            icon.setVisibility(View.VISIBLE);

            String photoUrl = user.photoUrl;
            // A known user without a photo gets the ic_stat_renrivik drawable instead of a network
            // image.
            if (photoUrl == null) {
                Bitmap avatar = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_stat_renrivik);
                icon.setImageBitmap(avatar);
            } else
                fetchAndLoadAvatar(photoUrl, icon);
        } else {
            icon.setImageBitmap(null);
            // INVISIBLE, not GONE, so the empty avatar slot keeps its space in the layout.
            icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The size is wearBackgroundImageSize for wear and _diameter otherwise. Any exception is
     * logged and the method returns null.
     */
    public Bitmap fetchAndCacheAvatar(String url, boolean isWear) {
        Bitmap bitmap = null;
        int bitmapDimensions;
        if (isWear)
            bitmapDimensions = wearBackgroundImageSize;
        else
            bitmapDimensions = _diameter;

        try {
            BitmapRequestBuilder<String, Bitmap> request =
                    Glide.with(context).load(url).asBitmap().centerCrop();
            // Only phone avatars are clipped by CircleTransform. Wear images stay as the
            // centre-cropped square.
            if (!isWear)
                    request.transform(new BitmapTransformation[]{new CircleTransform(context, url)});

            // into(width, height) requests a square bitmap, and get() blocks until Glide delivers
            // it or throws into the catch below.
            bitmap = request.into(bitmapDimensions, bitmapDimensions).get();
        } catch (Exception e) {
            DebugLog.e(TAG, "Failed to load image for avatar", e);
        }

        return bitmap;
    }

    /**
     * Returns immediately: the view shows avatar_placehold until Glide delivers the bitmap, which
     * is then fitted inside the view and clipped to a circle.
     */
    public void fetchAndLoadAvatar(String url, ImageView icon) {
        Glide.with(context).load(url).asBitmap()
                .placeholder(R.drawable.avatar_placehold)
                .fitCenter()
                .transform(new BitmapTransformation[]{new CircleTransform(context, url)})
                .into(icon);
    }
}
