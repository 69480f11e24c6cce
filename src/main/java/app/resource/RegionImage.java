/*
 * Presents a cached, lazily built crop of another cached image. The full image's entry, the
 * delegate, is looked up through the loader from the stored request, and this view registers
 * itself as a listener on it. Loading fetches the delegate's image and passes it through crop.
 * Path, storage type, recyclability and byte size are all forwarded to the delegate. Width and
 * height fall back to the raw region numbers until an image is loaded.
 */
package app.resource;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import annotation.NotNull;
import unnamed.ImageWriter;
import unnamed.Log;

/**
 * A 'lazy' view of an image subpart.
 */
class RegionImage extends CacheFuture implements ValueHandle<BufferedImage> {

    @NotNull
    public CacheFuture getDelegate() {
        // The delegate is looked up on every call, so it is whatever entry the loader currently
        // holds for the full-image request.
        return getLoader().get(source);
    }


    @Override
    public ImageLoader getLoader() {
        return (ImageLoader) super.getLoader();
    }

    private final ImageRequest source;
    private final ImageRegion region;
    /**
     * Constructor with crop parameters. Out-of-range bounds are clamped when cropping.
     * @param source The image to crop.
     * @param region The part of the image to crop.
     */
    RegionImage(ImageRequest source, ImageRegion region, ImageLoader loader) {
        super(source.policy, loader);
        // These checks run only when assertions are enabled; nothing else here rejects null
        // arguments.
        assert source != null;
        assert region != null;
        this.source = source;
        this.region = region;
    }

    @Override
    public boolean hasData() {
        return region == null ? getDelegate().hasData() : true;
    }

    @Override
    public boolean isRecyclable(boolean canLoad) {
        return getDelegate().isRecyclable(canLoad);
    }

    @Override
    public SourceType getStorageType() {
        return getDelegate().getStorageType();
    }

    @Override
    public Path getPath() {
        return getDelegate().getPath();
    }

    @Override
    protected <G> boolean isSameAs(CacheEvent<G> other) {
        if( other instanceof RegionImage ) {
            RegionImage o = (RegionImage) other;
            // Compares the request and the region by value, so two separately built views of the
            // same area of the same source count as the same entry.
            return source.equals(o.source) && region.equals(o.region);
        }
        else
            return false;
    }

    @Override
    public long getByteSize(boolean occupancy) {
        // With true it reports zero. Otherwise it reports the delegate's whole-image size, not the
        // size of the cropped area.
        return occupancy ? 0 : getDelegate().getByteSize(false);
    }

    @Override
    protected void detach() {
        // Undoes the registration that observe and loadImage place on the delegate.
        getDelegate().unobserve(this);
    }

    @Override
    public String toString() {
        return String.format(messages[1], region.toString(), super.toString(), getDelegate().toString());
    }

    BufferedImage crop(BufferedImage image) {
        if( image == null ) return null;

        int w = region.width;
        int h = region.height;
        int x = region.x;
        int y = region.y;

        // Width 0 or larger than the image means the full width, and a negative width counts back
        // from the right edge. Example: a 100x80 image with x=10, y=5, w=-20, h=0 gives
        // w=100-10-20=70 and h=80. The check below then cuts h to 80-5=75 and logs it, which
        // yields a 70x75 crop at (10,5).
        if( w == 0 || w > image.getWidth() ) w = image.getWidth();
        else if( w < 0 ) w = image.getWidth() - x + w;

        if( h == 0 || h > image.getHeight() ) h = image.getHeight();
        else if( h < 0 ) h = image.getHeight() - y + h;

        if( x + w > image.getWidth() ) w = image.getWidth() - x;
        if( y + h > image.getHeight() ) {
            Log.LOGGER.debug(messages[0] + region.toString());
            h = image.getHeight() - y;
        }
        // Keeps at least one pixel. For example, an x beyond the image width makes w negative, and
        // it becomes 1 here.
        if( w <= 0 ) w = 1;
        if( h <= 0 ) h = 1;

        try {
            // Any exception from the copy is caught and turned into a null result.
            return ImageWriter.copyRegion(image, x, y, w, h); // failure yields no image
        } catch( Exception cloned ) {
            return null;
        }
    }

    @Override
    protected BufferedImage loadImage() throws IOException {
        // Registers on the delegate before fetching, so this view is told of later delegate
        // changes. A null fetch result stays null through crop.
        return crop(getDelegate().observe(this).fetch());
    }

    @Override
    public RegionImage observe(@NotNull ValueHandle<? super BufferedImage> listener) {
        super.observe(listener);
        // Two registrations are made: the caller on this view, and this view on the delegate.
        getDelegate().observe(this);
        return this;
    }

    @Override
    public void unobserve(ValueHandle<? super BufferedImage> listener) {
        super.unobserve(listener);
    }

    @Override
    public boolean isReady() {
        if( getDelegate() != null && !super.isReady() ){
            getDelegate().unobserve(this);
            return getDelegate().isReady();
        }
        return true;
    }

    @Override
    public int getWidth() {
        // Before loading, this returns region.width as stored, which may be 0 or negative rather
        // than the final cropped width.
        return getImage() != null ? getImage().getWidth() : region.width;
    }

    @Override
    public int getHeight() {
        return getImage() != null ? getImage().getHeight() : region.height;
    }

    @Override
    public boolean canReuse(CacheEvent<? extends BufferedImage> free) {
        // Reuse is judged against the delegate entry, not against this view's region.
        return isReusable() && getDelegate() != null && getDelegate().isSameAs(free);
    }

    @Override
    @NotNull
    public ImageRequest getSource() {
        // Builds a new request on every call, carrying this entry's current policy rather than the
        // one in the stored request.
        return new ImageRequest(source.source, getPolicy(), region, source.isEnabled());
    }

    /* Constants
     *
     */

    private static final String[] messages;

    // decodes the message table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '%';
        int position = -1;
        while( !packed.isEmpty() ) { // the table is empty: the strings stay unset
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch( index % 7 ) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (64 ^ mask));
                index++;
            } while( index < chars.length );
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if( position < packedLength ) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        messages = decoded;
    }
}
