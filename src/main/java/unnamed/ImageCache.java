/*
 * Keeps images under string keys and counts how many holders use each key, loading images from a
 * file path or a URL on demand. Each public method takes the instance lock when synchronizeAccess
 * is 1, then hands off to a private worker, so the workers rely on the caller for locking. Acquire
 * calls raise the count of a key that is present, or else load or store the image with a count of
 * 1. Release calls lower the count and drop the entry once it reaches zero. Read failures are
 * logged and yield null with nothing stored.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;

public class ImageCache {

    public static final int SYNCHRONIZED_ACCESS = 1;
    /**
     * Only the value 1 is tested by the methods below, so UNSYNCHRONIZED_ACCESS and any other
     * value both run without locking.
     */
    public static final int UNSYNCHRONIZED_ACCESS = 2;

    // when 1, every cache operation is synchronized on this instance
    public static int synchronizeAccess;
    /**
     * Each key maps to an image plus a note holding its Integer reference count. releaseEntry,
     * acquireLoad, acquireStored and describe cast that note to Integer, so every entry put here
     * must carry one.
     */
    private Settings3 imageCache = new Settings3();
    private static final String[] messages;

    static {
        String[] decoded = new String[13];
        int messageIdx = 0;
        String messageStr = "";
        int messageLength = messageStr.length();
        int partLength = 5;
        int offset = -1;
        int key = 112;
        boolean secondPart = false;
        while (!messageStr.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = messageStr.substring(offset, offset + partLength).toCharArray();
            int charIdx = 0;
            do {
                int mask;
                switch (charIdx % 7) {
                    case 0:
                        mask = 85;
                        break;

                    case 1:
                        mask = 76;
                        break;

                    case 2:
                        mask = 42;
                        break;

                    case 3:
                        mask = 26;
                        break;

                    case 4:
                        mask = 27;
                        break;

                    case 5:
                        mask = 102;
                        break;

                    default:
                        mask = 20;
                        break;
                }
                chars[charIdx] = (char) (chars[charIdx] ^ (key ^ mask));
                charIdx++;
            } while (charIdx < chars.length);
            decoded[messageIdx++] = new String(chars).intern();
            offset += partLength;
            if (offset < messageLength) {
                // each following part is prefixed by its length
                partLength = messageStr.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            messageStr = "";
            messageLength = messageStr.length();
            partLength = '\u0018';
            offset = -1;
            key = 121;
            secondPart = true;
        }
        messages = decoded;
        // Locking is on by default. The field is public and static and is read afresh on each
        // call, so changing it switches locking for every instance from the next call on.
        synchronizeAccess = 1;
    }

    /**
     * Reads without taking the lock even when synchronizeAccess is 1, returns null for an unknown
     * key and never changes the reference count.
     */
    public BufferedImage getImage(String str) {
        if (this.imageCache.containsKey(str)) {
            return (BufferedImage) this.imageCache.get(str);
        }
        return null;
    }

    public BufferedImage loadImage(String id, String path) {
        BufferedImage image = null;
        if (synchronizeAccess == 1) {
            synchronized (this) {
                image = fetchImage(id, path);
            }
        } else {
            image = fetchImage(id, path);
        }
        return image;
    }

    public BufferedImage putImage(String id, BufferedImage image) {
        BufferedImage storedImage = null;
        if (synchronizeAccess == 1) {
            synchronized (this) {
                storedImage = storeImage(id, image);
            }
        } else {
            storedImage = storeImage(id, image);
        }
        return storedImage;
    }

    /**
     * A failed read is caught and logged with the path, leaving newImage null, so nothing is
     * stored and the caller gets null. A successful read is stored with a count of 1.
     */
    private BufferedImage fetchImage(String id, String path) {
        BufferedImage newImage = null;
        try {
            newImage = ImageWriter.readImage(path);
        } catch (Exception ex) {
            Log.volumetrics.error(messages[12] + path + messages[3]);
        }
        if (newImage != null) {
            storeImage(id, newImage);
        }
        return newImage;
    }

    private BufferedImage storeImage(String id, BufferedImage bufImage) {
        if (bufImage == null) {
            return null;
        }
        // Every image stored through here gets a note of 1, including those from loadImage and
        // putImage, so those calls record one holder.
        this.imageCache.putWithNote(id, bufImage, Integer.valueOf(1));
        return bufImage;
    }

    public BufferedImage loadFromUrl(String id, URL URL) {
        BufferedImage image = null;
        if (URL == null) {
            return null;
        }
        if (synchronizeAccess == 1) {
            synchronized (this) {
                image = fetchFromUrl(id, URL);
            }
        } else {
            image = fetchFromUrl(id, URL);
        }
        return image;
    }

    private BufferedImage fetchFromUrl(String id, URL URL) {
        BufferedImage newImage = null;
        if (URL != null) {
            try {
                newImage = ImageWriter.readImage(URL);
            } catch (Exception ex) {
                String urlString = null;
                try {
                    urlString = URL.toURI().toString();
                } catch (Exception exe) {
                    // When the URL cannot be turned into a URI, this message uses URL.toString()
                    // instead, and the second log line is skipped because urlString stays null.
                    Log.volumetrics.error(messages[6] + URL.toString() + messages[10]);
                }
                if (urlString != null) {
                    Log.volumetrics.error(messages[11] + urlString + messages[1]);
                }
            }
            if (newImage != null) {
                // This call may run while the instance lock is already held by loadFromUrl. Java
                // monitors are reentrant, so the nested synchronized block in putImage does not
                // block.
                putImage(id, newImage);
                return newImage;
            }
            putImage(id, newImage);
        }
        return newImage;
    }

    public void release(String id) {
        if (synchronizeAccess == 1) {
            synchronized (this) {
                releaseEntry(id);
            }
            return;
        }
        releaseEntry(id);
    }

    /**
     * An unknown id is ignored. Example: after two acquire calls on one key the note is 2. One
     * release leaves 1, and the next computes 0 and removes the entry, so a later getImage returns
     * null.
     */
    private void releaseEntry(String id) {
        if (this.imageCache.containsKey(id)) {
            int refCount = ((Integer) this.imageCache.getNote(id)).intValue() - 1;
            if (refCount <= 0) {
                this.imageCache.remove(id);
            } else {
                this.imageCache.putNote(id, Integer.valueOf(refCount));
            }
        }
    }

    public BufferedImage acquire(String id, String path) {
        BufferedImage image = null;
        if (synchronizeAccess == 1) {
            synchronized (this) {
                image = acquireLoad(id, path);
            }
        } else {
            image = acquireLoad(id, path);
        }
        return image;
    }

    /**
     * For a key that is already present, only the count grows and path is not read again, so a
     * different path for the same key has no effect. On a miss the image is fetched with a count
     * of 1. Returning through getImage yields null when that fetch failed.
     */
    private BufferedImage acquireLoad(String URL, String path) {
        if (this.imageCache.containsKey(URL)) {
            int refCount = ((Integer) this.imageCache.getNote(URL)).intValue();
            this.imageCache.putNote(URL, Integer.valueOf(refCount + 1));
        } else {
            fetchImage(URL, path);
        }
        return getImage(URL);
    }

    public BufferedImage acquireImage(String id, BufferedImage entry) {
        BufferedImage image = null;
        if (synchronizeAccess == 1) {
            synchronized (this) {
                image = acquireStored(id, entry);
            }
        } else {
            image = acquireStored(id, entry);
        }
        return image;
    }

    private BufferedImage acquireStored(String path, BufferedImage URL) {
        if (this.imageCache.containsKey(path)) {
            int refCount = ((Integer) this.imageCache.getNote(path)).intValue();
            this.imageCache.putNote(path, Integer.valueOf(refCount + 1));
        } else {
            storeImage(path, URL);
        }
        // The argument is returned even when the key already existed. In that case the cache keeps
        // its earlier image, which may differ from what the caller gets back.
        return URL;
    }

    public String describe(Dimension dim) {
        String finalString = messages[5];
        for (int cLoop = 0; cLoop < this.imageCache.size(); cLoop++) {
            String URL = (String) this.imageCache.keyAt(cLoop);
            BufferedImage image = (BufferedImage) this.imageCache.get(URL);
            // Example with dim 64x64: a 32x32 image is skipped, while 32x100 or 100x32 is listed,
            // because one side reaching dim is enough. A null image or a null dim is always
            // listed.
            boolean bLinewise = true;
            // images smaller than the given dimension in both directions are skipped
            if (image != null && dim != null && image.getWidth() < dim.getWidth() && image.getHeight() < dim.getHeight()) {
                bLinewise = false;
            }
            if (bLinewise) {
                // Each listed entry is built from the key, its count from the note and messages
                // fragments, followed by either the width and height or a fragment for a missing
                // image. Entries are joined with newlines after messages[5].
                int refCount = ((Integer) this.imageCache.getNote(URL)).intValue();
                String newString = URL + messages[2] + refCount + messages[8];
                if (image == null) {
                    newString = newString + messages[0];
                } else {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    newString = newString + messages[4] + width + messages[9] + height + messages[7];
                }
                finalString = finalString + "\n" + newString;
            }
        }
        return finalString;
    }

    @Override
    public String toString() {
        // Passing a null dimension disables the size filter, so every entry is listed.
        return describe(null);
    }
}
