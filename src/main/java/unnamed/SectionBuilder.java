package unnamed;

import annotations.NotNull;

import app.render.IsolationFilter;
import app.render.IsolationMode;

import geom.DoublePoint3;
import geom.Vector2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

public class SectionBuilder
{
	/**
	 * Построить слой разрезов.
	 * @param campaign проект.
	 * @return true, если операция прошла успешно.
	 */
	public static boolean applyPlan(@NotNull Campaign campaign)
	{
		/** Определение режима линейности. */boolean isLinear = ProgressScheduler.isLinearMode();
		/** Получение контекста проекта. */	Context3 context = campaign.getContext();
		/** Проверка объекта. */			if (context == null) return false;
		/** Проверка выбранного элемента. */
		if (campaign.getItem(campaign.getSelected()) instanceof Indexer indexer && isLinear)
		{
			/** Получение конвертера индексатора. */ ConverterBase converter = indexer.getConverter();
			/** Проверка конвертера. */ 			 if (converter == null) return false;
			/** Получение габаритов. */				 BoundingBox2 bounds = converter.getBounds(true);
			/** Проверка габаритов. */				 if (!BoundingBox2.isValid(bounds)) return false;
			/** Минимальная высота секции. */		 double minWidth = 0.1;
			/** Отступ от следующего уровня. */		 double indent = 0.2;
			/** Проверка параметров. */				 if (minWidth > 0)
			{
				/** Построение исходной гистограммы. */	Histogram histogram = buildHistogram(converter, minWidth);
				/** Проверка гистограммы. */			if (histogram == null) return false;
				/** Построение гистограммы разреза. */	int[] bins = histogram.filterPeaks((int) Math.ceil(2 * minWidth / minWidth), true, 0.6).getBins();
				/** Построение массива типов. */		byte[] kinds = new byte[bins.length];
				/** Получение тега гистограммы. */		@SuppressWarnings("unchecked")
														Map<Byte, int[]> map = (Map<Byte, int[]>) histogram.getTag();
				/** Массив первого тега. */				int[] first  = map != null ? map.get(KIND_FIRST)  : null;
				/** Массив второго тега. */				int[] second = map != null ? map.get(KIND_SECOND) : null;
				/** Полуширина окна соседей. */			int window = 0;
				/** Массив первого счётчика. */			int[] firstBuffer  = new int[bins.length];
				/** Массив второго счётчика. */			int[] secondBuffer = new int[bins.length];
				/** Анализ засечек. */
				for (int i = 0; i < bins.length; i++)
				{
					/** Проверка частоты попадания. */if (bins[i] > 0 || !isLinear)
					{
						/** Получение значения координаты. */double x = histogram.getMin() + i * minWidth;
						/** Проверка тегов. */if (first != null & second != null)
						{
							/** Обнуление счётчиков. */int firstCount = 0; int secondCount = 0;
							/** Перебор соседей и собственных значений для первого и второго тегов. */
							for (int j = i - window; j <= i + window; j++)
							{
								/** Проверка вхождения индекса. */if (j >= 0 && j < bins.length)
								{
									/** Добавление первого результата. */ firstCount  += first [j];
									/** Добавление второго результата. */ secondCount += second[j];
								}
							}
							/** Выставление типа. 	   */ kinds[i] = classify(firstCount, secondCount);
							/** Формирование первого. */ firstBuffer [i] += firstCount;
							/** Формирование второго. */ secondBuffer[i] += secondCount;
						}
						/** Отладочный вывод. */Log.logger.debug(x);
					}
				}
				/** Вывод сообщения. */ Log.logger.debug(labels[10]);
				/** Цикл вывода. */
				for (int j = 0; j < bins.length; j++)
				{
					/** Проверка частоты попадания. */if (bins[j] > 0 || !isLinear)
					{
						/** Получение значения координаты. */double x = histogram.getMin() + j * minWidth;
						/** Получение типа. */				  String  k = kindLabel(kinds[j]);
						/** Отладочный вывод. */ Log.logger.debug(labels[0] + CollectionUtil.formatValue(x, 1));
						/** Отладочный вывод. */ Log.logger.debug(labels[1] + bins[j]);
						/** Отладочный вывод. */ Log.logger.debug(labels[3] + firstBuffer [j]);
						/** Отладочный вывод. */ Log.logger.debug(labels[6] + secondBuffer[j]);
						/** Отладочный вывод. */ Log.logger.debug(labels[16] + k);
					}
				}
			}

			/** Список уровней, упорядоченный по возрастанию. */	List<Integer> dates = new ArrayList<>();
			/** Создание списка имён. */ 							List<String>  names = new ArrayList<>();
			/** Признак повтора уровня. */							BooleanHolder VIOLATION = new BooleanHolder(false);
			/** Создание описателя. */								Predicate<ItemList2> match = (item) ->
			{
				/** Определение линейного режима. */boolean linear = ProgressScheduler.isLinearMode();
				/** Проверка состояния. */		  if (VIOLATION.getFlag()) return false;
				/** Проверка типа элемента. */	  if (item.getType() == ItemType.KEYPLAN)
				{
					/** Получение уровня. */ int itemTime = (int) (1000.0 * item.getTime());
					/** Повтор уровня недопустим. */
					if (dates.contains(itemTime))
					{
						VIOLATION.setFlag(true);
						return false;
					}
					/** Индекс вставки. */ int insert = -1;
					/** Поиск позиции вставки; в нелинейном режиме первый элемент проверяется без проверки границы. */
					for (int i = 0; ; i++)
					{
						if ((linear || i > 0) && i >= dates.size()) break;
						if (itemTime < dates.get(i)) { insert = i; if (linear) break; }
					}
					/** Сборка информации. */
					if (insert != -1)
					{
						dates.add(insert, itemTime);
						names.add(insert, item.getName());
						if (linear) return true;
					}
					dates.add(itemTime);
					names.add(item.getName());
					return true;
				}
				return true;
			};
			/** Обработка содержимого проекта. */	context.getItems().visit(match);
			/** Проверка нарушения. */				if (VIOLATION.getFlag()) return false;
			/** Получение границ рассматриваемой области. */
			DoublePoint3 min = bounds.getMin();
			DoublePoint3 max = bounds.getMax();
			double       minX = min.x, minZ = min.z, maxX = max.x, maxZ = max.z, maxY = max.y;
			int size = dates.size();
			/** Настройки проекта. */				ProjectSettings settings  = campaign.getProjectSettings();
			/** Поиск корневого элемента. */		ElementBuilder item       = settings.find(labels[14], Boolean.FALSE);
			/** Создание корневого элемента. */		if (item == null) item = ElementBuilder.create(AppContext3.getCurrent(), labels[14], campaign.getDocument().getOwner().getLabel(), true, true, new Date());
			/** Цикл сборки слоёв разреза. */
			for (int cnt = 0; cnt < size; cnt++)
			{
				/** Имя уровня. */				String name = names.get(cnt);
				/** Создание подэлемента. */	ElementBuilder subItem = ElementBuilder.create(AppContext3.getCurrent(), name, item, true, true, new Date());
				/** Текущий и следующий уровни. */
				double dst = dates.get(cnt);
				double src = cnt + 1 < size ? dates.get(cnt + 1) : Double.POSITIVE_INFINITY;
				dst /= 1000.0;
				src  = src != Double.POSITIVE_INFINITY ? src / 1000.0 : Double.POSITIVE_INFINITY;

				/** Секция на уровне. */
				Analysis map = new Analysis(null, campaign);
				BoundingBox2 sectionBounds = new BoundingBox2();
				sectionBounds.include(new DoublePoint3(minX, dst - 0.5 * minWidth, minZ));
				sectionBounds.include(new DoublePoint3(maxX, dst + 0.5 * minWidth, maxZ));
				/** Упаковка анализа. */		map.setBounds(sectionBounds); map.refresh();
				/** Формирование индексации. */List filters = new ArrayList<>(); filters.add(new IsolationFilter(map)); List result = new ArrayList<>();
				/** Изоляция участка. */ 		indexer.collect(filters, null, result, Integer.MAX_VALUE, false, 0, null, 0, BasePoint::new, null, 0, 3);
				/** Проверка результата. */
				if (!CollectionUtil.isEmpty(result))
				{
					/** Создание габаритов. */ BoundingBox3 area = new BoundingBox3();
					/** Перебор всех точек. */
					for (Iterator iterator = result.iterator(); iterator.hasNext();)
					{
						/** Получение точки. */	 PointState point = (PointState) iterator.next();
						/** Добавление точки. */ area.extend(point.getX(), point.getZ());
					}
					/** Проверка габаритов. */
					if (BoundingBox3.isValid(area))
					{
						/** Формирование карты. */ Analysis target = new Analysis(null, campaign); BoundingBox2 targetBounds = new BoundingBox2();
						/** Формирование нижней точки. */  targetBounds.include(new DoublePoint3(area.getMin().x, dst - 0.5 * minWidth, area.getMin().y));
						/** Формирование верхней точки. */ targetBounds.include(new DoublePoint3(area.getMax().x, dst + 0.5 * minWidth, area.getMax().y));
						/** Вставка габаритов. */ 	target.setBounds(targetBounds);
						/** Обновление контейнера. */	target.refresh();
						/** Установка признака. */		target.setFlag(labels[20], false);
						/** Построение обёртки. */		WrapperItem temp = WrapperItem.wrapChild(target, false, IsolationMode.NONE);
						/** Проверка обёртки. */ 		if (temp != null) temp.attach(subItem.getDocument(), null, false, false, false, true);
					}
				}

				/** Границы промежутка до следующего уровня. */
				double bottom = dst + minWidth;
				double top    = src != Double.POSITIVE_INFINITY ? src - indent : maxY;

				/** Секция промежутка. */
				Analysis map2 = new Analysis(null, campaign);
				BoundingBox2 bounds2 = new BoundingBox2();
				bounds2.include(new DoublePoint3(minX, bottom + 0.5 * minWidth, minZ));
				bounds2.include(new DoublePoint3(maxX, top - 0.5 * minWidth, maxZ));
				/** Упаковка анализа. */		map2.setBounds(bounds2); map2.refresh();
				/** Формирование индексации. */List filters2 = new ArrayList<>(); filters2.add(new IsolationFilter(map2)); List result2 = new ArrayList<>();
				/** Изоляция участка. */ 		indexer.collect(filters2, null, result2, Integer.MAX_VALUE, false, 0, null, 0, BasePoint::new, null, 0, 3);
				/** Проверка результата. */
				if (!CollectionUtil.isEmpty(result2))
				{
					/** Создание габаритов. */ BoundingBox3 area = new BoundingBox3();
					/** Перебор всех точек. */
					for (Iterator iterator = result2.iterator(); iterator.hasNext();)
					{
						/** Получение точки. */	 PointState point = (PointState) iterator.next();
						/** Добавление точки. */ area.extend(point.getX(), point.getZ());
					}
					/** Проверка габаритов. */
					if (BoundingBox3.isValid(area))
					{
						/** Формирование карты. */ Analysis target = new Analysis(null, campaign); BoundingBox2 targetBounds = new BoundingBox2();
						/** Формирование нижней точки. */  targetBounds.include(new DoublePoint3(area.getMin().x, bottom + 0.5 * minWidth, area.getMin().y));
						/** Формирование верхней точки. */ targetBounds.include(new DoublePoint3(area.getMax().x, top - 0.5 * minWidth, area.getMax().y));
						/** Вставка габаритов. */ 	target.setBounds(targetBounds);
						/** Обновление контейнера. */	target.refresh();
						/** Установка признака. */		target.setFlag(labels[22], false);
						/** Построение обёртки. */		WrapperItem temp = WrapperItem.wrapChild(target, false, IsolationMode.NONE);
						/** Проверка обёртки. */ 		if (temp != null) temp.attach(subItem.getDocument(), null, false, false, false, true);
					}
				}

				/** Секция под следующим уровнем. */
				if (src != Double.POSITIVE_INFINITY)
				{
					Analysis map3 = new Analysis(null, campaign);
					BoundingBox2 bounds3 = new BoundingBox2();
					bounds3.include(new DoublePoint3(minX, top - 0.5 * minWidth, minZ));
					bounds3.include(new DoublePoint3(maxX, top + 0.5 * minWidth, maxZ));
					/** Упаковка анализа. */		map3.setBounds(bounds3); map3.refresh();
					/** Формирование индексации. */List filters3 = new ArrayList<>(); filters3.add(new IsolationFilter(map3)); List result3 = new ArrayList<>();
					/** Изоляция участка. */ 		indexer.collect(filters3, null, result3, Integer.MAX_VALUE, false, 0, null, 0, BasePoint::new, null, 0, 3);
					/** Проверка результата. */
					if (!CollectionUtil.isEmpty(result3))
					{
						/** Создание габаритов. */ BoundingBox3 area = new BoundingBox3();
						/** Перебор всех точек. */
						for (Iterator iterator = result3.iterator(); iterator.hasNext();)
						{
							/** Получение точки. */	 PointState point = (PointState) iterator.next();
							/** Добавление точки. */ area.extend(point.getX(), point.getZ());
						}
						/** Проверка габаритов. */
						if (BoundingBox3.isValid(area))
						{
							/** Формирование карты. */ Analysis target = new Analysis(null, campaign); BoundingBox2 targetBounds = new BoundingBox2();
							/** Формирование нижней точки. */  targetBounds.include(new DoublePoint3(area.getMin().x, top - 0.5 * minWidth, area.getMin().y));
							/** Формирование верхней точки. */ targetBounds.include(new DoublePoint3(area.getMax().x, top + 0.5 * minWidth, area.getMax().y));
							/** Вставка габаритов. */ 	target.setBounds(targetBounds);
							/** Обновление контейнера. */	target.refresh();
							/** Установка признака. */		target.setFlag(labels[5], false);
							/** Построение обёртки. */		WrapperItem temp = WrapperItem.wrapChild(target, false, IsolationMode.NONE);
							/** Проверка обёртки. */ 		if (temp != null) temp.attach(subItem.getDocument(), null, false, false, false, true);
						}
					}
				}
			}
			/** Возврат результата. */ return true;
		}
		/** Возврат неудачи. */ return false;
	}

