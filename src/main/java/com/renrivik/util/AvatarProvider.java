/*
 * Finds avatar images for chat jids: room jids get a private or public home icon chosen by the
 * room's privacy, user jids get their photo URL loaded through Glide and circle-cropped, or a
 * letter tile when the user is unknown. Two in-memory maps, user jid to photo URL and room jid to
 * privacy, let setAvatarOnImageView skip the database on repeat calls. The constructor calls
 * init(), which watches the user and room tables and, after each quiet spell, re-reads the cached
 * entries and rebuilds both maps. getAvatarForPhone and getAvatarForWear block and return a Bitmap
 * instead of filling a view.
 */
package com.renrivik.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.squareup.sqlbrite.SqlBrite;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AvatarProvider {

    /**
     * Seconds of quiet a table watch must see before the caches are refreshed; the refresh queries
     * themselves use twice this, 10 seconds.
     */
    public static final int DEBOUNCE_FOR_DB_CALLS_IN_SECONDS = 5;

    private static final String TAG = "AvatarProvider";
    private static final String INTEGRATION_FILENAME_PREFIX = "int_";

    private final Context context;
    private final int diameter;
    private final int wearBackgroundImageSize;
    private final RoomRepository roomRepository;
    private final UserRepository userRepository;

    /**
     * Replaced by the five-argument constructor before init() runs; only the table watches use
     * these two, while the per-view loads use Schedulers.io() and the main thread directly.
     */
    Scheduler schedulerNewThread = Schedulers.newThread();
    Scheduler schedulerIO = Schedulers.io();

    private LetterTileProvider tileProvider;

    private Observable<SqlBrite.Query> userQuery;
    private Observable<SqlBrite.Query> roomQuery;

    /**
     * Maps a user jid to its photo URL, holding only non-null URLs. Refreshes write on background
     * threads while views read on the main thread.
     */
    Map<String, String> userAvatarMemoryCache = new ConcurrentHashMap<>();
    /**
     * Maps a room jid to its privacy string, read as "private" or, for anything else, public.
     */
    Map<String, String> roomAvatarMemoryCache = new ConcurrentHashMap<>();

    public AvatarProvider(RenriVikApplication app, final RoomRepository roomRepository, final UserRepository userRepository) {
        this(app, roomRepository, userRepository, Schedulers.io(), Schedulers.newThread());
    }

    /**
     * Field initializers for userNext, roomNext and the error actions run before this body, and
     * the schedulers are assigned before init(), so the subscriptions made there get the right
     * threads and callbacks.
     */
    public AvatarProvider(Context context, final RoomRepository roomRepository, final UserRepository userRepository, Scheduler schedulerIO, Scheduler schedulerNewThread) {
        this.context = context;
        Resources resources = context.getResources();
        this.diameter = resources.getDimensionPixelSize(R.dimen.circle_image_diameter);
        this.wearBackgroundImageSize = resources.getDimensionPixelSize(R.dimen.wear_notification_background_image_size);
        this.roomRepository = roomRepository;
        this.userRepository = userRepository;
        this.schedulerIO = schedulerIO;
        this.schedulerNewThread = schedulerNewThread;
        this.tileProvider = new LetterTileProvider(context);
        init();
    }

    /**
     * Each watch subscribes on schedulerIO and observes on schedulerNewThread; debounce collapses
     * a burst of table changes into one refresh, emitted 5 seconds after the last change, so 20
     * quick user writes trigger a single refetch.
     */
    void init() {
        userQuery = userRepository.watch();
        userQuery.subscribeOn(schedulerIO)
                .observeOn(schedulerNewThread)
                .debounce(DEBOUNCE_FOR_DB_CALLS_IN_SECONDS, TimeUnit.SECONDS)
                .subscribe(userNext, userError);

        roomQuery = roomRepository.watch();
        roomQuery.subscribeOn(schedulerIO)
                .observeOn(schedulerNewThread)
                .debounce(DEBOUNCE_FOR_DB_CALLS_IN_SECONDS, TimeUnit.SECONDS)
                .subscribe(roomNext, roomError);
    }

    /**
     * Rebuilds the user cache after the user table changes: each cached jid becomes a user id, the
     * set collapsing duplicates, those users are loaded, then the map is cleared and refilled with
     * every returned user whose photo URL is non-null. Users no longer found or without a photo
     * drop out; an empty cache skips the query.
     */
    private Action1<SqlBrite.Query> userNext = new Action1<SqlBrite.Query>() {
        @Override
        public void call(SqlBrite.Query query) {
            Sawyer.v(TAG, "AvatarProvider updating memory cache");
            final Set<Integer> cachedIds = new HashSet();

            synchronized (userAvatarMemoryCache) {
                Set<String> keys = userAvatarMemoryCache.keySet();
                for (String key : keys) {
                    cachedIds.add(JIDUtils.getJidUserId(key));
                }
            }

            if (!cachedIds.isEmpty()) {
                userRepository.getUsers(Observable.from(cachedIds))
                        .debounce(DEBOUNCE_FOR_DB_CALLS_IN_SECONDS * 2, TimeUnit.SECONDS)
                        .subscribeOn(schedulerIO)
                        .subscribe(new Action1<List<User>>() {
                            @Override
                            public void call(List<User> users) {
                                userAvatarMemoryCache.clear();
                                for (User user : users) {
                                    addToUserAvatarMemoryCache(user.jid, user.photoUrl);
                                }
                            }
                        }, new LogErrorAction(TAG, "Unable to fetch users when resetting the avatar memory cache"));

            }
        }
    };

    /**
     * Same refresh for rooms: the cached jids go to the repository as an array, and the map is
     * cleared and refilled with each returned room's privacy, keyed by room.jid as the repository
     * returns it.
     */
    private Action1<? super SqlBrite.Query> roomNext = new Action1<SqlBrite.Query>() {
        @Override
        public void call(SqlBrite.Query query) {
            Sawyer.v(TAG, "AvatarProvider updating memory cache");
            if (!roomAvatarMemoryCache.isEmpty()) {
                roomRepository.get(roomAvatarMemoryCache.keySet().toArray(new String[roomAvatarMemoryCache.size()]))
                        .debounce(DEBOUNCE_FOR_DB_CALLS_IN_SECONDS * 2, TimeUnit.SECONDS)
                        .subscribeOn(schedulerIO)
                        .subscribe(new Action1<List<Room>>() {
                            @Override
                            public void call(List<Room> rooms) {
                                roomAvatarMemoryCache.clear();
                                for (Room room : rooms) {
                                    roomAvatarMemoryCache.put(room.jid, room.privacy);
                                }
                            }
                        }, new LogErrorAction(TAG, "Unable to fetch rooms when resetting the avatar memory cache"));
            }
        }
    };

    /**
     * Errors on a watch are only logged; under RxJava an onError ends that stream, so refreshes
     * stop after one failure.
     */
    private Action1<Throwable> userError = new LogErrorAction(TAG, "Unable to fetch users from hot observable");
    private Action1<Throwable> roomError = new LogErrorAction(TAG, "Unable to fetch rooms from hot observable");


    public Bitmap getAvatarForPhone(String jid) {
        return getAvatar(jid, false);
    }

    public Bitmap getAvatarForWear(String jid) {
        return getAvatar(jid, true);
    }

    /**
     * Blocks on the repository's first value. Room jids give the room's notification icon, user
     * jids go through getUserAvatar, and a missing room or any other jid gives null.
     */
    private Bitmap getAvatar(String jid, boolean useInWear) {
        Bitmap bitmap = null;
        if (JIDUtils.isRoomJid(jid)) {
            Room multiroom = roomRepository.get(JIDUtils.bare(jid)).toBlocking().first();
            if (multiroom != null) {
                int iconId = DrawableUtils.getNotificationIconResourceId(multiroom);
                bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
            }
        } else if (JIDUtils.isUserJid(jid)) {
            bitmap = getUserAvatar(jid, useInWear);
        }
        return bitmap;
    }

    /**
     * Only the exact string "private" selects the private icon; any other value selects the public
     * one, and a null privacy throws NullPointerException.
     */
    public static int getIconForRoom(Room room) {
        return room.privacy.equals("private") ? R.drawable.ic_private_home : R.drawable.ic_public_home;
    }

    /**
     * Looks up a bundled drawable named after the integration and falls back to int_noavatar when
     * none exists.
     */
    public void setIntegrationAvatarOnImageView(String integrationName, ImageView icon) {
        final String assetName = getIntegrationAssetName(integrationName);
        Drawable drawable = getDrawableResourceByName(assetName);
        drawable = drawable == null ? context.getResources().getDrawable(R.drawable.int_noavatar) : drawable;
        icon.setImageDrawable(drawable);
    }

    private String getIntegrationAssetName(String integrationName) {
        // Lowercases with the default locale and strips all whitespace, so "My Service" becomes
        // "int_myservice".
        return INTEGRATION_FILENAME_PREFIX + integrationName.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
    }

    public void setAvatarOnImageView(String jid, ImageView icon) {
        setAvatarOnImageView(jid, icon, null);
    }
    
    /**
     * Checks the user cache, then the room cache, and only then queries the database by jid type.
     * Cache hits set the image at once on the calling thread; misses load on Schedulers.io() and
     * set the image on the main thread. Jids that are neither rooms nor users leave the view
     * untouched.
     */
    public void setAvatarOnImageView(String jid, final ImageView icon, final String fullName) {
        if (userAvatarMemoryCache.containsKey(jid)) {
            fetchAndLoadAvatar(userAvatarMemoryCache.get(jid), icon);
            return;
        }
        if (roomAvatarMemoryCache.containsKey(jid)) {
            String privacy = roomAvatarMemoryCache.get(jid);
            int iconId = privacy.equals("private") ? R.drawable.ic_private_home : R.drawable.ic_public_home;
            icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), iconId));
            return;
        }

        if (JIDUtils.isRoomJid(jid)) {
            roomRepository.get(JIDUtils.bare(jid)).flatMap(new Func1<Room, Observable<Bitmap>>() {
                        @Override
                        public Observable<Bitmap> call(Room room) {

                            Bitmap bitmap = null;
                            if (room != null) {
                                int iconId = getIconForRoom(room);
                                bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
                                // Keyed by the bare jid, so a later call with the bare jid hits
                                // the room cache.
                                roomAvatarMemoryCache.put(JIDUtils.bare(room.jid), room.privacy);
                            }
                            // A missing room still emits, with a null bitmap passed to
                            // setImageBitmap as is.
                            return Observable.just(bitmap);

                        }
                    }
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    icon.setImageBitmap(bitmap);
                }
            }, new LogErrorAction(TAG, "Exception reading from the DB attempting to get a room by a jid"));
        } else if (JIDUtils.isUserJid(jid)) {
            getUserAvatar(jid, icon, fullName);
        }

    }

    /**
     * Blocking lookup; returns null when the user or photo URL is missing, or when
     * fetchAndCacheAvatar fails.
     */
    private Bitmap getUserAvatar(String jid, boolean useInWear) {
        User user = userRepository.getUserInfo(jid).toBlocking().first();
        if (user != null && user.photoUrl != null) {
            String photoUrl = user.photoUrl;
            return fetchAndCacheAvatar(photoUrl, useInWear);
        }
        return null;
    }

    /**
     * Asynchronous path for image views: a found user makes the view visible, enters the cache,
     * and shows either the photo or the app icon when no URL is stored.
     */
    private void getUserAvatar(String jid, final ImageView icon, final String fullName) {
        userRepository
                .getUserInfo(jid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        if (user != null) {
                            icon.setVisibility(View.VISIBLE);
                            addToUserAvatarMemoryCache(user.jid, user.photoUrl);
                            String photoUrl = user.photoUrl;
                            if (photoUrl == null) {
                                Bitmap renriVikIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_renrivik);
                                icon.setImageBitmap(renriVikIcon);
                            } else {
                                fetchAndLoadAvatar(photoUrl, icon);
                            }
                        } else {
                        // if the user was not found, show a letter tile built from the name instead
                        String tileId = "?";
                        // With no full name, "?" is passed for both string arguments of the tile.
                        if (fullName != null) {
                            tileId = fullName;
                        }
                        int size = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
                        Bitmap letterTile = tileProvider.getLetterTile(tileId, tileId, size, size);
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), letterTile);
                        circularBitmapDrawable.setCircular(true);
                        icon.setImageDrawable(circularBitmapDrawable);
                        }
                    }
                }
                , new LogErrorAction(TAG, "Exception reading from the DB attempting to get a room by a jid"));

    }

    /**
     * Null URLs are skipped, so users without a photo never enter the cache and each call for them
     * goes back to the database.
     */
    private void addToUserAvatarMemoryCache(String jid, String photoUrl) {
        if (photoUrl != null) {
            userAvatarMemoryCache.put(jid, photoUrl);
        }
    }

    /**
     * Blocks until Glide returns the bitmap. Wear images use the wear size and stay square after
     * the centre crop; phone images use the circle diameter and get the circle transform. Any
     * exception is logged and yields null.
     */
    public Bitmap fetchAndCacheAvatar(String url, boolean useInWear) {
        int size = useInWear ? wearBackgroundImageSize: diameter;
        try {
            BitmapRequestBuilder<String, Bitmap> bitmapRequestBuilder = Glide.with(context).load(url).asBitmap().centerCrop();
            if (!useInWear) {
                bitmapRequestBuilder.transform(new CircleTransform(context, url));
            }
            return bitmapRequestBuilder.into(size, size).get();
        } catch (Exception e) {
            Sawyer.e(TAG, e, "Failed to load image for avatar");
        }
        return null;
    }

    /**
     * Non-blocking: Glide shows the placeholder, then the photo scaled to fit and cut into a
     * circle, straight into the view.
     */
    public void fetchAndLoadAvatar(String url, ImageView imageView) {
        Glide.with(context).load(url).asBitmap()
                .placeholder(R.drawable.avatar_placehold)
                .fitCenter()
                .transform(new CircleTransform(context, url))
                .into(imageView);
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, mapped here to null so the caller
     * can fall back.
     */
    private Drawable getDrawableResourceByName(String assetName) {
        String packageName = context.getPackageName();
        int resourceId = context.getResources().getIdentifier(assetName, "drawable", packageName);
        if (resourceId == 0) return null;

        return context.getResources().getDrawable(resourceId);
    }
}
