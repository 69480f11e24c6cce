/*
 * Sorts samples into bins by weight and draws the result as an image. Each bin holds two values:
 * the summed level of the shapes that land in it, and how many samples landed there. accumulate
 * and load both reallocate the arrays and send each sample through tryAdd. findBin, select and
 * render read those arrays, so one of the two fill methods has to run first. findBin also leaves
 * its running sums in fields for the getters. A static block fills the string table through unpack
 * and decode when the class loads.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.DoubleSummaryStatistics;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.DoubleStream;

public class Histogram2 {
    private static final int DEFAULT_SIZE = 100;
    /**
     * Only samples whose weight is strictly greater than this go in, so with 0 any zero or
     * negative weight is dropped.
     */
    private double minWeight = 0;
    /**
     * The weight that maps to the top of the scale; every weight at or above it lands in the last
     * bin. It is also the right-hand value of the x axis labels.
     */
    private double range = 1;

    public double getMinWeight() {
        return minWeight;
    }

    @Deprecated
    public List<Item3> getItems() {
        return items;
    }

    public long[] getBins() {
        return bins;
    }

    public long[] getCounts() {
        return counts;
    }

    public int getBinCount() {
        return binCount;
    }

    /**
     * A rejected value returns false and keeps the old count. An accepted one only reaches the
     * arrays at the next accumulate or load, while render already uses it for the image width.
     */
    public boolean setBinCount(int binCount) {
        if (binCount <= 0) {
            return false;
        }
        this.binCount = binCount;
        return true;
    }

    private List<Item3> items;
    private long[] bins;
    private long[] counts;
    private int binCount = DEFAULT_SIZE;
    private long total; // The total weighted value
    private int count; // The total unweighted count

    public long getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public long getCumulative() {
        return cumulative;
    }

    public int getSelectedBin() {
        return selectedBin;
    }

    public float getSelectedFraction() {
        return selectedFraction;
    }

    public long getCumulativeCount() {
        return cumulativeCount;
    }

    /**
     * Results of the last findBin: level sum and sample count of the bins it scanned.
     */
    private long cumulative;
    private long cumulativeCount;

    private int selectedBin;
    private float selectedFraction;

    /**
     * A count below 1 is logged and raised to 1. The list is kept by reference, not copied.
     */
    public Histogram2(int binCount, List<Item3> items) {
        if (binCount < 1) {
            Log.logger.error(strings[0] + binCount + strings[4]);
            binCount = 1;
        }
        this.binCount = binCount;
        this.items = items;
    }

    /**
     * Without this constructor the range stays at 1.
     */
    public Histogram2(int binCount, List<Item3> items, double range) {
        this(binCount, items);
        this.range = range;
    }

    /**
     * Each item turns the filter into its own filter, and the visitor callback returns true only
     * when the sample was added. The lambda cannot assign to locals, so the sums go through atomic
     * holders. With a null filter the arrays stay empty and both totals become zero.
     */
    public void accumulate(Filter3 filter) {
        bins = new long[binCount];
        counts = new long[binCount];
        final AtomicLong exposureRaw = new AtomicLong(0);
        final AtomicInteger hits = new AtomicInteger(0);
        if (filter != null) {
            for (Item3 item : items) {
                final Filter3 filter2 = item.apply(filter);
                item.getVisitor().visit((shape) -> {
                    Sample sample = filter2.apply(shape);
                    if (sample != null) {
                        if (tryAdd(sample)) {
                            exposureRaw.addAndGet(((CachedShape) shape).getLevel());
                            hits.incrementAndGet();
                            return true;
                        }
                    }
                    return false;
                });
            }
        }
        total = exposureRaw.get();
        this.count = hits.get();
    }

    public void load(List<Sample> samples) {
        bins = new long[binCount];
        // The arrays are reset before the null check, so a null list leaves every bin empty.
        counts = new long[binCount];
        if (samples == null) {
            return;
        }
        this.total = 0;
        this.count = 0;
        for (Sample sample : samples) {
            if (tryAdd(sample)) {
                this.total += sample.shape.getLevel();
                this.count++;
            }
        }
    }

    /**
     * The bin index is floor(length * weight / range), clamped to the last bin. With 100 bins and
     * range 1, a weight of 0.537 goes to bin 53. A weight of 1.2 gives 120, which is clamped to
     * 99.
     */
    private boolean tryAdd(Sample sample) {
        CachedShape shape = sample.shape;
        double weight = sample.weight;
        if (weight > minWeight) {
            int binNum = Math.min(bins.length - 1,
                    (int) (bins.length * weight / range));
            bins[binNum] += shape.getLevel();
            counts[binNum]++;
            return true;
        }
        return false;
    }

    /**
     * Walks down from the top bin, adding bins while the running sum stays below the cutoff, and
     * returns the lowest bin that was added. For bins [5,3,2] and cutoff 4, bin 2 gives 2, then
     * adding bin 1 would reach 5, so it returns 2 with cumulative 2. If the top bin alone reaches
     * the cutoff, it is still counted and returned. If everything together stays below the cutoff,
     * the result is 0.
     */
    public int findBin(long cutoff) {
        int bin = bins.length - 1;
        cumulative = 0;
        cumulativeCount = 0;
        while (true) {
            // The bin < 0 test comes first, so bins[-1] is never read.
            if (bin < 0 || cumulative + bins[bin] >= cutoff) {
                if (bin == bins.length - 1) {
                    cumulative += bins[bin];
                    cumulativeCount += counts[bin];
                    return bin;
                }
                return bin + 1;
            }
            cumulative += bins[bin];
            cumulativeCount += counts[bin];
            bin--;
        }
    }

    public void select(long cutoff) {
        selectedBin = findBin(cutoff);
        selectedFraction = fractionOf(selectedBin);
    }

    /**
     * The bin's lower edge as a share of the scale; bin 25 of 100 gives 0.25.
     */
    public float fractionOf(int bin) {
        return (float) bin / bins.length;
    }

    /**
     * The image is reused only when its type and size already match, and otherwise a new one is
     * made. Bars show level sums when showBrightness is set and sample counts when it is not.
     */
    public BufferedImage render(int height, BufferedImage image, boolean showBrightness, int binScale, double lowCutoff, long lowTarget, long highTarget, boolean logarithmic) {
        int width = binCount * binScale;
        if (image == null || image.getType() != BufferedImage.TYPE_INT_BGR ||
                image.getWidth() != width || image.getHeight() != height) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
        }
        double[] displayValues = toDoubles(showBrightness ? bins : counts);
        if (logarithmic) {
            double[] temp = new double[displayValues.length];
            for (int i = 0; i < displayValues.length; i++) {
                if (displayValues[i] != 0) { // Empty bins get -1 instead of a logarithm
                    temp[i] = Math.log10(displayValues[i]);
                } else {
                    temp[i] = -1;
                }
            }
            displayValues = temp;
        }

        // Locate maximum height
        DoubleSummaryStatistics stats = DoubleStream.of(displayValues).summaryStatistics();
        double maxHeight = stats.getMax();
        // In log mode the baseline is the mean of the logs for level sums. For counts it is -0.4,
        // so a count of 1 (log 0) still gets a short bar, while an empty bin at -1 gets none.
        double minHeight = 0;
        if (logarithmic) {
            if (showBrightness) {
                minHeight = stats.getAverage();
            } else {
                minHeight = -0.4;
            }
        }

        double minValue = 0;
        double maxValue = range;

        int bgc = Color.WHITE.getRGB();
        int fgc = Color.BLACK.getRGB();
        int cgc = Color.RED.getRGB();
        for (int bin = 0; bin < width; bin++) {
            // Each bin spans binScale pixel columns; with binScale 3, columns 0 to 2 all show bin
            // 0.
            double valueB = displayValues[bin / binScale]; // Covers several pixels
            int c = bgc;
            if (valueB > maxHeight) {
                c = cgc;
            } else {
                c = fgc;
            }
            for (int v = 0; v < height; v++) { // Pixels within one column.
                // With height 100, minHeight 0, maxHeight 50 and value 25, rows v < 50 are filled.
                // Writing to height - v - 1 makes the bars grow upward.
                boolean fill = v < (valueB - minHeight) * height /
                        (maxHeight - minHeight);
                image.setRGB(bin, height - v - 1, fill ? c : bgc);
            }
        }

        // Display low target
        if (lowTarget > 0) {
            // Running sum from the left; the first column where it exceeds lowTarget gets a
            // full-height red line, and the scan stops there.
            long scannedSum = 0;
            for (int bin = 0; bin < width; bin++) {
                for (int i = 0; i < binScale; i++) {
                    scannedSum += (bin / binScale + i) < binCount ? bins[bin / binScale + i] : 0; // Safe overrun
                }
                if (scannedSum > lowTarget) {
                    for (int v = 0; v < height; v++) {
                        image.setRGB(bin, v, cgc);
                    }
                    break;
                }
            }
        }
        if (highTarget > 0) {
            // Same scan from the right edge against highTarget.
            long scannedSum = 0;
            for (int bin = width - 1; bin >= 0; bin--) {
                for (int i = 0; i < binScale; i++) {
                    scannedSum += (bin / binScale - i) >= 0 ? bins[bin / binScale - i] : 0; // Safe overrun
                }
                if (scannedSum > highTarget) {
                    for (int v = 0; v < height; v++) {
                        image.setRGB(bin, v, cgc);
                    }
                    break;
                }
            }
        }
        // Scales
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        int fontSize = 10;
        g.setFont(new Font(strings[1], Font.BOLD, fontSize));
        int padding = 5;
        FontMetrics metrics = g.getFontMetrics();
        // Six lines at 0, 0.2, ..., 1 of the height.
        int iscaleCount = 6; // Number of horizontal lines
        for (int i = 0; i < iscaleCount; i++) {
            // In log mode the label undoes the logarithm: with min 0 and max 4, i = 2 gives 1.6,
            // labelled about 39.8.
            double valueY = i / (iscaleCount - 1.0) * (maxHeight - minHeight) + minHeight;
            if (logarithmic) {
                valueY = Math.pow(10, valueY);
            }
            String label = String.format(strings[2], valueY);
            // i = 0 gives y = height (bottom edge) and i = 5 gives y = 0 (top).
            int y = (int) (image.getHeight() * (1 - (i / (iscaleCount - 1.0))));
            g.drawLine(0, y, padding + image.getWidth(), y);
            if (i != 0) {
                // Labels sit one font height below their line, but the bottom label is lifted by
                // the font size to leave room for the x labels.
                y += metrics.getHeight();
            } else { // Y space for x labels
                y -= fontSize;
            }
            g.drawString(label, padding, y);
        }
        int jscaleCount = 6; // Number of vertical lines
        int markHeight = image.getHeight();
        for (int j = 0; j < jscaleCount; j++) {
            // The x labels run from 0 to range in five equal steps.
            String label = String.format(strings[3], j / (jscaleCount - 1.0) * (maxValue - minValue) + minValue);
            int x = (int) (image.getWidth() * (j / (jscaleCount - 1.0)));
            g.drawLine(x, 0, x, markHeight + image.getHeight());
            if (j != 0) { // Keep the label left of its line
                x -= metrics.stringWidth(label);
            } else {
                x += fontSize;
            }
            // Every x label is drawn with its baseline at the bottom edge of the image.
            g.drawString(label, x, markHeight);
        }
        g.dispose();
        return image;
    }

    /**
     * Widens each element in place order; the length is kept.
     */
    public static double[] toDoubles(int[] ia) {
        double[] answer = new double[ia.length];
        for (int i = 0; i < ia.length; i++) {
            answer[i] = ia[i];
        }
        return answer;
    }

    public static double[] toDoubles(long[] ia) {
        double[] answer = new double[ia.length];
        for (int i = 0; i < ia.length; i++) {
            answer[i] = ia[i];
        }
        return answer;
    }
    /**
     * Indexes 0 and 4 build the constructor's error message, 1 is the font name, and 2 and 3 are
     * the label format patterns.
     */
    private static final String[] strings;

    static {
        String[] ss = new String[5];
        int count = 0;
        // unpack returns the next free slot, so the second block is stored after the first.
        count = unpack("", 26, 29, ss, count);
        unpack("", 4, 24, ss, count);
        strings = ss;
    }

    // Splits a length-prefixed block of masked constants and stores the unmasked strings
    private static int unpack(String data, int firstLength, int key, String[] target, int index) {
        // pos starts at -1 so the first increment lands on 0. With firstLength 3, the first chunk
        // is [0,3), the character at 3 gives the next length, and the next chunk starts at 4.
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            if (data.isEmpty()) return index; // the table is empty: the strings stay unset
            pos++;
            target[index++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= data.length()) {
                return index;
            }
            chunkLength = data.charAt(pos);
        }
    }

    /**
     * Each character is XORed with key ^ mask, and the mask cycles through seven values by index
     * mod 7. Since XOR is its own inverse, the same call turns a string back. The result is
     * interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 37;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 30;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
