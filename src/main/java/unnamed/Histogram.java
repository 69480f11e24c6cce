/*
 * Builds and manipulates histograms of integer counts over a range split into equal-width bins. It
 * also makes 256-level gray histograms from images, byte buffers and colour lists. Constructors
 * either copy supplied counts or feed values through addValue, which picks a bin and keeps total,
 * maxCount and weightedSum in step. insertBins and append splice bins together, then
 * recalculateStats rebuilds the derived fields. Static helpers search count arrays for central
 * ranges and peaks, smooth and filterPeaks derive a peak-only histogram, drawChart renders a JPG,
 * and parse and describe turn fields into and from labelled text lines.
 */
package unnamed;

import annotations.Nullable;

import app.resource.CodedImage;
import geom.IntPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Histogram
{
	/**
	 * Drawing defaults for saveChart and saveDefaultChart, assigned in the static block further
	 * down.
	 */
	private static final Color backgroundColor;
	private static final Color barColor;
	private static final boolean enabled = false;
	private static final Stroke stroke;

	public Object getTag()
	{
		return tag;
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	/**
	 * Returns the field itself, so a caller's writes change the counts without updating total,
	 * maxCount or the mean.
	 */
	public int[] getBins()
	{
		return bins;
	}

	public double getMin()
	{
		return min;
	}

	public double getMax()
	{
		return max;
	}

	public double getBinWidth()
	{
		return binWidth;
	}

	/**
	 * Can be Integer.MIN_VALUE when nothing has been counted yet, because several constructors
	 * start it there so that the first count always wins.
	 */
	public int getMaxCount()
	{
		return maxCount;
	}

	public long getTotal()
	{
		return total;
	}

	public int getBinCount()
	{
		return bins != null ? bins.length : 0;
	}

	/**
	 * An index out of range, or a histogram with no bins, reads as 0 instead of throwing.
	 */
	public int getBin(int i)
	{
		return bins != null && i >= 0 && i < bins.length ? bins[i] : 0;
	}

	/**
	 * With no samples this gives 0 rather than NaN; otherwise the result depends on how
	 * weightedSum was accumulated.
	 */
	public double getMean()
	{
		return total == 0 ? 0 : weightedSum / total;
	}

	/**
	 * Leaves bins null, so addValue cannot be used until bins exist; fromString uses this as the
	 * starting point for parse.
	 */
	public Histogram()
	{
		reset();
	}

	public void reset()
	{
		binWidth = 0;
		min = 0;
		max = 0;
		total = 0;
		bins = null;
		maxCount = 0;
	}

	/**
	 * Bin i covers min + i*binWidth up to the next edge, and max is the top edge; for example 10
	 * bins of width 0.5 from 2 give max 7.
	 */
	public Histogram(int numBins, double binWidth, double min)
	{
		this.binWidth = binWidth;
		this.min = min;
		this.max = min + binWidth * numBins;
		total = 0;
		bins = new int[numBins];
		maxCount = Integer.MIN_VALUE;
	}

	/**
	 * Copies the counts and derives the totals, weighting each count by its bin's lower edge. For
	 * example counts {2,3} with min 10 and width 5 give total 5, weightedSum 2*10 + 3*15 = 65 and
	 * mean 13. With null counts only binWidth and min are set over the reset values.
	 */
	public Histogram(int[] bins, double binWidth, double min)
	{
		// With a non-null flag array every loop runs its first pass before testing its bound.
		int[] flags = CollectionUtil.getFlags();
		reset();
		this.binWidth = binWidth;
		this.min = min;
		if (bins == null) return;
		int numBins = bins.length;
		this.max = min + binWidth * numBins;
		maxCount = Integer.MIN_VALUE;
		this.bins = new int[numBins];
		total = 0;
		for (int i = 0; (flags != null && i == 0) || i < numBins; i++)
		{
			this.bins[i] = bins[i];
			if (this.bins[i] > maxCount)
				maxCount = this.bins[i];

			total += bins[i];
			weightedSum += bins[i] * (min + binWidth * i);
		}
	}

	/**
	 * Adopts the given array itself and takes total and maxCount as supplied; only weightedSum is
	 * recomputed, using lower-edge weighting. smooth and filterPeaks build their results through
	 * this constructor.
	 */
	public Histogram(int[] bins, double min, double max, double binWidth, long total, int maxCount)
	{
		int[] flags = CollectionUtil.getFlags();
		this.bins = bins;
		this.min = min;
		this.max = max;
		this.binWidth = binWidth;
		this.total = total;
		this.maxCount = maxCount;
		weightedSum = 0;
		if (bins == null) return;
		for (int i = 0; (flags != null && i == 0) || i < bins.length; i++)
			weightedSum += bins[i] * (min + binWidth * i);
	}

	/**
	 * Uses 256 gray bins of width 1. Each nonzero cell of coded picks a pixel of wim through
	 * EquirectProjection.tileIndexAt, and that pixel's gray level is counted. A null coded gives
	 * empty bins; otherwise wim must be non-null.
	 */
	public Histogram(@Nullable CodedImage coded, BufferedImage wim, int wimTile)
	{
		int[] flags = CollectionUtil.getFlags();
		bins = new int[256];
		min = 0;
		max = 255;
		binWidth = 1;
		total = 0;
		maxCount = Integer.MIN_VALUE;
		if (coded == null) return;
		int width = coded.getWidth(), height = coded.getHeight();
		int wimWidth = wim.getWidth(), wimHeight = wim.getHeight();
		for (int i = 0; (flags != null && i == 0) || i < width; i++)
			for (int j = 0; (flags != null && j == 0) || j < height; j++)
				if (coded.getValue(i, j) != 0)
				{
					IntPoint p = EquirectProjection.tileIndexAt(i, j, 0, width, wimTile, wimWidth);
					Color c = new Color(wim.getRGB(p.x, p.y));
					int v = ImageWriter.toGray(c.getRed(), c.getGreen(), c.getBlue());
					// Gray values of 256 or more are folded into the top bin so the index stays in
					// range.
					if (v >= 256) v = 255;
					bins[v]++;
					if (bins[v] > maxCount)
						maxCount = bins[v];

					total++;
				}
	}

	/**
	 * The range comes from the data: min and max over all values, or only over those with map[i]
	 * == 1 when a map is given.
	 */
	public Histogram(double[] values, short[] map, int numBins)
	{
		min = Double.POSITIVE_INFINITY;
		int[] flags = CollectionUtil.getFlags();
		max = Double.NEGATIVE_INFINITY;
		maxCount = Integer.MIN_VALUE;
		total = 0;
		this.bins = new int[numBins];
		if (map == null)
		{
			for (int i = 0; (flags != null && i == 0) || i < values.length; i++)
			{
				if (values[i] < min)
					min = values[i];

				if (values[i] > max)
					max = values[i];

			}

		}
		if (map != null || flags != null)
		{
			for (int i = 0; (flags != null && i == 0) || i < values.length; i++)
				if (map[i] == 1)
				{
					if (values[i] < min)
						min = values[i];

					if (values[i] > max)
						max = values[i];

				}

		}
		// Dividing by numBins - 1 puts max at the start of the last bin, so it stays in range. For
		// example, values spanning 0 to 10 with 11 bins give width 1, and 10 lands in bin 10. If
		// all values are equal the width is 0, (value - min) / 0 is NaN, and the int cast sends
		// every value to bin 0.
		binWidth = (max - min) / (numBins - 1);
		if (map == null)
		{
			for (int i = 0; (flags != null && i == 0) || i < values.length; i++)
				addValue(values[i]);

		}
		if (map != null || flags != null)
		{
			for (int i = 0; (flags != null && i == 0) || i < values.length; i++)
				if (map[i] == 1)
					addValue(values[i]);

		}
	}

	public Histogram(double[] values, short[] map, double binWidth)
	{
		int[] flags = CollectionUtil.getFlags();
		this.binWidth = binWidth;
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;
		maxCount = Integer.MIN_VALUE;
		total = 0;
		if (map == null)
		{
			for (int i = 0; (flags != null && i == 0) || i < values.length; i++)
			{
				if (values[i] < min)
					min = values[i];

				if (values[i] > max)
					max = values[i];

			}

		}
		if (map != null || flags != null)
		{
			for (int i = 0; (flags != null && i == 0) || i < values.length; i++)
				if (map[i] == 1)
				{
					if (values[i] < min)
						min = values[i];

					if (values[i] > max)
						max = values[i];

				}

		}
		// One bin more than the whole widths that fit in the range, so max always has a bin. For
		// example min 2, max 9 and width 3 give 1 + 2 = 3 bins, and 9 maps to bin 2.
		bins = new int[1 + (int) ((max - min) / this.binWidth)];
		if (map == null)
		{
			for (int i = 0; (flags != null && i == 0) || i < values.length; i++)
				addValue(values[i]);

		}
		if (map != null || flags != null)
		{
			for (int i = 0; (flags != null && i == 0) || i < values.length; i++)
				if (map[i] == 1)
					addValue(values[i]);

		}
	}

	/**
	 * The range is fixed by the arguments; a value whose computed bin falls outside 0..numBins-1
	 * is dropped by addValue rather than widening the range.
	 */
	public Histogram(double[] values, short[] map, int numBins, double binWidth, double min)
	{
		int[] flags = CollectionUtil.getFlags();
		this.binWidth = binWidth;
		this.min = min;
		this.max = min + binWidth * numBins;
		total = 0;
		bins = new int[numBins];
		maxCount = Integer.MIN_VALUE;
		if (map == null)
		{
			for (int i = 0; (flags != null && i == 0) || i < values.length; i++)
				addValue(values[i]);

		}
		if (map != null || flags != null)
		{
			for (int i = 0; (flags != null && i == 0) || i < values.length; i++)
				if (map[i] == 1)
					addValue(values[i]);

		}
	}

	/**
	 * The int cast truncates toward zero. With min 0 and width 10, a value of -5 gives -0.5, lands
	 * in bin 0, is counted and lowers min to -5. A bin outside the array changes nothing, but the
	 * index is still returned so callers can detect the rejection.
	 */
	public int addValue(double value)
	{
		int bin = (int) ((value - min) / binWidth);
		if (bin >= 0 && bin < bins.length)
		{
			bins[bin]++;
			if (bins[bin] > maxCount)
				maxCount = bins[bin];

			if (value < min)
				min = value;

			if (value > max)
				max = value;

			// Here weightedSum gets the exact value, whereas the count-based paths use bin lower
			// edges.
			weightedSum += value;
			total++;
		}
		return bin;
	}

	/**
	 * Builds a new bin array: this histogram's bins with nBinsH of h's bins, starting at
	 * startBinH, spliced in at startBin (clamped to 0..length). For example {1,2,3} with startBin
	 * 1, h bins {7,8,9}, startBinH 1 and nBinsH 2 becomes {1,8,9,2,3}. h's own min and binWidth
	 * are ignored.
	 */
	public void insertBins(int startBin, Histogram h, int startBinH, int nBinsH)
	{
		int[] flags = CollectionUtil.getFlags();
		if (nBinsH == 0)
			return;
		if (h == null)
			return;
		if (h.bins == null || h.bins.length == 0)
			return;
		int[] values = bins;
		int[] valuesH = h.bins;
		int len = values != null ? values.length : 0;
		if (startBin < 0)
			startBin = 0;
		else if (startBin > len)
			startBin = len;

		int lenAdd = nBinsH;
		int lenNew = len + lenAdd;
		int nPart0 = startBin;
		int nPart1 = len - nPart0;
		bins = new int[lenNew];
		for (int i = 0; (flags != null && i == 0) || i < nPart0; i++)
			bins[i] = values[i];

		// The bins after startBin are copied from the back so they end flush with the end of the
		// new array.
		for (int i = 0; (flags != null && i == 0) || i < nPart1; i++)
			bins[lenNew - 1 - i] = values[len - 1 - i];

		for (int i = 0; (flags != null && i == 0) || i < lenAdd; i++)
			bins[startBin + i] = valuesH[startBinH + i];

		// Counts have moved, so the derived fields must be rebuilt; max grows with the new bin
		// count.
		recalculateStats();
	}

	/**
	 * Puts every bin of h after the existing bins; a null or empty h leaves this histogram
	 * unchanged.
	 */
	public void append(Histogram h)
	{
		int len = bins != null ? bins.length : 0;
		insertBins(len, h, 0, h != null && h.bins != null ? h.bins.length : 0);
	}

	/**
	 * Rebuilds total, weightedSum, maxCount and max from the current bins, keeping min and
	 * binWidth. With null bins only total and weightedSum are cleared.
	 */
	private void recalculateStats()
	{
		int[] flags = CollectionUtil.getFlags();
		total = 0;
		weightedSum = 0;
		if (bins == null) return;
		max = min + binWidth * bins.length;
		maxCount = Integer.MIN_VALUE;
		for (int i = 0; (flags != null && i == 0) || i < bins.length; i++)
		{
			if (bins[i] > maxCount)
				maxCount = bins[i];

			total += bins[i];
			weightedSum += bins[i] * (min + binWidth * i);
		}
	}

	/**
	 * Trims proportion of the total count from each end separately. startBin is the last low bin
	 * summed while the running sum stays below proportion*total; endBin is found the same way from
	 * the top. For example {1,1,1,5,1,1,1} with proportion 0.3 has target 3.3 and gives [2,4]. A
	 * range narrower than minRegionWidth is widened downward from endBin, or pinned to [0,
	 * minRegionWidth] if that would pass 0; with minRegionWidth 5 the example becomes [0,5].
	 */
	public static int[] findCentralRange(int[] hist, double proportion, int minRegionWidth)
	{
		int[] flags = CollectionUtil.getFlags();
		int startBin = 0;
		int endBin = hist.length - 1;
		int total = 0;
		for (int i = 0; (flags != null && i == 0) || i < hist.length; i++)
			total += hist[i];

		int sum;
		double targetSum = proportion * total;
		sum = 0;
		for (int i = 0; (flags != null && i == 0) || i < hist.length; i++)
		{
			if (sum + hist[i] >= targetSum)
				break;
			sum += hist[i];
			startBin = i;
		}

		sum = 0;
		for (int i = hist.length - 1; (flags != null && i == hist.length - 1) || i >= 0; i--)
		{
			if (sum + hist[i] >= targetSum)
				break;
			sum += hist[i];
			endBin = i;
		}

		if (endBin - startBin < minRegionWidth)
		{
			startBin = endBin - minRegionWidth;
			if (startBin < 0)
			{
				startBin = 0;
				endBin = minRegionWidth;
			}
		}
		return (new int[]
		{
			startBin, endBin
		});
	}

	/**
	 * Counts the gray level of every pixel, from ImageWriter.toGray applied to the RGB channels of
	 * getRGB.
	 */
	public static int[] imageHistogram(BufferedImage img)
	{
		int[] hist = new int[256];
		int[] flags = CollectionUtil.getFlags();
		for (int x = 0; (flags != null && x == 0) || x < img.getWidth(); x++)
			for (int y = 0; (flags != null && y == 0) || y < img.getHeight(); y++)
			{
				int argb = img.getRGB(x, y);
				Color c = new Color(argb);
				int graySc = ImageWriter.toGray(c.getRed(), c.getGreen(), c.getBlue());
				if (graySc >= 256) graySc = 255;
				hist[graySc]++;
			}

		return (hist);
	}

	/**
	 * The rectangle may extend past the image; coordinates outside it are skipped, so the counts
	 * cover only the overlap.
	 */
	public static int[] regionHistogram(BufferedImage img, int startX, int startY, int width, int height)
	{
		int[] flags = CollectionUtil.getFlags();
		int[] hist = new int[256];
		for (int x = startX; (flags != null && x == startX) || x < startX + width; x++)
		{
			if (x < 0 || x >= img.getWidth()) continue;
			for (int y = startY; (flags != null && y == startY) || y < startY + height; y++)
			{
				if (y < 0 || y >= img.getHeight()) continue;
				int argb = img.getRGB(x, y);
				Color c = new Color(argb);
				int graySc = ImageWriter.toGray(c.getRed(), c.getGreen(), c.getBlue());
				if (graySc >= 256) graySc = 255;
				hist[graySc]++;
			}

		}

		return (hist);
	}

	/**
	 * Reads the first width*height bytes as samples. Subtracting Byte.MIN_VALUE shifts signed
	 * bytes -128..127 to 0..255, so byte 0 counts in bin 128. Only byte -128 lands in bin 0, and
	 * includeZero decides whether it is counted.
	 */
	public static int[] byteHistogram(byte[] img, int width, int height, boolean includeZero)
	{
		int[] flags = CollectionUtil.getFlags();
		int[] hist = new int[256];
		for (int i = 0; (flags != null && i == 0) || i < width * height; i++)
		{
			int bValue = img[i];
			int grey = bValue - Byte.MIN_VALUE;
			if (grey >= 256) grey = 255;
			if (grey != 0 || includeZero)
				hist[grey]++;
		}

		return (hist);
	}

	/**
	 * Gray histogram of the getColor value of each PointState.
	 */
	public static int[] colorHistogram(List<PointState> waypoints)
	{
		int[] flags = CollectionUtil.getFlags();
		int[] hist = new int[256];
		Iterator<PointState> iter = waypoints.iterator();
		for (boolean first = flags != null; first || iter.hasNext(); first = false)
		{
			PointState pt = iter.next();
			Color c = new Color(pt.getColor());
			int graySc = ImageWriter.toGray(c.getRed(), c.getGreen(), c.getBlue());
			if (graySc >= 256) graySc = 255;
			hist[graySc]++;
		}

		return (hist);
	}

	/**
	 * Same gray conversion, applied to raw RGB integers.
	 */
	public static int[] rgbHistogram(List<Integer> rgbs)
	{
		int[] flags = CollectionUtil.getFlags();
		int[] hist = new int[256];
		Iterator<Integer> iter = rgbs.iterator();
		for (boolean first = flags != null; first || iter.hasNext(); first = false)
		{
			Integer rgb = iter.next();
			Color c = new Color(rgb);
			int graySc = ImageWriter.toGray(c.getRed(), c.getGreen(), c.getBlue());
			if (graySc >= 256) graySc = 255;
			hist[graySc]++;
		}

		return (hist);
	}

	/**
	 * Uses each value directly as a bin index; values of 255 and above are not counted, so bin 255
	 * stays 0.
	 */
	public static int[] valueHistogram(List<Integer> displayValues)
	{
		int[] flags = CollectionUtil.getFlags();
		int[] hist = new int[256];
		Iterator<Integer> iter = displayValues.iterator();
		for (boolean first = flags != null; first || iter.hasNext(); first = false)
		{
			Integer dv = iter.next();
			if (dv < 255)
				hist[dv]++;
		}

		return (hist);
	}

	/**
	 * Renders the bins as bar lines or a filled polygon into a w×h image and writes it as a JPG to
	 * filename. The tallest bin reaches 80% of h: with h 100 its top is at y 19, and a half-height
	 * bin tops at y 59. The values minVal..maxVal map to x 0..w, and grid lines are drawn at the
	 * given x positions in the complement of barColor.
	 */
	public void drawChart(double minVal, double maxVal, int w, int h, String filename, Color bgColor, Color barColor, boolean filled, Stroke stroke, @Nullable List<Integer> overlayGridLines)
	{
		int[] flags = CollectionUtil.getFlags();
		int max = 0;
		double binWidth = this.binWidth;
		for (int i = 0; (flags != null && i == 0) || i < bins.length; i++)
			if (bins[i] > max)
				max = bins[i];

		int maxH = (int) (h * 0.8f);
		BufferedImage barChart = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = barChart.createGraphics();
		g2.setColor(bgColor);
		g2.fillRect(0, 0, barChart.getWidth(), barChart.getHeight());
		if (overlayGridLines != null)
		{
			g2.setStroke(stroke);
			g2.setColor(new Color(255 - barColor.getRed(), 255 - barColor.getGreen(), 255 - barColor.getBlue()));
			Iterator<Integer> gridIter = overlayGridLines.iterator();
			for (boolean first = flags != null; first || gridIter.hasNext(); first = false)
			{
				int x = gridIter.next();
				g2.drawLine(x, 0, x, h);
			}

		}
		// The first and last points sit on the bottom row, so a filled polygon closes along the
		// baseline; the points between them are the tops of the bins.
		int[] hxs = new int[bins.length + 2];
		int[] hys = new int[bins.length + 2];
		double range = (maxVal - minVal);
		double hbw = binWidth * w / range;
		double xLev = (min - minVal) * w / range;
		hxs[0] = (int) xLev;
		hys[0] = h - 1;
		for (int i = 0; (flags != null && i == 0) || i < bins.length; i++)
		{
			xLev += w / range;
			hxs[i + 1] = (int) xLev;
			hys[i + 1] = (h - 1) - (int) ((float) maxH * bins[i] / max);
		}

		hxs[bins.length + 1] = (int) xLev;
		hys[bins.length + 1] = h - 1;
		g2.setColor(barColor);
		// Unfilled mode draws a vertical line from the bottom up to each point, including the
		// starting baseline point.
		if (!filled)
		{
			g2.setStroke(stroke);
			for (int i = 0; (flags != null && i == 0) || i < hxs.length - 1; i++)
				g2.drawLine(hxs[i], h, hxs[i], hys[i]);

		} else
		{
			g2.fillPolygon(new Polygon(hxs, hys, hxs.length));
		}
		g2.dispose();
		ImageWriter.write(barChart, filename, ImageFormat.JPG);
		if (Flags4.isActive())
			CollectionUtil.setFlags(new int[3]);
	}

	/**
	 * The x axis runs from min to min plus the bin count, one unit per bin.
	 */
	public void saveChart(int w, int h, String filename, @Nullable List<Integer> overlayGridLines)
	{
		drawChart(min, min + bins.length, w, h, filename, backgroundColor, barColor, false, stroke, overlayGridLines);
	}

	/**
	 * Square chart with one pixel per bin on each side and no grid lines.
	 */
	public void saveDefaultChart(String filename)
	{
		int s = bins.length;
		drawChart(min, min + bins.length, s, s, filename, backgroundColor, barColor, false, stroke, null);
	}

	/**
	 * Takes a box sum, not an average, over size bins starting at i - size/2. With size 3, {1,2,3}
	 * becomes {3,6,5}. At the edges only the neighbours that exist are summed, and an even size
	 * reaches one bin further below than above. The new histogram keeps min, max and binWidth.
	 */
	private Histogram smooth(int size)
	{
		int maxCnt = Integer.MIN_VALUE, tot = 0;
		int[] flags = CollectionUtil.getFlags();
		int i, j, k;
		int len = bins.length;
		int half = size / 2;
		int[] smoothed = new int[len];
		for (i = 0; (flags != null && i == 0) || i < len; i++)
		{
			int sum = 0;
			for (j = 0; (flags != null && j == 0) || j < size; j++)
			{
				k = i - half + j;
				if (k >= 0 && k < len)
					sum += bins[k];
			}

			smoothed[i] = sum;
			if (sum > maxCnt)
				maxCnt = sum;

			tot += sum;
		}

		Histogram hSmoothed = new Histogram(smoothed, min, max, binWidth, tot, maxCnt);
		return (hSmoothed);
	}

	/**
	 * Finds local maxima of the smoothed counts among bins with a positive raw count, optionally
	 * drops weak ones, then suppresses lesser peaks near stronger ones. The result holds each
	 * surviving peak's smoothed height at its bin and zero elsewhere.
	 */
	public Histogram filterPeaks(int smoothRadius, boolean stripWeakPeaks, double minPeakFrac)
	{
		int val, maxCount;
		int i, j, k;
		Histogram hSmooth = smooth(smoothRadius);
		int[] smoothed = hSmooth.getBins();
		maxCount = hSmooth.getMaxCount();
		int[] flags = CollectionUtil.getFlags();
		int isSignif;
		// The same argument sets both the smoothing window and, halved, how far a peak suppresses
		// its neighbours.
		int halfRadius = smoothRadius / 2;
		int minPeak = Integer.MIN_VALUE;
		int sum = 0;
		int len = bins.length;
		int[] peaks = new int[len];
		boolean[] isPeak = new boolean[len];
		for (i = 0; (flags != null && i == 0) || i < len; i++)
		{
			if (bins[i] <= 0 && flags == null)
				continue;
			isSignif = 0;
			check:
			{
				// End bins have one neighbour: bin 0 is a peak unless bin 1 is higher, and the
				// last bin only if it is strictly higher than the one before. Interior bins must
				// be at least as high as both neighbours, so every bin of a flat top is marked.
				if (i == 0)
				{
					if (smoothed[1] > smoothed[0])
						break check;
					isSignif = 1;
					if (flags == null)
						break check;
				}
				if (i == len - 1)
				{
					if (smoothed[i - 1] >= smoothed[i])
						break check;
					isSignif = 1;
					if (flags == null)
						break check;
				}
				if (smoothed[i - 1] <= smoothed[i]
						&& smoothed[i + 1] <= smoothed[i])
					isSignif = 1;
			}

			if (isSignif == 1)
			{
				peaks[i] = smoothed[i];
				isPeak[i] = true;
				if (peaks[i] > minPeak)
					minPeak = peaks[i];

				sum++;
			}
		}

		if (stripWeakPeaks)
		{
			// The threshold is a fraction of the smoothed maximum; for example 0.25 of 40 is 10,
			// and peaks at or below 10 are removed.
			int minPeak2 = (int) (minPeakFrac * maxCount);
			for (i = 0; (flags != null && i == 0) || i < peaks.length; i++)
				if (isPeak[i] && smoothed[i] <= minPeak2)
				{
					peaks[i] = 0;
					isPeak[i] = false;
				}

		}
		List<Integer> sigPeaks = new ArrayList<Integer>();
		List<Integer> sigIndices = new ArrayList<Integer>();
		// Builds the peak list sorted by descending height; a new peak goes before the first
		// strictly lower one, so equal heights keep index order.
		for (i = 0; (flags != null && i == 0) || i < peaks.length; i++)
			if (isPeak[i])
			{
				val = peaks[i];
				k = 0;
				int insertionLoc = -1;
				Iterator<Integer> iter = sigPeaks.iterator();
				for (boolean first = flags != null; first || iter.hasNext(); first = false)
				{
					if (val <= iter.next())
					{
						k++;
						continue;
					}
					insertionLoc = k;
					if (flags == null)
						break;
					k++;
				}

				if (insertionLoc == -1)
				{
					sigPeaks.add(Integer.valueOf(val));
					sigIndices.add(Integer.valueOf(i));
					if (flags == null)
						continue;
				}
				sigPeaks.add(insertionLoc, Integer.valueOf(val));
				sigIndices.add(insertionLoc, Integer.valueOf(i));
			}

		boolean discard[] = new boolean[len];
		for (i = 0; (flags != null && i == 0) || i < discard.length; i++)
			discard[i] = false;

		// Strongest first, each peak clears the flag of every not-yet-kept peak within halfRadius
		// bins. If its own flag survived, it is marked kept, which protects it from later
		// clearing. For example, with halfRadius 3 and peaks of 9 at bin 10 and 5 at bin 12, bin
		// 12 is cleared.
		for (j = 0; (flags != null && j == 0) || j < sigPeaks.size(); j++)
		{
			val = sigPeaks.get(j);
			int index = (Integer) sigIndices.get(j);
			for (i = -halfRadius; (flags != null && i == -halfRadius) || i <= halfRadius; i++)
			{
				if (i != 0)
				{
					k = index + i;
					if (k >= 0 && k < peaks.length && !discard[k])
						isPeak[k] = false;
				}
			}

			if (isPeak[index])
				discard[index] = true;
		}

		int[] filteredPeaks = new int[len];
		maxCount = Integer.MIN_VALUE;
		len = 0;
		for (i = 0; (flags != null && i == 0) || i < filteredPeaks.length; i++)
		{
			int h = isPeak[i] ? peaks[i] : 0;
			filteredPeaks[i] = h;
			len += h;
			if (h > maxCount)
				maxCount = h;
		}

		// Here len holds the sum of the surviving heights and is passed as total.
		Histogram hPeaks = new Histogram(filteredPeaks, min, max, binWidth, len, maxCount);
		return (hPeaks);
	}

	public static Histogram fromString(String s)
	{
		Histogram h = new Histogram();
		h.parse(s);
		return (h);
	}

	/**
	 * Reads lines of the form key, separator labels[1], value; the value is empty unless the line
	 * splits into exactly two parts. All fields start cleared, unmatched keys are skipped, and
	 * bins are allocated only when a positive bin count was read.
	 */
	public void parse(String s)
	{
		binWidth = 0;
		min = 0;
		int[] flags = CollectionUtil.getFlags();
		max = 0;
		total = 0;
		maxCount = 0;
		bins = null;
		weightedSum = 0;
		int nBins = 0;
		String binStr = "";
		String[] lines = s.split("\n");
		String l_lowerCase;
		for (int i = 0; i < lines.length; i++)
		{
			String l = lines[i];
			String[] parts = l.split(labels[1]);
			String id = parts[0];
			String v = parts.length == 2 ? parts[1] : "";
			l_lowerCase = id;
			// With a non-null flag array an entry also sets every field that follows it below.
			setBinStr:
			{
				setMaxCount:
				{
					setWeightedSum:
					{
						setTotal:
						{
							setBinWidth:
							{
								setMax:
								{
									// After the hash match each key is confirmed with equals, then
									// leaves the labelled block whose closing code parses its
									// value into one field. The key that only breaks the switch
									// sets min, and the bin-count key goes to nBins for use after
									// the loop. Malformed numbers throw from the parse calls.
									switch (l_lowerCase.hashCode())
									{
										case 492475886:
											if (!l_lowerCase.equals(labels[5])) continue;
											break setTotal;

										case 727020260:
											if (!l_lowerCase.equals(labels[15])) continue;
											break setWeightedSum;

										case 1724566318:
											if (!l_lowerCase.equals(labels[13])) continue;
											nBins = Integer.parseInt(v.trim());
											if (flags != null) break;
											continue;

										case 1724576249:
											if (!l_lowerCase.equals(labels[12])) continue;
											break setBinWidth;

										case 1724687609:
											if (!l_lowerCase.equals(labels[2])) continue;
											break setMax;

										case 1724687847:
											if (!l_lowerCase.equals(labels[4])) continue;
											break;

										case 1724717400:
											if (!l_lowerCase.equals(labels[7])) continue;
											break setMaxCount;

										case 1725170020:
											if (!l_lowerCase.equals(labels[3])) continue;
											break setBinStr;

										default:
											continue;
									}
									min = Double.parseDouble(v.trim());
									if (flags == null) continue;
								}
								max = Double.parseDouble(v.trim());
								if (flags == null) continue;
							}
							binWidth = Double.parseDouble(v.trim());
							if (flags == null) continue;
						}
						total = Long.parseLong(v.trim());
						if (flags == null) continue;
					}
					weightedSum = Double.parseDouble(v.trim());
					if (flags == null) continue;
				}
				maxCount = Integer.parseInt(v.trim());
				if (flags == null) continue;
			}
			binStr = v.trim();
		}

		if (nBins > 0)
		{
			bins = new int[nBins];
			if (!CollectionUtil.isEmpty(binStr))
			{
				String[] binStrs = binStr.split("");
				for (int i = 0; (flags != null && i == 0) || i < binStrs.length; i++)
					bins[i] = Integer.parseInt(binStrs[i].trim());

			}
		}
	}

	/**
	 * Produces one line per field, each a labels prefix followed by the value, with the bin counts
	 * last as one string; bins must be non-null.
	 */
	public List<String> describe()
	{
		int nBins = bins.length;
		List<String> str = new ArrayList<String>();
		str.add(labels[10] + nBins);
		str.add(labels[11] + min);
		str.add(labels[8] + max);
		int[] flags = CollectionUtil.getFlags();
		str.add(labels[0] + binWidth);
		str.add(labels[9] + total);
		str.add(labels[6] + weightedSum);
		str.add(labels[16] + maxCount);
		StringBuilder binStr = new StringBuilder();
		for (int i = 0; (flags != null && i == 0) || i < nBins; i++)
		{
			binStr.append(bins[i]);
			if (i < nBins - 1)
				binStr.append("");

		}

		String bs = binStr.toString();
		str.add(labels[14] + bs);
		return (str);
	}

	/**
	 * Searches up from the middle bin and down from it; each search starts with the middle bin as
	 * its best and stops at the first bin above twoThresh. The result nearer the middle wins, and
	 * ties go to the downward search.
	 */
	public int findPeak(int twoThresh)
	{
		int peakIndex;
		int nBins = getBinCount();
		int mid = nBins / 2;
		int[] b = getBins();
		int up = findPeakIndex(b, mid, nBins - 1, nBins, mid, true, twoThresh);
		int down = findPeakIndex(b, mid, 0, nBins, mid, true, twoThresh);
		int upDist = Math.abs(up - mid);
		int downDist = Math.abs(down - mid);
		if (upDist < downDist)
			peakIndex = up;
		else
			peakIndex = down;

		return (peakIndex);
	}

	/**
	 * Returns the lowest index in mid ± nBinsFromMid (clamped to the array) whose count exceeds
	 * ySqThresh, or -1 if there is none; non-positive counts are skipped.
	 */
	public static int findFirstAbove(int[] b, int mid, int nBinsFromMid, int nBinsTotal, int ySqThresh)
	{
		int[] flags = CollectionUtil.getFlags();
		int startIndex = Math.max(mid - 1 * nBinsFromMid, 0);
		int endIndex = Math.min(mid + 1 * nBinsFromMid, nBinsTotal - 1);
		for (int i = startIndex; (flags != null && i == startIndex) || i <= endIndex; i++)
		{
			int yi = b[i];
			if (yi <= 0) continue;
			if (yi > ySqThresh) return (i);
		}

		return (-1);
	}

	/**
	 * Walks from start to end inclusive in either direction, skipping indexes outside 0..nBins-1
	 * and non-positive counts. With useThresh, the first count above twoThresh ends the walk;
	 * otherwise the highest count seen wins. maxYi is the starting best (-1 means none), so it is
	 * returned when nothing beats it. For example b {0,3,7,2}, start 0, end 3, maxYi -1 and
	 * useThresh false give 2.
	 */
	public static int findPeakIndex(int[] b, int start, int end, int nBins, int maxYi, boolean useThresh, int twoThresh)
	{
		int[] flags = CollectionUtil.getFlags();
		int index = maxYi;
		int peakV = maxYi != -1 ? b[maxYi] : Integer.MIN_VALUE;
		int index1 = index;
		int i;
		int step = end < start ? -1 : 1;
		int dist = Math.abs(end - start);
		for (i = 0; (flags != null && i == 0) || i <= dist; i++)
		{
			int i2 = start + i * step;
			if (i2 < 0) continue;
			if (i2 >= nBins) continue;
			int yi = b[i2];
			if (yi <= 0) continue;
			if (useThresh && yi > twoThresh)
			{
				index1 = i2;
				break;
			}
			if (yi > peakV)
			{
				index1 = i2;
				peakV = yi;
			}
		}

		index = index1;
		return (index);
	}

	static
	{
		String[] decoded = new String[17];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = 12;
		int pos = -1;
		int key = 54;
		boolean secondPart = false;
		int[] mask = { 32, 14, 94, 84, 18, 45, 21 };
		while (!encoded.isEmpty()) // the table is empty: the strings stay unset
		{
			pos++;
			char[] cs = encoded.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do
			{
				cs[n] = (char) (cs[n] ^ (key ^ mask[n % 7]));
				n++;
			} while (n < cs.length);
			decoded[count++] = new String(cs).intern();
			pos += partLength;
			if (pos < encodedLength)
			{
				partLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			encoded = "";
			encodedLength = encoded.length();
			partLength = 15;
			pos = -1;
			key = 78;
			secondPart = true;
		}
		labels = decoded;
		// Chart defaults: black background, green bars and a stroke of width 1.
		backgroundColor = Color.BLACK;
		barColor = Color.GREEN;
		stroke = new BasicStroke(1.0F);
	}

	/**
	 * The fixed-range constructors set max to the top bin edge, while the data-driven constructors
	 * and addValue keep the actual extremes.
	 */
	private double min, max, binWidth;
	private long total;
	private int[] bins;
	private int maxCount;
	/**
	 * Backs getMean. addValue adds exact values, whereas copied counts and recalculateStats add
	 * each count times its bin's lower edge.
	 */
	private double weightedSum;
	private Object tag;
	/**
	 * Keys read by parse and prefixes written by describe, picked by position.
	 */
	private static final String[] labels;
}
