/*
 * Stand-in for the PDF renderer SDK (not served): the options of a media link, e.g.
 * "autoplay=true, offset=10".
 */
package com.pspdfkit.media;

public class MediaLinkUtils {

    /** Reads "key=value" or "key:value" pairs separated by commas, semicolons or spaces. */
    public static VideoSettings getVideoSettingsFromOptions(String options) {
        VideoSettings settings = new VideoSettings();
        if (options == null) {
            return settings;
        }
        for (String option : options.split("[,;&\\s]+")) {
            String[] pair = option.split("[=:]", 2);
            if (pair.length < 2) {
                continue;
            }
            String key = pair[0].trim().toLowerCase();
            String value = pair[1].trim();
            if (key.equals("autoplay") || key.equals("autostart")) {
                settings.autoplay = Boolean.parseBoolean(value);
            } else if (key.equals("offset")) {
                try {
                    settings.offset = Integer.parseInt(value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return settings;
    }

    public static class VideoSettings {
        /** Where playback starts, in seconds. */
        public int offset;
        public boolean autoplay;
    }
}
