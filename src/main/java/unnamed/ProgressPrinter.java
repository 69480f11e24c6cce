package unnamed;

import java.io.PrintStream;
import java.util.function.Consumer;

// Prints the progress of a console run (a percentage) on one line, only when the whole percent changes.
public class ProgressPrinter implements Consumer<Float>
{
    private final PrintStream out;
    /**
     * Starts at -1 so that the first value, even 0, is printed.
     */
    private int lastPercent = -1;

    public ProgressPrinter()
    {
        this(System.out);
    }

    public ProgressPrinter(final PrintStream out)
    {
        this.out = out;
    }

    @Override
    public void accept(final Float progress)
    {
        if(progress == null)
            return;
        // Takes a percentage and clamps it to 0..100 before rounding, so 42.6 prints 43.
        final int percent = Math.round(Math.max(0f, Math.min(100f, progress)));
        if(percent == lastPercent)
            return;
        lastPercent = percent;
        // The carriage return keeps the next print on the same line.
        out.print(percent + " %\r");
        // A newline after 100 so later output starts on a fresh line.
        if(percent == 100)
            out.println();
    }
}
