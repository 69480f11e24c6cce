/*
 * Edits graphics preferences in a working copy, applies them to the live session at once, and
 * writes them to a settings file in the context's config directory only when one of the two
 * buttons is pressed. buildUi creates two UiPreferences objects, five SliderSpinnerPanel controls
 * and one shared listener. On each control change, the listener copies every control value into
 * currentSettings, updates preview cache sizes or capture-source sizes, clears the session cache
 * when needed, and refreshes the views. The save button copies currentSettings into
 * defaultSettings and writes them. The load button resets defaultSettings from the defaults,
 * writes them, and pushes the values back into the controls while the fUpdating flag keeps the
 * listener quiet. When UiPreferences reports a lock, the panel is disabled and shows only a label.
 */
package unnamed;

import annotations.NotNull;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * A {@link javax.swing.JPanel} that can control Graphics Settings.
 */
public class RenderSettingsPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    @NotNull
    protected final AppContext5 context;

    private SliderSpinnerPanel qualityCombo;
    private SliderSpinnerPanel resolutionCombo;
    private SliderSpinnerPanel maxWidthSpinner;
    private SliderSpinnerPanel maxHeightSpinner;
    private SliderSpinnerPanel sizeSlider;

    private JButton saveButton;
    private JButton loadButton;

    // this is what is shown (possibly modified) but not saved yet
    UiPreferences currentSettings;
    // this holds the saved settings
    UiPreferences defaultSettings;

    @NotNull
    private App getSession() {
        return context.getApp();
    }

    /**
     * @param context                The containing context
     */
    public RenderSettingsPanel(@NotNull AppContext5 context) {
        // Rejects a null context at construction, before buildUi uses it.
        this.context = Objects.requireNonNull(context);
        buildUi();
    }

    public final JPanel buildUi() {
        final Flags4[] flags = SettingsDialog2.getLookup();
        // Resolved once and captured by both button listeners, so save and load always write the
        // same file.
        final File file = context.getEnvironment().getConfigDirectory().resolve(labels[13]).toFile();

    // Two objects are kept so that Save can copy the working values into the saved ones with
    // copyFrom.
    defaultSettings = UiPreferences.fromHardware();
        currentSettings = UiPreferences.fromHardware();

    String[] graphicsLevels = { QualityLevel.NONE.getLabel().toString(),
    QualityLevel.MEDIUM.getLabel().toString(), QualityLevel.HIGH.getLabel().toString() };
        // hide the levels above the highest supported one
        if (UiPreferences.maxLevel.ordinal() < QualityLevel.HIGH.ordinal())
      graphicsLevels = Arrays.copyOfRange(graphicsLevels, 0,
              UiPreferences.maxLevel.ordinal() + 1);

    // The slider starts at the saved level's ordinal, and the listener maps positions back with
    // fromOrdinal. Slider position i therefore has to line up with enum ordinal i.
    qualityCombo = new SliderSpinnerPanel(
                    BundledMessage.lookupOrDefault(labels[8]),
                    graphicsLevels, defaultSettings.getGraphicsLevel().ordinal());

    String[] cacheLevels = { BundledMessage.lookupOrDefault(labels[14]),
                    BundledMessage.lookupOrDefault(labels[10]),
                    BundledMessage.lookupOrDefault(labels[16]) };
        // Same trimming against fallbackLevel. A fallback ordinal of 0 keeps only the first cache
        // name.
        if (UiPreferences.fallbackLevel.ordinal() < ScaleLevel.MEDIUM
                .ordinal())
            // hide the levels above the fallback level
      cacheLevels = Arrays.copyOfRange(cacheLevels, 0,
          UiPreferences.fallbackLevel.ordinal() + 1);
    resolutionCombo = new SliderSpinnerPanel(BundledMessage.lookupOrDefault(labels[9]), cacheLevels, defaultSettings.getShadowLevel().ordinal());

    // The width and height spinners share the range 1 to SizeRange.MAX. Each starts from
    // PreviewStore's current size, with false selecting width and true selecting height.
    maxWidthSpinner = new SliderSpinnerPanel(BundledMessage.lookupOrDefault(labels[7]), 1, SizeRange.MAX, PreviewStore.getCacheSize(false));

    maxHeightSpinner = new SliderSpinnerPanel(BundledMessage.lookupOrDefault(labels[6]), 1, SizeRange.MAX, PreviewStore.getCacheSize(true));

        sizeSlider = new SliderSpinnerPanel(
                        BundledMessage.lookupOrDefault(labels[0]), 1, 15, 50);

        // Set while the load button writes values back into the controls, so the shared listener
        // returns early instead of treating those changes as user edits. A mutable holder is used
        // because lambdas can only capture effectively final locals.
        final AtomicBoolean fUpdating = new AtomicBoolean(false);
        // Gives the spinners an enabled state derived from the starting resolution level, before
        // any listener has run.
        maxWidthSpinner.setEnabled(resolutionCombo.getValue() > 1);
        maxHeightSpinner.setEnabled(resolutionCombo.getValue() > 0);

    saveButton = new JButton(Message2.format(labels[3]));
    saveButton.setToolTipText(labels[2]);
    loadButton = new JButton(Message2.format(labels[1]));
    loadButton.setToolTipText(labels[17]);

        final ActionListener onAction = e -> {
            final Flags4[] flags2 = SettingsDialog2.getLookup();
            if (fUpdating.get())
                return;

      // Every change rebuilds currentSettings from all controls, not only from the one that fired.
      currentSettings.set( QualityLevel.fromOrdinal(qualityCombo.getValue()), ScaleLevel.fromOrdinal(resolutionCombo
                            .getValue()), false, maxWidthSpinner.getValue(),
          maxHeightSpinner.getValue());

            final Integer resVal = resolutionCombo.getValue();
            // For example, resVal 1 enables the width spinner (1 > 0) and disables the height
            // spinner (1 > 1 is false).
            maxWidthSpinner.setEnabled(resVal > 0);
            maxHeightSpinner.setEnabled(resVal > 1);

      boolean needsCacheClear = false;
            // Compares object identity with the event source. Only the two size spinners change
            // the preview cache and trigger a cache clear; quality and resolution changes do not.
            if (e.getSource() == maxWidthSpinner) {
                needsCacheClear = true;
        PreviewStore.setCacheSize(false, maxWidthSpinner.getValue());
            }
            if (e.getSource() == maxHeightSpinner) {
                needsCacheClear = true;
        PreviewStore.setCacheSize(true, maxHeightSpinner.getValue());
            }
            if (e.getSource() == sizeSlider) {
                // Each 3D capture source gets the slider's size, and auto-sizing is turned off so
                // the manual value is kept.
                for (final CaptureSource cap : getSession().getCaptureSources(
                        Measure2.VIEW3D)) {
                    cap.setSize(sizeSlider.getValue());
                    cap.setAutoSize(false);
                }
            }
            if (needsCacheClear) {
                // clear now and once more after two seconds
                final Runnable reloader = getSession()::clearCache;
                getSession().clearCache();
                // The Swing Timer fires on the event thread after 2000 ms. setRepeats(false) makes
                // it fire once; without it, the cache would be cleared every two seconds.
                final Timer t = new Timer(2000, e1 -> {
                    reloader.run();
                });
                t.setRepeats(false);
                t.start();
            }
            // Applies currentSettings, so the views show the unsaved working values.
            refreshViews(currentSettings);
            // changes what user sees, but has not been saved yet
            saveButton.setEnabled(isExportEnabled());
        };

        resolutionCombo.addActionListener(onAction);
        qualityCombo.addActionListener(onAction);
        maxWidthSpinner.addActionListener(onAction);
        maxHeightSpinner.addActionListener(onAction);
        sizeSlider.addActionListener(onAction);

        saveButton.addActionListener(e -> {
            // The in-memory saved settings are updated even if the write fails, because
            // writeSettingsFile only logs IOExceptions.
            defaultSettings.copyFrom(currentSettings);
            // Persist these settings to users file system
            writeSettingsFile(defaultSettings, file);
        });
        loadButton.addActionListener(e -> {
            // Resets the saved settings from the defaults, not from the hardware probe used at
            // build time.
            final UiPreferences autoSettings = UiPreferences.fromDefaults();
            defaultSettings.copyFrom(autoSettings);
            refreshViews(currentSettings);
            // persist
            writeSettingsFile(defaultSettings, file);
            // The finally block clears the flag even if a setter throws. Otherwise the shared
            // listener would stay silenced for good.
            try {
                fUpdating.set(true);
                resolutionCombo.setSliderValue(defaultSettings.getShadowLevel().ordinal());
                qualityCombo.setSliderValue(defaultSettings.getGraphicsLevel().ordinal());
                maxWidthSpinner.setValue(defaultSettings.cacheSizeMin);
                maxHeightSpinner.setSliderValue(defaultSettings.cacheSizeMax);
            } finally {
                fUpdating.set(false);
            }
        });

    setLayout(new MigLayout(labels[15], labels[4], ""));
    // (locked ? 0 : 1) != 0 is true exactly when UiPreferences is not locked.
    if ((UiPreferences.getLocked() ? 0 : 1) != 0) {
            add(qualityCombo);
            add(resolutionCombo);
            add(maxWidthSpinner);
            add(maxHeightSpinner);

            add(saveButton);
            add(loadButton);

            saveButton.setEnabled(isExportEnabled());

            addComponentListener(new RelayoutListener(this));
        } else {
            // In the locked branch the controls are still created and wired but never added, so
            // the user sees only the message label.
            setEnabled(false);
      add(new JLabel(labels[12]));
        }

        return this;
    }

    private boolean isExportEnabled() {
        return true;
    }

    @Override
    public void doLayout() {
        resolutionCombo.doLayout();
        qualityCombo.doLayout();
        maxWidthSpinner.doLayout();
        maxHeightSpinner.doLayout();
        sizeSlider.doLayout();
        super.doLayout();
    }

    /**
     * PrintWriter(File) creates or truncates the file, and try-with-resources closes it. An
     * IOException, including a failure to open the file, is logged at debug level only, so the
     * caller is never told that the write failed.
     */
    private static void writeSettingsFile(UiPreferences settings, File file) {
        try {
            final Flags4[] flags = SettingsDialog2.getLookup();
            try (PrintWriter pw = new PrintWriter(file)) {
                settings.writeTo(pw);
            }
        } catch (final IOException e2) {
            Log.LOGGER.debug(labels[5]);
            Log.LOGGER.debug(Log.stackTraceOf(e2));
        }
    }

    /**
     * Writes the given settings to a file in the configuration directory of the context.
     */
    public static void exportSettings(final AppContext5 context,
            final UiPreferences settings) {
    // Uses a different labels entry from the one buildUi resolves, and so possibly a different
    // file name, but the same writer.
    final File file = context.getEnvironment().getConfigDirectory().resolve(labels[11]).toFile();
        writeSettingsFile(settings, file);
    }

    /**
     * Refresh all views so settings take affect.
     */
    private void refreshViews(final UiPreferences settings) {
        // apply(true) pushes the settings first, then each capture source the session returns for
        // null is flagged to redraw.
        final Flags4[] flags = SettingsDialog2.getLookup();
        settings.apply(true);
        for (final CaptureSource cs : getSession().getCaptureSources(null)) {
            cs.setNeedsRefresh(true);
        }
    }

    /**
     * Filled once by the static initializer below. Every labels[i] in this class indexes into it.
     */
    private static final String[] labels;

    // decodes the string table
    static {
        // Eighteen slots are filled in order with the same piece-by-piece scheme, here with a
        // first length of 16, seeds 10 and then 127, and a different seven-value key cycle.
        String[] table = new String[18];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunk = 16;
        int chunkStart = -1;
        outer:
        while (true) {
            if (encoded.isEmpty()) { labels = table; break; } // the table is empty: the strings stay unset
            int seed = 10;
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
                                    if ((chunkStart += chunk) < encodedLength) {
                                        chunk = encoded.charAt(chunkStart);
                                        break;
                                    }
                                    labels = table;
                                    break outer;
                                default:
                                    table[index++] = text;
                                    if ((chunkStart += chunk) < encodedLength) {
                                        chunk = encoded.charAt(chunkStart);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = encoded.length();
                                    chunk = 40;
                                    chunkStart = -1;
                                    break;
                            }
                            seed = 127;
                            chunkStart++;
                            piece = encoded.substring(chunkStart, chunkStart + chunk);
                            mode = 0;
                            break;
                        }
                        looping = false;
                        continue;
                    }
                    // One character per pass. For example, charIndex 3 gives key 23, and with seed
                    // 10 the character is XORed with 10 ^ 23 = 29.
                    int seedCopy = seed;
                    int charIndex2 = charIndex;
                    while (true) {
                        int key;
                        switch (charIndex % 7) {
                            case 0:
                                key = 29;
                                break;
                            case 1:
                                key = 33;
                                break;
                            case 2:
                                key = 59;
                                break;
                            case 3:
                                key = 23;
                                break;
                            case 4:
                                key = 26;
                                break;
                            case 5:
                                key = 22;
                                break;
                            default:
                                key = 13;
                                break;
                        }
                        chars[charIndex2] = (char) (chars[charIndex2] ^ (seedCopy ^ key));
                        charIndex++;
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
