package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.awt.event.ActionListener;

/**
 * Factory of UI components and widgets.
 */
public abstract class ComponentFactory {
    
    abstract public ActionListener createListener(Reporter3 model);
    abstract public void start();
    abstract public Reporter3 create(Handler handler, Object... params);
    abstract public Reporter3 wrap(Reporter3 model);
    abstract public Reporter3 build(Object... params);
    abstract public Reporter3 make(@NotNull Object... args);
    abstract public Reporter3 invoke(Reporter3 model, Object... params);
    abstract public Reporter3 combine(Reporter3 paramSource, Reporter3 paramSink);
	abstract public void attach(Reporter3 model);
	abstract public void detach(Reporter3 model);
	abstract public Dimension getPreferredSize();
	abstract public void setEnabled(Reporter3 model, boolean enabled);

    private static int[] sharedTable;

    static {
        if (getTable() == null) {
            setTable(new int[5]);
        }
    }

    @NotNull
    public static Reporter3 createLogger(@Nullable String tabTag,
        @Nullable String message, @Nullable Float prog) {
        final int[] table = getTable();
        final AppContext3 appContext = AppContext3.getInstance();
        final String tag = (tabTag == null) ? "": tabTag;
        final String msg = (message == null) ? "": message;
        if (appContext == null) {
            final TimedLogger logger = new TimedLogger(false, msg, tag);
            if(prog!=null)logger.setProgress(prog);
            return logger;
        } else {
            final ComponentFactory fact = appContext.getComponentFactory();
            Reporter3 result;
            if (prog == null) {
                result = fact.make(tag);
                if (table == null) {
                    result = fact.make(tag, prog);
                }
            } else {
                result = fact.make(tag, prog);
            }
            result.logInfo(msg);
            result.printStatus();

            return result;
        }
    }

    abstract public Reporter3 createFrom(@NotNull ActionType2 actionModel, @NotNull FileEntry entry);

    /** Shows a report's card again after its file changed: laid out at once when asked, else posted to wait for the user. */
    public void refresh(@NotNull Reporter3 report, boolean now) {
        if (now) {
            report.refresh();
        } else {
            report.requestRefresh();
        }
    }

    /** Shows a card again after the user acted on it, with its updated state (see {@link #refresh}). */
    public void show(@NotNull Reporter3 card, boolean now) {
        refresh(card, now);
    }

    /** Shows a message to the user: on a report card of its own, published. */
    public void showMessage(String message) {
        publishReport(make(message));
    }

    /** Shows an attached report to the user: its card is enabled and its status printed. */
    public void publishReport(@NotNull Reporter3 report) {
        setEnabled(report, true);
        report.printStatus();
    }

    /** Tells the user that a task finished: a card with the message and the action, attached and published. */
    public void complete(String message, ActionListener action) {
        Reporter3 card = createItem(null, null, message, action);
        attach(card);
        publishReport(card);
    }

    /** Tells the user that a task was closed before it finished (see {@link #showMessage}). */
    public void close(String message) {
        showMessage(message);
    }

    abstract public Reporter3 createItem(@Nullable String opcode, @Nullable String fname,
        @NotNull String message, @NotNull ActionListener command);

    static public void setTable(int[] sharedTable) {
	    ComponentFactory.sharedTable = sharedTable;
    }

    static public int[] getTable() {
	    return sharedTable;
    }

}
