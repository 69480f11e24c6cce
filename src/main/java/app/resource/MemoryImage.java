package app.resource;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import annotation.NotNull;
import unnamed.DefaultImage;
import unnamed.ImageFormat;
import unnamed.ImageWriter;
import unnamed.Log;

class MemoryImage extends CacheFuture {

    @NotNull
    final ImageRequest source;

    private static final ValueHandle<BufferedImage> listener;

    static final CacheFuture transparentImage, whiteImage, errorImage;

    /** Wrap image from image loader. */
    public MemoryImage(ImageRequest source, ImageLoader loader) {
        this(source, (Image) source.source.content, loader);
    }

    /**
     *    A ready-to-use image, converted to the image type of the request's policy.
     */
    public MemoryImage(ImageRequest source, Image image, ImageLoader loader) {
        super(source.policy, loader);

        this.source = Objects.requireNonNull(source, messages[7]);

        if( !source.source.isValid() )
            throw new IllegalArgumentException(messages[3]);

        BufferedImage bufferedImage;
        if( image instanceof BufferedImage )
            bufferedImage = source.policy.convert((BufferedImage) image);
        else {
            bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), source.policy.getImageType());
            Graphics bgr = bufferedImage.getGraphics();
            bgr.drawImage(image, 0, 0, null);
            bgr.dispose(); // release native resources
        }
        super.setImage(bufferedImage);
    }

    @Override
    public boolean hasData() { return getImage() != null; }

    @Override
    protected void setImage(BufferedImage image) {
        throw new UnsupportedOperationException(messages[4]);
    }

    @Override
    public int getWidth() {
        return getImage().getWidth();
    }

    @Override
    public int getHeight() {
        return getImage().getHeight();
    }

    @Override
    public Path getPath() { return null; }

    @Override
    protected BufferedImage loadImage() throws IOException {
        throw new UnsupportedOperationException(messages[5]);
    }

    @Override
    void release() {
    }

    @Override
    public synchronized void setPinned(boolean yes) {
    }

    @Override
    public SourceType getStorageType() { return SourceType.RAM; }

    @Override
    protected <R> boolean isSameAs(CacheEvent<R> other) {
        return other instanceof MemoryImage && getImage() == ((MemoryImage) other).getImage(); // reference comparison, no equals
    }

    @Override
    public long getByteSize(boolean inMemory) {
        return getImage() != null ? getImage().getRaster().getDataBuffer().getSize() : 0;
    }

    @Override
    public String toString() {
        return messages[9] + super.toString() + messages[0] + (getImage() != null ? messages[6] + getImage().toString() : messages[8]);
    }

    @Override
    public boolean isRecyclable(boolean inMemory) {
        return false; // no recycling here
    }

    // Statics
    public static CacheFuture wrap(BufferedImage image) {
        ImageRequest source = ImageRequest.ofImage(image);
        return ImageFactory.INSTANCE.put(source, image).observe(listener);
    }

    /**
     * Writes the image to a file.
     * @param file Target location in fs.
     * @param format Format used for writing.
     * @return the cache entry for {@code file}, or null if no image is loaded
     */
    @Override
    public CacheFuture saveTo(File file, ImageFormat format) {
        if( getImage() == null ) {
            Log.LOGGER.error(messages[1]);
            return null;
        }
        ImageWriter.write(getImage(), file, format);
        CacheFuture dest = ImageFactory.INSTANCE.get(ImageRequest.ofKey(StreamKind.GENERIC, file.toPath()));
        dest.setPinned(false);
        if( !dest.isAvailable() ) Log.LOGGER.error(messages[2] + file);
        return dest;
    }

    @Override
    @NotNull
    public ImageRequest getSource() { return source; }

    private static final String[] messages;

    // decodes the message table, then creates the shared images
    static {
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0006';
        int position = -1;
        int key = 54;
        boolean lastPart = false;
        while( !packed.isEmpty() ) { // the table is empty: the strings stay unset
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch( index % 7 ) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while( index < chars.length );
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if( position < packedLength ) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if( lastPart )
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\t';
            position = -1;
            key = 4;
            lastPart = true;
        }
        messages = decoded;
        listener = ValueHandle.create();
        transparentImage = wrap(DefaultImage.TRANSP.image);
        whiteImage = wrap(DefaultImage.WHITE.image);
        errorImage = wrap(DefaultImage.ERROR.image);
    }
}
