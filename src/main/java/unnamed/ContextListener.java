/*
 * Declares seven callbacks that all receive a Context; as an EventListener subtype it follows the
 * standard listener-tagging convention.
 */
package unnamed;

import java.util.EventListener;

public interface ContextListener extends EventListener {

    void onCreate(Context context);

    void onUpdate(Context context);

    void onOpen(Context context);

    void onClose(Context context);

    void onSelect(Context context);

    void onChange(Context context);

    void onFinish(Context context);
}
