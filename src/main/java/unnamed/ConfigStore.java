package unnamed;

import annotations.NotNull;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

// An output stream that writes into a random-access file from its current position, so that a writer can later
// seek back into what it wrote (e.g. to patch a checksum); closing the stream closes the file.
public class ConfigStore extends OutputStream
{
    @NotNull
    private final RandomAccessFile file;

    public ConfigStore(@NotNull final RandomAccessFile file)
    {
        this.file = file;
    }

    @NotNull
    public RandomAccessFile getFile()
    {
        return file;
    }

    public long position() throws IOException
    {
        // Every write advances this pointer. Noting it before a write lets a writer seek back
        // later through getFile().
        return file.getFilePointer();
    }

    @Override
    public void write(final int b) throws IOException
    {
        file.write(b);
    }

    @Override
    public void write(final byte @NotNull [] b, final int off, final int len) throws IOException
    {
        // Goes straight to the file with no buffering, so position() is always current.
        file.write(b, off, len);
    }

    @Override
    public void close() throws IOException
    {
        // This also closes the RandomAccessFile that getFile() returns, so the file cannot be used
        // after this stream is closed.
        file.close();
    }
}
