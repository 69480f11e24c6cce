/*
 * Turns ContextListener into a partial adapter: six callbacks get empty default bodies, but
 * onClose has none, so every implementor must still write onClose.
 */
package unnamed;

public interface DefaultListener extends ContextListener {

    @Override
    public default void onCreate(Context context) {}

    @Override
    public default void onUpdate(Context context) {}

    @Override
    public default void onOpen(Context context) {}

    @Override
    public default void onSelect(Context context) {}

    @Override
    public default void onChange(Context context) {}

    @Override
    public default void onFinish(Context context) {}
}
