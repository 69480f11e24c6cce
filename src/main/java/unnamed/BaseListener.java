package unnamed;

public abstract class BaseListener implements ContextListener {

    @Override
    public void onCreate(Context context) {}

    @Override
    public void onUpdate(Context context) {}

    @Override
    public void onOpen(Context context) {}

    @Override
    public void onClose(Context context) {}

    @Override
    public void onSelect(Context context) {}

    @Override
    public void onChange(Context context) {}

    @Override
    public void onFinish(Context context) {}

    /** A change of the document model; a listener that follows the model overrides it. */
    public void handleEvent(EventWrapper2 event) {}
}
