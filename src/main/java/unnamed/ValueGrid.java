/*
 * Fills a grid of GridPoint samples, with twice as many columns as rows, where columns cover an
 * angle range of one period and rows cover a vertical span, then answers lookups at arbitrary
 * positions. The constructor walks offsets upward, computing each cell with computeSample from the
 * flat xdata and idata arrays, until a pass finds a sample for every cell or the offset reaches
 * columns - 1. repairSpikes pulls outlying angles in each column back toward that column's most
 * frequent angle, and sampleAt interpolates stored angles and values between the four cells around
 * a point. The to... methods convert between positions and fractional cell indices.
 */
package unnamed;

import geom.GridPoint;

public class ValueGrid {
	private int rows;
	private int columns;
	private GridPoint[][] cells = null;
	private int offset = 0;
	private int period;
	private int spanY;
	private int gapX;
	private int margin;
	private int gapY;
	public GridPoint[][] getCells() {
		return cells;
	}
	/**
	 * Shifts by offset, adds one period when negative, wraps and scales to columns; with period
	 * 360, 8 columns and offset 0, an angle of 90 maps to 2.0.
	 */
	public float toColumnIndex(float f) {
		float z = (f + offset);
		if(z < 0.0f) z = z + period;
		return ((z % period) * columns /  period);
	}
	public float toRowIndex(float iy) {
		return iy * rows / this.spanY;
	}
	/**
	 * Inverse of toColumnIndex: column 2 with period 360, 8 columns and offset 0 gives 90.
	 */
	public float toAngle(float f) {
		float x = (f * period) / columns - offset;
		if(x < 0) {
			x += period;
		}
		return x % period;
	}
	public float toRowValue (float f) {
		float z = f * this.spanY / rows;
		return z; 
	}
	public ValueGrid(int rx, int period, int spanY, int gapX, int margin, int gapY, int[] xdata, int[] idata, int xgapLimit, double kwalSizeDegrees) {
		this.rows = rx;
		this.columns = 2 * rx;
		this.cells = new GridPoint[columns][rows];
		this.period = period;
		
		int println = FileEntry2.getFlag();
		
		this.spanY = spanY;
		this.gapX = gapX;
		this.margin = margin;
		this.gapY = gapY;
		
		// offset -> startwinkel in winkeleinheiten
		for (this.offset = 0; ; this.offset++) { // offset-Determinator
			boolean offsetOk = true;
			boolean boundaryHit = (this.offset + 1) % columns == 0;
			scan:
			for (int c = 0; c < columns; c++) { // iterating the columns
				for (int i2 = 0; i2 < rows; i2++) { 
					// Arguments bind by position, so margin becomes computeSample's period, gapY
					// its spanY, the grid period its stride, spanY its extra and gapX its width.
					GridPoint sample = computeSample((int) toRowValue(i2), (int) toAngle(c), this.margin, this.gapY, period, this.spanY, this.gapX, xdata, idata, xgapLimit, kwalSizeDegrees);
					if ((sample != null) || boundaryHit) {
						cells[c][i2] = sample;
					} else {
						offsetOk = false;
						// With getFlag() zero the first missing sample abandons this offset;
						// otherwise the pass fills all cells and still counts as failed.
						if (println == 0) break scan;
						cells[c][i2] = sample;
					}
				}
			}
			if (offsetOk) {
				if (println != 0) this.offset++;
				return;
			}
		}
	}
	public void repairSpikes(int period) {
		final int angularOutlierThreshold = 50;
		int println = FileEntry2.getFlag();
		// Lokale Richtung (häufigstes Winkelsegment)
		int[] freq = null;
		int[] bestDir = new int[columns];
		int[] bestCnt = new int[columns];
		for (int c = 0; c < columns; c++) {
			freq = new int[period];
			for (int i = 0; i < freq.length; i++) {
				freq[i] = 0;
			}
			for (int i = 0; i < rows; i++) {
				GridPoint sample = cells[c][i];
				if (sample != null)
					freq[sample.x]++;
			}
			bestDir[c] = -1;
			bestCnt[c] = 0;
			for (int i = 0; i < freq.length; i++) {
				if (freq[i] != 0 && freq[i] > bestCnt[c]) {
					bestDir[c] = i;
					bestCnt[c] = freq[i];
				}
			}
		}
		boolean[][] lokal = new boolean[columns][rows];
		for (int c = 0; c < columns; c++) {
			for (int i = 0; i < rows; i++) {
				lokal[c][i] = false;
			}
		}
		for (int c = 0; c < columns; c++) {
			for (int i = 0; i < rows; i++) {
				GridPoint sample = cells[c][i];
				if (sample == null) {
					continue;
				}
				if (Math.abs(sample.x - bestDir[c]) > angularOutlierThreshold)
					continue;
				lokal[c][i] = true;
			}
		}
		for (int c = 0; c < columns; c++) {
			for (int i = 0; i < rows; i++) {
				GridPoint sample = cells[c][i];
				if (sample == null) {
					continue;
				}
				if (Math.abs(sample.x - bestDir[c]) <= angularOutlierThreshold) {
					continue;
				}
				// An outlier whose left and right neighbours in the same row (columns wrap around)
				// both lie near their own column's mode is replaced by their midpoint, else by its
				// column's mode.
				if (lokal[(c - 1 + columns) % columns][i]
						&& lokal[(c + 1) % columns][i]) {
					GridPoint before = cells[(c - 1 + columns) % columns][i];
					GridPoint after = cells[(c + 1) % columns][i];
					int b1 = before.x, a1 = after.x;
					// Unwraps before averaging: with period 360, left 10 and right 350, 10 becomes
					// 370 and the midpoint 360 wraps to 0.
					if (b1 < a1) {
						b1 += period;
					}
					sample.x = (int) (0.5 * (b1 + a1)) % period;
					if(!(println == 0)) sample.x = bestDir[c];
				} else {
					sample.x = bestDir[c];
				}
			}
		}
	}
	/**
	 * Looks along column c of the flat arrays, at index row * stride + c, for rows above i (below
	 * width) and below i (down to row 100) whose direction is not -1, and derives a sample from
	 * them; null when neither side has one.
	 */
	public static GridPoint computeSample(int i, int c, int period, int spanY, int stride, int extra, int width, int[] values, int[] dirValues, int maxXGap, double halfWindow) {
		int pl = FileEntry2.getAltFlag();
		int gapUpper = 0, gapLower = 0;
		boolean hasUpper = false, hasLower = false;
		if (i < width - 1) {
			// When getAltFlag() returns zero the searches do not stop at the first hit, so each
			// gap ends at its loop limit.
			for (gapUpper = 1; gapUpper < width - i; gapUpper++) {
				if (dirValues[(i + gapUpper) * stride + c] != -1) {
					hasUpper = true;
					if (pl != 0) break;
				}
			}
		}
		if (i > 100) {
			for (gapLower = 1; gapLower <= i - 100; gapLower++) {
				if (dirValues[(i - gapLower) * stride + c] != -1) {
					hasLower = true;
					if (pl != 0) break;
				}
			}
		}
		if (!hasUpper && !hasLower) {
			int direction = dirValues[i * stride + c];
			return null;
		}
		int direction = -1;
		int u = -1;
		boolean isInterpolated = false;
		if (hasUpper && hasLower) {
			int dirUp = dirValues[(i + gapUpper) * stride + c];
			int dirLow = dirValues[(i - gapLower) * stride + c];
			int valUp = values[(i + gapUpper) * stride + c];
			int valLow = values[(i - gapLower) * stride + c];
			// Weights each side by the other side's gap: value 10 one row below and 40 three rows
			// above give (10*3 + 40*1) / 4 = 17.5, rounded to 18.
			u = (int) Math.round((1f * valLow * gapUpper + 1f * valUp * gapLower)
					/ (gapLower + gapUpper));
			// Unwrapping Nord/Süd
			if (Math.abs(dirUp - dirLow) > 0.5 * period) {
				if (dirLow < dirUp) {
					dirLow += period;
					if(pl == 0) dirUp += period;
				} else {
					dirUp += period;
				}
			}
			direction = Math
					.round((1f * dirLow * gapUpper + 1f * dirUp * gapLower)
							/ (gapLower + gapUpper));
			if (direction < 0) direction += period;
			if (direction >= period) direction -= period;
			if (u < 0) u = 0;
			if (u >= spanY) u = spanY - 1;
			// The third GridPoint field is 1 only when both gaps are within maxXGap.
			isInterpolated = (gapUpper <= maxXGap) && (gapLower <= maxXGap);
			return new GridPoint(direction, u, isInterpolated ? 1 : 0);
		} else {
			// With one side only, an upper value is scaled by i / (i + gap) toward zero; the lower
			// formula, run when there is no upper side or getAltFlag() is zero, blends toward
			// spanY as row i nears width.
			if (hasUpper) {
				direction = dirValues[(i + gapUpper) * stride + c];
				u = (int) Math.round(1f * values[(i + gapUpper) * stride + c] * i
						/ (i + gapUpper));
			}
			if (!hasUpper || pl == 0) {
				direction = dirValues[(i - gapLower) * stride + c];
				// Guards the division below, whose denominator is this same sum.
				if (gapLower + width - i == 0) {
					u = (int) Math.round((1.0f * spanY * i / width));
					if(!(pl == 0)) return new GridPoint(direction, u, isInterpolated ? 1 : 0);
				}
				
				u = (int) Math.round(1f * (width - i)
						/ (gapLower + width - i) * values[(i - gapLower) * stride + c]
						+ (1f * gapLower / (gapLower + width - i)) * spanY);
			}
		}
		direction = Math.round(direction);
		u = Math.round(u);
		return new GridPoint(direction, u, isInterpolated ? 1 : 0);
	}
	/**
	 * Returns null on the last row or when any of the four surrounding cells is empty; the right
	 * neighbour column wraps to column 0.
	 */
	public GridPoint sampleAt(int yq, int xq) {
		int pl = FileEntry2.getFlag();
		float fx = toColumnIndex(xq);
		float fy = toRowIndex(yq);
		int x1 = (int) fx;
		int y1 = (int) fy;
		if (y1 + 1 >= rows) {
			return null;
		}
		// Eckpunkte
		GridPoint p00 = this.cells[x1][y1];
		GridPoint p10 = this.cells[(x1 + 1) % columns][y1];
		GridPoint p01 = this.cells[x1][y1 + 1];
		GridPoint p11 = this.cells[(x1 + 1) % columns][y1 + 1];
		if (p00 == null || p01 == null || p10 == null || p11 == null) {
			return null;
		}
		float tx = fx - x1;
		float ty = fy - y1;
		// Interpolation auf beiden rows
		float u01 = p00.y + ty * (p01.y - p00.y);
		float u11 = p10.y + ty * (p11.y - p10.y);
		// Links-an-rechts oben unten winkel
		float a00 = p00.x;
		float a10 = p10.x;
		float a01 = p01.x;
		float a11 = p11.x;
		// Umbruch des Winkels zwischen linker und rechter Spalte erkennen
		boolean leftDisplacedRight0 = a00 < a10;
		boolean leftDisplacedRight1 = a01 < a11;
		float delta0 = Math.abs(a00 - a01);
		float delta1 = Math.abs(a10 - a11);
		// Anpassung der Winkel an den Umbruch
		adjust: {
			if (leftDisplacedRight0 && leftDisplacedRight1) {
				a00 += margin;
				a01 += margin;
				if (pl == 0) break adjust;
			}
			if (leftDisplacedRight0) {
				if (delta1 < delta0) {
					a00 += margin;
					if (pl == 0) break adjust;
				}
				a10 -= margin;
				if (pl == 0) break adjust;
			}
			if (leftDisplacedRight1) {
				if (delta1 < delta0) {
					a01 += margin;
					if(!(pl == 0)) a11 -= margin;
				} else {
					a11 -= margin;
				}
			}
		}
		// zu große Sprünge zwischen den rows angleichen
		float leftTopToLeftBottom = a00 - a01;
		float rightTopToRightBottom = a10 - a11;
		float topLeftToRight = a00 - a10;
		float bottomLeftToRight = a01 - a11;
		float maxDelta = 20.0f;
		clamp: {
			// Vertical angle jumps above 20 are flattened by copying one corner onto the other.
			if (Math.abs(leftTopToLeftBottom) > maxDelta) {
				if (Math.abs(topLeftToRight) > Math.abs(bottomLeftToRight)) {
					a00 = a01;
					if (pl == 0) break clamp;
				}
				a01 = a00;
				if (pl == 0) break clamp;
			}
			if (Math.abs(rightTopToRightBottom) > maxDelta) {
				if (Math.abs(topLeftToRight) > Math.abs(bottomLeftToRight)) {
					a10 = a11;
					if(pl != 0)	a11 = a10;
				}else
					a11 = a10;
			}
		}
		// Interpolation in x-Richtung, dann zwischen den rows
		float u0 = a00 + tx * (a10 - a00);
		float u1 = a01 + tx * (a11 - a01);
		int result = (int) (ty * u1 + (1f - ty) * u0);
		int vz = (int) (tx * u11 + (1f - tx) * u01);
		return new GridPoint(result, vz, 0);
	}
}
