package unnamed;

import geom.ClickEvent;
import geom.Coord;
import geom.DoublePoint3;
import geom.Matrix4;

import annotations.Nullable;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple3d;

public class MapPanel extends JPanel implements ChangeListener, EvalContext, KeyMatcher
{
	private static final long serialVersionUID = 1L;

	
	private final Font labelFont = new Font(strings[14], Font.PLAIN, 11);

	protected JPanel panel = null;

	protected final byte dimensions;

	PickerEditor[] components = new PickerEditor[3];

	protected final DoublePoint3 position;

	protected DoublePoint3 overridePosition;

	protected AbstractButton actionButton;

	protected Tuple3d anchorPoint;

	protected final Observer modelObserver = this::onModelChanged;

	protected final List<Consumer<DoublePoint3>> listeners = new CopyOnWriteArrayList<>();

	public boolean interactive = true;

	protected AtomicBoolean updating = new AtomicBoolean(true);

	protected final ObserverList properties = new ObserverList();

	protected Callback layout;

	protected EditMode editState = EditMode.ENABLED;

	protected final PropertyType valueType;

	protected Message2 title;

	private ContextListener2 selectionHandle;

	private Entity mouseHandle;

	@Nullable
	private Runnable activateHook;

	@Nullable
	private Runnable deactivateHook;

	/** Where the panel reads the point it shows (see {@link #setSource}); null while it shows only what is set. */
	private java.util.function.Supplier<?> source;

	private static final String[] strings;

	static
	{
		// decode the packed string table
		final int[] masks = {48, 67, 37, 69, 61, 49, 111};
		String[] table = new String[33];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 12;
		int offset = -1;
		int key = 9;
		boolean secondPart = false;
		while (!packed.isEmpty()) // the table is empty: the strings stay unset
		{
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do
			{
				chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
			}
			while(++index < chars.length);
			table[count++] = new String(chars).intern();

			offset += chunkLength;
			if(offset < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			if(secondPart)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 5;
			offset = -1;
			key = 55;
			secondPart = true;
		}
		strings = table;
	}

	public MapPanel setPanel(JPanel panel_)
	{
		panel = panel_;
		return this;
	}

	public boolean hasAnchor()
	{
		return anchorPoint != null;
	}

	public PropertyType getValueType()
	{
		return valueType;
	}

	public Unit getUnit()
	{
		return valueType.getUnit();
	}

	public EditMode getState()
	{
		return editState;
	}

	public boolean isLocked()
	{
		return false;
	}

	public void setState(EditMode state)
	{
		editState = state;
	}

	@Override

	public String getTypeName()
	{
		return strings[30];
	}

	@Override

	public EditMode resolveState(PropertyKey key, Object value)
	{
		return editState;
	}

	public MapPanel(Message2 title, boolean interactive_, PropertyType mT_, EditMode editState_, JPanel panel_)
	{
		selectionHandle = null;
		mouseHandle = null;
		interactive = interactive_;

		position = new DoublePoint3();
		editState = editState_;

		valueType = mT_;
		if(valueType.supports(Tuple2d.class))
		{
			dimensions = 2;
		}
		else if(valueType.supports(Tuple3d.class))
		{
			dimensions = 3;
		}
		else
		{
			dimensions = 1;
		}

		panel = panel_;
		this.title = title;

		setTitle(this.title.toString());
		build();
	}

	public void build()
	{
		buildComponentLayout();
		configureAxes();
		setPoint(new DoublePoint3(500480.123, 600879.345, 7000.678));
	}

	/**
	 * Calculates the column width for components based on the dimensionality
	 * and creates the layout for this {@link MapPanel}.
	 */
	protected void buildComponentLayout()
	{
		// build a string with the appropriate elements
		String prefComponent =
				String.format(strings[11], 100 / dimensions);
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < dimensions; i++)
		{
			buf.append(prefComponent);
		}
		// add on the extra bit if editable
		if(canEdit())
		{
			buf.append(strings[17]);
		}

		// configure this panel's layout
		layout = new LayoutConfig(strings[18], buf.toString(), strings[23]);
		setLayout(layout.createLayout());
	}

