package unnamed;

import java.awt.Color;
import java.awt.Font;

/** What a tree-table cell shows: its text, font, colour and an optional progress bar. */
public class CellState {
    /**
     * All fields start unset: null text, font and colour, progress 0, no bar.
     */
    public String text;
    public Font font;
    public Color foreground;
    public int progress;
    public boolean progressVisible;
}
