package unnamed;

import annotations.NotNull;
import geom.IntPoint;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

public class TilePager
// split big tile surfaces into multiple pages up to MAX_PAGE_SIZE resolution
{
    @Getter private DistanceGrid rootTile;
    private Path outputDir;
    private Map<String, List<DistanceGrid>> pageTiles = new HashMap<>();
    private Map<DistanceGrid, String> pageKeyByTile = new HashMap<>();
    private Map<String, Appearance2> outputByKey = new HashMap<>();
    private int pageCount = 0;
    public static final int MAX_PAGE_SIZE = 8192; // cap per-page resolution

    public TilePager(@NotNull Collection<DistanceGrid> allTiles, @NotNull Path outputDir)
    {
        this.rootTile = DistanceGrid.createDefault();
        assignPages(allTiles, outputDir);
    }

    public void assignPages(@NotNull Collection<DistanceGrid> allTiles, @NotNull Path outputDir)
    {
        this.outputDir = outputDir;
        List<Rect> rectsToPack = new ArrayList<>();
        for (DistanceGrid tile: allTiles)
        {
            int w = tile.getWidth();
            int h = tile.getHeight();
            if (w > MAX_PAGE_SIZE || h > MAX_PAGE_SIZE)
            {
                String key = strings[2] + pageCount++;
                tile.setOffset(0, 0);
                pageTiles.put(key, CollectionUtil.listOf(tile));
                pageKeyByTile.put(tile, key);
                Appearance2 output = Appearance2.create(key, true, outputDir.resolve(key + ImageFormat.PNG).toString());
                outputByKey.put(key, output);
                continue;
            }
            rectsToPack.add(new Rect(0, 0, w, h, tile));
        }
        rectsToPack.add(new Rect(0, 0, rootTile.getWidth(), rootTile.getHeight(), rootTile));
        List<Rect> remaining = rectsToPack;
        while (!CollectionUtil.isEmpty(remaining))
        {
            Packing result = Packer.pack(remaining, MAX_PAGE_SIZE, MAX_PAGE_SIZE);
            if (!CollectionUtil.isEmpty(result.placed))
            {
                String pageKey = PAGE_PREFIX + pageCount++;
                List<DistanceGrid> page = placeTiles(result.placed);
                pageTiles.put(pageKey, page);
                if (!CollectionUtil.isEmpty(page))
                    for (var tile : page)
                        pageKeyByTile.put(tile, pageKey);
                Appearance2 output = Appearance2.create(pageKey, true, outputDir.resolve(pageKey + ImageFormat.PNG).toString());
                outputByKey.put(pageKey, output);
            }
            remaining = result.remaining;
        }
    }

    public static final String PAGE_PREFIX;
    public static final String PAGE_SUFFIX;

    private static final String[] strings;

    static
    {
        // the table is kept in two encoded blocks of length-prefixed chunks
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '/';
        int key = 78;
        boolean lastBlock = false;
        int pos = -1;
        while (!data.isEmpty()) // the table is empty: the strings stay unset
        {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos < length)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            length = data.length();
            chunkLength = '\u0004';
            key = 30;
            lastBlock = true;
            pos = -1;
        }
        strings = decoded;
        PAGE_SUFFIX = strings[6];
        PAGE_PREFIX = strings[5];
    }

    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 79;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        }
        while (i < chars.length);
        return new String(chars).intern();
    }

    public void renderPages(double scaleX, double scaleY)
    {
        for (var entry : outputByKey.entrySet())
        {
            String key = entry.getKey();

            Path output = entry.getValue().getOutputPath();

            List<DistanceGrid> tiles = pageTiles.get(key);
            if (tiles == null)
                continue;

            IntPoint dims = computeBounds(key);
            if (dims == null)
                continue;

            BufferedImage image = composePage(tiles, dims.x, dims.y, scaleX, scaleY);
            if (image == null)
                continue;

            ImageWriter.write(image, output.toFile(), ImageFormat.PNG);
        }
    }

    public Appearance2 getPageOutput(@NotNull DistanceGrid tile)
    {
        String key = pageKeyByTile.get(tile);
        return key != null ? outputByKey.get(key) : null;
    }

    public IntPoint computePageBounds(@NotNull DistanceGrid tile)
    {
        return computeBounds(pageKeyByTile.get(tile));
    }

    public IntPoint computeBounds(@NotNull String key)
    {
        var tiles = pageTiles.get(key);
        if (tiles == null)
            return null;
        BoundingBox3 bounds = new BoundingBox3();
        bounds.include(0, 0);  // Add a baseline point
        for (DistanceGrid tile: tiles)
        {
            IntPoint p = tile.getOffset();
            bounds.include(tile.getWidth() + (p != null ? p.x : 0), tile.getHeight() + (p != null ? p.y : 0));
        }
        if (!BoundingBox3.isValid(bounds))
            return null;
        IntPoint size = new IntPoint((int)bounds.getMaxX(), (int)bounds.getMaxY());
        return size;
    }

    private BufferedImage composePage(@NotNull List<DistanceGrid> tiles, int width, int height, double scaleX, double scaleY)
    {
        BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (DistanceGrid tile: tiles)
        {
            IntPoint p = tile.getOffset();
            BufferedImage image = tile.toImage(scaleX, scaleY);
            if (image == null)
                continue;
            for (int x = 0; x < image.getWidth(); x++)
            {
                if (p.x + x >= width)
                {
                    Log.logger.error(strings[3] + String.valueOf(p.x + x) + strings[4] + width);
                    continue;
                }
                for (int y = 0; y < image.getHeight(); y++)
                {
                    if (p.y + y >= height)
                    {
                        Log.logger.error(strings[0] + String.valueOf(p.y + y) + strings[1] + height);
                        continue;
                    }
                    output.setRGB(p.x + x, p.y + y, image.getRGB(x, y));
                }
            }
        }
        return output;
    }

    private static List<DistanceGrid> placeTiles(List<Rect> placed)
    {
        List<DistanceGrid> tiles = new ArrayList<>();
        for (Rect n: placed)
        {
            DistanceGrid tile = (DistanceGrid)n.tile;
            tile.setOffset(n.x, n.y);
            tiles.add(tile);
        }
        return tiles;
    }
}
