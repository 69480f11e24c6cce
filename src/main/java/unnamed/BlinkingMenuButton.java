package unnamed;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

// The app's message button: messages posted to it (detach) wait in its menu and make the button blink until the
// user opens the menu. A click elsewhere in a registered panel closes the open menu.
public final class BlinkingMenuButton
{
    // the widest a message shown beside the button may get
    public static final Dimension wideSize = new Dimension(480, Integer.MAX_VALUE);

    private static final int BLINK_MILLIS = 500;
    private static BlinkingMenuButton instance;

    private final JButton button = new JButton("\u2709");
    private final List<JMenuItem> entries = new ArrayList<>();
    private final Timer blinkTimer;
    private Color normalBackground;
    private boolean lit;
    // the menu being shown, and the popup that is open (cleared when they close)
    JPopupMenu menu;
    JPopupMenu activePopup;

    private BlinkingMenuButton()
    {
        normalBackground = button.getBackground();
        blinkTimer = new Timer(BLINK_MILLIS, e -> toggleLight());
        button.setEnabled(false);
        button.addActionListener(e -> showMenu());
    }

    public static synchronized BlinkingMenuButton getInstance()
    {
        if(instance == null)
            instance = new BlinkingMenuButton();
        return instance;
    }

    public JButton getButton()
    {
        return button;
    }

    // a menu entry for a message, wrapped over several lines
    public JMenuItem wrap(final String message)
    {
        return new JMenuItem("<html><div style='width:" + (wideSize.width - 80) + "px'>" + message + "</div></html>");
    }

    // a one-line menu entry for a message
    public JMenuItem make(final String message)
    {
        return new JMenuItem(message);
    }

    // posts an entry: it is kept in the menu and the button blinks until the menu is opened
    public void detach(final JMenuItem entry)
    {
        entries.add(entry);
        button.setEnabled(true);
        if(!blinkTimer.isRunning())
            blinkTimer.start();
    }

    public List<JMenuItem> getEntries()
    {
        return List.copyOf(entries);
    }

    public boolean isBlinking()
    {
        return blinkTimer.isRunning();
    }

    public void showMenu()
    {
        stopBlinking();
        final ContextPopupMenu popup = new ContextPopupMenu(this);
        for(JMenuItem entry : entries)
            popup.add(entry);
        menu = popup;
        activePopup = popup;
        if(button.isShowing())
            popup.show(button, 0, button.getHeight());
    }

    public void hidePopup()
    {
        if(activePopup != null)
            activePopup.setVisible(false);
        activePopup = null;
    }

    // closes the open menu when the user presses the mouse in the component
    public void addMouseListenerTo(final Component component)
    {
        component.addMouseListener(new SelectionPressListener(this));
    }

    // posts a message for each folder the app writes to that is missing or not writable
    public void checkPaths(final Object context)
    {
        final File[] folders = {Log.logFolder, new File(System.getProperty("java.io.tmpdir"))};
        for(File folder : folders)
            if(folder != null && (!folder.isDirectory() || !folder.canWrite()))
                detach(wrap(folder.getPath()));
    }

    private void toggleLight()
    {
        lit = !lit;
        button.setBackground(lit ? Color.ORANGE : normalBackground);
    }

    private void stopBlinking()
    {
        blinkTimer.stop();
        lit = false;
        button.setBackground(normalBackground);
    }
}
