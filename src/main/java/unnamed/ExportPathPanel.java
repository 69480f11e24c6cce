/*
 * Lets the user switch a RuleSetManager on or off, choose a file for it, and load rules from that
 * file, showing the manager's reporter summary after each change. The constructor runs buildUi,
 * which first copies the manager's current file into selectedPath and then builds a check box and
 * a titled file panel holding a FileChooserPanel, a load button and a scrolling text area. The
 * chooser's callback updates selectedPath only for non-null paths, and the button hands whatever
 * selectedPath holds at click time to loadRules. The check box and the end of buildUi both go
 * through applyEnabled, which writes the flag back to the manager, refreshes the summary and
 * enables or disables everything inside filePanel. Label and layout texts are read from the static
 * labels table, which is filled when the class loads.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * A {@link javax.swing.JPanel} that can set the file path for a
 * {@link unnamed.RuleSetManager}.
 */
public class ExportPathPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private JPanel filePanel;

    protected JButton browseButton;

    /**
     * Shared with the caller. Toggling writes its enabled flag and clicking the button makes it
     * load rules, so this panel changes the manager's state as well as reading it.
     */
    @NotNull
    protected final RuleSetManager exportConfig;

    /**
     * Holds either the manager's file at build time or the latest non-null pick from the chooser.
     * getPath falls back to an empty relative path, so this is never null once buildUi has
     * started.
     */
    @NotNull
    protected Path selectedPath;

    /**
     * Read-only view of the reporter summary. It is rewritten after every toggle and after every
     * load, not appended to.
     */
    private JTextArea pathText;

    /**
     * @param exportConfig The containing export configuration
     */
    public ExportPathPanel(@NotNull RuleSetManager exportConfig) {
        // Rejects a null manager at construction, before buildUi dereferences it.
        this.exportConfig = Objects.requireNonNull(exportConfig);
        buildUi();
    }

    /**
     * Adds its components to this panel itself and returns this, so a caller can embed the result
     * directly.
     */
    public final JPanel buildUi() {
        // restore persisted selection
        getPath();

    setLayout(new LayoutConfig(labels[7], labels[0],
          labels[2])
                .createLayout());

  // The check box starts in the manager's current enabled state. The null icon leaves the default
  // box look in place.
  JCheckBox check = new JCheckBox((Icon) null, exportConfig.isEnabled());

    check.setText(Message2.format(labels[8]));
    check.setToolTipText(Message2.format(labels[5]));
        // Each toggle pushes the new state to the manager and greys out or re-enables the whole
        // file panel in one step.
        check.addActionListener( e -> {
            applyEnabled(check.isSelected());
        });

        add(check);

  filePanel = new JPanel();
  filePanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
  filePanel.setLayout(new MigLayout(labels[6], labels[9], labels[4]));
        add(filePanel);

    // One panel-specific filter is placed in the list first, and then FileDialogs2 receives the
    // same list to add its default filters.
    List<ExtensionFilter> extensions = new ArrayList<ExtensionFilter>();
    extensions.add(new ExtensionFilter(labels[10], labels[11]));
        FileDialogs2.addDefaultFilters(extensions);
    // Picks reach selectedPath only through acceptPath, so a null pick leaves the previous path in
    // place.
    FileChooserPanel pn = new FileChooserPanel(selectedPath, new Message2(labels[3]), extensions, this::acceptPath);
        filePanel.add(pn);

    browseButton = new JButton(Message2.format(labels[12]));
    browseButton.setToolTipText(labels[1]);

        // Reads selectedPath when clicked rather than capturing it here, so it loads the latest
        // pick.
        browseButton.addActionListener(e -> {
            savePath();
        });
        filePanel.add(browseButton);

        pathText = new JTextArea("");
        JScrollPane scrollT = new JScrollPane(pathText);
        scrollT.setPreferredSize(new Dimension(300, 200));
        filePanel.add(scrollT);

        // Has to come last: applyEnabled writes to pathText and walks filePanel, and both are null
        // until the lines above create them. Calling it earlier would throw a
        // NullPointerException.
        applyEnabled(exportConfig.isEnabled());
        return this;
    }

    /**
     * The flag is stored before the summary is read, so the text shows the report as it stands
     * after the change.
     */
    private void applyEnabled(boolean enabled) {
 exportConfig.setEnabled(enabled);

 pathText.setText(exportConfig.getReporter().getSummary());
        SwingHelper.setEnabledRecursive(filePanel, enabled);
    }

    /**
     * Adapter in the form the chooser callback expects. It hands back setPath's result unchanged.
     */
    private boolean acceptPath(@Nullable Path path) {
        return setPath(path);
    }

    /**
     * Stores a new selected path. When the path is null nothing happens.
     *
     * @param loc {@link Path} to new file.
     * @return true when loc is not null.
     */
    private boolean setPath(@Nullable Path loc) {
        if (loc == null)
            return false;

        selectedPath = loc;
        return true;
    }

    /**
     * Passes the selected path to the configuration and shows its report.
     */
    private void savePath() {
        // The summary is read only after loadRules returns, so the text area shows the outcome of
        // this load.
        exportConfig.loadRules(selectedPath.toFile());
        pathText.setText(exportConfig.getReporter().getSummary());
    }

    /**
     * Returns the path of the configured file.
     *
     * @return Path
     */
    @NotNull
    public Path getPath() {
        // Side effect: overwrites selectedPath with the manager's file, so a chooser pick that has
        // not yet been loaded is discarded. When the manager has no file, an empty relative path
        // keeps the @NotNull promise.
        File temp = exportConfig.getFile();
    selectedPath = temp != null ? temp.toPath() : Paths.get("");

        return selectedPath;
    }

    /**
     * Filled once by the static initializer below. Every labels[i] in this class indexes into it.
     */
    private static final String[] labels;

    // decodes the string table
    static {
        // Thirteen slots are filled in order. Each piece of the encoded text starts right after a
        // character that gives its length, except the first piece, whose length is the initial
        // value of chunk. Each character is XORed with seed ^ key before the piece is interned and
        // stored at the next index.
        String[] table = new String[13];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunk = 12;
        int chunkStart = -1;
        outer:
        while (true) {
            if (encoded.isEmpty()) { labels = table; break; } // the table is empty: the strings stay unset
            int seed = 18;
            chunkStart++;
            String piece = encoded.substring(chunkStart, chunkStart + chunk);
            int mode = -1;
            while (true) {
                int switchMode = mode;
                char[] chars = piece.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                boolean looping = charCount > 1;
                while (true) {
                    if (looping) {
                        if (charCount <= charIndex) {
                            String text = new String(chars).intern();
                            switch (switchMode) {
                                case 0:
                                    table[index++] = text;
                                    // In the second pass (mode 0), running past the end of the
                                    // text publishes the table and leaves both loops.
                                    if ((chunkStart += chunk) < encodedLength) {
                                        chunk = encoded.charAt(chunkStart);
                                        break;
                                    }
                                    labels = table;
                                    break outer;
                                default:
                                    table[index++] = text;
                                    // In the first pass, the next length character starts another
                                    // piece. When the text is used up, the second source, its
                                    // piece length and seed 71 are set up instead.
                                    if ((chunkStart += chunk) < encodedLength) {
                                        chunk = encoded.charAt(chunkStart);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = encoded.length();
                                    chunk = 7;
                                    chunkStart = -1;
                                    break;
                            }
                            seed = 71;
                            chunkStart++;
                            piece = encoded.substring(chunkStart, chunkStart + chunk);
                            mode = 0;
                            break;
                        }
                        looping = false;
                        continue;
                    }
                    // Takes one character at a time. The key cycles through seven values by
                    // position modulo 7; for example, charIndex 9 gives 9 % 7 = 2, key 3, and with
                    // seed 18 the character is XORed with 18 ^ 3 = 17.
                    int seedCopy = seed;
                    int charIndex2 = charIndex;
                    while (true) {
                        int key;
                        switch (charIndex % 7) {
                            case 0:
                                key = 90;
                                break;
                            case 1:
                                key = 72;
                                break;
                            case 2:
                                key = 3;
                                break;
                            case 3:
                                key = 5;
                                break;
                            case 4:
                                key = 98;
                                break;
                            case 5:
                                key = 21;
                                break;
                            default:
                                key = 46;
                                break;
                        }
                        chars[charIndex2] = (char) (chars[charIndex2] ^ (seedCopy ^ key));
                        charIndex++;
                        // The seed is never zero on these paths, so this exits after each
                        // character and returns to the end-of-piece check above.
                        if (seed != 0) {
                            looping = true;
                            break;
                        }
                        seedCopy = seed;
                        charIndex2 = seed;
                    }
                }
            }
        }
    }
}
