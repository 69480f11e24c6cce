/*
 * A playback clock ticked by its own scheduler thread from construction onward. Each tick scales
 * the real elapsed time by speed and time unit and, only in PLAY, moves the play time forward or
 * backward, pausing once it leaves the start–end range and reporting both times to the listeners.
 * Play, pause and stop go through changeState, which notifies listeners only on a real change;
 * every seek reports the times and then stops. An item group made current is also registered as a
 * listener, and validateItem sets the range only while stopped.
 */
package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PlaybackClock implements Runnable {

    /**
     * Iterating a snapshot lets a listener add or remove listeners during a notification without
     * disturbing the loop.
     */
    private List<TrackListener> copyListeners() {
        return new ArrayList<>(listeners);
    }

    public ItemGroup3 getCurrentItem() {
        return this.currentItem;
    }

    public Calendar getWallClock() {
        return this.wallClock;
    }

    private void seekTo(Date date) {
        // Both times go to each listener; a failing listener is logged and the rest still run,
        // then the clock is forced to STOP, which does nothing if already stopped.
        this.currentTime.setTime(date);
        for (TrackListener listener : this.copyListeners()) {
            try {
                listener.onTime(
                        this.currentTime.getTimeInMillis(), this.playTime.getTimeInMillis());
            } catch (Exception e) {
                AppLog.logger.error(e.getMessage());
            }
        }
        this.changeState(PlaybackState.STOP);
    }

    private void setPlayTime(Date date) {
        this.playTime.setTime(date);
    }

    private void setStart(Calendar time) {
        // Copies the millis instead of keeping the Calendar, so the range stays separate even when
        // setRange passes currentTime itself.
        this.startTime.setTimeInMillis(time.getTimeInMillis());
    }

    private void setEnd(Calendar time) {
        this.endTime.setTimeInMillis(time.getTimeInMillis());
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTimeUnit(TimeUnit2 unit) {
        this.timeUnit = unit;
    }

    private void setState(PlaybackState state) {
        this.state = state;
    }

    /**
     * changeState passes the new state as the event argument.
     */
    private void notifyListeners(PlaybackState oldState, PlaybackEvent event) {
        for (TrackListener listener : this.copyListeners()) {
            try {
                listener.onStateChanged(oldState, event);
            } catch (Exception e) {
                AppLog.logger.error(e.getMessage());
            }
        }
    }

    /**
     * Unlike the other notifications, a listener throwing here stops the loop and the exception
     * reaches the caller.
     */
    public void refreshAll() {
        for (TrackListener listener : this.copyListeners()) {
            listener.onItemChanged(this.currentItem);
        }
    }

    public PlaybackClock(long timerPeriodMS, Map<String, String> clockButtons, Map<String, String> tips) {
        this.periodMillis = timerPeriodMS;
        // With initial delay 0 the scheduler thread calls run at once and then every timerPeriodMS
        // milliseconds; the executor is not kept in a field.
        Executors.newSingleThreadScheduledExecutor(
                        r -> {
                            Thread t = new Thread(r);
                            if (strings[4] != null) t.setName(strings[4]); // the hidden thread name is unset here
                            return t;
                        })
                .scheduleAtFixedRate(this, 0, timerPeriodMS, TimeUnit.MILLISECONDS);
        this.window = new TimerFrame(this, strings[7], clockButtons, tips);
    }

    public TimerFrame getWindow() {
        return window;
    }

    public boolean isWindowVisible() {
        return window.isVisible();
    }

    public void showWindow() {
        this.window.setVisible(true);
    }

    public void play() {
        this.changeState(PlaybackState.PLAY);
    }

    private void changeState(PlaybackState state) {
        // ignore if already in same state
        if (this.state == state) {
            return;
        }
        PlaybackState oldState = this.state;
        this.setState(state);
        // Listeners get the old and new state only when the state actually changed.
        this.notifyListeners(oldState, this.state);
    }

    public void pause() {
        this.changeState(PlaybackState.PAUSE);
    }

    public void stop() {
        this.changeState(PlaybackState.STOP);
        // Runs after the state change: the play time falls back to the last seek position, e.g.
        // seek to 10:00, play to 10:05, stop returns the play time to 10:00.
        this.playTime.setTime(this.currentTime.getTime());
    }

    public void rewind() {
        // Only the direction changes; the state is untouched, so this takes effect on the next
        // tick while playing.
        this.direction = PlaybackState.BACKWARD;
    }

    public void fastForward() {
        this.direction = PlaybackState.FORWARD;
    }

    // ---- the modes of the timer window ----

    public void selectFirstMode() {
        play();
    }

    /**
     * The four mode methods forward straight to play, pause, rewind and fastForward.
     */
    public void selectSecondMode() {
        pause();
    }

    public void selectThirdMode() {
        rewind();
    }

    public void selectFourthMode() {
        fastForward();
    }

    /** Leaves play and pause: the clock stops. */
    public void clearModes() {
        stop();
    }

    /** The play time. */
    public Calendar getDate() {
        // Returns the live Calendar, so a caller changing it changes the clock's play time.
        return this.playTime;
    }

    public void setDate(Date date) {
        // A null date is ignored rather than passed on to setTime.
        if (date != null) {
            setTime(date);
        }
    }

    public void setTime(@NotNull Date date) {
        // Afterwards play time and current time hold the same instant, listeners have been told,
        // and the clock is stopped.
        this.setPlayTime(date);
        this.seekTo(date);
    }

    public void addListener(@NotNull TrackListener listener) {
        // Wraps the single listener in a list so the duplicate check in addListeners applies.
        List<TrackListener> listeners = new ArrayList<>();
        listeners.add(listener);
        this.addListeners(listeners);
    }

    public void addListeners(@NotNull List<TrackListener> listeners) {
        for (TrackListener listener : listeners) {
            // only add once per listener
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(@NotNull TrackListener listener) {
        List<TrackListener> listeners = new ArrayList<>();
        listeners.add(listener);
        this.removeListeners(listeners);
    }

    public void removeListeners(@NotNull List<TrackListener> listeners) {
        for (TrackListener listener : listeners) {
            // only remove once per listener
            if (this.listeners.contains(listener)) {
                // remove(Object) drops the first equal element; addListeners keeps at most one.
                this.listeners.remove(listener);
            }
        }
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // skip is the real milliseconds since the last accepted tick times this factor; if the
        // factor were 1, a 40 ms gap gives skip 40.
        Number factor = new Measurement<>(this.timeUnit, this.speed).convertTo(TimeUnit2.SECONDS);
        double skip = (now - this.lastRealMillis) * factor.doubleValue();
        // tick only once the scaled elapsed time reaches at least 1
        if (!(skip >= 1)) {
            return;
        }
        // lastRealMillis moves only on accepted ticks, so short gaps add up until skip reaches 1;
        // the negated check also rejects NaN.
        this.lastRealMillis = now;
        // Grows on every accepted tick, even outside PLAY, since it is updated before the state
        // check.
        this.elapsedMillis = this.elapsedMillis + skip;
        if (this.state == PlaybackState.PLAY) {
            // The cast truncates: from 1000 with skip 2.7, forward gives 1002 and backward gives
            // 997.
            this.playTime.setTimeInMillis(
                    (long)
                            (this.playTime.getTimeInMillis()
                                    + (this.direction == PlaybackState.FORWARD ? skip : -skip)));
        } else {
            return;
        }
        // pause once the play time leaves the range
        long playTime = this.playTime.getTimeInMillis();
        // The play time is left past the boundary, and this tick still reports that value to
        // listeners.
        if (playTime > this.endTime.getTimeInMillis() || playTime < this.startTime.getTimeInMillis()) {
            this.changeState(PlaybackState.PAUSE);
        }
        for (TrackListener listener : listeners) {
            try {
                // Reports the last seek position with the new play time, iterating the live list
                // rather than a copy.
                listener.onTime(this.currentTime.getTimeInMillis(), playTime);
            } catch (Exception e) {
                AppLog.logger.error(e.getMessage());
            }
        }
    }

    public void setCurrentItem(ItemGroup3 item) {
        AppLog.logger.debug(strings[2]);
        // Every child must be a SceneNode4, or the cast throws; removing before adding keeps the
        // item registered exactly once.
        item.setActive(true);
        this.removeListener(item);
        for (BaseNode c : item.getChildren()) {
            SceneNode4 cc = (SceneNode4) c;
            cc.resetAnimation();
        }
        this.addListener(item);
        this.currentItem = item;
        item.activate();
    }

    public void clearCurrentItem(@NotNull ItemGroup3 item) {
        // Undoes setCurrentItem: deactivates the item, unregisters it and clears the current item.
        item.setActive(false);
        this.removeListener(item);
        this.currentItem = null;
        item.deactivate();
    }

    public String validateItem(
            @NotNull ItemGroup3 item,
            boolean isCollection,
            List<ItemGroup3> forms,
            Calendar from,
            Calendar to) {
        // Returns null on success or a message string; any state other than STOP is refused.
        if (this.state != PlaybackState.STOP) {
            return (isCollection ? strings[5] : strings[0]) + strings[3];
        } else if (!isCollection) {
            this.clearCurrentItem(item);
            setRange(forms, from, to);
            return null;
        } else {
            // A collection needs at least one matching item for the forms, and each child needs
            // both a target and an animation.
            if (!CollectionUtil.isNotEmpty(item.findItems(forms))) {
                return strings[1];
            }

            for (BaseNode c : item.getChildren()) {
                SceneNode4 node = (SceneNode4) c;
                if (node.getTarget() == null || node.getAnimation() == null) {
                    return strings[6];
                }
            }
            this.setCurrentItem(item);
            setRange(forms, from, to);
        }
        return null;
    }

    public void setRange(List<ItemGroup3> forms, Calendar from, Calendar to) {
        // With no forms the range collapses to the current time, so the first playing tick that
        // advances by at least 1 ms passes the end and pauses.
        this.setStart(forms.size() == 0 ? this.currentTime : from);
        this.setEnd(forms.size() == 0 ? this.currentTime : to);
        this.setPlayTime(this.startTime.getTime());
        // Seeking to the start also stops the clock.
        this.seekTo(this.startTime.getTime());
    }

    /**
     * Starts at construction time, so the first tick measures from the moment the clock was
     * created.
     */
    private double lastRealMillis = System.currentTimeMillis();

    // sum of the scaled time of all ticks
    private double elapsedMillis = 0;

    // period of fixed-rate timer
    private long periodMillis = 0;

    private List<TrackListener> listeners = new ArrayList<>();

    private final TimerFrame window;

    /**
     * Null while no item group is current.
     */
    private ItemGroup3 currentItem;

    // the 'real' time from the host operating system when the clock was created
    private Calendar wallClock = Calendar.getInstance();

    // position set by the last seek
    private Calendar currentTime = Calendar.getInstance();

    // the time marked on the elapsed time clock
    private Calendar playTime = Calendar.getInstance();

    // start of the playback range
    private Calendar startTime = Calendar.getInstance();

    // end of the playback range
    private Calendar endTime = Calendar.getInstance();

    // rewind or fastforward
    private PlaybackState direction = PlaybackState.FORWARD;

    // multiplier
    private int speed = 1;

    // elapsed time units
    private TimeUnit2 timeUnit = TimeUnit2.MILLISECONDS;

    /**
     * Starts in STOP, so validateItem accepts items before anything has played.
     */
    private PlaybackState state = PlaybackState.STOP;

    private static final String[] strings;

    // the strings are stored encoded in two blocks and decoded at class load
    static {
        // Same chunk walk as in DockableView, here with start length 13 and key 11, then 124 and
        // 120 for the second block.
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 13;
        int key = 11;
        boolean secondPart = false;
        int pos = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!secondPart) {
                secondPart = true;
                data = "";
                dataLength = data.length();
                chunkLength = 124;
                key = 120;
                pos = -1;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    /**
     * Same scheme as in DockableView but with its own seven-entry mask cycle.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 3;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 60;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 71;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