	protected PickerEditor createComponent(final PropertyType type, Callback layoutHint,
			Axis2 axis)
	{
		final Message2 key = buildKey(type, axis);
		final ControlModel model = new ControlModel(key, axis, this, layoutHint);
		return new PickerEditor(model);
	}

	/**
	 * Creates components that serve as views on underlying coordinate axes and
	 * adds them to this {@link JPanel}.
	 * 
	 * @param axes contains for each view its corresponding coordinate axis;
	 *          therefore, the length of this array equals the number of desired
	 *          views.
	 */
	protected void createComponents(Axis2[] axes)
	{
		final Callback layoutHint = new LayoutConfig().setLayoutConstraints(
				strings[3])
				.setRowConstraints(strings[28])
				.setColumnConstraints(strings[5]);

		for(int i = 0; i < dimensions; i++)
		{
			final PickerEditor numberPickerEditor = createComponent(valueType,
					layoutHint, axes[i]);
			components[i] = numberPickerEditor;
			numberPickerEditor.setDragEnabled(interactive);
			numberPickerEditor.applyFont(labelFont);

			final JComponent component = numberPickerEditor.getComponent();
			final String componentLabel = strings[10] + i + strings[27];
			add(component, componentLabel);
		}
	}

	/**
	 * Creates a {@code String} for the key in a key-value pair that may be
	 * stored in a {@code Properties} object.
	 * 
	 * @param valueType_ specifies which {@code PropertyType} this series of
	 *          components represents.
	 * @param axis is the name of the coordinate under consideration.
	 * @return the {@code Message2} built from the unit category and the axis
	 *         name.
	 */
	private static Message2 buildKey(PropertyType valueType_, PropertyKey axis)
	{
		final Unit unit = valueType_.getUnit();
		String category;
		switch(unit)
		{
			case LENGTH:
				category = strings[15];
				if(valueType_ == PropertyType.DISPLACEMENT3_LITERAL
						|| valueType_ == PropertyType.DISPLACEMENT2_LITERAL)
				{
					category += strings[16];
				}
				break;
			case ANGLE:
				category = strings[32];
				break;
			case NONE:
				if(valueType_ == PropertyType.TUPLE2_INT)
				{
					category = strings[31];
				}
				else
				{
					category = strings[24];
				}
				break;
			default:
                category = strings[19];
            break;
		}

		if(valueType_ == PropertyType.DISPLACEMENT3
				|| valueType_ == PropertyType.DISPLACEMENT3_INVARIANT
				|| valueType_ == PropertyType.DIRECTION3
				|| valueType_ == PropertyType.DIRECTION3_INVARIANT
				|| valueType_ == PropertyType.DISPLACEMENT3_LITERAL)
		{
			category = strings[9] + category;
		}

		return new Message2(strings[0] + category
				+ axis.toString().toLowerCase());
	}

	/**
	 * Determines which axes can be viewed/edited by this {@link MapPanel}.
	 * There are restrictions on what types of coordinate axes may be presented
	 * to the user. In particular, coordinates of points can only be shown with
	 * {@link Axis2#X X}, {@link Axis2#Y Y}, and {@link Axis2#Z Z}. When the
	 * unit is {@code ANGLE}, the only viewable axes
	 * are {@link Axis2#THETA THETA}, {@link Axis2#PHI PHI}, and
	 * {@link Axis2#PSI PSI}. Otherwise, pixel axes or coordinate axes of
	 * direction vectors (such as {@link Axis2#DIRX DIRX}) are shown.
	 */
	public void configureAxes()
	{
		Axis2[] axes;
		final Unit unit = getUnit();

		if(unit == Unit.ANGLE)
		{
			axes = new Axis2[] {
													Axis2.THETA, Axis2.PHI, Axis2.PSI
			};
		}
		else if(unit == Unit.LENGTH)
		{
			axes = new Axis2[] {
													Axis2.X, Axis2.Y, Axis2.Z
			};
		}
		else if(unit == Unit.NONE)
		{
			if(getValueType() == PropertyType.TUPLE2_INT)
			{
				axes = new Axis2[] {
														Axis2.PIXELX, Axis2.PIXELY
				};
			}
			else
			{
				axes = new Axis2[] {
														Axis2.DIRX, Axis2.DIRY, Axis2.DIRZ
				};
			}
		}
		else
		{
			throw new IllegalArgumentException(strings[8] + unit);
		}

		createComponents(axes);
		addEditButton();

		updateEnabled();
	}

