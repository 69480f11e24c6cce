package unnamed;

import annotations.Nullable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

// The log and progress sink that loaders, importers and tasks report to (a console logger, a timed logger,
// a progress row, a progress worker). Its implementations name the same steps differently, so each step is
// declared under each of its names here, the aliases handing on to one another; the plain log lines end in
// the application log. An implementation overrides the names it knows.
public interface ParserSettings2 extends java.util.function.BiConsumer<Float, String>, Reporter3
{
    // the kind of notice and the sinks a report goes to
    default Handler getHandler() {return getKind();}
    /**
     * Without an override every report is a progress-bar notice.
     */
    default Handler getKind() {return MessageType.PROGRESSBAR;}
    /**
     * getSink, getGroupedLog and getNote hand on down to null; override the one to use. An
     * override must not call back up its chain, or the calls never end.
     */
    default @Nullable GroupedLog getSink() {return getGroupedLog();}
    default @Nullable GroupedLog getGroupedLog() {return getNote();}
    default @Nullable GroupedLog getNote() {return null;}
    /**
     * getReporter, getReport and getProgressBar hand on down to null the same way.
     */
    default @Nullable ProgressPanel getReport() {return getProgressBar();}
    default @Nullable ProgressPanel getProgressBar() {return null;}
    default @Nullable ProgressPanel getReporter() {return getReport();}
    /** Whether printStatus shows the collected messages: when there are some. */
    default boolean isStatusEnabled() {return getSink() != null;}
    /** The collected messages as one text, else the status. */
    default String getSummary() {GroupedLog sink = getSink(); return sink != null ? sink.dump() : getStatus();}
    /** The sink a loader handed this one reports its progress to: this sink itself unless it hands on to another. */
    default ParserSettings2 getSettings() {return this;}

    // messages
    default void info(String msg) {Log.logger.info(msg);}
    /**
     * Without an override all message kinds end in the application log at their level.
     */
    default void warn(String msg) {Log.logger.warn(msg);}
    default void error(String msg) {Log.logger.error(msg);}
    default void debug(String msg) {Log.logger.debug(msg);}
    default void trace(String msg) {Log.logger.trace(msg);}
    /**
     * Any level but ERROR, WARN and DEBUG, null included, is logged as info.
     */
    default void log(Level2 level, String msg) {
        if(level == Level2.ERROR) error(msg);
        else if(level == Level2.WARN) warn(msg);
        else if(level == Level2.DEBUG) debug(msg);
        else info(msg);
    }
    /**
     * Only ERROR and WARNING are kept apart; every other level is logged as info.
     */
    default void publish(LogLevel level, Message2 message) {
        if(level == LogLevel.ERROR) error(message.toString());
        else if(level == LogLevel.WARNING) warn(message.toString());
        else info(message.toString());
    }
    default void report(String msg, @Nullable Throwable cause) {
        // The stack trace of the cause follows the message after a line break.
        error(cause == null ? msg : msg + "\n" + Log.stackTrace(cause));
    }
    default void warning(String msg) {warn(msg);}
    /**
     * A null text is dropped.
     */
    default void logMessage(@Nullable String text) {if(text != null) info(text);}
    default void logInfo(String text) {info(text);}
    default void logError(String text) {error(text);}
    default void logWarning(String text) {warn(text);}
    default void logNotice(String text) {info(text);}
    default void logDebug(String text) {debug(text);}
    default void logWithTag(String tag, String message) {info(tag + ": " + message);}
    default void appendLog(String text) {logMessage(text);}
    default void addLine(String line) {logMessage(line);}
    default void onEvent(String event) {logMessage(event);}
    default void infoAll(String[] messages) {for(String m : messages) info(m);}
    default void warnAll(String[] messages) {for(String m : messages) warn(m);}
    default void addLines(String[] lines) {for(String l : lines) addLine(l);}
    /**
     * The default history is a fresh empty list on every call, so removing has no effect and
     * getCount is 0 unless getLines or one above it is overridden.
     */
    default void removeLine(String line) {getHistory().remove(line);}
    default void removeLines(String[] lines) {for(String l : lines) removeLine(l);}
    default void reportException(Throwable e) {error(Log.stackTrace(e));}
    default void addError(String text) {error(text);}
    default void addInfo(String text) {info(text);}
    default void addException(Throwable e) {reportException(e);}
    default void reportError(Exception e) {reportException(e);}
    default void report(Message2 message) {info(message.toString());}
    default void addMessage(String title, String text) {info(title + " " + text);}
    default void step(String name, LiteralMessage message) {info(name + " " + message);}
    default void addNote(String title, String text) {info(title + " " + text);}
    default void clearNote() {}
    default List<String> getHistory() {return getMessages();}
    default List<String> getMessages() {return getLines();}
    /**
     * A new list each call; nothing is kept.
     */
    default List<String> getLines() {return new ArrayList<>();}
    default int getCount() {return getHistory().size();}

