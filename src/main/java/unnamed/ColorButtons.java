/*
 * Builds Swing buttons that display and edit the color held in a ColorSelectionModel.
 * createColorButton adds a click handler that opens a JColorChooser through showColorDialog, which
 * writes the picked color back into the model. A change listener handed to a ModelAncestorListener
 * repaints the button from the model through updateButtonColors. The background shows the selected
 * color, and the text is black or white depending on how bright that color is. Display strings
 * come from a static table filled in when the class loads.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JRootPane;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeListener;

public class ColorButtons {

    /**
     * HSB brightness cutoff on the 0..1 scale; colors brighter than this get black text.
     */
    private static final float brightnessThreshold = 0.5f;

    /**
     * Reads the model's color, so that color must be non-null. RGBtoHSB returns {hue, saturation,
     * brightness}, and only brightness (index 2) is tested. For example, blue 128 gives 128/255 ≈
     * 0.502, so the text is black; blue 127 gives ≈ 0.498, so the text is white.
     */
    public static void updateButtonColors(JButton button, ColorSelectionModel model) {
        Color current = model.getSelectedColor();
        button.setBackground(current);
        float[] components = Color.RGBtoHSB(current.getRed(), current.getGreen(), current.getBlue(), null);

        // The comparison is strict, so a brightness of exactly 0.5 gets white text.
        if (components[2] > brightnessThreshold)
            button.setForeground(Color.black);
        else
            button.setForeground(Color.white);
    }

    /**
     * Not instantiable; every member is static.
     */
    private ColorButtons() {
    }

    /**
     * A null model is logged with labels[1] and no dialog opens. Otherwise the modal chooser opens
     * over parent, titled from labels[0] and preselected with initial.
     */
    public static void showColorDialog(JRootPane parent, ColorSelectionModel model, Color initial) {
        if (model == null) {
            Log.info(labels[1]);
            return;
        }
        CollectionUtil.refresh();
        Color color = JColorChooser
                .showDialog(parent,
                        Message2.format(
                                labels[0],
                                new Object[0]
                        ),
                        initial);
        // showDialog returns null on cancel, so cancelling leaves the model's color unchanged.
        if (color != null)
            model.setSelectedColor(color);
    }

    /**
     * Reuses the given button or creates one. The dialog's starting color is fixed here, once:
     * initial if given, otherwise the model's color at creation time, not whatever the model holds
     * later.
     */
    public static JButton createColorButton(@Nullable JButton button, @NotNull ColorSelectionModel model, @Nullable JRootPane parent, @Nullable Color initial) {
        JButton btn = button == null ? new JButton() : button;
        Color original = initial == null ? model.getSelectedColor() : initial;
        AtomicBoolean running = new AtomicBoolean(false);

        btn.addActionListener(l -> {
            // compareAndExchange returns the value it found. Only a false result means this click
            // set the flag, so clicks that arrive while a dialog is already open are ignored.
            if (!running.compareAndExchange(false, true)) {
                // The modal dialog blocks inside showColorDialog, so the button stays disabled and
                // the flag stays set until the dialog closes.
                btn.setEnabled(false);

                JRootPane pane = parent;
                // Without an explicit parent, the dialog uses the current application's frame; if
                // there is none, pane stays null.
                if (pane == null && App.current() != null && App.current().getFrame() != null)
                    pane = App.current().getFrame().getRootPane();
                showColorDialog(pane, model, original);

                btn.setEnabled(true);
                running.set(false);
            }
        });

        ChangeListener changeListener = e -> {
            updateButtonColors(btn, model);
        };

        // Repainting on model changes goes through this ancestor listener, which receives both the
        // model and the repaint callback.
        btn.addAncestorListener(new ModelAncestorListener(model, changeListener));
        // Paints once immediately, so the button shows the model's color before any change
        // arrives.
        updateButtonColors(btn, model);
        return btn;
    }

    /**
     * Display strings: index 0 is the dialog title and index 1 is logged when the model is
     * missing.
     */
    private static final String[] labels;

    static {
        // Decodes the label table.
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first chunk. Each later chunk's length is read from the character just
        // after the previous chunk.
        char chunkLength = '\u001e';
        int position = -1;
        outer: while (true) {
            if (encoded.isEmpty()) { labels = decoded; break; } // the table is empty: the strings stay unset
            position++;
            // position starts at -1, so the first increment reads from 0; later increments step
            // past the length character.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charCount = chars.length;
            int charIndex = 0;
            int limit = charCount;
            char[] buffer = chars;
            int key = 58;
            int state;
            // State 0 transforms one character and state 1 checks whether the chunk is done.
            // Starting in state 1 just runs the check first.
            if (charCount <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int stepKey = key;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char[] out = target;
                        int outIndex = targetIndex;
                        int mixKey = stepKey;
                        char original = target[targetIndex];
                        int salt;
                        switch (charIndex % 7) {
                            case 0:
                                salt = 84;
                                break;
                            case 1:
                                salt = 71;
                                break;
                            case 2:
                                salt = 3;
                                break;
                            case 3:
                                salt = 65;
                                break;
                            case 4:
                                salt = 106;
                                break;
                            case 5:
                                salt = 72;
                                break;
                            default:
                                salt = 32;
                                break;
                        }
                        // XOR with key ^ salt, where salt cycles with the character's index mod 7;
                        // applying it twice restores a character.
                        out[outIndex] = (char) (original ^ (mixKey ^ salt));
                        charIndex++;
                        // key is a nonzero constant, so each pass transforms exactly one
                        // character.
                        if (key != 0) {
                            break;
                        }
                        stepKey = key;
                        target = buffer;
                        targetIndex = key;
                    }
                    state = 1;
                    continue;
                }
                int bound = limit;
                char[] unusedBuffer = buffer;
                int unusedKey = key;
                limit = bound;
                // Once every character has been transformed, the buffer holds one finished string,
                // interned and stored in table order.
                if (bound <= charIndex) {
                    String value = new String(buffer).intern();
                    int unusedLimit = limit;
                    decoded[index++] = value;
                    // If input remains, the next chunk length is read and the outer loop starts
                    // that chunk; otherwise the table is published.
                    if ((position += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        break;
                    }
                    labels = decoded;
                    break outer;
                }
                state = 0;
            }
        }
    }
}
