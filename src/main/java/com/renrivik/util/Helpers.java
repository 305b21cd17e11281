/*
 * Turns chat data into display text and looks up display details for the chat client. The message
 * text path is escapeAndLinkify, which calls escapeForHTML, adds hex colour swatches and links,
 * calls replaceEmoticons, tags mentions, and rewrites newlines and double spaces, each stage
 * switched on by an EscapeLinkifyOption. Other helpers format dates, times, durations and sizes,
 * pick file and presence icons, parse JIDs and order XMPP packets by delay stamp. Static members
 * share one set of formatter instances and the two emoticon tables, and handleEmoticons can add
 * entries to the keyed table at run time. Instance methods rely on the RenriVikApplication given
 * to the constructor for preferences and nickname lookup.
 */
package com.renrivik.util;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.Log;

import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikPrefs_;
import com.renrivik.R;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.extensions.RenriVikPresenceExtension;
import com.renrivik.model.ChatHost;
import com.renrivik.model.Emoticon;
import com.renrivik.model.Room;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Mode;
import org.jivesoftware.smack.packet.Presence.Type;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class Helpers {
    /**
     * Used only by getSenderForMessage, isRoomJid and isUserJid; the static helpers work without
     * an instance.
     */
    private RenriVikApplication app;
    private static final String TAG = "Helpers";
    /**
     * truncatePaste compares with >=, so exactly 12 lines or exactly 450 characters already
     * triggers truncation.
     */
    public final static int TRUNCATE_LINES = 12;
    public final static int TRUNCATE_CHARS = 450;
    public final static int LINK_TRUNCATE_LENGTH = 100;

    /**
     * Row-major 4x5 ColorMatrix: the first three rows set each of R, G and B to 0.3R + 0.59G +
     * 0.11B and the last row keeps alpha, so pure red (255,0,0) becomes about (77,77,77).
     */
    public static final float[] GRAYSCALE_MATRIX = {
        .3f, .59f, .11f, 0, 0,
        .3f, .59f, .11f, 0, 0,
        .3f, .59f, .11f, 0, 0,
        0, 0, 0, 1, 0,
    };

    /**
     * Built once when the class loads and shared by every caller that wants the grayscale look.
     */
    public static final ColorMatrixColorFilter GRAYSCALE_FILTER = new ColorMatrixColorFilter(
            new ColorMatrix(GRAYSCALE_MATRIX));

    /**
     * Default-locale formatter; getFileSizeString changes its maximum fraction digits, but
     * formatNumber passes only ints, so that setting does not alter its output.
     */
    private static NumberFormat numberFormatter = NumberFormat.getInstance();
    /**
     * All display formatters use the US locale, so month and weekday names stay English whatever
     * the device language.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE MMMM d, yyyy", Locale.US);
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a", Locale.US);
    private static SimpleDateFormat historyFormatter = new SimpleDateFormat("MMM-d h:mm a", Locale.US);
    /**
     * The T and Z are quoted literals, so parseDate accepts only exactly this shape and
     * formatXmlDate always ends with a literal Z.
     */
    private static SimpleDateFormat xmlDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private static SimpleDateFormat cookieDateFormat = new SimpleDateFormat(
            "E',' dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    /**
     * Keyed by the lowercased word inside the parentheses, the form replaceEmoticons looks up
     * after extracting candidates; handleEmoticons adds to this map while holding its lock.
     */
    private static Map<String, Emoticon> emoticons = new HashMap<String, Emoticon>() {
        {
            // The negative lookbehind stops a match glued to a word, so "x(oops)" is left alone,
            // and CASE_INSENSITIVE lets "(OOPS)" match.
            put("embarrassed", new Emoticon("(embarrassed)", Pattern.compile("(?<!\\w)\\(embarrassed\\)", Pattern.CASE_INSENSITIVE), "embarrassed.png", 18, 18));
            put("oops", new Emoticon("(oops)", Pattern.compile("(?<!\\w)\\(oops\\)", Pattern.CASE_INSENSITIVE), "oops.png", 18, 18));
            put("thumbsdown", new Emoticon("(thumbsdown)", Pattern.compile("(?<!\\w)\\(thumbsdown\\)", Pattern.CASE_INSENSITIVE), "thumbs_down.png", 16, 16));
            put("thumbsup", new Emoticon("(thumbsup)", Pattern.compile("(?<!\\w)\\(thumbsup\\)", Pattern.CASE_INSENSITIVE), "thumbs_up.png", 16, 16));
        }
    };
    /**
     * Applied in list order by the first pass of replaceEmoticons; the first five patterns need a
     * string edge or non-word character on both sides, so "a:pb" is left alone, while the rest
     * only check the character before.
     */
    private static Collection<Emoticon> emoticonsWithoutParens = new ArrayList<Emoticon>() {
        {
            add(new Emoticon(":D", Pattern.compile("(?<=^|\\W):-?D(?=$|\\W)"), "bigsmile.png", 18, 18));
            add(new Emoticon(":o", Pattern.compile("(?<=^|\\W):[oO0](?=$|\\W)"), "gasp.png", 18, 18));
            add(new Emoticon(":Z", Pattern.compile("(?<=^|\\W):[zZ](?=$|\\W)"), "sealed.png", 18, 18));
            add(new Emoticon(":p", Pattern.compile("(?<=^|\\W):[pP](?=$|\\W)"), "tongue.png", 18, 18));
            add(new Emoticon(";p", Pattern.compile("(?<=^|\\W);[pP](?=$|\\W)"), "winktongue.gif", 18, 18));
            add(new Emoticon(":(", Pattern.compile("(?<!\\w):\\("), "frown.png", 18, 18));
            // Written in the escaped form because escapeAndLinkify runs escapeForHTML before
            // emoticons, which turns ">" into "&gt;".
            add(new Emoticon("&gt;:-(", Pattern.compile("(?<!\\w)&gt;:-\\("), "angry.png", 18, 18));
             add(new Emoticon("8)", Pattern.compile("(?<!\\w)8-?\\)"), "cool.png", 18, 18));
            add(new Emoticon(":'(", Pattern.compile("(?<!\\w):'\\("), "cry.png", 18, 18));
            add(new Emoticon(":#", Pattern.compile("(?<!\\w):#"), "footinmouth.png", 18, 18));
            add(new Emoticon(":')", Pattern.compile("(?<!\\w):'\\)"), "happytear.gif", 18, 18));
            add(new Emoticon("O:)", Pattern.compile("(?<!\\w)[oO]:\\)"), "innocent.png", 18, 22));
            add(new Emoticon(":-*", Pattern.compile("(?<!\\w):-\\*"), "kiss.png", 18, 18));
            add(new Emoticon(":$", Pattern.compile("(?<!\\w):\\$"), "moneymouth.png", 18, 18));
            add(new Emoticon(":\\", Pattern.compile("(?<!\\w):\\\\"), "slant.png", 18, 18));
            add(new Emoticon(":)", Pattern.compile("(?<!\\w):-?\\)"), "smile.png", 18, 18));
            add(new Emoticon("=)", Pattern.compile("(?<!\\w)=\\)"), "smile.png", 18, 18));
            add(new Emoticon(":-|", Pattern.compile("(?<!\\w):-?\\|"), "straightface.png", 18, 18));
            add(new Emoticon(";)", Pattern.compile("(?<!\\w);-?\\)"), "wink.png", 18, 18));
        }
    };

    private static Pattern dblSpacePattern = Pattern.compile("  ");
    /**
     * Matches "#" plus exactly six hex digits, not preceded by a word character or "/" and not
     * followed by a word character, so "#a1b2c3" matches but "#a1b2c3d" and "x/#abcdef" do not.
     */
    private static Pattern hexPattern = Pattern.compile("(?<!\\w|\\d|/)(#[\\da-fA-F]{6})(?!\\w|\\d)");
    private static Pattern newlinePattern = Pattern.compile("\n");
    /**
     * Counts a newline only when at least one non-newline character follows, so "a\nb\n\nc" gives
     * 2 and text without a newline gives 0.
     */
    private static Pattern fullLinePattern = Pattern.compile("\\n.+");

    private static final Pattern LINK_DETECTION_PATTERN = Pattern.compile("(?:(?:https?|ftp)://|file:///)\\S+");

    public Helpers(RenriVikApplication app) {
        this.app = app;
    }

    public static String cookieExpirationFormat(Date expirationDate) {
        // The zone is set before each call because the formatter is a shared static, which keeps
        // the output consistent with the literal GMT in its pattern.
        cookieDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return cookieDateFormat.format(expirationDate);
    }

    public static String inputStreamToString(InputStream inputStream) {
        Scanner scanner = null;
        try {
            scanner = new Scanner(inputStream);
            // The \A delimiter means beginning of input, so one next() returns the whole stream;
            // an empty stream has no token and gives "".
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            try {
                if (scanner != null) {
                    scanner.close();
                }
            } catch (Exception e) {
                // A failure to close is only logged, so the string already read is still returned.
                Log.w(TAG, "Couldn't close Scanner", e);
            }
        }
    }

    /**
     * Prepares text for a double-quoted JavaScript string literal.
     */
    public static String escapeForJs(String string) {
        StringBuilder sb = new StringBuilder();
        char[] chars = string.toCharArray();
        for (char c : chars) {
            switch (c) {
            case '\n':
            case '\r':
                // Both CR and LF become the two characters backslash and n, so a CRLF pair becomes
                // two escaped newlines.
                sb.append("\\n");
                break;
            case '\\':
            case '"':
                // For example a"b becomes a\"b and a\b becomes a\\b.
                sb.append('\\');
                // and fall through to default
            default:
                sb.append(c);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Group 1 is the start, whitespace or "(" before "@" and group 2 is the name; regex
     * metacharacters ? + . [ ] ( ) in names are escaped, so names bob.s and amy give
     * (^|\s|\()@(bob\.s|amy)\b. Returns null for a null or empty collection.
     */
    public static Pattern buildMentionRegexForNames(Collection<String> names) {
        return (names == null || names.isEmpty()) ? null : Pattern.compile("(^|\\s|\\()@("
                + StringUtils.join(names, '|').replaceAll("([\\?\\+\\.\\[\\]\\(\\)])", "\\\\$1") + ")\\b", 66); // CASE_INSENSITIVE | UNICODE_CASE
    }

    /**
     * Shifts the instant by the default zone's offset at that instant; at UTC+2 it adds 7,200,000
     * ms.
     */
    public static Date convertTimeZone(Date time) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time.getTime() + TimeZone.getDefault().getOffset(time.getTime()));
        return cal.getTime();
    }

    /**
     * Subtracts that same offset; the GMT calendar only carries the millis, since the returned
     * Date holds no zone.
     */
    public Date convertToUtc(Date time) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(time.getTime() - TimeZone.getDefault().getOffset(time.getTime()));
        return cal.getTime();
    }

    /**
     * Null or empty text is returned as given; only <, > and & are replaced, and the emoticon
     * table depends on the resulting "&gt;".
     */
    public String escapeForHTML(String text) {
        if (text != null && text.length() != 0) {
            StringBuilder sb = new StringBuilder();
            char[] chars = text.toCharArray();
            for (char c : chars) {
                switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                default:
                    sb.append(c);
                    break;
                }
            }
            text = sb.toString();
        }
        return text;
    }

    public static boolean containsLinks(String text) {
        return LINK_DETECTION_PATTERN.matcher(text).find();
    }

    /**
     * Each constant switches on one stage of escapeAndLinkify; ESCAPE_SPACES together with
     * ESCAPE_FOR_HTML also turns newlines into breaks.
     */
    public enum EscapeLinkifyOption {
        ESCAPE_SPACES, ESCAPE_FOR_HTML, ESCAPE_NEWLINES, DO_EMOTICONS, DO_MENTIONS, DO_LINKIFY
    }

    /**
     * Stages run in a fixed order: HTML escape, hex swatches and links, emoticons, mentions,
     * newlines, then double spaces. Escaping first keeps later inserted tags from being escaped,
     * and linkifying before emoticons keeps the image URLs they insert from becoming links.
     */
    public String escapeAndLinkify(ChatHost context, String text, Pattern nameRegex, ArrayList<String> matches,
            EnumSet<EscapeLinkifyOption> options) {
        if (options.contains(EscapeLinkifyOption.ESCAPE_FOR_HTML)) {
            text = escapeForHTML(text);
        }

        if (options.contains(EscapeLinkifyOption.DO_LINKIFY)) {
            // For example "#ff0000" becomes the same text followed by an underlined non-breaking
            // space whose background is #ff0000.
            text = hexPattern.matcher(text).replaceAll(
                    "$1 <u class='hexPreview' style='background-color: $1'>&nbsp;</u>");
            SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
            Linkify.addLinks(spannableText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            // Html.toHtml escapes the text again, including the swatch tag and the entities from
            // escapeForHTML, and wraps it in a paragraph; the paragraph tags are stripped and
            // unescapeHtml removes that one added escape layer.
            text = StringEscapeUtils.unescapeHtml(Html.toHtml(spannableText).replaceAll("</?p( dir=\"ltr\")?>", ""));
        }

        if (options.contains(EscapeLinkifyOption.DO_EMOTICONS)) {
            text = replaceEmoticons(text);
        }

        if (options.contains(EscapeLinkifyOption.DO_MENTIONS)) {
            // The optional pattern for the user's own names runs first and adds the extra atTagMe
            // class to those mentions.
            if (nameRegex != null) {
                text = nameRegex.matcher(text).replaceAll("<span class='atTag atTagMe'>@$1</span>");
            }

            // The host must supply a non-null pattern whenever DO_MENTIONS is set; $1 keeps the
            // character before "@" and $2 is the name, the group layout buildMentionRegexForNames
            // produces.
            Pattern mentionRegex = context.getMentionRegex();
            text = mentionRegex.matcher(text).replaceAll("$1<span class='atTag'>@$2</span>");
        }

        // With neither condition, newline characters still present are deleted outright; without
        // DO_LINKIFY, "a\nb" then becomes "ab".
        if (options.contains(EscapeLinkifyOption.ESCAPE_NEWLINES)
                || options.containsAll(Arrays.asList(EscapeLinkifyOption.ESCAPE_FOR_HTML,
                        EscapeLinkifyOption.ESCAPE_SPACES))) {
            text = newlinePattern.matcher(text).replaceAll("<br />");
        } else {
            text = newlinePattern.matcher(text).replaceAll("");
        }

        // Matches are non-overlapping pairs, so three spaces become two en-spaces followed by one
        // ordinary space.
        if (options.contains(EscapeLinkifyOption.ESCAPE_SPACES) && text.contains("  ")) {
            text = dblSpacePattern.matcher(text).replaceAll("&ensp;&ensp;");
        }

        return text;
    }

    /**
     * Default set for message display: no nameRegex, no space escaping, so leftover newlines are
     * deleted rather than turned into breaks.
     */
    public String escapeAndLinkify(ChatHost context, String text) {
        return escapeAndLinkify(context, text, null, null, EnumSet.of(EscapeLinkifyOption.ESCAPE_FOR_HTML,
                EscapeLinkifyOption.DO_LINKIFY, EscapeLinkifyOption.DO_EMOTICONS, EscapeLinkifyOption.DO_MENTIONS));
    }

    /**
     * True only when the configured host differs from the fixed main host and the certificate
     * validation preference is off.
     */
    public static boolean shouldIgnoreSSLErrors(RenriVikPrefs_ prefs) {
        return !"chat-main.renrivik.com".equals(prefs.connectHost().get()) && !prefs.requireCertValidation().get();
    }

    /**
     * Only the last path segment is encoded, and URLEncoder's "+" for spaces is turned into %20,
     * so "a/b/my file.txt" becomes "a/b/my%20file.txt"; with no slash the whole string is encoded,
     * and on an encoding error "" is returned.
     */
    public String escapeFileUrl(String url) {
        int slashIndex = url.lastIndexOf("/");
        String basepath = url.substring(0, slashIndex + 1);
        String name = url.substring(slashIndex + 1, url.length());
        String encodedUrl = "";
        try {
            encodedUrl = basepath + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Won't happen.
        }
        return encodedUrl;
    }

    public String formatDate(long timestamp) {
        Date d = new Date();
        d.setTime(timestamp);
        return formatDate(d);
    }

    public String formatDate(Date date) {
        return formatDate(date, true);
    }

    /**
     * The one-argument overloads always pass true, so their date is first shifted by
     * convertTimeZone.
     */
    public String formatDate(Date date, boolean convertTz) {
        Date date1 = convertTz ? convertTimeZone(date) : date;
        return dateFormatter.format(date1);
    }

    /**
     * Integer division with strict thresholds: 90 gives "1 minute", 3600 gives "60 minutes", 3601
     * and 7199 both give "1 hour", and 0 gives "0 seconds".
     */
    public String formatDuration(int seconds) {
        return seconds > 3600 ? (seconds / 3600 + " hour" + (seconds / 3600 != 1 ? "s" : ""))
                : (seconds > 60 ? (seconds / 60 + " minute" + (seconds / 60 != 1 ? "s" : "")) : (seconds + " second" + (seconds != 1 ? "s"
                        : "")));
    }

    public String formatNumber(int number) {
        return numberFormatter.format(number);
    }

    /**
     * A timestamp of 0 is treated as no time and formats the current time.
     */
    public static String formatTime(long timestamp) {
        String formatted;

        if (timestamp == 0) {
            formatted = formatTime(null);
        } else {
            Date d = new Date();
            d.setTime(timestamp);
            formatted = formatTime(d);
        }

        return formatted;
    }

    /**
     * A null time formats the current time unshifted; otherwise the shifted time is compared by
     * day, month and year with the current time, giving "h:mm a" for today and "MMM-d h:mm a" for
     * any other day.
     */
    @SuppressWarnings("deprecation")
    public static String formatTime(Date time) {
        String formatted;

        if (time == null) {
            formatted = timeFormatter.format(new Date());
        } else {
            Date date = convertTimeZone(time);
            Date today = new Date();
            if (today.getDate() == date.getDate() && today.getMonth() == date.getMonth()
                    && today.getYear() == date.getYear()) {
                formatted = timeFormatter.format(date);
            } else {
                formatted = historyFormatter.format(date);
            }
        }

        return formatted;
    }

    /**
     * Splits at the first space only, so "First Middle Last" becomes "First M."; a name with no
     * space is returned unchanged.
     */
    public String getAbbreviatedName(String fullName) {
        String[] nameParts = fullName.split(" ", 2);
        return nameParts.length > 1 ? nameParts[0] + " " + nameParts[1].substring(0, 1) + "." : fullName;
    }

    /**
     * Removes every non-word character, so "Ann-Marie Jo" becomes "AnnMarieJo"; null stays null.
     */
    public static String getDefaultMentionName(String name) {
        return name == null ? null : name.replaceAll("\\W", "");
    }

    /**
     * Null gives ""; "a/b.txt" gives "b.txt", while a path ending in "/", such as "dir/", is
     * returned unchanged.
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            path = "";
        } else {
            int lastSlash = path.lastIndexOf("/");
            if (lastSlash >= 0 && lastSlash < path.length() - 1)
                path = path.substring(lastSlash + 1);
        }
        return path;
    }

    /**
     * Zero or negative sizes give "". Above 1,024,000 bytes the value is shown in units of
     * 1,048,576 with one decimal, so 2,097,152 gives "2M"; from 1,025 to 1,024,000 integer
     * division truncates, so 1,536 gives "1K"; up to 1,024 two decimals are kept, so 512 gives
     * "0.5K".
     */
    public String getFileSizeString(int size) {
        String result;

        if (size <= 0) {
            result = "";
        } else {
            String sizeString;
            String magnitude;

            if (size > 1024000) {
                numberFormatter.setMaximumFractionDigits(1);
                sizeString = numberFormatter.format(size / (1024.0 * 1024));
                magnitude = "M";
            } else if (size > 1024) {
                numberFormatter.setMaximumFractionDigits(0);
                sizeString = numberFormatter.format(size / 1024);
                magnitude = "K";
            } else {
                numberFormatter.setMaximumFractionDigits(2);
                sizeString = numberFormatter.format(size / 1024.0);
                magnitude = "K";
            }

            result = sizeString + magnitude;
        }

        return result;
    }

    /**
     * Each type pairs an icon file name and drawable with an extension pattern; lookups use
     * matches() on the text after the last dot, case-sensitively, so "JPG" falls back to the
     * generic icon, and the first type in declaration order that matches wins.
     */
    private enum FileType {
        AUDIO("audio.png", R.drawable.audio, Pattern.compile("(mp3|ogg|aiff|wma|ra|wav|mid|midi|m4a|m4r)$")), CODE(
                "code.png", R.drawable.code, Pattern.compile("(py|c|cpp|as|vb|pl|pm|java|jsp|asp|html|xml|php|css)$")), EXCEL(
                "excel.png", R.drawable.excel, Pattern.compile("xl(?:s|t)x?$")), FLASH("flash.png", R.drawable.flash, Pattern
                .compile("(fla|swf)$")), ILLUSTRATOR("illustrator.png", R.drawable.illustrator,
                Pattern.compile("ai$")), IMAGE("image.png", R.drawable.image, Pattern.compile("(png|jpg|jpeg|gif)$")), PHOTOSHOP(
                "photoshop.png", R.drawable.photoshop, Pattern.compile("psd$")), PDF("pdf.png", R.drawable.pdf,
                Pattern.compile("pdf$")), TEXT("text.png", R.drawable.text, Pattern.compile("(txt|rtf)$")), VIDEO(
                "video.png", R.drawable.video, Pattern.compile("(avi|wmv|mp4|mpg|mpeg|mkv|asf|divs|flv|mov|qt|rm|xvid)$")), WORD(
                "word.png", R.drawable.word, Pattern.compile("docx?$")), ZIP("zip.png", R.drawable.zip, Pattern
                .compile("(zip|tgz|7z|tar|rar)$"));

        public final String iconFile;
        public final int iconResource;
        public final Pattern pattern;

        private FileType(String iconfile, int iconResource, Pattern pattern) {
            this.iconFile = iconfile;
            this.iconResource = iconResource;
            this.pattern = pattern;
        }
    }

    /**
     * "archive.tar.gz" yields extension "gz", which no type matches, so the generic "file.png" is
     * returned, as for names without a dot.
     */
    public static String getFileTypeIcon(String fileName) {
        String icon = "file.png";
        int dotPos = fileName.lastIndexOf(".");
        if (dotPos != -1) {
            String type = fileName.substring(dotPos + 1);
            for (FileType fileType : FileType.values()) {
                if (fileType.pattern.matcher(type).matches()) {
                    icon = fileType.iconFile;
                    break;
                }
            }
        }
        return icon;
    }

    /**
     * Same lookup as getFileTypeIcon but returns the drawable id, with R.drawable.file as the
     * fallback.
     */
    public static int getFileTypeResource(String fileName) {
        int icon = R.drawable.file;
        int dotPos = fileName.lastIndexOf(".");
        if (dotPos != -1) {
            String type = fileName.substring(dotPos + 1);
            for (FileType fileType : FileType.values()) {
                if (fileType.pattern.matcher(type).matches()) {
                    icon = fileType.iconResource;
                    break;
                }
            }
        }
        return icon;
    }

    /**
     * Null presence means offline. Without the mobile extension, a sender resource of "iphone" or
     * "android" returns a device icon at once, ignoring type and mode; otherwise getPresenceIcon
     * decides, with mobile null when the extension is absent.
     */
    public int getIconForPresence(Presence pres) {
        int icon;

        if (pres == null) {
            icon = R.drawable.icon_offline;
        } else {
            String mobile;
            RenriVikPresenceExtension mobileExt = (RenriVikPresenceExtension) pres.getExtension("mobile",
                    "http://renrivik.com/protocol/presence");

            if (mobileExt != null) {
                mobile = mobileExt.mobile;
            } else {
                mobile = null;
            }

            if (mobileExt == null) {
                String resource = org.jivesoftware.smack.util.StringUtils.parseResource(pres.getFrom());
                if (resource.equals("iphone")) {
                    return R.drawable.icon_iphone;
                } else if (resource.equals("android")) {
                    return R.drawable.ic_action_android;
                }
            }
            icon = getPresenceIcon(pres.getType(), pres.getMode(), mobile);
        }

        return icon;
    }

    /**
     * The first line is not counted, so "a\nb\nc" gives 2.
     */
    public int getNumLines(String text) {
        Matcher lineMatcher = fullLinePattern.matcher(text);
        int numLines = 0;
        while (lineMatcher.find()) {
            ++numLines;
        }
        return numLines;
    }

    /**
     * Mode is checked before type, so an away or xa presence shows the away icon even when
     * unavailable. For unavailable without such a mode, a blank mobile value shows offline, an
     * "iphone" or "android" prefix shows that device, and any other value shows the SMS icon.
     */
    public static int getPresenceIcon(Type type, Mode mode, String mobile) {
        int statusImage = R.drawable.icon_available;

        if (mode == Mode.away || mode == Mode.xa) {
            statusImage = R.drawable.icon_away;
        } else if (mode == Mode.dnd) {
            statusImage = R.drawable.icon_dnd;
        } else if (type == Type.unavailable) {
            if (StringUtils.isBlank(mobile)) {
                statusImage = R.drawable.icon_offline;
            } else if (mobile.startsWith("iphone")) {
                statusImage = R.drawable.icon_iphone;
            } else if (mobile.startsWith("android")) {
                statusImage = R.drawable.ic_action_android;
            } else if (mobile.length() > 0) {
                // wap/sms device
                statusImage = R.drawable.icon_sms;
            }

        }

        return statusImage;
    }

    /**
     * Lower scores sort first: 0 available, 1 away or xa, 2 dnd, 3 unavailable; a null type gives
     * 3 whatever the mode.
     */
    public static int getPresenceSortScore(Type type, Mode mode) {
        int score = 3;

        if (type != null) {
            if (mode == Mode.away || mode == Mode.xa) {
                score = 1;
            } else if (mode == Mode.dnd) {
                score = 2;
            } else if (type != Type.unavailable) {
                score = 0;
            }
        }

        return score;
    }

    public int getIconForRoom(Room room) {
        return room.privacy.equals("private") ? R.drawable.icon_lock : R.drawable.icon_people;
    }

    /**
     * Returns the text before the first underscore, so "12_34@host" gives "12"; a JID without "_"
     * makes indexOf return -1 and substring throw.
     */
    public static String getJidGroupId(String jid) {
        return jid.substring(0, jid.indexOf("_"));
    }

    /**
     * Takes the node before "@", then the part after its first underscore, so "12_34@host/res"
     * gives "34"; a node without "_" is returned whole.
     */
    public static String getJidUserId(String jid) {
        String node = jid.substring(0, jid.indexOf('@'));
        return node.substring(node.indexOf('_') + 1);
    }

    /**
     * The EU and AP bucket names, production and development alike, map to their regional S3
     * endpoints; any other bucket gets the default S3 host.
     */
    public static String getS3Endpoint(String bucket) {
        return bucket.equals("uploads-eu.renrivik.com") || bucket.equals("devuploads-eu.renrivik.com") ? "s3-eu-west-1.amazonaws.com"
                : bucket.equals("uploads-ap.renrivik.com") || bucket.equals("devuploads-ap.renrivik.com") ? "s3-ap-southeast-1.amazonaws.com"
                        :

                        "s3.amazonaws.com";
    }

    /**
     * A delay extension naming the original sender takes precedence; otherwise a room JID's
     * resource is treated as a nickname and mapped to a user JID through the application, and any
     * other sender is returned as is.
     */
    public String getSenderForMessage(Message msg) {
        String from = msg.getFrom();

        DetailedDelayInformation delay = (DetailedDelayInformation) msg.getExtension("urn:xmpp:delay");
        if (delay != null && delay.getFrom() != null) {
            from = delay.getFrom();
        } else if (isRoomJid(from)) {
            from = app.jidForNickname(org.jivesoftware.smack.util.StringUtils.parseResource(from));
        }
        return from;
    }

    /**
     * Each new entry is stored under its lowercased shortcut, the key form replaceEmoticons looks
     * up. A shortcut found in the key set as given is skipped, the set grows as entries are added
     * so a repeated lowercase shortcut later in the batch is skipped too, and an entry that throws
     * is logged and skipped without stopping the rest.
     */
    public void handleEmoticons(Collection<Emoticon> newEmoticons) {
        synchronized (emoticons) {
            Set<String> existingShortcuts = new HashSet<String>(emoticons.keySet());
            Iterator<Emoticon> iter = newEmoticons.iterator();
            while (iter.hasNext()) {
                try {
                    Emoticon emoticon = iter.next();
                    if (!existingShortcuts.contains(emoticon.shortcut)) {
                        emoticons.put(emoticon.shortcut.toLowerCase(), emoticon);
                        existingShortcuts.add(emoticon.shortcut.toLowerCase());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares the JID's domain, as returned by JIDUtils.domain, with the configured MUC host
     * preference; isUserJid does the same with the chat host preference.
     */
    public boolean isRoomJid(String jid) {
        return JIDUtils.domain(jid).equals(app.prefs.mucHost().get());
    }

    public boolean isUserJid(String jid) {
        return JIDUtils.domain(jid).equals(app.prefs.chatHost().get());
    }

    /**
     * Returns null after logging when the string does not fit the pattern, so callers must handle
     * null; a form with fractional seconds fails because the literal Z must follow the seconds.
     */
    public static Date parseDate(String dateStr) {
        Date date;
        try {
            date = xmlDateFormat.parse(dateStr);
        } catch (ParseException e) {
            Log.e(TAG, "Got an error trying to parse the date string: " + dateStr);
            date = null;
        }
        return date;
    }

    public static String formatXmlDate(Date date) {
        return xmlDateFormat.format(date);
    }

    /**
     * Booleans go through the primitive put overload and all other values through the Object one;
     * any exception is caught, leaving the key unset.
     */
    public void putArg(JSONObject args, String key, Object arg) {
        try {
            if (arg instanceof Boolean) {
                args.put(key, ((Boolean) arg).booleanValue());
            } else {
                args.put(key, arg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replacement runs in two passes: first the punctuation emoticons in list order, then
     * parenthesized words found in the text and looked up in the keyed map.
     */
    public String replaceEmoticons(String text) {
        for (Emoticon e : emoticonsWithoutParens) {
            Matcher m = e.getRegex().matcher(text);
            // quoteReplacement is needed because shortcuts such as ":$" and ":\" contain
            // characters that replaceAll would otherwise read as group references or escapes.
            text = m.replaceAll(Matcher.quoteReplacement("<img name='emoticon' alt='" + e.shortcut + "' height='" + e.height + "' width='"
                    + e.width + "' src='http://www.renrivik.com/img/emoticons/" + e.imageName + "' />"));
        }

        Matcher candidateMatcher = Emoticon.extractorPattern.matcher(text);
        Set<String> candidates = new HashSet<String>();
        while (candidateMatcher.find()) {
            // Candidates are lowercased to match the map keys and collected in a set, so each
            // emoticon pattern runs once however often it appears.
            candidates.add(candidateMatcher.group(1).toLowerCase());
        }

        for (String candidate : candidates) {
            if (emoticons.containsKey(candidate)) {
                Emoticon e = emoticons.get(candidate);
                text = e.getRegex().matcher(text)
                        .replaceAll("<img name='emoticon' alt='" + e.shortcut + "' height='" + e.height + "' width='"
                        + e.width + "' src='http://www.renrivik.com/img/emoticons/" + e.imageName + "' />");
            }
        }

        return text;
    }

    public String sanitizeXML(String xml) {
        return xml;
    }

    /**
     * Truncation changes both outputs: the caller's args gets "truncated" set to true, and the
     * text is wrapped with a "Show full text" toggle link; below both limits neither is changed.
     */
    public String truncatePaste(String text, int numLines, int textLength, JSONObject args) {
        if (numLines >= TRUNCATE_LINES || textLength >= TRUNCATE_CHARS) {
            try {
                args.put("truncated", true);
            } catch (JSONException e) {
                Log.wtf(TAG, e.getMessage());
            }
            text = "<span><div class='truncated'>" + text
                    + "</div><div class='showHideLinkContainer nocode'><a name='toggle_paste' href='javascript:;'>Show full text</a></div></span>";
        }

        return text;
    }

    /**
     * Uses form encoding, so spaces become "+": "a b&c" gives "a+b%26c", unlike escapeFileUrl,
     * which turns spaces into %20.
     */
    public static String urlEncode(String string) {
        try {
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf(TAG, "UTF-8 not supported (facepalm)");
        }
        throw new RuntimeException("UTF-8 not supported (facepalm)");
    }

    /**
     * Orders packets newest first by delay stamp; packets without a stamp come before stamped
     * ones, and two unstamped packets compare as equal.
     */
    public static class PacketReverseComparator implements Comparator<Packet> {

        @Override
        public int compare(Packet m1, Packet m2) {
            DetailedDelayInformation delay1 = (DetailedDelayInformation) m1.getExtension("urn:xmpp:delay");
            Date delayDate1 = delay1 != null ? delay1.getStamp() : null;
            DetailedDelayInformation delay2 = (DetailedDelayInformation) m2.getExtension("urn:xmpp:delay");
            Date delayDate2 = delay2 != null ? delay2.getStamp() : null;
            if (delayDate1 != null && delayDate2 != null) {
                return delayDate2.compareTo(delayDate1);
            }
            if (delayDate1 == null && delayDate2 == null) {
                return 0;
            }
            return delayDate1 == null ? -1 : 1;
        }

    }

    /**
     * Orders packets oldest first by delay stamp; packets without a stamp go after stamped ones,
     * and two unstamped packets compare as equal.
     */
    public static class PacketComparator implements Comparator<Packet> {

        @Override
        public int compare(Packet m1, Packet m2) {
            DetailedDelayInformation delay1 = (DetailedDelayInformation) m1.getExtension("urn:xmpp:delay");
            Date delayDate1 = delay1 != null ? delay1.getStamp() : null;
            DetailedDelayInformation delay2 = (DetailedDelayInformation) m2.getExtension("urn:xmpp:delay");
            Date delayDate2 = delay2 != null ? delay2.getStamp() : null;
            if (delayDate1 != null && delayDate2 != null) {
                return delayDate1.compareTo(delayDate2);
            }
            if (delayDate1 == null && delayDate2 == null) {
                return 0;
            }
            return delayDate1 == null ? 1 : -1;
        }

    }

}
