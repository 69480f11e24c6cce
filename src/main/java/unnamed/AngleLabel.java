package unnamed;

import annotations.Nullable;
import geom.Attribute;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Vector3;

import java.awt.Color;
import java.awt.Graphics2D;

public class AngleLabel
{
	public static final Attribute fillStyle        = AppearanceStyles.redDiffuse;
	public static final Attribute borderStyle      = AppearanceStyles.blueDiffuse;
	public static final Attribute axisStyle        = AppearanceStyles.greenDiffuse;
	public static final Attribute gridStyle        = AppearanceStyles.redDiffuse;
	public static final Attribute tickStyle        = AppearanceStyles.greenDiffuse;
	public static final Attribute labelStyle       = AppearanceStyles.blueDiffuse;
	public static final Color primaryColor         = AppearanceStyles.redColor;
	public static final Color secondaryColor       = AppearanceStyles.blueColor;
	public static final Color accentColor          = AppearanceStyles.greenColor;
	public static final Attribute hintStyle        = AppearanceStyles.redDiffuse;
	public static final Attribute noteStyle        = AppearanceStyles.greenDiffuse;
	public static final Attribute captionStyle     = AppearanceStyles.blueDiffuse;
	public static final Color mutedColor           = AppearanceStyles.redColor;
	public static final Color highlightColor       = AppearanceStyles.greenColor;
	public static final Color warningColor         = AppearanceStyles.blueColor;
	public static HandleBase activeModel           = new AxisArrowGizmo();
	public static HandleBase fallbackModel         = new RotateHandles();

	// ******************************************************************************************

	private Transform path = null;
	public Transform getPath()                                        { return path;              }
	public void setPath(Transform path)                               { this.path = new Transform(path); }
	public Options2 transform = null;
	public float scale;
	public Object label = null;

	// ******************************************************************************************

	@Nullable
	private ChartState state = new ChartState();
	public ChartState getState()                                      { return state;             }
	public void setState(ChartState state)                            { this.state = state;       }

	// ******************************************************************************************

	public boolean ready     = false;
	public TransformMode mode    = TransformMode.DEFAULT;

	// ******************************************************************************************

	public DoublePoint3 originPoint   = null;
	public DoublePoint3 anchorPoint   = null;
	public DoubleVector3 firstVector  = null;
	public DoubleVector3 secondVector = null;
	public double angle          = 0;

	// 获取模型
	@Nullable
	public AttributeMap getModel() {
		return getState() == null ? null : getState().model;
	}

	public Matrix4 getBounds() {
		return state != null ? state.getBounds() : null;
	}

	/** @return the values the dragged shape had when the drag began (its property set), empty when none were taken */
	public Settings3 getSettings() {
		Settings3 settings = new Settings3();
		if (getModel() != null)
			getModel().forEach(settings::put);
		return settings;
	}

	/** @return the property set of a dragged shape as the state's named values */
	private static AttributeMap toModel(Settings3 set) {
		AttributeMap model = new AttributeMap();
		for (java.util.Map.Entry<Object, Object> e : set.entries())
			model.put(e.getKey() == null ? null : e.getKey().toString(), e.getValue());
		return model;
	}

	public void setBounds(final Matrix4 bounds) {
		if (null != state) {
			state.setBounds(bounds);
		}
	}
	// ******************************************************************************************

	private static final AngleLabel instance = new AngleLabel();
	public static AngleLabel getInstance()                            { return instance;          }
	private static final String[] keys;

	// ******************************************************************************************

	public void reset()
	{
		path = null;
		transform = null;
		scale = 0;
		label = null;
		state = new ChartState();
		ready = false;
		mode = TransformMode.DEFAULT;
		originPoint = null;
		anchorPoint = null;
		firstVector = null;
		secondVector = null;
		angle = 0;
	}

	// ******************************************************************************************

	public boolean configure(TransformMode mode, HandleBase model, Archive object, Candidate2 options)
	{
		// 【守卫】只能在未就绪且有关联对象时进行配置
		if( ready || object == null )
			return false;

		this.mode = mode;
		this.setPath(object.getTransform());

		// 初始化状态对象：记录模式、选项信息，清空边界
		if( state != null )
		{
			state.setMode(mode);
			state.setOptions(options);
			state.setBounds(null);
			if( object instanceof Disc shape )
				state.setModel(toModel(shape.getPropertySet()));
		}

		// 标记就绪
		this.ready = true;

		// 【守卫】必须有几何模型，否则无法计算缩放
		if( model == null )
			return false;

		// 设置边界并计算缩放比例
		this.setBounds(model.getMatrix());
		float scale = model.computeScale(options.view != null ? options.view.getSettings() : null);
		this.scale = scale;

		// 缓存变换对象：用于后续坐标转换
		this.transform = object.getCampaign();

		// 重置状态字段：恢复为初始状态，清除之前的计算结果
		this.originPoint   = null;
		this.anchorPoint   = null;
		this.firstVector   = null;
		this.secondVector  = null;
		this.angle         = 0;

		// 返回成功标志
		return true;
	}

