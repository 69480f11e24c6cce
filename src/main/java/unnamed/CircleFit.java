package unnamed;

/**
 * The result of fitting a circle (or another parametric model) to points: the fitted parameters, the
 * residual error and the number of points used, plus the bounds and settings the fit ran with.
 */
public interface CircleFit {
	/** The fitted parameters: for a circle x, y and radius. */
	double[] getParameters();

	/** The parameters and the error, as one array. */
	default double[] getResult() {
		// Without parameters there is no result. Otherwise the error follows them: for a circle x,
		// y, r, error.
		double[] p = getParameters();
		if (p == null)
			return null;
		double[] r = java.util.Arrays.copyOf(p, p.length + 1);
		r[p.length] = getError();
		return r;
	}

	/** The root-mean-square residual of the fit. */
	double getError();

	int getCount();

	void setCount(int count);

	int getDimension();

	void setDimension(int dimension);

	double getMinimum();

	void setMinimum(double minimum);

	double getMaximum();

	void setMaximum(double maximum);

	void setStep(double step);

	double[] getUpperBounds();

	void setUpperBounds(double[] bounds);

	void setLowerBounds(double[] bounds);

	void setMatrix(double[][] matrix);

	Histogram getAnnotation();

	void setAnnotation(Histogram annotation);
}
