package unnamed;

import app.render.Helpers;
import app.render.IsolationMode;

import annotations.NotNull;
import annotations.Nullable;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix42;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;

/**
 * Обертка над единственным дочерним элементом с режимом изоляции.
 */
public class WrapperItem extends Node7 implements SceneElement
{
	public static final int TYPE_ID = 3427;

	protected final static String label;
	/**
	 * Режим изоляции.
	 */
	protected IsolationMode mode = IsolationMode.NONE;
	/**
	 * Флаг отображения геометрии.
	 */
	private boolean shapeShown = false;
	/**
	 * Размер ограничивающей сферы.
	 */
	protected float boundSize;

	/**
	 * Единственный дочерний элемент.
	 */
	@Nullable
	protected Node7 child;

	/**
	 * Конструктор по умолчанию.
	 */
	public WrapperItem()
	{
		super(null, null);
	}

	/** The size of the sphere around the wrapped item (set in updateBounds, saved with the wrapper). */
	public float getBoundSize()
	{
		return boundSize;
	}

	public void setBoundSize(final float size, final boolean notify)
	{
		boundSize = size;
		if(notify)
			fireChange(ChangeKind.RECALCULATE_SHAPE, false);
	}

	//----------------------------------------------------------------------------
	@Override
	public Stream<PropertyKey> getPropertyKeys()
	{
		return Stream.concat(super.getPropertyKeys(), Stream.of(IsolationState.values()));
	}

	/**
	 * Создание нового объекта.
	 *
	 * @param content    Исходный контент, устаревший.
	 * @param child      Дочерняя составная часть.
	 */
	public WrapperItem(final @Deprecated @Nullable AppContext3 content, final @Nullable Node7 child)
	{
		super(content, child==null?null:child.getLayerInfo());
		if(child==null)
			return;
		setChild(child);
	}

	/**
	 * Задание трансформации.
	 *
	 * @param transform Трансформационная матрица.
	 */
	@Override
	public void setTransform(final Matrix42 transform)
	{
		if(child!=null)
			child.setTransform(transform);
	}

	/**
	 * Получение ограничивающего бокса.
	 *
	 * @return Трансформационная матрица.
	 */
	@Override
	public BoundingBox2 getBounds()
	{
		return child!=null?child.getBounds():new BoundingBox2();
	}

	/**
	 * Получение ограничивающего бокса.
	 *
	 * @return Трансформационная матрица.
	 */
	public BoundingBox2 getTransformedBounds()
	{
		return child!=null?child.getBoundingBox():new BoundingBox2();
	}

	@Override
	public boolean intersects(final float size, final float x,
							  final float y, final boolean selectedOnly)
	{
		return child!=null&&child.intersects(size, x, y, selectedOnly);
	}

	@Override
	public Transform getTransform()
	{
		return child==null?null:child.getTransform();
	}

	//----------------------------------------------
	@Override
	public int getTypeId()
	{
		return TYPE_ID;
	}

	//-----------------------------------------------------------------------
	@Override
	public boolean isReady()
	{
		if(child==null||!child.isReady())
			return false;
		return true;
	}