	// ******************************************************************************************

	public void paintLabel(final AppearanceFactory service, final Graphics2D g2)
	{
		int flag = TransformMode.getFlag();

		final Matrix4 bounds = (state != null) ? state.getBounds() : null;

		if(bounds == null || getPath() == null)
			return;

		final String model = (this.label != null) ? (String) this.label : "";
		Color color = Color.WHITE;

		// 根据标签选择颜色；标志为 0 时已知标签统一使用 accentColor
		if( model.equals(keys[6]) || model.equals(keys[0]) )
			color = (flag != 0) ? primaryColor   : accentColor;
		else if( model.equals(keys[5]) || model.equals(keys[3]) )
			color = (flag != 0) ? secondaryColor : accentColor;
		else if( model.equals(keys[2]) || model.equals(keys[1]) )
			color = accentColor;

		final FloatPoint3 o   = getPath().getCenter();
		if( originPoint == null ) return;

		final DoublePoint3 position = new DoublePoint3(o);
		final DoublePoint3 start    = new DoublePoint3(originPoint);
		final DoublePoint3 end      = new DoublePoint3(start);

		bounds.transform(end);

		final DoublePoint3 p1 = Options2.project(position, transform);
		final DoublePoint3 p2 = Options2.project(start, transform);
		final DoublePoint3 p3 = Options2.project(end, transform);
		final DoublePoint3 labelPoint = Options2.project(new DoublePoint3(Distances.midpoint(start, end)), transform);

		if( secondVector != null )
		{
			FeatureFlags2.drawArc(p1, p2, p3, (float) Math.abs(angle), color, service, g2);

			final String degree_text = CollectionUtil.formatNumber(angle, 2);
			FeatureFlags2.drawLabel(labelPoint, degree_text, true, true, AppearanceStyles.darkGrayColor, AppearanceStyles.lightGrayColor, 0, 0, 5, null, service, g2, true);

			if( (flag != 0) ) return;
		}

		if( firstVector != null )
		{
			final String length_text = CollectionUtil.formatLength(getPath().measureX((Vector3) firstVector), getPath().measureY(firstVector), getPath().measureZ(firstVector), keys[4], Dimension2.LENGTH.getUnit());

			FeatureFlags2.drawLine(p2.x, p2.y, p2.z, p3.x, p3.y, p3.z, false, true, 0.0, true, true, AppearanceStyles.lineColor, AppearanceStyles.lineColor, null, null, null, null, service, g2);
			FeatureFlags2.drawLabel(labelPoint, length_text, true, true, AppearanceStyles.darkGrayColor, AppearanceStyles.lightGrayColor, 0, 0, 5, null, service, g2, true);
		}
	}

	// ******************************************************************************************

	public static void paintArc(
		final DoublePoint3 center, final DoublePoint3 from, final DoublePoint3 to, final double blend,
		final Color color, final Options2 transform, final AppearanceFactory service, final Graphics2D g2
	)
	{
		if( center == null || from == null || to == null )
			return;

		final DoubleVector3 first = Distances.direction(center, from);
		if( first == null )
			return;

		final DoubleVector3 second = Distances.direction(center, to);
		if( second == null )
			return;

		final double angle = Transforms.angleBetween(first, second);
		final DoublePoint3 p1 = Distances.along(center, first, blend);
		final DoublePoint3 p2 = Distances.along(center, second, blend);

		final DoublePoint3 c   = Options2.project(center.x, center.y, center.z, transform);
		final DoublePoint3 fp = Options2.project(p1.x, p1.y, p1.z, transform);
		final DoublePoint3 sp  = Options2.project(p2.x, p2.y, p2.z, transform);

		FeatureFlags2.drawArc(c, fp, sp, (float) Math.abs(angle), color, service, g2);

		final String degree_text             = CollectionUtil.formatNumber(angle, 2);
		final DoublePoint3 ap = Distances.midpoint(p1, p2);
		final DoublePoint3 atp = Options2.project(ap.x, ap.y, ap.z, transform);
		FeatureFlags2.drawLabel(atp, degree_text, true, true, AppearanceStyles.darkGrayColor, AppearanceStyles.lightGrayColor, 0, 0, 5, null, service, g2, true);
	}

	// 解码字符串表：逐块读取，按字符异或
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int seed = 108;
		boolean lastPart = false;

		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 124;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 67;
						break;
					case 3:
						mask = 7;
						break;
					case 4:
						mask = 76;
						break;
					case 5:
						mask = 72;
						break;
					default:
						mask = 104;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
				break;

			packed = "";
			packedLength = "".length();
			chunkLength = '\u0006';
			position = -1;
			seed = 29;
			lastPart = true;
		}
		keys = decoded;
	}
}