	public void updateEnabled()
	{
		final boolean enabled = editState == EditMode.ENABLED;
		SwingHelper.setEnabledRecursive(this, enabled);

		if(actionButton != null)
		{
			actionButton.setEnabled(enabled);
		}
	}

	public boolean addListener(Consumer<DoublePoint3> listener)
	{
		return listeners.add(listener);
	}

	public boolean removeListener(Consumer<DoublePoint3> listener)
	{
		return listeners.remove(listener);
	}

	/**
	 * Notifies any listeners that are observing the position
	 * represented by this {@link MapPanel}, unless an update is in progress.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if(!updating.get())
		{
			final DoublePoint3 snapshot = getPoint();
			for(Consumer<DoublePoint3> l : listeners)
			{
				l.accept(snapshot);
			}
		}
	}

	public boolean canEdit()
	{
		// If this editor is read-only, then return false
		if(editState == EditMode.READ_ONLY)
		{
			return false;
		}
		else if(!TransformPropertyPanel.isEditable(valueType))
		{
			return false;
		}
		return true;
	}

	/**
	 * Adds a button that activates editing.
	 */
	protected void addEditButton()
	{
		if(!canEdit())
		{
			return;
		}
		String pinBtnIcon = strings[2];
		Message2 pinBtnTooltip = new Message2(strings[4]);

		List units =
				ButtonFactory.listOf(strings[29], strings[21],
						strings[6]);
		Action buttonLogic = ButtonFactory.createAction(this::activate);
		actionButton = ButtonFactory.createButton(units, pinBtnIcon, pinBtnTooltip,
				16, buttonLogic);

		add(actionButton);
	}

	/**
	 * Adds this {@link MapPanel} as listener to the {@link Session}.
	 * When this component is no longer observing the application, it removes
	 * itself from the {@link Session}.
	 */
	public void activate()
	{
		if(activateHook != null)
		{
			activateHook.run();
		}

		anchorPoint = (Tuple3d) position.clone();

		JLabel label = new JLabel(title.toString());
		Border controlBorder = BorderFactory.createLineBorder(Color.ORANGE, 1);
		LabelBorder border = new LabelBorder(label, this, controlBorder);
		setBorder(border);

		AppContext3.findCurrent().ifPresent(ctx -> ctx.register(this));

		final Session session = Session.get();
		session.addHitObserver(EventType4.MOUSE_ANY, modelObserver);
		mouseHandle = session.getHit();
		registerListeners();
	}

	public void registerListeners()
	{
		Session session = Session.get();
		ItemList2 sourceList = session.getSourceList();
		if(sourceList == null)
		{
			return;
		}

		HitCollector collector = new HitCollector();
		session.pick(collector, null, (e) -> {
					if(!hasAnchor())
					{
						return Outcome.SUCCESS;
					}

					if(!CollectionUtil.isEmpty((Collection) collector.getHits()))
					{
						Hit hit = collector.getHit();
						if(hit != null)
						{
							handleClick(hit);
						}
					}

					SwingUtilities.invokeLater(() -> session.setSourceList(sourceList));

					return Outcome.SUCCESS;
				});

	}

	/**
	 * Deactivates this {@code MapPanel}.
	 * <p>
	 * In many cases it is acceptable to simply call {@link #setActive(boolean)
	 * setActive(b)} and invoke whatever operations that need to occur as a
	 * result of deactivating this object. However if other operations must be
	 * invoked besides the operations summarized by {@code setActive(false)}, then
	 * those operations should be called before calling {@code setActive(false)}.
	 */
	protected void reset()
	{
		setActive(false);
	}

	/**
	 * Deactivates this {@link MapPanel} and removes it from the application
	 * context.
	 * 
	 * @param active is not used
	 */
	protected void setActive(boolean active)
	{
		if(deactivateHook != null)
		{
			deactivateHook.run();
		}

		setBorder(null);
		Session.get().removeHitObserver(EventType4.MOUSE_ANY, modelObserver);
		AppContext3.findCurrent().ifPresent(ctx -> ctx.unregister(this));
	}

