/*
 * Parses, formats and measures dates and durations through static helpers built on
 * SimpleDateFormat, java.time formatters and commons-lang DurationFormatUtils. A static
 * initializer fills a 25-entry string table once at class load. Every pattern constant, the
 * parse-pattern list, the default pattern, the duration formats and the log messages are read from
 * fixed indexes of that table. Formatting helpers build a new formatter on each call, so no
 * formatter instance is shared between callers. Duration helpers chain together: a value is
 * rounded or truncated to seconds, split into days, hours, minutes and seconds, then joined with
 * unit labels.
 */
package unnamed;

import annotations.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class DateUtils {

    /**
     * Filled only by the static initializer. Constants and methods read fixed indexes, so
     * reordering entries changes the text every one of them uses.
     */
    private static final String[] strings;

    /**
     * Each public pattern constant is assigned exactly once, from a table index, in the static
     * initializer.
     */
    public static final String timePattern;
    public static final String dateTimePattern;
    public static final String monthPattern;
    public static final String shortPattern;
    public static final String longPattern;
    public static final String weekPattern;
    public static final String yearPattern;
    public static final String dayPattern;

    // STATIC INITIALIZER
    static {
        final String[] substringTable = new String[25];
        int tableIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk; each later chunk length is read from the char that follows
        // the previous chunk.
        char chunkLen = '\u0013';
        // Starts at -1 because the loop increments before slicing; the same increment later skips
        // the length char after each chunk.
        int pos = -1;
        // XOR key for the first part; the second part switches to another key.
        int keyParam = 117;
        boolean lastPart = false;
        // Decodes the string table chunk by chunk: the first part with one key, then a second part with another
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            if (pos + chunkLen > encodedLength) break;
            String encodedChunk = encoded.substring(pos, pos + chunkLen);
            char[] charArray = encodedChunk.toCharArray();

            int cipherIdx = 0;
            do {
                char origChar = charArray[cipherIdx];
                // The per-position key cycles every 7 chars, so index 8 gives 8 % 7 = 1 and picks
                // the mod7 == 1 branch. That key is combined with keyParam before the XOR.
                int mod7 = cipherIdx % 7;
                int parityKey;
                if (mod7 == 6) {
                    parityKey = 118;
                } else if (mod7 == 5) {
                    parityKey = 32;
                } else if (mod7 == 4) {
                    parityKey = 91;
                } else if (mod7 == 3) {
                    parityKey = 72;
                } else if (mod7 == 2) {
                    parityKey = 50;
                } else if (mod7 == 1) {
                    parityKey = 88;
                } else {
                    parityKey = 82;
                }

                charArray[cipherIdx] = (char) (origChar ^ (keyParam ^ parityKey));
                cipherIdx++;
            } while (cipherIdx < charArray.length);

            // Interned so that equal table entries share one String instance.
            String decodedPart = new String(charArray).intern();
            substringTable[tableIndex++] = decodedPart;
            pos += chunkLen;
            // More data remains, so read the next chunk length from the char at pos and loop
            // again.
            if (pos < encodedLength) {
                chunkLen = encoded.charAt(pos);
                continue;
            }
            // Stop once the second part is done; otherwise reset the position and length and
            // switch keys for the second part.
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLen = '\u0013';
            pos = -1;
            keyParam = 29;
            lastPart = true;
        }
        strings = substringTable;
        dateTimePattern = strings[24];
        shortPattern = strings[19];
        dayPattern = strings[6];
        timePattern = strings[23];
        longPattern = strings[14];
        monthPattern = strings[13];
        weekPattern = strings[12];
        yearPattern = strings[8];
        // parseDate tries these in order and keeps the first success. SimpleDateFormat.parse need
        // not consume the whole text, so a pattern matching a prefix can win over a later, more
        // specific one.
        parsePatterns = new String[]{
                strings[13],
                strings[19],
                strings[24],
                strings[23],
                strings[15]
        };
        // Assigned here even though the field is declared below. Adding an initializer to that
        // declaration would run after this block and overwrite this value.
        defaultPattern = strings[19];
    }

    // CONSTRUCTORS
    private DateUtils() { }

    // INTERNAL STATE
    protected static String defaultPattern;

    public static String getDefaultPattern() { return defaultPattern; }

    public static final String[] parsePatterns;

    /**
     * A Date comes back as the same instance and a Long is read as epoch milliseconds. Null or any
     * other type yields null.
     */
    @Nullable
    public static Date parseDate(@Nullable Object dateInfo) {
        if (dateInfo instanceof String) {
            String resultString = "";
            final String strInfo = (String) dateInfo;
            // Empty text returns null without logging anything.
            if (strInfo.isEmpty()) {
                return null;
            }
            // Each failure overwrites resultString, so only the last pattern's error is logged
            // once all patterns fail.
            for (String parsePattern : parsePatterns) {
                SimpleDateFormat dateFormatter = new SimpleDateFormat(parsePattern);
                try {
                    Date parsedDate = dateFormatter.parse((String) dateInfo);
                    return parsedDate;
                }
                catch (ParseException ex) {
                    resultString = ex.getMessage();
                }
            }

            Log.logger.error(resultString);
            return null;
        }
        else if (dateInfo instanceof Date) {
            return (Date) dateInfo;
        }
        else if (dateInfo instanceof Long) {
            return new Date((Long) dateInfo);
        }
        return null;
    }

    /**
     * A non-null pattern that SimpleDateFormat rejects throws IllegalArgumentException to the
     * caller.
     */
    public static SimpleDateFormat createFormat(String patternString) {
        if (patternString == null) return new SimpleDateFormat(); // a hidden pattern left unset: the locale's default
        SimpleDateFormat result = new SimpleDateFormat(patternString);
        return result;
    }

    /**
     * Uses the same table entry as defaultPattern, but reads the constant rather than the field.
     */
    public static SimpleDateFormat createDefaultFormat() {
        return new SimpleDateFormat(shortPattern);
    }

    public static SimpleDateFormat createAltFormat() {
        return new SimpleDateFormat(strings[18]);
    }

    public static SimpleDateFormat createShortFormat() {
        return new SimpleDateFormat(strings[1]);
    }

    public static SimpleDateFormat createLongFormat() {
        return new SimpleDateFormat(strings[20]);
    }

    /** Returns current date/time formatted with the default pattern. */
    public static String formatCurrentDate() {
        return formatDate(new Date());
    }

    /** Returns current date/time formatted with a stored pattern. */
    public static String formatTimestamp() {
        return formatNow(strings[23]);
    }

    /** Returns current date/time formatted with a stored pattern. */
    public static String formatDateOnly() {
        return formatNow(strings[0]);
    }

    /** Returns current date/time formatted with a stored pattern. */
    public static String formatTimeOnly() {
        return formatNow(strings[22]);
    }

    /** Returns current date/time formatted with a stored pattern. */
    public static String formatDateTimeFull() {
        return formatNow(strings[13]);
    }

    /** Formats current time with the given pattern. */
    public static String formatNow(String pattern) {
        Date nowDate = new Date();
        SimpleDateFormat patternFormat = createFormat(pattern);
        String resultStr = patternFormat.format(nowDate);
        return resultStr;
    }

    /** Creates a SimpleDateFormat with the default pattern. */
    public static SimpleDateFormat createConfiguredFormat() {
        // Reads defaultPattern on every call, so a change to that field also affects formatDate
        // and formatCurrentDate.
        return new SimpleDateFormat(getDefaultPattern());
    }

    /** Formats a Date using the default pattern. */
    public static String formatDate(Date datePart) {
        return createConfiguredFormat().format(datePart);
    }

    public static String formatCurrentDefault() {
        return formatCurrentTime(getDefaultPattern());
    }

    public static String formatCurrentTime(String pattern) {
        return formatDateWith(currentDate(), pattern);
    }

    /**
     * Unlike formatNow, this passes the pattern straight to SimpleDateFormat, so a null pattern
     * throws rather than falling back.
     */
    public static String formatDateWith(Date d, String pattern) {
        // A null date yields an empty string instead of an exception.
        if (d == null) {
            return "";
        }

        SimpleDateFormat formatObj = new SimpleDateFormat(pattern);
        String resultStr = formatObj.format(d);
        return resultStr;
    }

    public static Date parseDateWith(String inString, String pattern) {
        // Parses in the default locale, so month and day names in the input must match that
        // locale.
        DateFormat inObject = new SimpleDateFormat(pattern, Locale.getDefault());
        Date retDate = null;

        try {
            retDate = inObject.parse(inString);
        }
        catch (ParseException ex) {
            // After logging the input and the pattern, the method returns null.
            Log.logger.error(strings[7] + inString + strings[5] + pattern + "");
        }
        return retDate;
    }

    /**
     * The result is fractional: a 36-hour gap (129,600,000 ms) gives 1.5. An end before the begin
     * gives a negative value. Days are fixed at 24 hours.
     */
    public static double daysBetween(Date beginDate, Date endDate) {
        long diffMillis = endDate.getTime() - beginDate.getTime();
        double result = (double) diffMillis / (1000 * 60 * 60 * 24);
        return result;
    }

    public static String formatDuration(long rawDurationSeconds) {

        String smallFormat = strings[11];
        String mediumFormat = strings[16];
        String bigFormat = strings[10];
        String resultStr = "";
        long durationSeconds = rawDurationSeconds;
        // Negative durations are clamped to zero before formatting.
        if (durationSeconds < 0L) {
            durationSeconds = 0L;
        }
        long durationInMillis = (durationSeconds * 1000L);

        // The format is picked by size: 3,600 s uses the first format, 100,000 s the second and
        // 200,000 s the third. The true flag pads fields with zeros.
        if (durationSeconds < 86400L) {   // < 1일
            resultStr = DurationFormatUtils.formatDuration(durationInMillis, smallFormat, true);
        }
        else if (durationSeconds < 172800L) {  // < 2일
            resultStr = DurationFormatUtils.formatDuration(durationInMillis, mediumFormat, true);
        }
        else {
            resultStr = DurationFormatUtils.formatDuration(durationInMillis, bigFormat, true);
        }
        return resultStr;
    }

    /**
     * The argument is passed through roundSeconds, and formatDuration reads the result as seconds.
     */
    public static String formatRoundedDuration(long durationSeconds) {
        durationSeconds = roundSeconds(durationSeconds);
        return formatDuration(durationSeconds);
    }

    /**
     * Example: 90,061 s gives 1,501 minutes and 25 hours, so the result is [1, 1, 1, 1] as days,
     * hours, minutes, seconds. Days are not wrapped.
     */
    public static long[] splitDuration(long durationSeconds) {
        int daysIdx = 0;
        int hoursIdx = 1;
        int minutesIdx = 2;
        int secondsIdx = 3;
        long[] durationSplit = new long[4];
        long hours = 0L;
        long days = 0L;
        long totalMinutes = durationSeconds / 60L;
        hours = totalMinutes / 60L;
        days = hours / 24L;
        // The guards skip the modulo only below 60 or 24, where it would not change a non-negative
        // value. Negative input passes through with its sign.
        durationSplit[secondsIdx] = durationSeconds >= 60 ? durationSeconds % 60L : durationSeconds;
        durationSplit[minutesIdx] = totalMinutes >= 60 ? totalMinutes % 60 : totalMinutes;
        durationSplit[hoursIdx] = hours >= 24 ? hours % 24 : hours;
        durationSplit[daysIdx] = days;
        return durationSplit;
    }

    /**
     * Expects at least four entries in splitDuration's order. Zero parts are omitted, each kept
     * part gets a leading space, and if every part is zero a fixed table entry is returned
     * instead.
     */
    public static String formatDurationParts(long[] durationParts) {

        String[] unitLabels = new String[]{strings[4], strings[21], strings[9], strings[2]};
        StringBuilder resultStr = new StringBuilder(100);

        for (int i = 0; i < unitLabels.length; i++) {
            long partValue = durationParts[i];
            if (partValue > 0) {
                resultStr.append(" " + partValue + unitLabels[i] + pluralSuffix(partValue));
            }
        }

        if (resultStr.length() == 0) {
            resultStr.append(strings[3]);
        }
        return resultStr.toString();
    }

    public static String pluralSuffix(long value) {
        return value == 1L ? "" : "";
    }

    public static String formatElapsed(long elapsedMillis) {
        // Rounds through roundSeconds before splitting, whereas formatSecondsDuration truncates.
        long[] durationSplit = splitRounded(elapsedMillis);
        return formatDurationParts(durationSplit);
    }

    public static String formatSecondsDuration(long millis) {

        // Truncates toward zero, so 1,999 ms becomes 1.999 and then 1 second.
        long seconds = (long) (((float) millis) / 1000.0F);
        long[] durationSplit = splitDuration(seconds);
        return formatDurationParts(durationSplit);
    }

    public static long roundSeconds(long valueMillis) {
        float fracSeconds = Log.toSeconds(valueMillis);
        // Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
        long rounded = Math.round(fracSeconds);
        return rounded;
    }

    public static long[] splitRounded(long elapsedMillis) {
        long roundedSeconds = roundSeconds(elapsedMillis);
        return splitDuration(0L + roundedSeconds);
    }

    public static String formatMicros(long start, long end) {
        double scale = 0.000001;
        long delta = (end - start);
        // The whole part comes from scaling the difference by one millionth and truncating. The
        // remainder stays in the input's own units.
        int secPart = (int) (((double) delta) * scale);
        double fracPart = ((double) delta) - (1000000.0 * ((double) secPart));
        return secPart + "" + fracPart;
    }

    /**
     * Subtracts the elapsed milliseconds from now and formats the time of day in the default
     * locale's time style.
     */
    public static String formatTimeAgo(long elapsedMillis) {
        // shifted back by one more hour
        Date adjustedDate = new Date((currentMillis() - elapsedMillis) - 3600000L);
        DateFormat timeFormat = DateFormat.getTimeInstance();
        return timeFormat.format(adjustedDate);
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static Date currentDate() {
        // Calendar.getInstance uses the default zone and locale, but getTime returns the current
        // instant, just as new Date() does.
        return Calendar.getInstance().getTime();
    }

    /**
     * An invalid pattern throws IllegalArgumentException before the try. A destination pattern
     * that needs fields the source did not supply throws a DateTimeException that is not caught
     * here.
     */
    public static String convertDatePattern(String inString, String srcPattern, String destPattern) {
        DateTimeFormatter srcFormatter = DateTimeFormatter.ofPattern(srcPattern);
        DateTimeFormatter destFormatter = DateTimeFormatter.ofPattern(destPattern);
        try {
            TemporalAccessor tmpTemporal = srcFormatter.parse(inString);
            String resultDate = destFormatter.format(tmpTemporal);
            return resultDate;
        }
        catch (DateTimeParseException ex) {
            // Passes the table message along with the source pattern and input, then returns an
            // empty string rather than null.
            Log.logger.error(strings[17], srcPattern, inString);
            return "";
        }
    }
}