	/**
	 * Построить гистограмму распределения точек по высоте.
	 *
	 * @param converter конвертер индексатора.
	 * @param step шаг гистограммы.
	 * @return гистограмма или null.
	 */
	private static Histogram buildHistogram(@NotNull ConverterBase converter, double step)
	{
		/** Получение габаритов. */		BoundingBox2 bounds = converter.getBounds(true);
		/** Проверка оболочки. */		CachedShape shell = converter.getShape(); if (shell == null) return null;
		/** Получение контекста. */		Campaign campaign = converter.getCampaign();
										Context3 context = campaign != null ? campaign.getActiveContext() : null;
		/** Уровень оболочки. */		int level  = converter.getShape().getLevel();
		/** Уровень поиска. */			int search = level + 2;
		/** Нижняя граница. */			double minY = bounds.getMin().y;
		/** Количество интервалов. */	int count = 1 + (int) ((bounds.getMax().y - minY) / step);
		/** Диапазон гистограммы. */	double from = minY;
										double to   = from + step * count;
		/** Максимум и сумма попаданий. */
		int[] stats = new int[2];
		stats[0] = Integer.MIN_VALUE;
		stats[1] = 0;
		int[] bins = new int[count];
		/** Счётчики тегов по интервалам. */
		Map<Byte, int[]> tag = new HashMap<>();
		int[] firstHits  = new int[count];
		int[] secondHits = new int[count];
		tag.put(KIND_FIRST,  firstHits);
		tag.put(KIND_SECOND, secondHits);
		/** Создание потребителя. */
		Consumer<PointState> consumer = (point) ->
		{
			boolean secondary = ProgressScheduler.isCurveMode();
			double y = point.getY();
			int index = (int) ((y - minY) / step);
			if (index >= 0 && index < bins.length)
			{
				bins[index]++;
				if (bins[index] > stats[0]) stats[0] = bins[index];
				stats[1]++;
				Candidate candidate = context != null ? context.findCandidate(point.getFlags()) : null;
				if (candidate != null)
				{
					if (y < candidate.getPosition().y)
					{
						firstHits[index]++;
						if (!secondary) return;
					}
					secondHits[index]++;
				}
			}
		};
		/** Обход уровней оболочки. */
		shell.traverse(node ->
		{
			int nodeLevel = node.getLevel();
			if (nodeLevel >= level && nodeLevel <= search) ((CachedShape) node).forEachPoint(consumer, true);
			if (nodeLevel <= search) return true;
			return false;
		});
		Histogram histogram = new Histogram(bins, from, to, step, stats[1], stats[0]);
		histogram.setTag(tag);
		return histogram;
	}

