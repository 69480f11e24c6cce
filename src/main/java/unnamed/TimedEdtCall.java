/*
 * Runs a Callable on the JavaFX application thread while the calling side blocks in an invisible
 * modal Swing dialog, then returns the result or rethrows the failure. Two latches coordinate the
 * threads. One signals that the JavaFX task really started. The other signals that the dialog is
 * about to be shown, so the task hides the dialog only after showing has begun. If the task does
 * not start within the timeout, it is marked cancelled and an IllegalStateException is thrown.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class TimedEdtCall<T> {
    private final Callable<T> callable;
    final FileDialogs owner;

    public TimedEdtCall(FileDialogs owner, Callable<T> callable) {
        this.owner = owner;
        this.callable = callable;
    }

    public T callWithTimeout(long timeout, TimeUnit units) throws Exception {
        // The flag is read before the call so that, on success with Flags4 enabled, it can be set
        // to the inverse of its starting value.
        boolean teh = FileDialogs.isFlagged();
        final CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean cancelled = new AtomicBoolean(false);
        {
            JDialog dialog = new JDialog();

            dialog.setModal(true);

            dialog.setUndecorated(true);
            // At zero opacity, where that is supported, the modal dialog stays invisible; it only
            // blocks the caller until the task hides it.
            if (!OsUtil.isOpacityUnsupported()) dialog.setOpacity(0.0f);
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            // released once the dialog is about to be shown, so the task can hide it afterwards
            final CountDownLatch doneLatch = new CountDownLatch(1);
            // Put the user task in the JavaFX Platform thread
            FutureTask<T> task = new FutureTask<T>(() -> {
                // Checking cancelled and counting down under the latch's lock makes starting and
                // the timeout's cancel mutually exclusive, so the task either runs or is
                // cancelled, never both.
                synchronized(latch) {
                    if (cancelled.get())
                        return null;
                    latch.countDown();
                }
                try {
                    return callable.call();
                } finally {
                    // The task waits until doneLatch is released on the Swing event thread, just
                    // before the dialog shows, so the hide is not queued ahead of the show.
                    doneLatch.await();
                    // Invoke in Swing thread for visibility
                    SwingUtilities.invokeLater(() -> {
                        dialog.setVisible(false);
                    });

                }
            });
            Platform.runLater(task);
            if (!latch.await(timeout, units)) {
                // The JavaFX Platform thread didn't start yet.  Cancel the latch and throw.
                synchronized(latch) {
                    // This rechecks with zero wait under the lock, because the task may have
                    // counted down between the timed wait expiring and the lock being taken; in
                    // that case execution proceeds normally.
                    if (!latch.await(0, TimeUnit.MILLISECONDS)) {
                        cancelled.set(true);
                        throw new IllegalStateException(messages[1]);
                    }
                }
            }
            try {

                // The countdown is queued before setVisible(true) blocks, so it runs once the
                // modal dialog's event loop is pumping events.
                SwingUtilities.invokeLater(doneLatch::countDown);
                dialog.setVisible(true);
                dialog.dispose();

                try {
                    // setVisible returns only after the task's finally block has hidden the
                    // dialog, so get normally finds the result ready.
                    T result = task.get(); // throws ExecutionException
                    if (Flags4.isEnabled()) FileDialogs.setFlagged(!teh);
                    return result;
                } catch (ExecutionException e) {
                    // The task's own failure is unwrapped so that callers see the original
                    // exception or error rather than the ExecutionException wrapper.
                    Throwable cause = e.getCause();
                    if (cause instanceof Exception)
                        throw (Exception) cause;
                    if (cause instanceof Error)
                        throw (Error) cause;
                    throw new AssertionError(messages[0], cause);
                }
            } catch (Exception e) {
                throw asException(e);
            }
        }
    }

    private static Exception asException(Exception e) {
        return e;
    }

    private static final String[] messages; static { // decodes the packed string table
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = 25;
        int pos = -1;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: mask = 45; break;
                    case 1: mask = 91; break;
                    case 2: mask = 54; break;
                    case 3: mask = 30; break;
                    case 4: mask = 121; break;
                    case 5: mask = 16; break;
                    default: mask = 23; break;
                }
                chars[j] = (char) (chars[j] ^ (119 ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= encodedLength) break;
            partLength = encoded.charAt(pos);
        }
        messages = decoded;
    }
}
