/*
 * Holds a fixed, ordered list of built-in emoticons, filled once when the class loads. Every entry
 * starts from builder(), which sets a 20 by 20 size and marks it not delimited. Symbol emoticons
 * add a regex pattern, while the four word emoticons at the end switch isDelimited on and carry no
 * pattern.
 */
package com.renrivik.repositories;

import com.renrivik.model.Emoticon;

import java.util.ArrayList;
import java.util.Collection;

public class StaticEmoticons {

    private static final int STATIC_EMOTICON_SIZE = 20;

    /**
     * Filled by the static block; as an ArrayList it iterates in the order the entries are added.
     */
    public static final Collection<Emoticon> EMOTICONS = new ArrayList<>();

    static {
        // These patterns need a non-word character or a text boundary on both sides: in "ok :D!"
        // the :D matches, but in ":Dog" the lookahead fails on the letter o.
        EMOTICONS.add(builder().shortcut(":D").path("bigsmile.png").pattern("(?<=^|\\W):-?D(?=$|\\W)").build());
        EMOTICONS.add(builder().shortcut(":o").path("gasp.png").pattern("(?<=^|\\W):[oO0](?=$|\\W)").build());
        EMOTICONS.add(builder().shortcut(":Z").path("sealed.png").pattern("(?<=^|\\W):[zZ](?=$|\\W)").build());
        EMOTICONS.add(builder().shortcut(":p").path("tongue.png").pattern("(?<=^|\\W):[pP](?=$|\\W)").build());
        EMOTICONS.add(builder().shortcut(";p").path("winktongue.png").pattern("(?<=^|\\W);[pP](?=$|\\W)").build());

        // Emoticon is first preceeded by a non letter character. This will be useful if a string that includes an emoticon
        // can also partially match another emoticon.
        EMOTICONS.add(builder().shortcut(":(").path("frown.png").pattern("(?<!\\w):\\(").build());
        // These patterns check only the character before, so ":(abc" still matches the frown,
        // while "a:(" does not because the colon follows a word character.
        EMOTICONS.add(builder().shortcut(">:-(").path("angry.png").pattern("(?<!\\w)>:-\\(").build());
        EMOTICONS.add(builder().shortcut("8)").path("cool.png").pattern("(?<!\\w)8-?\\)").build());
        EMOTICONS.add(builder().shortcut(":'(").path("cry.png").pattern("(?<!\\w):'\\(").build());
        EMOTICONS.add(builder().shortcut(":#").path("footinmouth.png").pattern("(?<!\\w):#").build());
        // In "O:)" the colon follows the letter O, so the (?<!\w) check keeps the :) smile pattern
        // from matching inside it, leaving only this innocent pattern.
        EMOTICONS.add(builder().shortcut("O:)").path("innocent.png").pattern("(?<!\\w)[oO]:\\)").build());
        EMOTICONS.add(builder().shortcut(":-*").path("kiss.png").pattern("(?<!\\w):-\\*").build());
        EMOTICONS.add(builder().shortcut(":\\").path("slant.png").pattern("(?<!\\w):\\\\").build());
        // Paired entries such as ":)" and ":-)" share one pattern and image, since -? accepts the
        // text with or without the dash; only the shortcut text differs.
        EMOTICONS.add(builder().shortcut(":)").path("smile.png").pattern("(?<!\\w):-?\\)").build());
        EMOTICONS.add(builder().shortcut(":-)").path("smile.png").pattern("(?<!\\w):-?\\)").build());
        EMOTICONS.add(builder().shortcut("=)").path("smile.png").pattern("(?<!\\w)=\\)").build());
        EMOTICONS.add(builder().shortcut(":-|").path("straightface.png").pattern("(?<!\\w):-?\\|").build());
        EMOTICONS.add(builder().shortcut(":|").path("straightface.png").pattern("(?<!\\w):-?\\|").build());
        EMOTICONS.add(builder().shortcut(";)").path("wink.png").pattern("(?<!\\w);-?\\)").build());
        EMOTICONS.add(builder().shortcut(";-)").path("wink.png").pattern("(?<!\\w);-?\\)").build());

        // Word emoticons turn isDelimited on and leave the pattern unset.
        EMOTICONS.add(builder().shortcut("embarrassed").path("embarrassed.png").isDelimited(true).build());
        EMOTICONS.add(builder().shortcut("oops").path("oops.png").isDelimited(true).build());
        EMOTICONS.add(builder().shortcut("thumbsdown").path("thumbs_down.png").isDelimited(true).build());
        EMOTICONS.add(builder().shortcut("thumbsup").path("thumbs_up.png").isDelimited(true).build());
    }

    private static Emoticon.Builder builder() {
        return Emoticon.newBuilder()
                .size(STATIC_EMOTICON_SIZE, STATIC_EMOTICON_SIZE)
                .isDelimited(false);
    }

}
