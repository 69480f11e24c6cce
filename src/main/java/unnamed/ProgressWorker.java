package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Component;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.event.EventListenerList;

public class ProgressWorker extends SwingWorker<Integer, Integer> implements ParserSettings2, ProgressSink {

    public static ProgressWorker create() {
        return new ProgressWorker();
    }

    @Nullable
    protected StepProgress context;

    @Nullable
    protected ProgressPanel reporter;

    protected Settings3 params = new Settings3();

    protected boolean cancellable = true;
    protected boolean cancelRequested = false;

    protected volatile boolean paused = false;

    protected boolean pausable = false;

    protected String key;
    protected String stage;
    protected String name = "";
    protected String heading = "";
    protected String subheading = "";
    protected String detail = "";

    protected Date startTime;
    protected Date endTime;

    protected boolean backgroundDone = false;
    @NotNull
    protected ParserSettings2 delegate;

    private Runnable onDone;

    protected ProgressView view;
    @Deprecated
    protected JLabel label;

    @Nullable
    public StepProgress getContext() {
        return context;
    }

    /** The nested progress of the task (the same as getContext). */
    @Nullable
    public StepProgress getLegend() {
        return context;
    }

    @Nullable
    public AbstractProgress getContextInfo() {
        return context == null ? null : context.getInfo();
    }

    public void setContext(StepProgress context) {
        this.context = context;
    }

    @Override
    @Nullable
    public ProgressPanel getReporter() {
        return reporter;
    }

    protected void showMessage(String msg) {
        if (label != null) {
            label.setText(msg + " ");
        }
        if (view != null)
            view.report(msg);
    }

