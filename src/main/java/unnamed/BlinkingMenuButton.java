package unnamed;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The app's message button and the factory of its notification cards (MessagePanel, MessageWithActionPanel,
// ProgressRow, StatusPanel). A card attached is shown at once in the hover panel beside the button; a card posted
// (detach) leaves the hover panel for the button's menu, where it waits, and the button blinks until the user opens
// the menu. A card's own button dismisses it. A click elsewhere in a registered panel closes the open menu.
public final class BlinkingMenuButton extends ComponentFactory
{
    // the widest a message shown beside the button may get
    public static final Dimension wideSize = new Dimension(480, Integer.MAX_VALUE);

    private static final int BLINK_MILLIS = 500;
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static BlinkingMenuButton instance;

    private final JButton button = new JButton("\u2709");
    // the cards shown beside the button, and those waiting in its menu
    final List<Reporter3> hovering = new CopyOnWriteArrayList<>();
    final List<Reporter3> entries = new CopyOnWriteArrayList<>();
    private final JPanel hoverPanel = new JPanel();
    private Popup hoverPopup;
    /**
     * Volatile, because it is set off the event thread and read in layoutHover on it.
     */
    private volatile boolean hoverChanged;
    private final Timer blinkTimer;
    private Color normalBackground;
    private boolean lit;
    // the menu being shown, and the popup that is open (cleared when they close)
    JPopupMenu menu;
    JPopupMenu activePopup;

