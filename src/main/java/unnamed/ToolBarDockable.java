package unnamed;

import annotations.NotNull;
import app.benchmark.BufferUtil;
import app.render.AppSettings;
import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.util.Path;

import geom.FloatPoint3;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The type Tool bar dockable.
 */
public abstract class ToolBarDockable extends PathTool {

    private static boolean initialized;

    /**
     * Gets settings.
     *
     * @return the settings
     */
    public Settings3 getSettings() {
        return settings;
    }

    @NotNull private final JPanel panel;

    @NotNull public JPanel getPanel() {
        return panel;
    }

    /**
     * Is initialized boolean.
     *
     * @return the boolean
     */
    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    @NotNull
    protected final DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(
                new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT_OF_ALL),
                new DockAction[0]
        );
    }

    /**
     * The Radio button.
     */
    @Deprecated
    protected JRadioButton radioButton;
    /**
     * The Tool bar.
     */
    protected JToolBar toolBar;
    /**
     * The Display.
     */
    @NotNull protected Resolver display;

    /**
     * The Visible.
     */
    protected boolean visible;

    /**
     * The Settings.
     */
    protected Settings3 settings;

    private static final String[] messages;

    // Decodes the string table, which is stored in two parts with different keys.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0014';
        int key = 20;
        boolean secondPart = false;
        int offset = -1;
        while (true) {
            if (encoded.isEmpty()) { // the table is empty: the strings stay unset
                messages = decoded;
                break;
            }
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            boolean decodeNow = chars.length <= 1;
            while (decodeNow || pos < chars.length) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
                decodeNow = false;
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (secondPart) {
                messages = decoded;
                initialized = false;
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\r';
            offset = -1;
            key = 66;
            secondPart = true;
        }
    }
    
    /**
     * Stores the settings and creates a display.
     *
     * @param settings the settings
     * @return the display
     */
    protected Resolver initialize(@NotNull final Settings3 settings) {
        if(settings == null)
            Log.v.warn(messages[1]);
        this.settings = settings;
        if(settings != null)
            applyTheme();
        return createDisplay();
    }
    /**
     * Shows the panel's name ({@link #getDisplayName()}) as its title.
     */
    protected void initSettings() {
        setTitleText(getDisplayName());
    }

    /**
     * Makes the panel's actions before its tool bar is made; the base has none (the subclasses add theirs).
     */
    protected void initActions() {
    }

    /**
     * The actions shown in the panel's title.
     *
     * @return the action source
     */
    protected DefaultDockActionSource createActionOffers() {
        return createActionSource();
    }

    /**
     * The name to show for this view.
     *
     * @return the name
     */
    public abstract String getDisplayName();

    /**
     * The default path of this view (where its icon is).
     *
     * @return the path
     */
    protected abstract java.nio.file.Path getDefaultPath();

    @Override
    protected java.nio.file.Path getStoragePath() {
        return getDefaultPath();
    }

    /**
     * Rebuild content.
     */
    protected void rebuildContent() {
        getContentPane().removeAll();
        getPanel().removeAll();
        final JScrollPane scrollPane = new JScrollPane(getPanel());
        getContentPane().add(scrollPane);
        getPanel().add(toolBar);
    }

    /**
     * Create tool bar j tool bar.
     *
     * @return the j tool bar
     */
    protected JToolBar createToolBar() {
        final JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);
        return toolBar;
    }

    /**
     * Init once result.
     *
     * @return the result
     */
    protected static InsertResult initOnce() {
        if(isInitialized()) return InsertResult.SKIP;
        AppContext3.register(context -> {
                context.register(AppSettings.getInstance());
                context.register(BufferUtil.getInstance());
            }, null);

        initialized = true;
        return InsertResult.SUCCESS;
    }

    /**
     * Apply theme result.
     *
     * @return the result
     */
    public InsertResult applyTheme() {
        if(isInitialized()) return InsertResult.SKIP;
        if(this.settings.containsKey(messages[0])) {
            final FloatPoint3 color = this.settings.getOfOrDefault(
                    messages[3],
                    FloatPoint3.class,
                    new FloatPoint3(0f, 0.5882353f,0));
            Resolver.highlightColor = new Color(color.getX(), color.getY(), color.getZ());
        }
        return initOnce();
    }

    /**
     * Create display editor display.
     *
     * @return the editor display
     */
    public Resolver createDisplay() {
        return new Resolver(getPanel());
    }

    /**
     * Instantiates a new Tool bar dockable.
     *
     * @param runner   the runner
     * @param dockPath the dock path
     * @param settings the settings
     */
    public ToolBarDockable(@NotNull final AppContext6 runner, @NotNull final Path dockPath, @NotNull final Settings3 settings) {
        super(runner, dockPath);
        this.panel = createPanel();
        setActionOffers(createActionSource());
    }

    protected final JPanel createPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new MigLayout(messages[4],
                messages[5],
                messages[2]));
        return panel;
    }

    @Override
    @NotNull
    public Component getContentComponent() {
        return getPanel();
    }
}
