/*
 * Holds the per-drag settings that AngleLabel.configure fills in: the transform mode, the options,
 * a deprecated name-to-value map taken from a shape's properties, and a bounds matrix. configure
 * first clears the bounds and later sets them from the handle model. The mode, options and model
 * setters return this so calls can chain, while setBounds returns nothing.
 */
package unnamed;

import geom.Matrix4;

public class ChartState
{
	protected TransformMode mode;
	public TransformMode getMode()                                { return mode;     }
	public ChartState setMode(final TransformMode mode)           { this.mode = mode;    return this; }

	// ******************************************************************************************

	protected Candidate2 options;
	public Candidate2 getOptions()                                { return options;  }
	public ChartState setOptions(final Candidate2 options)    { this.options = options; return this; }

	// ******************************************************************************************

	@Deprecated
	protected AttributeMap model;
	@Deprecated
	public AttributeMap getModel()                                { return model;    }
	@Deprecated
	public ChartState setModel(final AttributeMap model)              { this.model = model;  return this; }

	// ******************************************************************************************

	private Matrix4 bounds = null;
	public Matrix4 getBounds()                                    { return bounds;   }
	public void setBounds(final Matrix4 bounds)                   { this.bounds = bounds; }

	// 获取属性值
	@Deprecated
	public Object getAttribute(String name) {
		// With no map set, every lookup yields null rather than failing.
		return model != null ? model.get(name) : null;
	}

	// 获取整数属性值
	@Deprecated
	public int getIntAttribute(String name, int defaultValue) {
		// Without a map the caller's default comes back unchanged, so callers need no null check.
		return model != null ? model.getInt(name, defaultValue) : defaultValue;
	}
};
