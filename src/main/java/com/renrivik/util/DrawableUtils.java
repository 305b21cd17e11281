package com.renrivik.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.renrivik.R;
import com.renrivik.model.Room;
import com.renrivik.model.UserStatus;

import java.util.regex.Matcher;

public class DrawableUtils {

    /**
     * Weights 0.3, 0.59 and 0.11 sum to 1.0, so R, G and B all become the same grey and white
     * stays white; the last row keeps alpha unchanged.
     */
    public static final float GRAYSCALE_MATRIX[] = {
            0.3f, 0.59f, 0.11f, 0, 0,
            0.3f, 0.59f, 0.11f, 0, 0,
            0.3f, 0.59f, 0.11f, 0, 0,
            0,    0,     0,     1, 0,
    };

    public static final ColorMatrixColorFilter GRAYSCALE_FILTER = new ColorMatrixColorFilter(new ColorMatrix(GRAYSCALE_MATRIX));

    /**
     * Only text after the last dot is tested, so "a.tar.gz" is checked as "gz" and, matching no
     * type, gets the text icon, as do paths without a dot.
     */
    public static String getFileTypeIcon(String fullPath) {
        final int extensionIndex = fullPath.lastIndexOf(".");
        if (extensionIndex == -1) {
            return FileType.TEXT.iconFile;
        } else {
            final String checkableExtension = fullPath.substring(extensionIndex + 1);
            for (FileType type : FileType.values()) {
                final Matcher matcher = type.pattern.matcher(checkableExtension);
                if (matcher.matches()) return type.iconFile;
            }
            return FileType.TEXT.iconFile;
        }
    }

    /**
     * Same lookup as getFileTypeIcon, returning the drawable resource id instead of the asset
     * name.
     */
    public static int getFileTypeResource(String fullPath) {
        final int extensionIndex = fullPath.lastIndexOf(".");
        if (extensionIndex == -1) {
            return FileType.TEXT.iconResource;
        } else {
            final String checkableExtension = fullPath.substring(extensionIndex + 1);
            for (FileType type : FileType.values()) {
                if (type.pattern.matcher(checkableExtension).matches())
                    return type.iconResource;
            }
            return FileType.TEXT.iconResource;
        }
    }

    /**
     * Only the exact value "private" gets the private icon; a null privacy throws.
     */
    public static int getIconForRoom(Room room) {
        int icon;
        if (room.privacy.equals("private")) {
            icon = R.drawable.ic_private_home;
        } else {
            icon = R.drawable.ic_public_home;
        }
        return icon;
    }

    // Draws the unread count onto a chevron; a zero count yields the plain back arrow.
    public static Drawable getUnreadArrow(Activity activity, int count, boolean mentions) {
        // Larger counts are drawn as 999, keeping the bitmap width bounded.
        final int MAX_DISPLAYED_MESSAGE_COUNT = 999;
        final Resources res = activity.getResources();
        final int padding = 26;

        String text;
        Paint textPaint;
        if (count == 0) {
            return res.getDrawable(R.drawable.abc_ic_ab_back_material);
        } else {
            count = Math.min(MAX_DISPLAYED_MESSAGE_COUNT, count);
            text = String.format("%d", count);
        }

        Rect textBounds = new Rect();
        textPaint = new Paint();
        textPaint.setColor(mentions ? res.getColor(R.color.colorPrimary) : Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(res.getDimension(R.dimen.unread_indicator_text_size));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        int textWidth = (int) Math.ceil(textBounds.width());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The int cast applies to density alone, so 1.5 counts as 1. At density 2 with 30 px of
        // text the bitmap is 2*26+30 = 82 by 48 px.
        Bitmap bgBitmap =
                Bitmap.createBitmap((int) displayMetrics.density * padding + textWidth,
                        (int) displayMetrics.density * 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgBitmap);

        Drawable drawable = res.getDrawable(
                mentions ?
                        R.drawable.unread_mention_chevron
                        : R.drawable.unread_chevron);
        // The chevron fills the whole bitmap and must be drawn before the count that overlays it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        // A baseline at text height plus half the spare height centres the digits: canvas 48, text
        // 20 gives 20+14 = 34.
        canvas.drawText(text,
                20 * displayMetrics.density,
                textBounds.height() + ((canvas.getHeight() - textBounds.height()) / 2),
                textPaint);

        return new BitmapDrawable(res, bgBitmap);
    }

    public static Drawable getPresenceIcon(Context context, UserStatus status) {
        return context.getResources().getDrawable(getPresenceIcon(status));
    }

    /**
     * Status types not listed leave the id at 0, which is not a valid resource id.
     */
    public static int getPresenceIcon(UserStatus status) {
        int id = 0;
        switch (status.getStatusType()) {
            case AVAILABLE:
                id = R.drawable.ic_presence_available;
                break;
            case AWAY:
                id = R.drawable.ic_presence_idle;
                break;
            case DND:
                id = R.drawable.ic_presence_busy;
                break;
            case OFFLINE:
                id = status.isMobile() ? R.drawable.ic_presence_mobile : R.drawable.ic_presence_offline;
                break;
        }
        return id;
    }

    public static void addRipplesToView(Context context, View view) {
        if(VersionUtils.isBuildVersionLollipopOrLater()) {
            TypedValue rippleId = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, rippleId, true);
            view.setBackgroundResource(rippleId.resourceId);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void addUnBoundedRipplesToView(Context context, View view) {
        if(VersionUtils.isBuildVersionLollipopOrLater()) {
            TypedValue rippleId = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, rippleId, true);
            view.setBackgroundResource(rippleId.resourceId);
        }
    }

    @SuppressLint("NewApi")
    public static Drawable createRippleWithDrawable(Context context, Drawable drawable, boolean addPressedColor) {
        if (VersionUtils.isBuildVersionLollipopOrLater()) {
            int[][] states = null;
            int[] colors = null;
            if (addPressedColor) {
                states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                };
                colors = new int[]{
                        context.getResources().getColor(R.color.colorHighlight),
                        context.getResources().getColor(R.color.transparent)};
            } else {
                states = new int[][]{
                        new int[]{}
                };
                colors = new int[]{
                        context.getResources().getColor(R.color.colorHighlight),};
            }

            ColorStateList csl = new ColorStateList(states, colors);
            RippleDrawable rippleDrawable = new RippleDrawable(csl, drawable, null);
            return rippleDrawable;
        } else {
            return drawable;
        }
    }

    public static void addRippleToViewWithDrawableBackground(Context context, Drawable drawable,
            boolean addPressColor, View view) {
        // Unlike createRippleWithDrawable, older versions keep the existing background rather than
        // receiving the plain drawable.
        if (VersionUtils.isBuildVersionUnderLollipop()) {
            return;
        }
        view.setBackgroundDrawable(createRippleWithDrawable(context, drawable, addPressColor));
    }

    public static int getNotificationIconResourceId(Room room) {
        if (room.privacy.equals("private")) {
            return R.drawable.ic_private_notify;
        } else {
            return R.drawable.ic_public_notify;
        }
    }
}