    // status and result
    default void setStatus(String msg) {info(msg);}
    default void status(String msg) {setStatus(msg);}
    default void setMessage(String msg) {setStatus(msg);}
    /**
     * Status, label and name hand on down to the class's simple name unless overridden.
     */
    default String getStatus() {return getLabel();}
    default void setResult(String result) {setStatus(result);}
    default void setDetail(@Nullable String detail) {if(detail != null) setStatus(detail);}
    default String getLabel() {return getName();}
    default String getName() {return getTitle();}
    default String getTitle() {return getClass().getSimpleName();}
    default void setTitle(String title) {setStatus(title);}
    default void printStatus() {info(getStatus());}

    // progress (a fraction 0..1, or a percentage where the implementation counts so)
    default boolean setProgress(@Nullable Float progress) {return updateProgress(progress);}
    default boolean updateProgress(@Nullable Float progress) {return false;}
    default float getProgressFraction() {return 0f;}
    @Override
    default void accept(@Nullable Float progress, @Nullable String message) {
        // Progress is passed on even when null; the status changes only for a message.
        setProgress(progress);
        if(message != null) setStatus(message);
    }

    // lifetime and timing
    default void start() {resetTimer();}
    /**
     * finish goes to stop and stop to flush, so overriding flush covers all three.
     */
    default void stop() {flush();}
    default void finish() {stop();}
    default void reset() {clear();}
    default void clear() {}
    default void flush() {}
    default void resetTimer() {resetStartTime();}
    default void resetStartTime() {}
    default long getStartTime() {return getStartMillis();}
    default long getStartMillis() {return Log.startMillis;}
    default long getStopMillis() {return System.currentTimeMillis();}
    /**
     * Milliseconds.
     */
    default long getElapsed() {return System.currentTimeMillis() - getStartTime();}

    // presentation settings
    default void setVerbosity(int level) {}
    default int getVerbosity() {return 0;}
    default void setTags(String[] tags) {}
    default void setPrefix(String prefix) {}
    default void setSources(String[] files) {}
    default void setKeys(String modelKey, String perspectiveKey) {}
    default void setForeground(String color) {}
    default void setHighlight(String color) {}
    default void setPosition(int position) {}
    default int getPosition() {return 0;}
    default void show() {printStatus();}
    default void refresh() {}
    default void detach() {}
    /**
     * detach does nothing by default.
     */
    default void notifyHost() {detach();}

    // the view of the task in a list of tasks: a line with its status, where the implementation shows no other
    default Component getComponent(ViewMode mode) {return createView(mode);}
    default Component createView(ViewMode mode) {return render(mode);}
    /**
     * A new label of the status on each call.
     */
    default Component render(ViewMode mode) {return new JLabel(getStatus());}

    // a button that acts on the task, where the implementation shows one
    default AbstractButton createButton() {return getButton();}
    default AbstractButton getActionButton() {return getButton();}
    /**
     * No button by default; createButton and getActionButton both end here.
     */
    default AbstractButton getButton() {return null;}
}