	/**
	 * Handles a mouse event when this {@link MapPanel} is active.
	 * 
	 * @param observable is the source of the notification
	 * 
	 * @param obj is handled if it is a {@code Hit}.
	 */
	protected void onModelChanged(Observable observable, Object obj)
	{
		if(obj instanceof Hit update)
		{
			handleEvent(update);
		}
	}

	/**
	 * Handles a {@code Hit}.
	 * <p>
	 * If {@code event} represents a mouse click, then {@link #handleClick(Hit)
	 * handleClick(event)} is called, and if {@code event} represents a
	 * mouse hover, then {@link #handleHover(Hit) handleHover(event)}
	 * is called.
	 * 
	 * @param event represents a mouse click or hover.
	 * @return the result of the handler. If
	 *         {@code event} is {@code null}, {@link #handleClick(Hit)
	 *         handleClick} or {@link #handleHover(Hit) handleHover} is not
	 *         called, and {@code false} is returned.
	 */
	protected boolean handleEvent(Hit event)
	{
		if(event == null)
		{
			return false;
		}
		else if(event.mode == EventType4.MOUSE_CLICK)
		{
			return handleClick(event);
		}
		else if(event.mode == EventType4.MOUSE_HOVER)
		{
			return handleHover(event);
		}
		return false;
	}

	/**
	 * Converts a pixel selection {@link Hit} into a point represented by this
	 * value.
	 * <p>
	 * If the event is a pixel selection (see
	 * {@link #isPixelSelection(Hit)}) and its source is a {@link Coord}, its
	 * x- and y-coordinates are used.
	 * 
	 * @param sceneObject_ contains the raw, source selection originating from
	 *          mouse interactions.
	 * @return the corresponding {@code DoublePoint3}; otherwise {@code null}.
	 */
	@Nullable
	public DoublePoint3 getPointFromEvent(Hit sceneObject_)
	{
		if(isPixelSelection(sceneObject_))
		{
			Object src = sceneObject_.getSource();
			if(src instanceof Coord event)
			{
				return new DoublePoint3(event.x(), event.y(), 0.0);
			}
		}

		return null;
	}

	public boolean trySetPoint(Hit hit)
	{
		if(!isPixelSelection(hit))
		{
			return false;
		}

		Object src = hit.getSource();
		if(src instanceof Coord event)
		{
			DoublePoint3 newPoint =
					new DoublePoint3(event.x(), event.y(), 0.0);
			setValue(Axis2.POINT3, newPoint, true);
		}

		return true;
	}

	/**
	 * Updates the point represented by this component based on the mouse
	 * location.
	 * 
	 * @param hit the hovered {@code Hit}.
	 * @return whether the point was updated.
	 */
	protected final boolean handleHover(@Nullable Hit hit)
	{
		SceneObject intersection = new SceneObject().setParent(hit);
		return handlePointerUpdate(intersection);
	}

	protected boolean handlePointerUpdate(@Nullable SceneObject sceneObject)
	{
		if(sceneObject == null)
		{
			return false;
		}

		DoublePoint3 position = resolvePoint(sceneObject);
		if(position == null)
		{
			return false;
		}

		return setValue(Axis2.POINT3, position, true);
	}

	/**
	 * Updates the value that is viewed and/or modified by this panel from a
	 * mouse click.
	 * 
	 * @param hit represents a mouse click
	 */
	protected final boolean handleClick(Hit hit)
	{
		SceneObject intersection = new SceneObject().setParent(hit);
		return handlePress(intersection);
	}

	protected boolean handlePress(SceneObject sceneObject)
	{
		if(sceneObject == null)
		{
			return false;
		}

		handlePointerUpdate(sceneObject);
		Hit hit = sceneObject.getParent();
		if(!isLocked())
		{
			reset();
		}

		notifyValue(EvalContext.COMMITTED, true);

		if (sceneObject.isTopView(Measure2.TOP_VIEW))
		{
			final Object src = hit.getSource();
			if(src instanceof Point2d click)
			{
				overridePosition = new Vec3Copy(new DoublePoint3(click.getX(), click.getY(), 0.0));
			}

			stateChanged(null);
		}

		Session.get().setHit(null, hit, EventType4.MOUSE_CLICK);
		return true;
	}

