/*
 * Converts between stored EmoticonData and Emoticon, either one object at a time or list by list,
 * and exposes these conversions as RxJava Func1 constants for use in observable chains. Both
 * directions copy only the group id, path, shortcut, width and height, so an Emoticon rebuilt from
 * data gets the builder defaults: delimited, with the default shortcut pattern. A null input maps
 * to null.
 */
package com.renrivik.model;

import com.renrivik.hipstor.model.EmoticonData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.functions.Func1;

/**
 * Maps EmoticonData objects to Emoticon objects and back.
 */
public class EmoticonDataMapper {

    private EmoticonDataMapper() { }

    /**
     * The resulting regex always comes from the shortcut, since no pattern is passed to the
     * builder.
     */
    public static Emoticon fromData(EmoticonData emoticonData) {
        if (emoticonData == null) {
            return null;
        }

        return Emoticon.newBuilder()
            .groupId(emoticonData.getGroupId())
            .path(emoticonData.getPath())
            .shortcut(emoticonData.getShortcut())
            .width(emoticonData.getWidth())
            .height(emoticonData.getHeight())
            .build();
    }

    /**
     * isDelimited and regex are not handed to the data builder, so they cannot be restored from
     * the result.
     */
    public static EmoticonData toData(Emoticon emoticon) {
        if (emoticon == null) {
            return null;
        }

        return EmoticonData.newBuilder()
            .groupId(emoticon.groupId)
            .path(emoticon.path)
            .shortcut(emoticon.shortcut)
            .width(emoticon.width)
            .height(emoticon.height)
            .build();
    }

    /**
     * The single-item form of fromData, for places that expect a Func1.
     */
    public static final Func1<? super EmoticonData, Emoticon> MAP_FROM_DATA = new Func1<EmoticonData, Emoticon>() {
        @Override
        public Emoticon call(final EmoticonData emoticonData) {
            return fromData(emoticonData);
        }
    };

    /**
     * The output keeps the input order and size; null elements become null entries rather than
     * being dropped.
     */
    public static final Func1<? super List<EmoticonData>, List<Emoticon>> MAP_FROM_DATA_LIST
        = new Func1<List<EmoticonData>, List<Emoticon>>() {
            @Override
            public List<Emoticon> call(final List<EmoticonData> data) {
                List<Emoticon> emoticons = new ArrayList<>(data.size());
                for (EmoticonData emoticonData : data) {
                    emoticons.add(fromData(emoticonData));
                }
                return emoticons;
            }
        };

    /**
     * Accepts any Collection, so for a Set its iteration order decides the list order.
     */
    public static final Func1<Collection<Emoticon>, List<EmoticonData>> MAP_TO_DATA_LIST
        = new Func1<Collection<Emoticon>, List<EmoticonData>>() {
            @Override
            public List<EmoticonData> call(final Collection<Emoticon> emoticons) {
                List<EmoticonData> data = new ArrayList<>(emoticons.size());
                for (Emoticon emoticon : emoticons) {
                    data.add(toData(emoticon));
                }
                return data;
            }
        };
}
