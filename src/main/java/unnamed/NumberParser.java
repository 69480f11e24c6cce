package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parsing of numbers and booleans from texts, joining of texts, and reading of "key=value" settings.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /**
     * Parses a number; "," is read as the decimal point.
     *
     * @throws NumberFormatException when the text is not a number
     */
    public static Number parse(String text) {
        if (text == null) {
            throw new NumberFormatException("null");
        }
        // The comma is swapped before both attempts, so "1,5" is 1.5 and "1,000" is 1.0, not a
        // thousand.
        String t = text.trim().replace(',', '.');
        try {
            // Whole texts stay Long; anything else, such as "3.0", "1e3", "NaN" or "Infinity", is
            // tried as Double.
            return Long.valueOf(t);
        } catch (NumberFormatException e) {
            return Double.valueOf(t);
        }
    }

    /** Parses a number; the default when the text is missing or not a number. */
    public static Number parse(String text, Number defaultValue) {
        try {
            return parse(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Parses a number that must lie in [min, max].
     *
     * @throws NumberFormatException when the text is not a number or out of range
     */
    public static Number parse(String text, double min, double max) {
        Number n = parse(text);
        double v = n.doubleValue();
        // NaN fails every comparison, so without its own check it would pass both bounds.
        if (Double.isNaN(v) || v < min || v > max) {
            throw new NumberFormatException(text + " is not in [" + min + ", " + max + "]");
        }
        return n;
    }

    public static boolean isNumber(String text) {
        try {
            parse(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static Integer parseInteger(String text) {
        // Narrowed without a check: "3.9" gives 3, and longs beyond the int range wrap.
        return parse(text).intValue();
    }

    public static Double parseDecimal(String text) {
        return parse(text).doubleValue();
    }

    public static Float parseFloat(String text) {
        // Text that is missing or not a number gives NaN instead of throwing.
        return parse(text, Float.NaN).floatValue();
    }

    public static Integer parseInt(String text, int defaultValue) {
        // The null default marks a failed parse, so the int default is returned without a caught
        // exception reaching the caller.
        Number n = parse(text, null);
        return n == null ? defaultValue : n.intValue();
    }

    public static int parseOrDefault(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    /** true/yes/on/1 or false/no/off/0, in any case; null for anything else. */
    public static Boolean parseBoolean(Object value) {
        if (value instanceof Boolean b) {
            return b;
        }
        if (value == null) {
            return null;
        }
        // Locale.ROOT keeps the case folding independent of the default locale.
        switch (value.toString().trim().toLowerCase(Locale.ROOT)) {
            case "true", "yes", "on", "1":
                return Boolean.TRUE;
            case "false", "no", "off", "0":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /** The texts joined with the separator, between the prefix and the suffix. */
    public static String join(List<String> parts, String separator, String prefix, String suffix) {
        return prefix + String.join(separator, parts) + suffix;
    }

    /** A tokenizer for text formats of numbers and words, with '#' comments and significant line ends. */
    public static StreamTokenizer createTokenizer(Reader reader) {
        StreamTokenizer st = new StreamTokenizer(reader);
        // After the reset nothing is parsed as a number, so "1.5" comes back as a word token that
        // the caller has to parse.
        st.resetSyntax();
        st.wordChars(33, 255);
        // Set after the word characters, so the control characters and the blank are separators;
        // '#' below also overrides its word status.
        st.whitespaceChars(0, ' ');
        st.commentChar('#');
        // Line ends come back as TT_EOL tokens, so a caller can read line-based records.
        st.eolIsSignificant(true);
        return st;
    }

    /** Adds a child element with the value's text to the element. */
    public static Element appendElement(Document document, Element element, String name, Object value) {
        Element child = document.createElement(name);
        child.setTextContent(value == null ? "" : value.toString());
        element.appendChild(child);
        return child;
    }

    /**
     * Reads "key=value" lines from a stream into the settings; blank lines and lines starting with '#'
     * are skipped. A null stream reads nothing.
     */
    public static void readStream(InputStream data, Settings3 settings, String charsetName) throws IOException {
        if (data == null) {
            return;
        }
        // A missing, empty or unsupported charset name falls back to UTF-8.
        Charset charset = charsetName == null || charsetName.isEmpty() || !Charset.isSupported(charsetName)
                ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
        StringBuilder text = new StringBuilder();
        // Closing the reader also closes the caller's stream.
        try (Reader reader = new InputStreamReader(data, charset)) {
            char[] buffer = new char[4096];
            // read returns -1 at the end; the whole text is gathered before any line is put.
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
        }
        putLines(text.toString(), settings);
    }

    /**
     * Writes the JSON object the writer fills (a keyframe editor's trails) to the file.
     *
     * @return false when the writer wrote nothing (the file is then left as it is)
     */
    public static boolean parse(java.nio.file.Path file, JsonPersistable writer) throws IOException {
        javax.json.JsonObjectBuilder builder = javax.json.Json.createObjectBuilder();
        // Nothing is opened before the writer reports content, so a false leaves any existing file
        // untouched.
        if (!writer.writeJson(builder)) {
            return false;
        }
        // An existing file is truncated and rewritten in UTF-8; the JSON writer is closed before
        // the underlying writer.
        try (java.io.Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
                javax.json.JsonWriter json = javax.json.Json.createWriter(out)) {
            json.writeObject(builder.build());
        }
        return true;
    }

    /** Reads a file of "key=value" lines into the settings and returns its text; null when it can't be read. */
    public static String readFile(File file, Settings3 settings) {
        try {
            // Text that is not valid UTF-8 fails here as an IOException and is logged like a
            // missing file.
            String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
            putLines(text, settings);
            return text;
        } catch (IOException e) {
            Log.logger.error("can't read " + file + ": " + e.getMessage());
            return null;
        }
    }

    private static void putLines(String text, Settings3 settings) {
        // \R matches every kind of line break, including "\r\n".
        for (String line : text.split("\\R")) {
            String l = line.trim();
            if (l.isEmpty() || l.startsWith("#")) {
                continue;
            }
            int eq = l.indexOf('=');
            // Lines without '=' or with nothing before it are skipped; only the first '=' splits,
            // so "a = b=c" puts key "a" with value "b=c".
            if (eq > 0) {
                settings.put(l.substring(0, eq).trim(), l.substring(eq + 1).trim());
            }
        }
    }
}