	private DoublePoint3 resolvePoint(SceneObject sceneObject)
	{
		Hit sceneObject_ = sceneObject.getParent();
		DoublePoint3 newPosition = getPointFromEvent(sceneObject_);
		if(newPosition == null)
		{
			DoublePoint3 clickPoint = null;

			LegacyOwner layerInfo = sceneObject.layer;
			if(layerInfo != null)
			{
				DoublePoint3 clickLocalPoint = layerInfo.getFrame().getOrigin();
				clickPoint = layerInfo.getCoordinateSystem().toGlobal(clickLocalPoint, false);
			}
			else
			{
				clickPoint = sceneObject_.getShape();
			}

			if(clickPoint == null)
			{
				return null;
			}

			newPosition = convertPoint(clickPoint);
		}
		return newPosition;
	}

	/**
	 * A position may be represented as a point in geographic coordinates or a
	 * position in pixels on a 2-dimensional image. This method determines if
	 * {@code sceneObject} is a screen pixel selection rather than a 3D point
	 * 
	 * @param sceneObject_ represents a mouse selection
	 * @return {@code true} if and only if {@link #valueType} is
	 *         {@code TUPLE2_INT} and {@code sceneObject_} is of type
	 *         {@link Payload#PIXEL_SELECT}
	 */
	public boolean isPixelSelection(Hit sceneObject_)
	{
		if(valueType != PropertyType.TUPLE2_INT)
		{
			return false;
		}
		if(sceneObject_.getPayload() != Payload.PIXEL_SELECT)
		{
			return false;
		}
		return true;
	}

	/**
	 * Converts the scene coordinates in {@code clickPoint}. For the types
	 * accepted by {@link #isPositionType()} the point is converted directly;
	 * otherwise the global transform is applied first.
	 * 
	 * @param clickPoint specifies the point in scene coordinates.
	 * @return the converted coordinates
	 */
	protected DoublePoint3 convertPoint(DoublePoint3 clickPoint)
	{
		if(isPositionType())
		{
			TransformUtils.applyLeftPoint(clickPoint);
			return clickPoint;
		}
		DoublePoint3 clickLocalPoint = transformPoint(clickPoint);
		return clickLocalPoint;
	}

	public boolean isPositionType()
	{
		switch(valueType)
		{
			case POSITION3_INVARIANT:
            case DISPLACEMENT3_INVARIANT:
            case DIRECTION3_INVARIANT:
            case ANGLE3_INVARIANT:
            case TUPLE2_LITERAL:
            case TUPLE2_INT:
                return true;
            default:
                return false;
        }
	}

	/**
	 * Applies the session's global transform to the coordinates and converts
	 * the result.
	 * 
	 * @param clickPoint specifies the point in local coordinates.
	 * @return the position
	 */
	private DoublePoint3 transformPoint(DoublePoint3 clickPoint)
	{
		Session session = Session.get();
		Matrix4 globalToLocal = session.getGlobalRoot().getMatrix();
		if(globalToLocal != null)
		{
			globalToLocal.transform(clickPoint);
		}

		return TransformUtils.applyLeftPoint(clickPoint);
	}

	/**
	 * Handles key events for {@link KeyEvent#VK_ENTER VK_ENTER} and
	 * {@link KeyEvent#VK_ESCAPE VK_ESCAPE}.
	 * 
	 * @param event keystroke being pressed on the field
	 */
	@Override
	public boolean matches(KeyEvent event)
	{
		switch(event.getKeyCode())
		{
			case KeyEvent.VK_ESCAPE:
				cancelEdit(true);
				return true;
			case KeyEvent.VK_ENTER:
				anchorPoint = null;
				reset();
				return true;
		}
		return false;
	}

	@Override
	public boolean matchesEvent(Candidate2 e)
	{
		if(e.isConsumed())
		{
			return false;
		}
		else if(e.action == MouseAction.MOUSE_RELEASED && hasAnchor())
		{
			return e.consume();
		}
		else if(e.action != MouseAction.MOUSE_CLICKED || !hasAnchor())
		{
			return false;
		}

		handlePress(e.target);
		return e.consume();
	}

