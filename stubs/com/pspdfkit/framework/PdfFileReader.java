/*
 * Stand-in for the PDF renderer SDK (not served): reads what the stand-in shows of a PDF file from
 * its bytes, simply: the version in the header, the page count (the /Count of the page tree, else
 * the number of page dictionaries), the page sizes (/MediaBox) and the Info dictionary. Compressed
 * object streams (/ObjStm, FlateDecode) are inflated and read too. Nothing is rendered.
 */
package com.pspdfkit.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

class PdfFileReader {

    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    private static final Pattern HEADER = Pattern.compile("%PDF-(\\d)\\.(\\d)");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+\\d.]+)\\s+([-+\\d.]+)\\s+([-+\\d.]+)\\s+([-+\\d.]+)\\s*\\]");
    private static final Pattern INFO = Pattern.compile("/Info\\s+(\\d+)\\s+(\\d+)\\s+R");
    private static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm(?![A-Za-z])");
    private static final Pattern INT = Pattern.compile("/(N|First)\\s+(\\d+)");

    final int majorVersion;
    final int minorVersion;
    final int pageCount;
    /** Width and height of each page in points; a US Letter page when the file gives none. */
    final float[][] pageSizes;
    final HashMap<String, String> info;

    private final String text;
    /** Objects read out of object streams, by object number. */
    private final HashMap<Integer, String> streamObjects = new HashMap<>();

    PdfFileReader(byte[] bytes) throws IOException {
        text = new String(bytes, LATIN_1);
        Matcher header = HEADER.matcher(text);
        if (!header.find() || header.start() > 1024) {
            throw new IOException("Not a PDF document");
        }
        majorVersion = Integer.parseInt(header.group(1));
        minorVersion = Integer.parseInt(header.group(2));

        StringBuilder all = new StringBuilder(text);
        readObjectStreams(all);
        String content = all.toString();

        int treeCount = -1;
        Matcher pagesMatcher = PAGES.matcher(content);
        while (pagesMatcher.find()) {
            Matcher count = COUNT.matcher(dictionaryAround(content, pagesMatcher.start()));
            if (count.find()) {
                treeCount = Math.max(treeCount, Integer.parseInt(count.group(1)));
            }
        }

        float[] defaultSize = {612f, 792f};
        Matcher rootBox = MEDIA_BOX.matcher(content);
        if (rootBox.find()) {
            defaultSize = size(rootBox);
        }
        List<float[]> sizes = new ArrayList<>();
        Matcher pageMatcher = PAGE.matcher(content);
        // Sizes follow the order in which page dictionaries appear in the text, and a page without
        // its own /MediaBox gets the first /MediaBox in the file, whereas a PDF viewer walks the
        // page tree and inherits the box from the parent /Pages node.
        while (pageMatcher.find()) {
            Matcher box = MEDIA_BOX.matcher(dictionaryAround(content, pageMatcher.start()));
            sizes.add(box.find() ? size(box) : defaultSize);
        }

        pageCount = treeCount >= 0 ? treeCount : sizes.size();
        pageSizes = new float[pageCount][];
        for (int i = 0; i < pageCount; i++) {
            pageSizes[i] = i < sizes.size() ? sizes.get(i) : defaultSize;
        }

        info = readInfo();
    }

    private static float[] size(Matcher box) {
        float x0 = Float.parseFloat(box.group(1));
        float y0 = Float.parseFloat(box.group(2));
        float x1 = Float.parseFloat(box.group(3));
        float y1 = Float.parseFloat(box.group(4));
        return new float[]{Math.abs(x1 - x0), Math.abs(y1 - y0)};
    }

    /** The innermost dictionary ("<< ... >>") that holds position, or the rest of the text. */
    private static String dictionaryAround(String content, int position) {
        int[] bounds = dictionaryBounds(content, position);
        return content.substring(bounds[0], bounds[1]);
    }

    /** Start and end (exclusive) of the innermost dictionary that holds position. */
    private static int[] dictionaryBounds(String content, int position) {
        int depth = 0;
        int start = -1;
        for (int i = position; i > 0; i--) {
            if (content.startsWith(">>", i - 1)) {
                depth++;
                i--;
            } else if (content.startsWith("<<", i - 1)) {
                if (depth == 0) {
                    start = i - 1;
                    break;
                }
                depth--;
                i--;
            }
        }
        if (start < 0) {
            return new int[]{position, content.length()};
        }
        depth = 0;
        for (int i = start; i < content.length() - 1; i++) {
            if (content.startsWith("<<", i)) {
                depth++;
                i++;
            } else if (content.startsWith(">>", i)) {
                depth--;
                i++;
                if (depth == 0) {
                    return new int[]{start, i + 1};
                }
            }
        }
        return new int[]{start, content.length()};
    }

    /** Inflates every object stream, appends it to all, and keeps its objects by number. */
    private void readObjectStreams(StringBuilder all) {
        Matcher matcher = OBJECT_STREAM.matcher(text);
        while (matcher.find()) {
            int[] bounds = dictionaryBounds(text, matcher.start());
            String dictionary = text.substring(bounds[0], bounds[1]);
            int streamStart = text.indexOf("stream", bounds[1]);
            int streamEnd = streamStart < 0 ? -1 : text.indexOf("endstream", streamStart);
            // Only streams whose dictionary mentions /FlateDecode are read, and others are
            // skipped, whereas a PDF library decodes the other standard filters too.
            if (streamEnd < 0 || !dictionary.contains("/FlateDecode")) {
                continue;
            }
            // The data is cut at the next "endstream" rather than by the /Length entry; once the
            // deflate data ends, the Inflater reports finished and any trailing bytes are ignored.
            int dataStart = streamStart + "stream".length();
            if (text.charAt(dataStart) == '\r') {
                dataStart++;
            }
            if (text.charAt(dataStart) == '\n') {
                dataStart++;
            }
            String inflated = inflate(text.substring(dataStart, streamEnd).getBytes(LATIN_1));
            if (inflated == null) {
                continue;
            }
            all.append('\n').append(inflated);

            int count = -1;
            int first = -1;
            Matcher numbers = INT.matcher(dictionary);
            while (numbers.find()) {
                if (numbers.group(1).equals("N")) {
                    count = Integer.parseInt(numbers.group(2));
                } else {
                    first = Integer.parseInt(numbers.group(2));
                }
            }
            if (count <= 0 || first < 0 || first > inflated.length()) {
                continue;
            }
            String[] pairs = inflated.substring(0, first).trim().split("\\s+");
            for (int i = 0; i + 1 < pairs.length && i / 2 < count; i += 2) {
                try {
                    int number = Integer.parseInt(pairs[i]);
                    int offset = first + Integer.parseInt(pairs[i + 1]);
                    int end = i + 3 < pairs.length ? first + Integer.parseInt(pairs[i + 3]) : inflated.length();
                    if (offset <= end && end <= inflated.length()) {
                        streamObjects.put(number, inflated.substring(offset, end));
                    }
                } catch (NumberFormatException e) {
                    break;
                }
            }
        }
    }

    private static String inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), LATIN_1);
    }

    /** The entries of the Info dictionary named in the (last) trailer, with their string values. */
    private HashMap<String, String> readInfo() {
        HashMap<String, String> entries = new HashMap<>();
        Matcher trailer = INFO.matcher(text);
        String reference = null;
        while (trailer.find()) {
            reference = trailer.group(1) + "\\s+" + trailer.group(2);
        }
        if (reference == null) {
            return entries;
        }
        String dictionary = null;
        // The lookbehind stops a reference to object 2 ("2\s+0") from matching inside "12 0 obj".
        Matcher object = Pattern.compile("(?<![0-9])" + reference + "\\s+obj").matcher(text);
        if (object.find()) {
            int open = text.indexOf("<<", object.end());
            if (open >= 0) {
                dictionary = dictionaryAround(text, open + 2);
            }
        } else {
            // A compressed Info object is looked up only when no plain "N G obj" header matches;
            // the object number is the part of reference before its "\s+".
            String streamObject = streamObjects.get(Integer.parseInt(reference.substring(0, reference.indexOf('\\'))));
            int open = streamObject == null ? -1 : streamObject.indexOf("<<");
            if (open >= 0) {
                dictionary = dictionaryAround(streamObject, open + 2);
            }
        }
        if (dictionary != null) {
            parseStrings(dictionary, entries);
        }
        return entries;
    }

    /** Reads "/Key (literal)" and "/Key <hex>" entries; other values are skipped. */
    private static void parseStrings(String dictionary, HashMap<String, String> entries) {
        int i = 2;
        while (i < dictionary.length()) {
            int slash = dictionary.indexOf('/', i);
            if (slash < 0) {
                return;
            }
            int nameEnd = slash + 1;
            while (nameEnd < dictionary.length() && "()<>[]{}/% \t\r\n\f".indexOf(dictionary.charAt(nameEnd)) < 0) {
                nameEnd++;
            }
            String key = dictionary.substring(slash + 1, nameEnd);
            int value = nameEnd;
            while (value < dictionary.length() && Character.isWhitespace(dictionary.charAt(value))) {
                value++;
            }
            if (value >= dictionary.length()) {
                return;
            }
            char first = dictionary.charAt(value);
            if (first == '(') {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                i = readLiteral(dictionary, value + 1, bytes);
                entries.put(key, decode(bytes.toByteArray()));
            } else if (first == '<' && !dictionary.startsWith("<<", value)) {
                int close = dictionary.indexOf('>', value);
                if (close < 0) {
                    return;
                }
                entries.put(key, decode(hex(dictionary.substring(value + 1, close))));
                i = close + 1;
            } else {
                // A value that is not a string is passed over by restarting the search at the
                // value, so in "/Trapped /False" the name False is read as a key with the next
                // value; with no space after the key, the search resumes one character past it.
                i = value == nameEnd ? nameEnd + 1 : value;
            }
        }
    }

    private static int readLiteral(String s, int i, ByteArrayOutputStream out) {
        int depth = 0;
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '\\' && i < s.length()) {
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': out.write('\n'); break;
                    case 'r': out.write('\r'); break;
                    case 't': out.write('\t'); break;
                    case 'b': out.write('\b'); break;
                    case 'f': out.write('\f'); break;
                    case '\r':
                        if (i < s.length() && s.charAt(i) == '\n') {
                            i++;
                        }
                        break;
                    case '\n': break;
                    default:
                        if (e >= '0' && e <= '7') {
                            int octal = e - '0';
                            // Up to three octal digits form one byte, e.g. "\101" gives 65 ('A');
                            // the & 0xff keeps "\777" to a single byte.
                            for (int n = 0; n < 2 && i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '7'; n++) {
                                octal = octal * 8 + (s.charAt(i++) - '0');
                            }
                            out.write(octal & 0xff);
                        } else {
                            out.write(e);
                        }
                }
            } else if (c == '(') {
                depth++;
                out.write(c);
            } else if (c == ')') {
                if (depth == 0) {
                    return i;
                }
                depth--;
                out.write(c);
            } else {
                out.write(c);
            }
        }
        return i;
    }

    private static byte[] hex(String digits) {
        String clean = digits.replaceAll("\\s", "");
        // An odd digit count is completed with 0, as the PDF format asks: "<7>" reads as the byte
        // 0x70.
        if (clean.length() % 2 == 1) {
            clean += "0";
        }
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(clean.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Text strings are UTF-16BE when they start with its byte order mark, else PDFDocEncoding (Latin-1 here). */
    private static String decode(byte[] bytes) {
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff) {
            return new String(bytes, 2, bytes.length - 2, Charset.forName("UTF-16BE"));
        }
        return new String(bytes, LATIN_1);
    }
}
