package unnamed;

/** Makes the layers that the item menus start: the section layer of a measured node (its "extract" entry). */
public class TaskFactory
{
	/**
	 * Сформировать слой разреза.
	 * @param node узел измерений.
	 * @param margin зазор.
	 * @return слой разреза или null.
	 */
	public static PointCloudImport buildLayer(Node7 node, double margin)
	{
		/** Проверка входных параметров. */
		if (node == null) return null;
		/** Получение габаритного контейнера по узлу. */
        BoundingBox2 bounds = node.getBounds();
		/** Проверка валидности контейнера. */
		if (!BoundingBox2.isValid(bounds)) return null;
		/** Добавление зазора. */
        bounds.setMargin(margin);
		/** Получение анализа по образцу. */
		Analysis sample = Analysis.create(bounds, node.getCampaign());
		/** Проверка полученного анализа. */
		if (sample == null) return null;
		/** Создание слоя. */
		PointCloudImport layer = new PointCloudImport(AppContext3.getCurrent(), sample);
		/** Обновление системы координат. */	layer.refresh();
		/** Подготовка слоя к работе. */		layer.prepare();
		/** Возврат результата. */
		return layer;
	}
}