	/**
	 * Создать лейбл для данного типа слоя.
	 *
	 * @param kind тип слоя.
	 * @return лейбл слоя.
	 */
	public static String kindLabel(byte kind)
	{
		/** Возврат результата. */
		return kind == KIND_FIRST ? labels[9] : (kind == KIND_SECOND ? labels[18] : (labels[15]));
	}
	/**
	 * Определить тип слоя по лейблу.
	 *
	 * @param label лейбл слоя.
	 * @return тип слоя или нулевое значение в противном случае (включая null).
	 */
	public static byte kindOf(String label)
	{
		/** Проверка данных. */ if (label ==  null) 			 return KIND_NONE;
		/** Возврат результата. */  if (label.startsWith(labels[21])) return KIND_FIRST;
		/** Возврат результата. */
		return  label.startsWith(labels[2]) ? KIND_SECOND : KIND_NONE;
	}
	/**
	 * Найти разрез на заданной высоте.
	 *
	 * @param converter конвертер индексатора.
	 * @param context содержимое проекта.
	 * @param y высота разреза.
	 * @param width требуемая ширина.
	 * @return габариты разреза и его тип.
	 */
	private static Pair <BoundingBox2, Byte> findSection(@NotNull ConverterBase converter, Context3 context, double y, double width)
	{
		/** Проверка оболочки. */ 				CachedShape shell  = converter.getShape(); if (shell == null) return new Pair<>(null, (byte) 0);
		/** Контейнер первых тегов. */			Collector first    = new Collector(0);
		/** Контейнер вторых тегов. */			Collector second   = new Collector(0);
		/** Инициализация контейнера. */		BoundingBox2 bounds = new BoundingBox2();
		/** Уровень оболочки. */				int		level  = converter.getShape().getLevel();
		/** Уровень поиска. */ 					int		search = level + 2;
		/** Создание потребителя. */			Consumer <PointState>  consumer = (point) ->
		{
			/** Определение линейного режима. */ boolean linear = ProgressScheduler.isLinearMode();
			/** Проверка расстояния. */	if (Math.abs(point.getY() - y) < 0.5 * width)
			{
				/** Добавление точки. */ bounds.includePoint(point);
				/** Получение тега.   */ Candidate tag = context != null ? context.findCandidate(point.getFlags()) : null;
				/** Проверка тега.    */ if (tag != null)
				{
					if (tag.getPosition().y > point.getY()) {first.increment(); if (linear) return; }
					second.increment();
				}
			}
		};
		/** Обход уровней оболочки. */
		shell.traverse(node ->
		{
			int nodeLevel = node.getLevel();
			if (nodeLevel >= level && nodeLevel <= search) ((CachedShape) node).forEachPoint(consumer, true);
			if (nodeLevel <= search) return true;
			return false;
		});
		/** Проверка габаритов. */				if (!BoundingBox2.isValid(bounds)) return new Pair<>(null, (byte) 0);
		/** Увеличение контейнера. */			double deltaY = converter.getSpacing(search);
												bounds.expand(deltaY, 0.0, deltaY);
		/** Получение типа слоя. */				byte  kind   = classify(first.getCount(), second.getCount());
		/** Возврат результата. */ 				return new Pair<>(bounds, kind);
	}
	/**
	 * Определить тип по вхождениям тегов.
	 * @param target целевое количество.
	 * @param anti неправильное количество.
	 * @return определённый тип.
	 */
	private static byte classify(int target, int anti)
	{
		/** Проверка на пустоту. */ if (target == 0 & anti == 0) return KIND_NONE;
		/** Проверка на первый. */  return target > 5.0 * anti ? KIND_FIRST : (anti > 5.0 * target ? KIND_SECOND : KIND_NONE);
	}
	/**
	 * Определить пропуски в разрезе.
	 * @param layers массив слоёв разреза.
	 * @return аналитики пропусков.
	 */
	private static List <Analysis> buildGaps(@NotNull List <Analysis> layers)
	{
		/** Определение линейного режима. */boolean linear = ProgressScheduler.isLinearMode();
		/** Проверка списка на пустоту. */	   if (CollectionUtil.isEmpty(layers)) return null;
		/** Получение проекта. */		   	   Campaign campaign = layers.get(0).getCampaign();
		/** Все слои из одного проекта. */
		for (Iterator <Analysis> iterator = layers.iterator(); iterator.hasNext();)
			if (iterator.next().getCampaign() != campaign) return null;
		/** Минимальное расстояние. */		   double minDelta = 1.0;
		/** Количество проверок. */			   int check = layers.size() - 1; if (check <= 0) return null;
		/** Список информации. */ 			   List<Analysis> result = new ArrayList<>();
		/** Перебор соседних слоёв. */
		for (int i = 0; i < check; i++)
		{
			/** Получение слоёв. */		 Analysis first = layers.get(i), second = layers.get(i + 1);
			/** Получение габаритов. */  BoundingBox2 firstBounds = first.getBounds(), secondBounds = second.getBounds();
			/** Получение уровней. - 1 */ DoublePoint3  firstMin = firstBounds.getMin(), firstMax = firstBounds.getMax();
			/** Получение уровней. - 2 */ DoublePoint3 secondMin = secondBounds.getMin(), secondMax = secondBounds.getMax();
			/** Проверка разности. */
			if (!(secondBounds.getCenter().y - firstBounds.getCenter().y < minDelta) || !linear)
			{
				/** Формирование габаритов. */  BoundingBox2 bounds = new BoundingBox2();
				/** Формирование нижней точки. */bounds.add (firstMin.x   , firstMax.y  , firstMin .z);
				/** Формирование верхней точки. */bounds.add (firstMax.x   , firstMax.y  , firstMax .z);
				/** Правая нижняя точка. */      bounds.add (secondMin.x, secondMin.y, secondMin.z);
				/** Правая верхняя точка. */     bounds.add (secondMax.x, secondMin.y, secondMax.z);
				/** Сборка подписи. */			String first_ = CollectionUtil.formatValue(firstMax.y, 1, LengthUnit.METRE), second_ =
											  CollectionUtil.formatValue(secondMin.y, 1, LengthUnit.METRE);
				/** Формирование подписи. */	String label = labels[4] + first_ + labels[12] + second_;
				/** Отладочный вывод. */ 		Log.logger.debug(labels[8] + label);
				/** Создание преобразования. */Transform transform = new Transform(); transform.setTranslation((Tuple3d) bounds.getCenter());
				/** Установка ориентации. */transform.setOrientation((Vector2) new geom.DoubleVector3(1, 0, 0), false);
				/** Получение полуразмеров. */double sizeX = 0.5 * bounds.getSizeX(), sizeZ = 0.5 * bounds.getSizeZ(), sizeY = 0.5 * bounds.getSizeY();
				/** Создание анализа. */ Analysis analysis = Analysis.create(transform, campaign, -sizeZ, -sizeY, -sizeX, sizeZ, sizeY, sizeX, label, 0.5F, false, false, false, false, false);
				/** Добавление анализа. */  result.add(analysis);
			}
		}
		/** Возврат результата. */ 				   return result;
	}
	/**
	 * Подготовить узел.
	 *
	 * @param node целевой узел.
	 * @return обработанный узел.
	 */
	private static Node7 prepare(@NotNull Node7 node)
	{
		/** Получение источника данных. */	Library library = node.getLibrary();
		/** Создание и приклеивание подэлемента. */
		node.attach(library.createEntry(labels[11], 0, library.getDefaultDocument().getId(), null).getDocument(), null, false, false, false, true);
		/** Регистрация узла. */			Item3  .register (node);
		/** Возврат результата. */			return node;
	}
	/**
	 * Построить разметку поверх облака точек.
	 *
	 * @param node целевой узел.
	 * @return созданный слой или null.
	 */
	public static PointCloudImport buildLabeled(@NotNull Node7 node)
	{
		/** Получение источника данных. */	Library library = node.getLibrary(); Document3 doc = library.findDocument(true);
		/** Проверка документа. */			if (doc == null || doc.isClosed()) doc = library.getDefaultDocument();
		/** Проверка документа. */			if (doc == null) return null;

		/** Создание подэлемента. */		Node7 child = Library.copy(node, node.getName() + labels[13]); child.setFlags(false, false);
		/** Создание слоя. */				PointCloudImport layer = createWithLabel(child, (node.getTitle() + labels[19]), doc);
		/** Изоляция исходника. */			node.setFlags(false, true);
		/** Зарегистрировать слой. */		Session.get().register(layer);
		/** Возврат результата. */			return layer;
	}
	/**
	 * Построить разметку поверх облака точек.
	 *
	 * @param node целевой узел.
	 * @param title заголовок объекта.
	 * @param doc целевой документ.
	 * @return созданный слой.
	 */
	public static PointCloudImport createWithLabel(@NotNull Node7 node, String title, @NotNull Document3 doc)
	{
		/** Создание контейнера для разметки по точкам для узла. */		PointCloudImport layer = new PointCloudImport(AppContext3.getCurrent(), node);
		/** Установка наименования. */		layer.setName(title, false);
		/** Обновление системы координат. */layer.refresh();
		/** Подготовка слоя к работе. */	layer.prepare();
		/** Прикрепление контейнера. */ 	layer.attach(doc, null, true, false, false, true);
		/** Отладочный вывод. */			Log.logger.debug(labels[17] + node .getBounds());
		/** Отладочный вывод. */			Log.logger.debug(labels[7] + layer.getBounds());
		/** Возврат результата. */ 			return layer;
	}
	/** Перечень наименований. */
	private static final String[]  labels;