	@Override
	public void updateBounds()
	{
		if(!isReady())
			return;
		localBounds = new BoundingBox2();
		worldBounds = new BoundingBox2();
		if(child!=null)
		{
			//add transformated child bounds
			child.updateBounds();
			localBounds.set(child.getBoundsLocal());
			worldBounds.set(child.getBounds());
			child.setSelectedFlag(isShapeShown() && isCenterPivot(), false);
			child.setPivotFlag(isShapeShown() && isDrawnIn3D(), false);
			child.setDrawnFlag(isShapeShown() && isDrawnFlag(), false);
		}
		//compute bounds sphere
		if(BoundingBox2.isValid(localBounds))
			boundSize = 1.1F*getScale()*(float) Math.min(localBounds.getSizeX(),
				Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
		updateGeometry();
		rebuild();
	}

	/**
	 * Инициализация контейнеризованного элемента.
	 *
	 * @param rawData Исходные данные.
	 * @param codes Контекст чтения.
	 */
	@Override
	public void loadFromLines(final List<String> rawData, final Context3 codes)
	{
		final List<String> configData = new ArrayList<>();
		boolean bodyFlag = false;
		// Исходная матрица
		Matrix42 transform = Transforms.identity();
		final boolean debugFlag = ProgressScheduler.isLinearMode();

		for(final String line: rawData)
		{
			// Расщепление строки
			final String[] params = line.split(strings[4]);
			final String type = params[0];

			// Разделы следуют друг за другом со сквозным переходом
			int kind = 0;
			if(type.equals(strings[19]))
				kind = 1;
			else if(type.equals(strings[22])||type.equals(strings[1])
				||type.equals(strings[7])||type.equals(strings[23]))
				kind = 2;
			else if(type.equals(strings[24]))
				kind = 3;
			else if(type.equals(strings[16]))
				kind = 4;

			switch(kind)
			{
				case 1:
					mode = IsolationMode.parse(params[1].trim());
					if(debugFlag)
						continue;
				case 2:
					if(!bodyFlag)
					{
						Transforms.parseTransform(params, transform);
						if(debugFlag)
							continue;
					}
					configData.add(line);
					if(debugFlag)
						continue;
				case 3:
					bodyFlag = true;
					if(debugFlag)
						continue;
				case 4:
					bodyFlag = false;
					{
						// Дочерний элемент из накопленных строк
						final Node7 child1 = DiagramReader.read(configData, campaign);
						child1.complete();
						setChild(child1);
					}
					if(debugFlag)
						continue;
				default:
					if(bodyFlag)
						configData.add(line);
			} // switch(kind)
		}

		updateBounds();
		notifyChanged(true);
		updateGeometry();
	}

	@Override
	public void notifyChanged(final boolean updateFlag)
	{
		super.notifyChanged(updateFlag);
		if(updateFlag)
		{
			final Helpers helpers = Item3.getHelpers();
			if(helpers!=null)
				helpers.register(this);
		}
	}

	/**
	 * Построение списка строк данных для сохранения.
	 *
	 * @return Список строк данных.
	 */
	@Override
	public List<String> getDescriptionLines()
	{
		final List<String> result = new ArrayList<>();
		if(child!=null)
		{
			result.add(strings[6]);
			result.add(strings[17]+child.getTypeId());
			result.add(strings[10]);
			final List<String> childLines = child.getDescriptionLines();
			if(childLines!=null)
				result.addAll(childLines);
			result.add(strings[15]);
			result.add(strings[25]);
		}
		result.add(strings[12]+mode.toString());
		return result;
	}

	@Override
	public boolean acceptsDrop(final ConstraintHandles handles, final AppearanceFactory factory)
	{
		return false;
	}

	@Override
	public FloatPoint3 getChildTransform(final int ordinal, final boolean globalFlag)
	{
		return null;
	}

	@Override
	public int getDepth()
	{
		return 0;
	}

	@Override
	public String getTypeName()
	{
		return strings[5];
	}

	public IsolationMode getMode()
	{
		return mode;
	}

	@Override
	public BranchGroup buildBranchGroup(final AppearanceFactory factory)
	{
		if(factory==null||child==null)
			return null;
		// Инверсируем и умножаем на трансформацию дочернего элемента
		final Matrix42 childTransform = child.getLocalTransform();
		final Matrix42 parentInverse = Transforms.invert(getLocalTransform());
		final Matrix42 transform = Transforms.multiply(parentInverse, childTransform);
		// Создаем группу-родитель
		final BranchGroup result = new BranchGroup();
		// Добавляем трансформационный слой
		final TransformGroup tgroup = SceneGraphFactory.createModelGroup(transform, false);
		tgroup.setUserData(this);
		result.addChild(tgroup);
		// Если геометрию не нужно показывать -- возвращаем пустой узел
		if(!isShapeShown())
			return result;
		final Shape3D shape3D = createModelShape(child, factory);
		if(shape3D==null)
			return result;
		tgroup.addChild(shape3D);
		return result;
	}

	protected boolean isShapeShown()
	{
		return shapeShown;
	}

	@Override
	public int getTriangleCount()
	{
		return child==null?0:child.getTriangleCount();
	}

	@Override
	public int getVertexCount()
	{
		return child==null?0:child.getVertexCount();
	}

	@Override
	public int getLineCount()
	{
		return child==null?0:child.getLineCount();
	}

	@Override
	public int getPointCount()
	{
		return child==null?0:child.getPointCount();
	}

	/**
	 * Запись в файл.
	 *
	 * @param content Исходный контент.
	 */
	@Override
	public void save(final @NotNull Exporter2 content)
	{
		try
		{
			final DataOutputStream ostream = content.getOutput();
			boolean childExist = false;
			try
			{
				// Трансформация
				Transforms.writeTransform(Transforms.identity(), ostream,
					content.getFormat(), content.getIndent());
				// Данные контейнера
				ostream.writeFloat(getBoundSize());
				childExist = child!=null;
			}
			catch(final Exception e)
			{
				throw wrapIOError(e);
			}
			// Дочерний элемент
			ostream.writeBoolean(childExist);
			if(childExist)
				child.writeNode(content);
		}
		catch(final Exception e)
		{
			Log.logger.error(strings[14]+Log.stackTraceOf(e));
		}
	}

	protected final void setChild(final @Nullable Node7 child)
	{
		this.child = child;
		if(this.child!=null)
			this.child.setAlpha(0.2F, false);
	}

	/**
	 * Чтение из файла.
	 *
	 * @param istream     Входной поток.
	 * @param version     Версия файла.
	 * @param buildDate   Дата сохранения.
	 * @return Признак успешной загрузки.
	 */
	@Override
	public boolean load(final DataInputStream istream,
		final String version, final String buildDate)
	{
		try
		{
			Transforms.readTransform(istream, false);
			boolean childExist = false;
			try
			{
				setBoundSize(istream.readFloat(), false);
				child = null;
				childExist = istream.readBoolean();
				if(childExist)
				{
					setChild(DiagramReader.read(istream, campaign, version, buildDate, null));
					child.update(getFlagsValue(), false, false);
				}
			}
			catch(final Exception e)
			{
				throw wrapIOError(e);
			}
			updateBounds();
			notifyChanged(true);
			return true;
		}
		catch(final Exception e)
		{
			Log.logger.error(strings[20]+e.toString());
			Log.logger.error(Log.stackTraceOf(e));
		}
		return false;
	}

	/**
	 * Рисование проекции с учетом возможности выделения.
	 *
	 * @return Тип ввода в зависимости от зоны попадания.
	 */
	@Override
	public Input createInput(final boolean wallFlag, final boolean centerDrawn,
		final double systemSize, final int mouseX, final double x,
		final boolean transparencyFlag, final boolean selectability)
	{
		return null;
	}

	/**
	 * Признак блокировки редактирования.
	 *
	 * @return Признак блокировки редактирования.
	 */
	@Override
	public boolean isLocked()
	{
		return false;
	}

	/**
	 * Оборачивание существующей сетки.
	 *
	 * @param source Исходный дочерний контейнер.
	 * @param cls    Класс создаваемой обертки.
	 * @return Созданная обертка.
	 */
	@SuppressWarnings("UnusedReturnValue")
	@Nullable
	static public <C extends WrapperItem> C createAndAttach(
		final @Nullable Node7 source, final @Nullable Class<C> cls)
	{
		if(source==null||(cls==null)||source.getDocument()==null)
			return null;
		Document3 document = source.getDocument().getActiveItem(true);
		if(document==null||document.isEmpty())
			document = source.getDocument().getDefaultItem();
		if(document==null)
			return null;
		final Node7 clone = Library.copy(source, source.getName()+strings[8]);
		source.getDocument().attach(clone, true);
		final C wrapper = createAndRegister(clone, cls,
			source.getKey()+strings[0], document);
		source.refresh(false, true);
		Session.getCurrent().track(wrapper);
		return wrapper;
	}

	/**
	 * Обертывание существующей сетки с указанием имени и позиции.
	 *
	 * @param source    Исходный дочерний контейнер.
	 * @param cls       Класс создаваемой обертки.
	 * @param name      Имя создаваемого элемента.
	 * @param document  Контент
	 * @return Созданная обертка.
	 */
	static public <C extends WrapperItem> C createAndRegister(final Node7 source,
		final Class<C> cls, final String name, final Document3 document)
	{
		final C wrapper = instantiate(source, cls);
		if(wrapper==null)
			return wrapper;
		wrapper.setName(name, false);
		wrapper.attach(document, null, true, false, false, true);
		wrapper.complete();
		wrapper.rebuild();
		Log.logger.debug(strings[18]+source.getBounds());
		Log.logger.debug(strings[9]+wrapper.getBounds());
		new ChangeRecorder(document.getCampaign()).record(ChangeKind.ITEM_ADDED,
			document.getBuilder(), false, wrapper);
		return wrapper;
	}

	@Nullable
	static public <C extends WrapperItem> C instantiate(
		final Node7 source, final Class<C> cls)
	{
		try
		{
			final Constructor<C> constructor = cls.getConstructor(
				AppContext3.class, Node7.class);
			final C wrapper = constructor.newInstance(AppContext3.getContext(), source);
			wrapper.complete();
			wrapper.rebuild();
			return wrapper;
		}
		catch(final Exception e)
		{
			Log.logger.error(Log.stackTraceOf(e));
		}
		return null;
	}

	/**
	 * Изменение состояния признака отображения.
	 *
	 * @param flag       Изменяемый флаг.
	 * @param value      Новое значение флага.
	 * @param undoable   Признак возможности отмены операции.
	 */
	@Override
	public void applyFlag(final @NotNull DrawMode flag, final boolean value, final boolean undoable)
	{
		final boolean testFlag = ProgressScheduler.isCurveMode();
		super.applyFlag(flag, value, undoable);
		if(child==null)
			return;
		boolean actFlag=testFlag;

		switch(flag)
		{
			case DRAWN:
				child.setDrawnFlag(isShapeShown() && isDrawnFlag(), undoable);
				if(!actFlag) return;
			case DRAWN_IN_3D:
				child.setSelectedFlag(
					isShapeShown() && isCenterPivot(), undoable);
				if(!actFlag) return;
				child.setPivotFlag(
					isShapeShown() && isDrawnIn3D(), undoable);
				return;
			case DRAWN_IN_MAP:
				child.setPivotFlag(
					isShapeShown() && isDrawnIn3D(), undoable);
				return;
			default:
				return;
		} // switch(flag)
	}

	@Override
	public void setHidden(final boolean hidden)
	{
		final Helpers helpers = Item3.getHelpers();
		if(helpers!=null)
			helpers.registerElement((SceneElement) this);
		super.setHidden(hidden);
	}

	/**
	 * Обертывание выбранного элемента контейнером.
	 *
	 * @param source   Исходный внутренний элемент.
	 * @param clone    Признак клонирования внутреннего элемента.
	 * @param newMode  Режим изоляции при создании обертки.
	 * @return Созданный контейнер.
	 */
	static public WrapperItem wrapChild(final @NotNull Node7 source,
		final boolean clone, final IsolationMode newMode)
	{
		Node7 newItem = source;
		if(clone)
			newItem = Library.copy(source, source.getName()+strings[13]);
		final String name = source.getKey()+strings[26];
		final WrapperItem wrapper = new WrapperItem(null, newItem);
		wrapper.setMode(newMode);
		wrapper.setName(name, false);
		wrapper.complete();
		return wrapper;
	}

	/**
	 * Задание режима изоляции.
	 *
	 * @param mode1 Режим для замены.
	 */
	public void setMode(final IsolationMode mode1)
	{
		mode = mode1;
		refreshMode(false);
	}

	/**
	 * Shows a changed isolation mode: the wrapper's scene node is rebuilt and the change is told (to the items
	 * below it too when deep).
	 *
	 * @param deep whether the items below the wrapper hear of the change as well
	 */
	protected void refreshMode(final boolean deep)
	{
		rebuild();
		fireChange(ChangeKind.APPEARANCE_MODIFIED, deep);
	}

	/**
	 * Получение состояния свойства -- указателя режима.
	 *
	 * @param key       Ключ свойства.
	 * @param itemProps Свойства текущего элемента.
	 * @return Состояние свойства.
	 */
	@Override
	public EditMode getEditState(final PropertyKey key, final Object itemProps)
	{
		final IsolationState listening = key.getProperty(IsolationState.class);
		if(listening!=null)
			switch(listening)
			{
				case ISOLATE:
				case EXCLUDE:
				case IGNORE:
				default:
					return isReadOnly()?EditMode.READ_ONLY:EditMode.ENABLED;
			}
		return super.getEditState(key, itemProps);
	}

	/**
	 * Задание и получение указателя режима.
	 *
	 * @param key        Ключ свойства.
	 * @param value      Новое значение свойства.
	 * @param persistent Признак необходимости запоминания в списке свойств..
	 * @return Признак того, что было произведено изменение.
	 */
	@Override
	public boolean setProperty(final PropertyKey key, final Object value,
		final boolean persistent)
	{
		final boolean debugFlag = ProgressScheduler.isCurveMode();
		final IsolationState mode = key.getProperty(IsolationState.class);
		// тест свойственности
		if(mode==null)
			return super.setProperty(key, value, persistent);
		final Object oldState = getProperty(key);
		boolean selectState = false;
		switch(mode)
		{
			case ISOLATE:
			case EXCLUDE:
			case IGNORE:
				selectState = true;
				if(!debugFlag)
					break;
			default:
				Log.logger.error(strings[2]+getClass().getSimpleName()+strings[27]+key+"");
		}
		if(selectState)
			recordPropertyChange(key, oldState, true, persistent, persistent);
		return selectState;
	}

	/**
	 * Получение указателя режима.
	 *
	 * @param key        Ключ свойства.
	 * @return Свойство, соответствующее возможностям блока.
	 */
	@Override
	public Object getProperty(final PropertyKey key)
	{
		final IsolationState mode = key.getProperty(IsolationState.class);
		if(mode==null)
			return super.getProperty(key);
		switch(mode)
		{
			case ISOLATE:
				return getMode()==IsolationMode.ISOLATE?Boolean.TRUE:Boolean.FALSE;
			case EXCLUDE:
				return getMode()==IsolationMode.EXCLUDE?Boolean.TRUE:Boolean.FALSE;
			case IGNORE:
				return getMode()==IsolationMode.NONE?Boolean.TRUE:Boolean.FALSE;
			default:
				Log.logger.error(strings[11]+this.getClass().getSimpleName()+strings[3]+key+"");
		}
		return null;
	}

	//-----------------------------------------------
	@Override
	public boolean isOpaque()
	{
		return false;
	}

	@Override
	public boolean isSelectable()
	{
		return true;
	}

	@Override
	public boolean isFlagged()
	{
		return (Boolean) AppContext3.query(ctx -> ctx.isEnabled(), Boolean.FALSE);
	}

	//----------------------------------------------
	@Override
	public boolean isTransparent()
	{
		return false;
	}

	@Override
	public int getDimension()
	{
		return 3;
	}

	@Override
	public boolean writeBounds(final ByteBuffer buffer)
	{
		buffer.putFloat((float) localBounds.getSizeX()/2.0F)
			.putFloat((float) localBounds.getSizeZ()/2.0F)
			.putFloat((float) localBounds.getSizeY()/2.0F);
		return true;
	}

	@Override
	public boolean isMovable()
	{
		return true;
	}

	@Override
	public boolean containsPoint(final double x, final double y, final double z)
	{
		if(child==null)
			return false;
		return child.containsPoint(x, y, z);
	}

	@Override
	public double distanceTo(final double x, final double y, final double z)
	{
		if(child==null)
			return Double.POSITIVE_INFINITY;
		return child.distanceTo(x, y, z);
	}

	@Override
	public boolean intersectsBox(final BoundingBox2 box)
	{
		if(child==null||!BoundingBox2.isValid(box))
			return false;
		return child.intersectsBox(box);
	}

	@Override
	public Record intersectRay(final DoublePoint3 point, final DoubleVector3 vector)
	{
		if(child==null)
			return null;
		return child.intersect(point, vector);
	}

	@Override
	public void setDirty(final boolean flag)
	{
	}

	@Override
	public void reset()
	{
	}

	/**
	 * Возвращает исключение без изменений.
	 */
	private static <T extends Throwable> T wrapIOError(final T e)
	{
		return e;
	}

	static
	{
		final String[] decoded = new String[28];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		int key = 66;
		boolean lastPart = false;
		for(; !data.isEmpty();) // the table is empty: the strings stay unset
		{
			position++;
			final char[] chars = data.substring(position, position+chunkLength).toCharArray();
			int index = 0;
			// Посимвольное восстановление строки
			do
			{
				final int mask;
				switch(index%7)
				{
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 78;
						break;
					case 2:
						mask = 17;
						break;
					case 3:
						mask = 45;
						break;
					case 4:
						mask = 60;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 35;
						break;
				}
				chars[index] = (char) (chars[index]^(key^mask));
				index++;
			}
			while(index<chars.length);
			decoded[count++] = new String(chars).intern();
			if((position += chunkLength)<dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if(lastPart)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\t';
			position = -1;
			key = 24;
			lastPart = true;
		}
		strings = decoded;
		label = WrapperItem.strings[21];
	}

	private static final String strings[];
}