    private BlinkingMenuButton()
    {
        // Captured before any blinking, so that stopBlinking can restore it.
        normalBackground = button.getBackground();
        blinkTimer = new Timer(BLINK_MILLIS, e -> toggleLight());
        // Disabled until a card is first posted; detach enables it.
        button.setEnabled(false);
        button.addActionListener(e -> showMenu());
        hoverPanel.setLayout(new BoxLayout(hoverPanel, BoxLayout.Y_AXIS));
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

    // ---- making cards

    // a card of the kind, filled from the parameters (see invoke)
    @Override
    public Reporter3 create(Handler kind, Object... params)
    {
        final Reporter3 card;
        if(kind == MessageType.PROGRESSBAR)
            card = new ProgressRow(this);
        else if(kind == MessageType.MESSAGEWITHACTION)
            card = new MessageWithActionPanel(this);
        else if(kind == MessageType.SUBSCRIPTIONNOTIFICATION)
            card = new StatusPanel(this);
        else
            card = new MessagePanel(this);
        return invoke(card, params);
    }

    // a card for the parameters: a progress card for (title, progress), a card with an action when one is given,
    // else a message card
    @Override
    public Reporter3 build(Object... params)
    {
        MessageType kind = MessageType.MESSAGE;
        // A second parameter that is a number, or null, makes a progress card.
        if(params.length > 1 && (params[1] == null || params[1] instanceof Number))
            kind = MessageType.PROGRESSBAR;
        // Runs after the progress check, so an action among the parameters wins over it.
        for(Object param : params)
            if(param instanceof ActionListener)
                kind = MessageType.MESSAGEWITHACTION;
        return kind.execute(this, params);
    }

    // shows the card the arguments make (or the report given) beside the button
    @Override
    public Reporter3 make(Object... args)
    {
        // A single Reporter3 is wrapped instead of built, so that a card of its own is shown as it
        // is.
        final Reporter3 card = args.length == 1 && args[0] instanceof Reporter3 model ? wrap(model) : build(args);
        attach(card);
        return card;
    }

    // puts the parameters on the card: a text (a progress card's title, another card's message), a progress, an action
    @Override
    public Reporter3 invoke(Reporter3 card, Object... params)
    {
        if(params.length > 0 && params[0] != null)
        {
            // ParserSettings2 and StatusPanel take the first parameter as their title, other cards
            // as their message. A null first parameter sets neither.
            if(card instanceof ParserSettings2 || card instanceof StatusPanel)
                card.setTitle(String.valueOf(params[0]));
            else
                card.setMessage(String.valueOf(params[0]));
        }
        // Later parameters of another type, or that do not suit the card, are ignored.
        for(int i = 1; i < params.length; i++)
        {
            if(params[i] instanceof Number progress && card instanceof ParserSettings2 task)
                task.setProgress(progress.floatValue());
            else if(params[i] instanceof ActionListener action && card instanceof MessageWithActionPanel panel)
                panel.addActionListener(action);
        }
        return card;
    }

    // the report as a card: itself when it is a card of its own, else a message card with its summary
    @Override
    public Reporter3 wrap(Reporter3 model)
    {
        // Components and ProgressRow cards are shown as they are; any other report is reduced to
        // its summary.
        if(model instanceof Component || model instanceof ProgressRow)
            return model;
        return invoke(new MessagePanel(this), model.getSummary());
    }

    // a message card whose text is wrapped over several lines
    public Reporter3 wrap(final String message)
    {
        return build(message);
    }

    @Override
    public Reporter3 createItem(String opcode, String fname, String message, ActionListener command)
    {
        final MessageWithActionPanel card = new MessageWithActionPanel(this);
        if(opcode != null)
            card.setTitle(opcode);
        if(fname != null)
            card.setButtonText(fname);
        card.setMessage(message);
        card.addActionListener(command);
        return card;
    }

    // the card of a shared file's change, as the application's ActionPanelFactory builds it
    @Override
    public Reporter3 createFrom(ActionType2 action, FileEntry entry)
    {
        return (Reporter3) ActionPanelFactory.create(AppContext3.getInstance(), action, entry);
    }

    // ---- showing cards

    @Override
    public void attach(Reporter3 card)
    {
        if(card == null)
            return;
        // The card leaves the menu first, so it is never both in the menu and beside the button.
        entries.remove(card);
        // Attaching a card twice does not show it twice.
        if(!hovering.contains(card))
            hovering.add(card);
        hoverChanged = true;
        start();
    }

    // posts a card: it is kept in the menu and the button blinks until the menu is opened
    @Override
    public void detach(Reporter3 card)
    {
        if(card == null)
            return;
        // A new layout is needed only when the card was beside the button.
        hoverChanged |= hovering.remove(card);
        if(!entries.contains(card))
            entries.add(card);
        // The button and the timer are Swing objects, so they are changed on the event thread.
        onEdt(() -> {
            button.setEnabled(true);
            if(!blinkTimer.isRunning())
                blinkTimer.start();
        });
        start();
    }

    // the sink card takes the source card's place
    @Override
    public Reporter3 combine(Reporter3 source, Reporter3 sink)
    {
        // The hover cards are searched first. If the source is in neither list, the sink is
        // attached as a new card.
        for(List<Reporter3> cards : List.of(hovering, entries))
        {
            final int at = cards.indexOf(source);
            if(at >= 0)
            {
                // The sink takes the source's position in the same list.
                cards.set(at, sink);
                hoverChanged = true;
                start();
                return sink;
            }
        }
        attach(sink);
        return sink;
    }

    // the button of a card dismisses it
    @Override
    public ActionListener createListener(Reporter3 card)
    {
        return e -> {
            // The card is removed from both lists; removing it from a list that lacks it does
            // nothing.
            hoverChanged |= hovering.remove(card);
            entries.remove(card);
            start();
        };
    }

    @Override
    public void setEnabled(Reporter3 card, boolean enabled)
    {
        final AbstractButton cardButton = card instanceof ParserSettings2 task ? task.getActionButton() : card.getButton();
        if(cardButton != null)
            cardButton.setEnabled(enabled);
    }

    @Override
    public Dimension getPreferredSize()
    {
        return hoverPanel.getPreferredSize();
    }

    // a card changed: the cards beside the button are laid out again
    @Override
    public void start()
    {
        onEdt(this::layoutHover);
    }

    private void layoutHover()
    {
        // Without a change in the cards, the panel is only laid out and painted again.
        if(!hoverChanged)
        {
            hoverPanel.revalidate();
            hoverPanel.repaint();
            return;
        }
        hoverChanged = false;
        hoverPanel.removeAll();
        for(Reporter3 card : hovering)
            hoverPanel.add(view(card, ViewMode.HOVER));
        hoverPanel.revalidate();
        // The old popup is always hidden and dropped, since a Popup cannot change its size. A new
        // popup is made only while cards remain and the button is on screen.
        if(hoverPopup != null)
            hoverPopup.hide();
        hoverPopup = null;
        if(!hovering.isEmpty() && button.isShowing())
        {
            final Point at = button.getLocationOnScreen();
            final Dimension size = hoverPanel.getPreferredSize();
            hoverPopup = PopupFactory.getSharedInstance().getPopup(button, hoverPanel,
                at.x + button.getWidth() - size.width, at.y - size.height);
            hoverPopup.show();
        }
    }

    private static Component view(Reporter3 card, ViewMode mode)
    {
        return card instanceof ParserSettings2 task ? task.render(mode) : card.getPanelForMode(mode);
    }

    private static void onEdt(Runnable step)
    {
        // On the event thread the step runs at once, keeping its order with the caller; from any
        // other thread it is queued.
        if(SwingUtilities.isEventDispatchThread())
            step.run();
        else
            SwingUtilities.invokeLater(step);
    }

    public List<Reporter3> getEntries()
    {
        // An unmodifiable snapshot; later changes to the menu do not show in it.
        return List.copyOf(entries);
    }

    public boolean isBlinking()
    {
        return blinkTimer.isRunning();
    }

    public void showMenu()
    {
        // Opening the menu stops the blinking, but the cards stay in the menu.
        stopBlinking();
        final ContextPopupMenu popup = new ContextPopupMenu(this);
        for(Reporter3 entry : entries)
            popup.add(view(entry, ViewMode.LIST));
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
        // Log.logFolder may be null, and is then skipped.
        final File[] folders = {Log.logFolder, new File(System.getProperty("java.io.tmpdir"))};
        for(File folder : folders)
            if(folder != null && (!folder.isDirectory() || !folder.canWrite()))
                detach(wrap(folder.getPath()));
    }

    private void toggleLight()
    {
        lit = !lit;
        // Every 500 ms the button switches between orange and its original background.
        button.setBackground(lit ? Color.ORANGE : normalBackground);
    }

    private void stopBlinking()
    {
        blinkTimer.stop();
        // Leaves the button unlit, so the next blink starts by lighting it.
        lit = false;
        button.setBackground(normalBackground);
    }
}
