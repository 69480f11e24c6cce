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
}
