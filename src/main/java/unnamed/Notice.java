package unnamed;

import annotations.Nullable;

// A message for the user about a background task (e.g. an import that failed), with the task's log attached.
public class Notice
{
    private final String text;
    @Nullable
    private ParserSettings2 task;
    private boolean shown;

    public Notice(final String text)
    {
        // Null text becomes empty, so getText and toString never return null.
        this.text = text == null ? "" : text;
    }

    public String getText()
    {
        return text;
    }

    @Nullable
    public ParserSettings2 getTask()
    {
        return task;
    }

    /**
     * Package-private: only this package attaches the task and marks the notice as shown.
     */
    void setTask(@Nullable final ParserSettings2 task)
    {
        this.task = task;
    }

    public boolean isShown()
    {
        return shown;
    }

    void markShown()
    {
        shown = true;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
