package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

// Creates notices, ties them to the task they are about, and shows them: the notice goes to the task's log,
// the application log, and every registered listener (a window's onNotice).
public class Notifier
{
    private final List<Consumer<Notice>> listeners = new CopyOnWriteArrayList<>();
    private final List<Notice> shown = new CopyOnWriteArrayList<>();

    @NotNull
    public Notice create(final String text)
    {
        return new Notice(text);
    }

    public void attach(@Nullable final ParserSettings2 task, @NotNull final Notice notice)
    {
        notice.setTask(task);
    }

    public void show(@NotNull final Notice notice)
    {
        // The task's status is set before the log and the listeners are reached, so a listener
        // already sees the task updated.
        if(notice.getTask() != null)
            notice.getTask().setStatus(notice.getText());
        Log.logger.warn(notice.getText());
        notice.markShown();
        // Every shown notice is kept; getShown hands out a copy, so callers can't change this
        // list.
        shown.add(notice);
        // The loop runs over a snapshot, so a listener added or removed while a notice is shown
        // doesn't change who gets this notice.
        for(Consumer<Notice> listener : listeners)
            listener.accept(notice);
    }

    public void addListener(@NotNull final Consumer<Notice> listener)
    {
        listeners.add(listener);
    }

    public void removeListener(final Consumer<Notice> listener)
    {
        listeners.remove(listener);
    }

    public List<Notice> getShown()
    {
        return List.copyOf(shown);
    }
}
