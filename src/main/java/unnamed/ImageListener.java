package unnamed;

import java.util.EventListener;

/**
 * 图层事件监听器
 */
public interface ImageListener extends EventListener {

    /**
     * 图层创建
     * @param e 图层事件
     */
    void onCreated(ImageEvent e);

    /**
     * 图层变更
     * @param e 图层事件
     */
    void onChanged(ImageEvent e);

    /**
     * 图层删除
     * @param e 图层事件
     */
    void onDeleted(ImageEvent e);

    /**
     * 图层移动
     * @param e 图层事件
     */
    void onMoved(ImageEvent e);

    /**
     * 图层被选中
     * @param e 图层事件
     */
    void onSelected(ImageEvent e);

    // the calls NodeTreeModel makes (with its event map as the source) hand on to the callbacks above
    default void treeChanged(EventData e) {
        onChanged(new ImageEvent(e));
    }

    default void treeRefreshed(EventData e) {
        onChanged(new ImageEvent(e));
    }

    default void nodeAdded(EventData e) {
        onCreated(new ImageEvent(e));
    }

    default void nodeUpdated(EventData e) {
        onChanged(new ImageEvent(e));
    }

    default void nodeRemoved(EventData e) {
        onDeleted(new ImageEvent(e));
    }
}
