package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("FieldMayBeFinal")
public abstract class AbstractParameterSet implements CircleFit {

	// Decodes the keyword table from length-prefixed chunks of two encoded blobs
	static {
		String[] decoded = new String[22];
		int filled = 0;
		String blob = "";
		int blobLength = "".length();
		int chunkLength = '\u0016';
		setLabel("");
		int seed = 7;
		boolean lastBlob = false;
		int pos = -1;
		while (!blob.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 29;
						break;
					case 1:
						key = 91;
						break;
					case 2:
						key = 105;
						break;
					case 3:
						key = 43;
						break;
					case 4:
						key = 105;
						break;
					case 5:
						key = 102;
						break;
					default:
						key = 58;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			decoded[filled++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = "".length();
			chunkLength = '\u000e';
			pos = -1;
			seed = 107;
			lastBlob = true;
		}
		keywords = decoded;
	}

	public void allocate(int n) {
		upperBounds = new double[n];
		lowerBounds = new double[n];
		matrix = new double[n][n];
	}

	public void computeGradients(
			List<SettingsBase> layers,
			List<AbstractMapFeature> controlLayers,
			List<AbstractMapFeature> maskLayers,
			boolean joinUnits, int Z,
			double epsilon) {
		double[] samples = getUpperBounds();
		double[] scratch = expand(samples);
		int n = samples.length;
		List gradient = new ArrayList<>();
		double[][] hess = new double[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				hess[i][j] = 0.0;
			}
		}
		CloudUtils.emitLayers(point -> accumulate(point, samples, scratch, gradient, hess), controlLayers,
				layers, maskLayers, joinUnits, Z, null,
				0, null, epsilon,
				1, false);
		storeResults(gradient, null, hess);
	}

	public abstract int parameterCount();

	/** Adds one point's contribution for the parameters to the gradient terms and the Hessian. */
	protected abstract void accumulate(PointState point, double[] params, double[] scratch, List gradient, double[][] hessian);

	/** A work array as long as the parameters, starting as their copy. */
	protected double[] expand(double[] params) {
		return params == null ? new double[0] : params.clone();
	}

	/** Keeps the Hessian summed over the points and the number of gradient terms. */
	protected void storeResults(List gradient, Object extra, double[][] hessian) {
		if (hessian != null && hessian.length > 0)
			setMatrix(hessian);
		setCount(gradient == null ? 0 : gradient.size());
	}

	@Override
	public void setUpperBounds(double[] arg0) {
		if (upperBounds == null) upperBounds = new double[arg0.length];
		for (int i = 0; i < arg0.length; i++) {
			upperBounds[i] = arg0[i];
		}
	}

	@Override
	public double[] getUpperBounds() {
		return upperBounds;
	}

	@Override
	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	@Override
	public void setStep(double step) {
		this.step = step;
	}

	@Override
	public void setLowerBounds(double[] arg0) {
		for (int i = 0; i < arg0.length; i++) {
			this.lowerBounds[i] = arg0[i];
		}
	}

	@Override
	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public void setAnnotation(Histogram annotation) {
		this.annotation = annotation;
	}

	@Override
	public double getMinimum() {
		return minimum;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getDimension() {
		return dimension;
	}

	@Override
	public Histogram getAnnotation() {
		return annotation;
	}

	@Override
	public double getMaximum() {
		return maximum;
	}

	@Override
	public void setMatrix(double[][] arg0) {
		if (matrix == null) matrix = new double[arg0.length][arg0.length];
		for (int i = 0; i < arg0.length; i++) {
			for (int j = 0; j < arg0.length; j++) {
				this.matrix[i][j] = arg0[i][j];
			}
		}
	}

	@Override
	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	@Override
	public String toString() {
		return String.join("\n", toLines());
	}

	public void parseLines(String[] lines) {
		if (CollectionUtil.isEmpty(lines)) return;
		int d = 0;
		String lb = "";
		String ub = "";
		boolean descr = false;
		List descskl = null;
		for (String lin : lines) {
			String[] recs = lin.split(keywords[7]);
			String tag = recs[0];
			String payload = recs.length == 2 ? recs[1] : "";
			if (tag.equals(keywords[2])) {
				if (!descr) d = Integer.parseInt(payload.trim());
			} else if (tag.equals(keywords[19])) {
				if (!descr) count = Integer.parseInt(payload.trim());
			} else if (tag.equals(keywords[12])) {
				if (!descr) dimension = Integer.parseInt(payload.trim());
			} else if (tag.equals(keywords[14])) {
				if (!descr) this.minimum = Double.parseDouble(payload.trim());
			} else if (tag.equals(keywords[15])) {
				if (!descr) this.step = Double.parseDouble(payload.trim());
			} else if (tag.equals(keywords[16])) {
				if (!descr) this.maximum = Double.parseDouble(payload.trim());
			} else if (tag.equals(keywords[9])) {
				if (!descr) lb = payload.trim();
			} else if (tag.equals(keywords[0])) {
				if (!descr) ub = payload.trim();
			} else if (tag.equals(keywords[13])) {
				descr = true;
				descskl = new ArrayList<>();
			} else if (tag.equals(keywords[21])) {
				descr = false;
			} else if (descr) {
				descskl.add(payload.trim());
			}
		}
		if (d <= 0) return;
		allocate(d);
		if (!CollectionUtil.isEmpty(lb)) {
			String[] p = lb.split("");
			for (int i = 0; i < p.length; i++) {
				lowerBounds[i] = Double.parseDouble(p[i].trim());
			}
		}
		if (!CollectionUtil.isEmpty(ub)) {
			String[] p = ub.split("");
			for (int i = 0; i < p.length; i++) {
				upperBounds[i] = Double.parseDouble(p[i].trim());
			}
		}
		if (!CollectionUtil.isNullOrEmpty((Collection) descskl))
			this.annotation = Histogram.fromString(String.join("\n", descskl));
	}

	public void parseText(String text) {
		parseLines(text.split("\n"));
	}

	public List<String> toLines() {
		int dim = upperBounds == null ? 0 : upperBounds.length;
		List<String> result = new ArrayList<>();
		int dimensionality = parameterCount();
		result.add(keywords[18] + dimensionality);
		result.add(keywords[4] + dim);
		result.add(keywords[20] + this.dimension);
		result.add(keywords[10] + count);
		result.add(keywords[5] + minimum);
		result.add(keywords[3] + step);
		result.add(keywords[8] + maximum);
		if (this.lowerBounds != null) {
			String text = "";
			for (int i = 0; i < dim; i++) {
				text += lowerBounds[i];
				if (i < dim - 1) text += "";
			}
			result.add(keywords[6] + text);
		}
		if (upperBounds != null) {
			String text = "";
			for (int i = 0; i < dim; i++) {
				text += upperBounds[i];
				if (i < dim - 1) text += "";
			}
			result.add(keywords[1] + text);
		}
		if (annotation != null) {
			result.add(keywords[17]);
			result.addAll(annotation.describe());
			result.add(keywords[11]);
		}
		return result;
	}

	public static void setLabel(String label) {
		AbstractParameterSet.label = label;
	}

	public static String getLabel() {
		return label;
	}

	protected double minimum;

	protected double maximum = Double.POSITIVE_INFINITY;

	protected double step;

	protected double[] upperBounds;

	protected double[] lowerBounds;

	protected int count;

	protected int dimension;

	protected double[][] matrix;

	protected Histogram annotation;

	private static String label;

	private static final String[] keywords;

}