	protected void cancelEdit(boolean discard)
	{
		clearOverride();
		setActive(discard);
		Session.get().refreshPanelLater();
	}

	protected void clearOverride()
	{
		setValue(Axis2.POINT3, anchorPoint, true);
		anchorPoint = null;
	}

	/**
	 * Sets the title of this {@link JPanel}. In particular, the {@code title_} is
	 * used to create a {@code TitledBorder} that is set as the {@code JPanel}
	 * {@code border}; if {@code title_} is empty,
	 * {@code border} is set to {@code null}.
	 * 
	 * @param title_ the title text
	 */
	public void setTitle(String title_)
	{
		if(CollectionUtil.isNullOrEmpty(title_))
		{
			setBorder(null);
		}
		else
		{
			final int justification = TitledBorder.LEADING;
			final int position = TitledBorder.TOP;

			Border border =
					BorderFactory.createTitledBorder(null, title_, justification, position, null,
							null);
			setBorder(border);
		}

		revalidate();
	}

	@Override
	public Object getValue(PropertyKey key)
	{
		Axis2 field = key.unwrap(Axis2.class);
		switch(field)
		{
			case POINT3:
            case ANGLE3:
            case DIR3:
                return position.clone();
            case X:
                return AxisValues.of(field, position.x);
            case Y:
                return AxisValues.of(field, position.y);
            case Z:
                return AxisValues.of(field, position.z);
            case DIRX:
                return AxisValues.of(field, position.x);
            case DIRY:
                return AxisValues.of(field, position.y);
            case DIRZ:
                return AxisValues.of(field, position.z);
            case PHI:
                return AxisValues.of(field, position.y);
            case PIXELY:
                return AxisValues.of(field, position.y);
            case PSI:
                return AxisValues.of(field, position.z);
            case PIXELX:
                return AxisValues.of(field, position.x);
            case THETA:
                return AxisValues.of(field, position.x);
            default:
                Log.LOGGER.warn(strings[13] + key);
                return new Measurement<>(MeasureKind.SCALAR, 0);
        }
	}

	@Override
	public boolean setValue(PropertyKey key, Object value_, boolean notify)
	{
		Axis2 axis = key.unwrap(Axis2.class);

		if(axis == null)
		{
			Log.LOGGER.error(strings[7]
					+ getClass().getSimpleName() + strings[20] + key);
			return false;
		}

		overridePosition = null;

		switch(axis)
		{
			case POINT3:
            case ANGLE3:
            case DIR3:
                if(value_ instanceof ClickEvent)
				{
					final ClickEvent old = (ClickEvent) getValue(key);
					final ClickEvent newCoordinates =
							(ClickEvent) value_;
					try
					{
						updating.set(true);
						setPoint(newCoordinates);
					}
					finally
					{
						updating.set(false);
					}
					notifyValue(key, old);
					return true;
				}
				Log.LOGGER.warn(MessageFormat.format(strings[22],
						key.getClass().getSimpleName()));
				return true;

			case X:
            case Y:
            case Z:
            case DIRX:
            case DIRY:
            case DIRZ:
            case THETA:
            case PHI:
            case PSI:
            case PIXELX:
            case PIXELY:
				final double value = toDouble(value_, key);
				if(Double.isNaN(value))
				{
					return false;
				}
				final Measurement old = (Measurement) getValue(key);
				boolean dirAxisX = key == Axis2.X
						|| key == Axis2.DIRX
						|| key == Axis2.THETA
						|| key == Axis2.PIXELX;
				boolean dirAxisY = key == Axis2.Y
						|| key == Axis2.DIRY
						|| key == Axis2.PHI
						|| key == Axis2.PIXELY;
				if(dirAxisX)
				{
					position.setX(value);
				}
				else if(dirAxisY)
				{
					position.setY(value);
				}
				else
				{
					position.setZ(value);
				}
				notifyValue(key, old);
				if(updating.get())
				{
					return true;
				}

				stateChanged(null);
				return true;

			default:
				Log.LOGGER.warn(MessageFormat.format(strings[25],
						key));
				return false;
		}
	}