	static
	{
		String[] collection = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u000e';
		int key = 41;
		boolean lastPart = false;
		int index = -1;
		/** Раскодирование частей; после первой строки следует вторая с другим ключом. */
		while (!packed.isEmpty())
		{
			index++;
			String part = packed.substring(index, index + partLength);
			char[] chars = part.toCharArray();
			int position = 0;
			do
			{
				int mask;
				switch (position % 7)
				{
					case 0:
						mask = 65;
						break;
					case 1:
						mask = 73;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 10;
						break;
					case 4:
						mask = 20;
						break;
					case 5:
						mask = 5;
						break;
					default:
						mask = 2;
						break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			}
			while (position < chars.length);
			collection[count++] = new String(chars).intern();
			if ((index += partLength) < packedLength)
			{
				partLength = packed.charAt(index);
				continue;
			}
			if (lastPart) break;
			packed = "";
			packedLength = "".length();
			partLength = '\u0005';
			index = -1;
			key = 101;
			lastPart = true;
		}
		labels = collection;
	}

	public static final byte 	KIND_FIRST = (byte) 1;		  /** Тег первого типа разреза. */ public static final byte KIND_SECOND  		  = (byte) 2;
		   																																																			  /** Тег отсутствия типа. */ public static final byte KIND_NONE     	  = (byte) 0;

		   																																																					   public static final  double SPACING = 5.0;

}
