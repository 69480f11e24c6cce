/*
 * Builds a window of four toggle buttons and two push buttons, each driven by an action that is
 * handed this frame, and registers the frame as a listener of the playback clock. The clock's
 * ticks and state changes are then mirrored onto the time label and the play and pause toggles.
 * Both callbacks post their Swing updates with invokeLater, so they may be called from any thread.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * The window of a playback clock: play and pause, backward and forward, stop, set the time, and the play time.
 * Button texts and tooltips come from the maps the clock is made with (by the names "play", "pause", "backward",
 * "forward", "stop", "time"); a missing text leaves the name.
 */
public class TimerFrame extends JFrame implements TrackListener {
    private static final long serialVersionUID = 1L;

    /**
     * May be null; the frame is then never registered and its label and toggles are never updated.
     */
    final PlaybackClock model;
    /**
     * Per the constructor: buttonOne is play, buttonTwo pause, buttonFour backward and buttonFive
     * forward.
     */
    final JToggleButton buttonOne;
    final JToggleButton buttonTwo;
    final JToggleButton buttonFour;
    final JToggleButton buttonFive;
    /**
     * A single space gives the label a text height, so pack() leaves room for it before the first
     * tick.
     */
    private final JLabel timeLabel = new JLabel(" ");

    public TimerFrame(PlaybackClock model, String title, Map<String, String> texts, Map<String, String> tips) {
        super(title);
        this.model = model;
        buttonOne = toggle(new SelectFirstModeAction(this, text(texts, "play")), tips, "play");
        buttonTwo = toggle(new SelectSecondModeAction(this, text(texts, "pause")), tips, "pause");
        buttonFour = toggle(new SelectThirdModeAction(this, text(texts, "backward")), tips, "backward");
        buttonFive = toggle(new SelectFourthModeAction(this, text(texts, "forward")), tips, "forward");
        JButton stop = button(new ClearModesAction(this, text(texts, "stop")), tips, "stop");
        JButton time = button(new ResetDurationAction(this, text(texts, "time")), tips, "time");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Left to right the row reads backward, play, pause, forward, stop, time, which is not the
        // order the buttons are created in.
        buttons.add(buttonFour);
        buttons.add(buttonOne);
        buttons.add(buttonTwo);
        buttons.add(buttonFive);
        buttons.add(stop);
        buttons.add(time);
        getContentPane().add(buttons, BorderLayout.CENTER);
        getContentPane().add(timeLabel, BorderLayout.SOUTH);
        addWindowListener(new CloseDelegateListener(this));
        // The window is only hidden on close, so it can be shown again and stays registered with
        // the clock.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        if (model != null) {
            model.addListener(this);
        }
        pack();
    }

    /**
     * A null map or a missing key gives the name itself: with texts {"play": "Play"}, "play" gives
     * "Play" and "stop" gives "stop".
     */
    private static String text(Map<String, String> texts, String name) {
        return texts == null ? name : texts.getOrDefault(name, name);
    }

    private static JToggleButton toggle(AbstractAction action, Map<String, String> tips, String name) {
        JToggleButton b = new JToggleButton(action);
        // No tooltip when the map is null or holds no entry for the name.
        b.setToolTipText(tips == null ? null : tips.get(name));
        return b;
    }

    private static JButton button(AbstractAction action, Map<String, String> tips, String name) {
        JButton b = new JButton(action);
        b.setToolTipText(tips == null ? null : tips.get(name));
        return b;
    }

    /** Shows the play time. */
    @Override
    public void onTime(long currentMillis, long playMillis) {
        // Formatted on the calling thread in the default locale and time zone; only the finished
        // text is passed to the event thread.
        String text = DateFormat.getDateTimeInstance().format(new Date(playMillis));
        SwingUtilities.invokeLater(() -> timeLabel.setText(text));
    }

    /** Keeps the play and pause buttons in step with the clock. */
    @Override
    public void onStateChanged(PlaybackState oldState, PlaybackEvent event) {
        SwingUtilities.invokeLater(() -> {
            // The play toggle is selected only when the event equals PLAY, and pause only when it
            // equals PAUSE; any other event clears both.
            buttonOne.setSelected(event == PlaybackState.PLAY);
            buttonTwo.setSelected(event == PlaybackState.PAUSE);
        });
    }
}
