package unnamed;

import annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import org.apache.commons.io.input.CountingInputStream;

// Base of the scene and model loaders: the error handler (parser settings) they report to, a progress listener
// (bytes read, bytes in all), the identifier of what they read, and the shared guard table of the loaders
// (unset unless a loader sets it).
// The text loaders read their file as tokens, a line (an element) at a time: parse(File) hands every line to
// parseLine, which the loaders override under one of three names (parseLine, parseElement, parse); each name falls
// through to the next, and a line that no loader takes is skipped. The binary loaders override createParser and
// readLines.
public abstract class AbstractSceneLoader
{
    /**
     * Does nothing, and stands in for a null listener, so reportProgress can always call
     * progressListener without a check.
     */
    public static final BiConsumer<Long, Long> emptyProgressListener = (done, total) -> {};

    private static int[] sharedTable;

    @Nullable
    protected final ParserSettings2 errorHandler;

    /**
     * Never null: setProgressListener swaps null for emptyProgressListener.
     */
    protected BiConsumer<Long, Long> progressListener = emptyProgressListener;

    protected AbstractSceneLoader()
    {
        this(null);
    }

    protected AbstractSceneLoader(@Nullable final ParserSettings2 errorHandler)
    {
        this.errorHandler = errorHandler;
    }

    // what the loader read (its root node, model or id)
    public abstract Object getIdentifier();

    // the matrix the read points and normals are put through (null: as read)
    @Nullable
    protected geom.Matrix4 transformation;

    // the folder of the file being loaded: the files it names (material libraries) are looked up there
    @Nullable
    protected File sourceDirectory;

    // how many vertices and faces the last load read (set when the parsing is finished)
    protected int vertexCount;
    protected int faceCount;

    // whether a line the loader cannot read stops the load
    protected boolean strict = true;

    public void setMatrix(@Nullable final geom.Matrix4 matrix)
    {
        this.transformation = matrix;
    }

    public void setStrict(final boolean strict)
    {
        this.strict = strict;
    }

    // reads the whole file: gets ready, reads it line by line, then turns what was read into the loader's result
    public void load(final File file) throws IOException
    {
        // Cleared first so that the counts of an earlier load do not carry over into this one.
        reset();
        // Made absolute before taking the parent: a bare relative name such as "a.obj" would
        // otherwise give a null folder.
        sourceDirectory = file.getAbsoluteFile().getParentFile();
        prepareParsing();
        parse(file);
        finishParsing(false);
    }

    // before the first line: the loader sets up its lists
    public void prepareParsing()
    {
    }

    // after the last line: the loader turns its lists into its result, with center moving the points around their middle
    public void finishParsing(final boolean center)
    {
    }

    // forgets what the last load read
    public void reset()
    {
        vertexCount = 0;
        faceCount = 0;
    }

    @Nullable
    public ParserSettings2 getErrorHandler()
    {
        return errorHandler;
    }

    public void setProgressListener(@Nullable final BiConsumer<Long, Long> listener)
    {
        // Null becomes the empty listener, so the field is never null.
        this.progressListener = listener == null ? emptyProgressListener : listener;
    }

    public void setProgressHandler(@Nullable final BiConsumer<Long, Long> handler)
    {
        setProgressListener(handler);
    }

    protected void reportProgress(final long done, final long total)
    {
        progressListener.accept(done, total);
    }

    // one more entry of a binary input is read: counts it and tells the listener how far the input is read
    protected void reportProgress(final CountingDataInput in, final Collector entries,
            final BiConsumer<Long, Long> listener, @Nullable final ParserSettings2 handler) throws IOException
    {
        entries.increment();
        final long done = in.getPosition();
        // The total is the bytes read plus what the input still reports as available. For example,
        // 400 read with 600 left gives 400 of 1000.
        final long total = done + in.available();
        (listener == null ? emptyProgressListener : listener).accept(done, total);
        if (handler != null)
            handler.trace(entries.get() + " entries, " + done + " of " + total + " bytes read");
    }

    // ---- text loaders

    // the encoding the file is read in
    protected Charset getCharset()
    {
        return StandardCharsets.UTF_8;
    }

    // reads the file line by line (element by element), telling the progress listener the bytes read
    // returns the number of lines handed on
    public int parse(final File file) throws IOException
    {
        // The total is the file size in bytes. The count comes from below the reader, so it is in
        // bytes too, not characters. The reader reads ahead, so the count can run past the line
        // just parsed.
        final long total = file.length();
        try (CountingInputStream counting = new CountingInputStream(new BufferedInputStream(new FileInputStream(file)));
                Reader reader = new InputStreamReader(counting, getCharset()))
        {
            return parseLines(reader, file.toURI().toURL(), () -> reportProgress(counting.getByteCount(), total));
        }
    }