	/**
	 * Converts the {@code Object} to a primitive {@code double} if
	 * {@code value} is a {@code Number} or a {@code Measurement} compatible
	 * with the unit of this panel.
	 * <p>
	 * If the type of {@code value} is not applicable, then an error is logged
	 * and {@value Double#NaN NaN} is returned.
	 * 
	 * @param value specifies the value to be converted
	 * @param key is used to indicate which coordinate is being represented
	 * @return {@value Double#NaN NaN} if the coordinate could not be converted.
	 */
	private double toDouble(Object value, PropertyKey key)
	{
		final Unit unit = getUnit();
		if(value == null)
		{
			Log.LOGGER.error(MessageFormat.format(strings[1], key, unit));
		}
		else if(value instanceof Measurement)
		{
			final Measurement measurement = (Measurement) value;
			if(measurement.isCompatible(unit))
			{
				return ((Number) measurement.convertTo(unit.getBase())).doubleValue();
			}
			Log.LOGGER.error(MessageFormat.format(strings[26],
					key, measurement.getUnit(), unit));
			Log.LOGGER.error(MessageFormat.format(strings[12],
					key, value.getClass().getSimpleName(), unit));
		}
		else if(!(value instanceof Number))
		{
			Log.LOGGER.error(MessageFormat.format(strings[12],
					key, value.getClass().getSimpleName(), unit));
		}
		else
		{
			return ((Number) value).doubleValue();
		}

		return Double.NaN;
	}

	public synchronized DoublePoint3 getPoint()
	{
		if(overridePosition != null)
		{
			return new Vec3Copy(overridePosition);
		}
		return new DoublePoint3(position);
	}

	@Override
	public void addObserver(PropertyKey key, Observer obs)
	{
		properties.add(key, obs);
	}

	@Override
	public void removeObserver(PropertyKey key, Observer obs)
	{
		properties.remove(key, obs);
	}

	@Override
	public void notifyValue(PropertyKey key, Object old)
	{
		properties.fire(key, old);
	}

	/**
	 * Sets the currently represented point. Depending on the unit, the
	 * coordinates are applied to the length axes, to the direction and pixel
	 * axes, or to the angle axes. A {@code null} point is treated as the
	 * origin.
	 * 
	 * @param point_ represents the point
	 */
	public synchronized void setPoint(ClickEvent point_)
	{
		try
		{
			updating.set(true);

			if(point_ == null)
			{
				point_ = new DoublePoint3(0, 0, 0);
			}

			final Unit mu = getUnit();

			if(mu == Unit.LENGTH)
			{
				setValue(Axis2.X, point_.x(), false);
				setValue(Axis2.Y, point_.y(), false);
				setValue(Axis2.Z, point_.z(), false);
			}
			else if(mu == Unit.NONE)
			{
				setValue(Axis2.DIRX, point_.x(), false);
				setValue(Axis2.DIRY, point_.y(), false);
				setValue(Axis2.DIRZ, point_.z(), false);
				setValue(Axis2.PIXELX, point_.x(), false);
				setValue(Axis2.PIXELY, point_.y(), false);
			}
			else
			{
				setValue(Axis2.THETA, point_.x(), false);
				setValue(Axis2.PHI, point_.y(), false);
				setValue(Axis2.PSI, point_.z(), false);
			}

		}
		finally
		{
			updating.set(false);
			stateChanged(null);
		}
	}

	@Override
	public Stream<PropertyKey> keys()
	{
		return Stream.of(Axis2.values());
	}

	/** Makes the panel show the point its source gives (the value of the property it edits) at each refresh. */
	public void setSource(java.util.function.Supplier<?> source_)
	{
		source = source_;
	}

	/** Lays the panel out again and repaints it, after its point or its source changed; takes the source's point. */
	public void refresh()
	{
		Object value = source != null ? source.get() : null;
		if(value instanceof ClickEvent && !getPoint().equals(new DoublePoint3(((ClickEvent) value).x(), ((ClickEvent) value).y(), ((ClickEvent) value).z())))
		{
			setPoint((ClickEvent) value);
		}
		revalidate();
		repaint();
	}

	public void setActivateHook(Runnable activateHook_)
	{
		activateHook = activateHook_;
	}

	public void setDeactivateHook(Runnable deactivateHook_)
	{
		deactivateHook = deactivateHook_;
	}
}