    /** Returns whether the current context accepts the message; false without a context. */
    public boolean accepts(@Nullable Message2 message) {
        AbstractProgress progress = getContext();
        if (progress == null)
            return false;
        return progress.notifyListener(message);
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getSubheading() {
        return subheading;
    }

    public void setSubheading(String subheading) {
        this.subheading = subheading;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }


    public PerfTimer getModel() {
        return model;
    }

    public void setModel(PerfTimer model) {
        this.model = model;
    }

    @NotNull
    public ParserSettings2 getDelegate() {
        return delegate;
    }

    /** The log of the task: its delegate. */
    @NotNull
    public ParserSettings2 getLog() {
        return delegate;
    }

    public boolean setDelegate(@NotNull ParserSettings2 delegate) {
        if (delegate == null)
            return false;
        this.delegate = delegate;
        return true;
    }

    public boolean createDelegate(String title, String type) {
        Object instance = ComponentFactory.createLogger(title, type, 0f);
        if (instance instanceof ParserSettings2) {
            final ParserSettings2 result = (ParserSettings2) instance;
            setDelegate(result);
            return true;
        }
        return false;
    }

    protected PerfTimer model;
    protected List<String> items;
    protected Settings3 weights;

    @Deprecated
    public void setItems(List<String> items) {
        this.items = items;
    }

    @Deprecated
    public void setWeights(Settings3 weights) {
        this.weights = normalize(weights);
    }

    private static Settings3 normalize(Settings3 weights) {
        weights = new Settings3(weights);
        float total = 0f;
        for (int i = 0; i < weights.size(); i++) {
            final String key = (String) weights.keyAt(i);
            total += (Float) weights.get(key);
        }
        if (total != 0) {
            float factor = 1f / total;
            for (int i = 0; i < weights.size(); i++) {
                final String key = (String) weights.keyAt(i);
                weights.put(key, factor * (Float) weights.get(key));
            }
        }
        return weights;
    }

    public void setKey(String key) {
        this.key = key;
    }

    protected float accumulated = 0.0f;
    protected int weight = 0;

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public float advance(float inc) {
        int prev = (int) accumulated;
        float unitInc = 0;
        if (weights.containsKey(key)) {
            unitInc = (Float) weights.get(key);
        } else {
            Log.LOGGER.error(strings[2] + key);
        }
        accumulated += weight * unitInc * inc;
        if (prev != (int) accumulated)
            updateProgress(accumulated);
        return accumulated;
    }

    public Settings3 getParams() {
        return params;
    }

    public void setParams(Settings3 params) {
        this.params = params;
    }

    @NotNull
    private final EventListenerList listeners = new EventListenerList();

    /**
     * Add a progress listener, ignoring one that is already registered<br>
     *
     * @param listener The listener to be registered
     * @see #removeListener
     * @see #removeAllListeners
     * @see EventListenerList#add
     */
    public void addListener(ContextListener listener) {
        for (ContextListener each : listeners.getListeners(ContextListener.class)) {
            if (each == listener)
                return;
        }
        listeners.add(ContextListener.class, listener);
    }

    /**
     * Remove all the registered listeners. <br>
     * This method iterates over the listeners and remove each
     * individually
     *
     * @see #addListener
     * @see #removeListener
     */
    public void removeAllListeners() {
        for (ContextListener listener : listeners.getListeners(ContextListener.class)) {
            listeners.remove(ContextListener.class, listener);
        }
    }

    /**
     * Removes a specific listener.
     *
     * @param listener the listener to remove
     */
    public void removeListener(ContextListener listener) {
        listeners.remove(ContextListener.class, listener);
    }

    public ContextListener[] getListeners() {
        return listeners.getListeners(ContextListener.class);
    }

    public ProgressWorker() {
        this(new ProgressPanel());
    }

    public ProgressWorker(@Nullable ProgressPanel reporter) {
        super();
        this.reporter = reporter;
        startTime = new Date();
        name = strings[0];
        model = new PerfTimer();
        delegate = new ConsoleLogger();

        if (this.reporter != null)
            addPropertyChangeListener(this.reporter);
    }

    public ProgressWorker(Settings3 params, ProgressPanel reporter) {
        this(reporter);
        setParams(params);
    }

    public void setOnDone(Runnable onDone) {
        this.onDone = onDone;
    }

    public int progressValue() {
        return this.getProgress();
    }

    /** Progress in whole percent (0..100). */
    public boolean updateProgress(int percent) {
        return updateProgress((float) percent);
    }

    /** Reports the task's progress in whole percent (0..100), as {@link #updateProgress(int)}. */
    protected void reportProgress(int percent) {
        updateProgress(percent);
    }

    @Override
    public boolean updateProgress(@Nullable Float workDone) {
        if (workDone == null)
            return false;
        int progressPercent = (int) CollectionUtil.clamp(workDone, 0, 100);
        if (view != null)
            view.setFraction(progressPercent / 100f);
        Context ctx = null;
        for (ContextListener progressListener : getListeners()) {
            Settings3 settings = new Settings3();
            settings.put(strings[3], this);
            if (ctx == null) {
                ctx = new Context(settings);
            }
            progressListener.onUpdate(ctx);
        }
        setProgress(progressPercent);
        return true;
    }

    @Override
    public float getProgressFraction() {
        return getDelegate().getProgressFraction();
    }

    /** Update status and view. */
    public void showStatus(@Nullable String message) {
        getDelegate().setStatus(message);
        showMessage(message);
    }

    /**
     * Process a status update.
     */
    @Override
    public void accept(@Nullable Float workDone, @Nullable String message) {
        if (workDone != null)
            updateProgress(workDone);
        if (message != null)
            showStatus(message);
    }

    @Override
    protected void process(List<Integer> chunks) {
        if (chunks.isEmpty()) return;
        int value = chunks.get(chunks.size() - 1);
        updateProgress((float) value);
    }

    @Override
    public Integer doInBackground() {
        requestCancelCheck();
        checkPauseState();
        backgroundDone = true;
        return null;
    }

    @Override
    public void done() {
        endTime = new Date();
        Context ctx = null;
        for (ContextListener progressListener : getListeners()) {
            Settings3 settings = new Settings3();
            settings.put(strings[1], this);
            if (ctx == null) {
                ctx = new Context(settings);
            }
            progressListener.onFinish(ctx);
        }
        removeAllListeners();
        if (reporter != null)
            reporter.complete();
        if (onDone != null)
            onDone.run();
        finishCheck();
        afterDone();
    }

    /** Cancels the worker now if a cancel was requested while it could not be cancelled. */
    protected void requestCancelCheck() {
        if (cancelRequested && cancellable && !isCancelled())
            cancel(true);
    }

    /** Waits while the worker is paused (and not cancelled). */
    protected void checkPauseState() {
        while (paused && !isCancelled()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.LOGGER.debug(Log.describe(e));
                return;
            }
        }
    }

    /** Ends the log of the worker once it is done. */
    protected void finishCheck() {
        getDelegate().finish();
    }

    public void afterDone() {

    }

    /**
     * Pause the thread
     */
    public final void pause() {
        if (!pausable) return;

        if (isPaused() || isDone()) {
            return;
        }

        paused = true;

        Context ctx = null;
        for (ContextListener progressListener : getListeners()) {
            Settings3 settings = new Settings3();
            settings.put(strings[3], this);
            if (ctx == null) {
                ctx = new Context(settings);
            }
            progressListener.onOpen(ctx);
        }
    }

    public void fireUpdated() {
        Context ctx = null;
        for (ContextListener progressListener : getListeners()) {
            Settings3 settings = new Settings3();
            settings.put(strings[3], this);
            if (ctx == null) {
                ctx = new Context(settings);
            }
            progressListener.onChange(ctx);
        }
    }


