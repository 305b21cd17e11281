package com.renrivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Draws a square tile with the first letter of a name on a colour picked from a key, for people
 * without an avatar. The same key always gives the same colour.
 */
public class LetterTileProvider {

    /**
     * Tile backgrounds; the key's hash picks one.
     */
    private static final int[] TILE_COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65,
            0xFFD4E157, 0xFFFFD54F, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE
    };

    private final TextPaint paint = new TextPaint();
    private final Rect bounds = new Rect();
    private final char[] firstChar = new char[1];

    public LetterTileProvider(Context context) {
        paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    /**
     * @param displayName the name whose first letter is drawn ("?" when it has no letter)
     * @param key         picks the tile colour
     */
    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(pickColor(key));

        char first = displayName == null || displayName.isEmpty() ? '?' : displayName.charAt(0);
        firstChar[0] = Character.isLetterOrDigit(first) ? Character.toUpperCase(first) : '?';
        paint.setTextSize(Math.min(width, height) * 0.6f);
        paint.getTextBounds(firstChar, 0, 1, bounds);
        canvas.drawText(firstChar, 0, 1, width / 2f, height / 2f + (bounds.bottom - bounds.top) / 2f - bounds.bottom, paint);
        return bitmap;
    }

    private static int pickColor(String key) {
        if (key == null) {
            return TILE_COLORS[0];
        }
        return TILE_COLORS[Math.abs(key.hashCode() % TILE_COLORS.length)];
    }
}