    private int parseLines(final Reader reader, @Nullable final URL base, final Runnable afterLine) throws IOException
    {
        final StreamTokenizer st = createTokenizer(reader);
        int lines = 0;
        while (st.nextToken() != StreamTokenizer.TT_EOF)
        {
            // A bare line end (an empty line) is skipped. It is neither parsed nor counted.
            if (st.ttype == StreamTokenizer.TT_EOL)
                continue;
            // The current token is the first word of the line. Whoever handles the line must leave
            // the tokenizer on that line's end or on the end of the file.
            parseLine(st, base);
            lines++;
            afterLine.run();
        }
        return lines;
    }

    // words are anything between blanks (numbers too, read back with readDouble/readFloat/readInt), quoted text is
    // one word, and line ends are tokens
    protected StreamTokenizer createTokenizer(final Reader reader)
    {
        final StreamTokenizer st = new StreamTokenizer(reader);
        // resetSyntax drops the default number parsing and the '/' comments. Numbers therefore
        // arrive as words, and readDouble parses them from sval.
        st.resetSyntax();
        // Every non-blank character from 33 to 255, digits, '-' and '.' included, builds words.
        st.wordChars(33, 255);
        // Control characters and the space separate words.
        st.whitespaceChars(0, 32);
        st.quoteChar('"');
        // Line ends come back as TT_EOL tokens, which is how parseLines and parse find where a
        // line stops.
        st.eolIsSignificant(true);
        return st;
    }

    // handles the line (element) that starts at the current token; returns a weight of the work done
    public int parseLine(final StreamTokenizer st, final URL base) throws IOException
    {
        return parseElement(st, base);
    }

    public int parseElement(final StreamTokenizer st, final URL base) throws IOException
    {
        return parse(st, base);
    }

    // a line that no loader takes: skipped up to its end
    public int parse(final StreamTokenizer st, final URL base) throws IOException
    {
        // The loop stops on the line end (or the end of the file), so the next nextToken in
        // parseLines starts the following line.
        while (st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF)
            st.nextToken();
        return 0;
    }

    // the next token as a number (a word token is parsed; a missing or unreadable number is an IOException)
    public static double readDouble(final StreamTokenizer st) throws IOException
    {
        st.nextToken();
        // This tokenizer never yields TT_NUMBER. That branch serves tokenizers that parse numbers
        // themselves.
        if (st.ttype == StreamTokenizer.TT_NUMBER)
            return st.nval;
        // nextToken clears sval, so a line end or the end of the file arrives here with no word to
        // parse.
        if (st.sval == null)
            throw new IOException("number expected in line " + st.lineno());
        try
        {
            // Accepts forms such as "-1.5e3" as well as plain decimals.
            return Double.parseDouble(st.sval);
        }
        catch (NumberFormatException e)
        {
            throw new IOException("number expected in line " + st.lineno() + ": " + st.sval, e);
        }
    }

    public static float readFloat(final StreamTokenizer st) throws IOException
    {
        return (float) readDouble(st);
    }

    public static int readInt(final StreamTokenizer st) throws IOException
    {
        // Rounded, not cut: "2.6" gives 3 and "-1.5" gives -1.
        return (int) Math.round(readDouble(st));
    }

    // ---- binary loaders

    // reads what the loader reads from an input; the base reads it as text lines and answers what they made
    public Object createParser(final CountingDataInput in) throws Exception
    {
        // The bytes are decoded in the loader's charset. The result is whatever the lines built,
        // as getIdentifier reports it.
        readLines(new InputStreamReader(in, getCharset()));
        return getIdentifier();
    }

    // reads text lines from a reader, one element at a time
    public void readLines(final InputStreamReader reader) throws Exception
    {
        // There is no base URL and no progress here: the input's size is not known up front.
        parseLines(reader, null, () -> {});
    }

    public static int[] getSharedTable()
    {
        return sharedTable;
    }

    public static void setSharedTable(final int[] table)
    {
        // Static, so the one table is shared by every loader. It stays null until a loader sets
        // it.
        sharedTable = table;
    }

    public static int[] getGuard()
    {
        // The same table as getSharedTable, and null until set.
        return getSharedTable();
    }
}