    /**
     * Set a name for the progress
     */
    public final void setName(String name) {

        this.name = name;

        Context ctx = null;
        for (ContextListener progressListener : getListeners()) {
            Settings3 settings = new Settings3();
            settings.put(strings[3], this);
            if (ctx == null) {
                ctx = new Context(settings);
            }
            progressListener.onCreate(ctx);
        }

    }

    /**
     * Resume the thread
     */
    public final void resume() {
        if (!isPaused() || isDone()) {
            return;
        }

        // Set the flag
        paused = false;

        Context ctx = null;
        for (ContextListener progressListener : getListeners()) {
            Settings3 settings = new Settings3();
            settings.put(strings[3], this);
            if (ctx == null) {
                ctx = new Context(settings);
            }
            progressListener.onClose(ctx);
        }
    }

    /**
     * Request cancel; waits until the worker is cancellable.
     */
    public void requestCancel() {
        if (isDone())
            return;
        cancelRequested = true;
        boolean cancelled = false;
        while (!cancelled) {
            if (cancellable) {
                cancel(true);
                cancelled = true;
                Context ctx = null;
                for (ContextListener progressListener : getListeners()) {
                    Settings3 settings = new Settings3();
                    settings.put(strings[3], this);
                    if (ctx == null) {
                        ctx = new Context(settings);
                    }
                    progressListener.onSelect(ctx);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.LOGGER.debug(Log.describe(e));
            }
        }
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isBackgroundDone() {
        return backgroundDone;
    }

    /** The stage of a TaskManager batch that runs this task; null for the batch's first stage. */
    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    /** Whether the task was executed (it is running or done). */
    public boolean isStarted() {
        return getState() != StateValue.PENDING;
    }

    @Override
    public void setStatus(String msg) {
        delegate.setStatus(msg);
    }

    @Override
    public void setVerbosity(int val) {
        delegate.setVerbosity(val);
    }

    @Override
    public int getVerbosity() {
        return delegate.getVerbosity();
    }

    @Override
    public Handler getHandler() {
        return delegate.getHandler();
    }

    @Override
    public String getStatus() {
        return delegate.getStatus();
    }

    @Override
    public void info(String msg) {
        delegate.info(msg);
    }

    @Override
    public List<String> getMessages() {
        return delegate.getMessages();
    }

    @Override
    public void warn(String msg) {
        delegate.warn(msg);
    }

    @Override
    public void infoAll(String[] messages) {
        delegate.infoAll(messages);
    }

    @Override
    public void error(String msg) {
        delegate.error(msg);
    }

    /** An error under a heading (the step that failed). */
    public void error(String title, String msg) {
        error(title + " " + msg);
    }

    /** The sink the task's steps report their progress and messages to: the worker itself. */
    public ProgressWorker getTracker() {
        return this;
    }

    @Override
    public void warnAll(String[] messages) {
        delegate.warnAll(messages);
    }

    @Override
    public Component getComponent(ViewMode viewMode) {
        return delegate.getComponent(viewMode);
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public AbstractButton getButton() {
        return delegate.getButton();
    }

    @Override
    public void show() {
        delegate.show();
    }

    @Nullable
    @Override
    public GroupedLog getGroupedLog() {
        return delegate.getGroupedLog();
    }

    @Override
    public void setKeys(String modelKey, String perspectiveKey) {
        delegate.setKeys(modelKey, perspectiveKey);
    }

    @Override
    public void debug(String msg) {
        delegate.debug(msg);
    }

    @Override
    public void trace(String msg) {
        delegate.trace(msg);
    }

    @Override
    public void setForeground(String fg) {
        delegate.setForeground(fg);
    }

    @Override
    public void setHighlight(String fg) {
        delegate.setHighlight(fg);
    }

    @Override
    public void log(Level2 level, String record) {
        delegate.log(level, record);
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    public long getStartMillis() {
        return delegate.getStartMillis();
    }

    @Override
    public long getStopMillis() {
        return delegate.getStopMillis();
    }
    private static final String[] strings;
    private static Flags4[] registry;

    public static void setRegistry(Flags4[] registry) {
        ProgressWorker.registry = registry;
    }

    public static Flags4[] getRegistry() {
        return registry;
    }

    // Decodes the string table in two blocks, each part prefixed by its length.
    static {
        String[] result = new String[4];
        Flags4[] flags = new Flags4[1];
        int count = 0;
        setRegistry(flags);
        String data = "";
        int dataLength = data.length();
        char partLength = '\u000b';
        int pos = -1;
        int key = 104;
        boolean lastBlock = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            result[count++] = new String(chars).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 'A';
            pos = -1;
            key = 46;
            lastBlock = true;
        }
        strings = result;
    }
}
