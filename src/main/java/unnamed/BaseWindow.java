package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class BaseWindow
    extends JFrame implements KeyListener {

    private static final long serialVersionUID = 1L;
    AppContext5 owner;

    static ResourceLocator resourceLoader;
    /** The 3D view of the window; none without an application. */
    private SceneView scene;

    private static final String warningText;

    static {
        final var chars = "".toCharArray();
        var index = 0;
        // each character is XORed with the seed and a key that cycles every seven positions
        while (index < chars.length) { // the table is empty: the text stays empty
            int key;
            switch (index % 7) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 126;
                    break;
                case 4:
                    key = 88;
                    break;
                case 5:
                    key = 23;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (12 ^ key));
            index++;
        }
        warningText = new String(chars).intern();
        resourceLoader = new ResourceLocator();
    }

    public BaseWindow(AppContext5 owner,
                      String s) {
        super();
        addComponentListener(new ComponentResizeListener(this, owner));
        addWindowFocusListener(new FocusListener2(
            this));
        this.setTitle(s);
        this.owner = owner;
        registerListeners();
        final ViewToolBar toolBar = new ViewToolBar(owner, 0);
        if (owner.getView() instanceof App app) {
            // the side panel (the session's pages) beside the tool bar, main panel and 3D view; the tool bar hides it
            final PagePanel pages = new PagePanel(app);
            Session.getInstance().setPanel(pages);
            final JScrollPane side = new JScrollPane(pages);
            side.setPreferredSize(new Dimension(300, 0));
            final JPanel main = new JPanel(new BorderLayout());
            main.setMinimumSize(new Dimension()); // the divider opens the side panel again at its width
            main.add(toolBar, BorderLayout.NORTH);
            final MainPanel panel = new MainPanel(app);
            panel.getSettingsPanel().populateCombo(app); // the session's settings items (the one chosen is applied)
            panel.getSettingsPanel().refreshToggles(); // the axis toggles as the constraint handles hold them
            main.add(panel, BorderLayout.CENTER);
            scene = new SceneView(app, PanelMode.AUTOMATIC, true, null); // the 3D view, at its saved size
            scene.setPreferredSize(scene.getSize());
            main.add(scene, BorderLayout.SOUTH);
            final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, side, main);
            split.setOneTouchExpandable(true);
            getContentPane().add(split, BorderLayout.CENTER);
            toolBar.setupDividerButtons();
        } else {
            getContentPane().add(toolBar, BorderLayout.NORTH);
        }
        final java.net.URL iconUrl = ResourceLocator.getDefaultUrl();
        if (iconUrl != null) // the icon's name is a hidden string: unset, the window keeps the default icon
            setIconImage(Toolkit.getDefaultToolkit().getImage(iconUrl));
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    public SceneView getScene() {
        return scene;
    }

    public static void forceOnTop(JFrame frame) {
        final var flags = AppContext5.getFlags();
        if (frame.isAlwaysOnTopSupported()) {
            frame.setAlwaysOnTop(true);
            frame.setAlwaysOnTop(false);
            if (flags == null)
                return;
        }
        Log.logger.warn(warningText);
    }

    private void registerListeners() {
        this.addWindowListener(
            new ShutdownOnCloseListener(this));
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {

    }
}
