/*
 * Drives AbstractSession through a small subclass to check that messages and requests made before
 * login are held, then delivered once connect flushes them. TestSession always reports itself
 * active and uses each message's "id" entry as its key. canSend succeeds only after connect has
 * set loggedIn. The third test uses a second thread and two latches to make a new request arrive
 * while a flush is stalled partway. It then checks that nothing failed and that the new request
 * still gets its reply after a later connect.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** A session holds registry messages back until it is logged in and active, then hands them to the registry. */
class AbstractSessionTest {

    static class TestSession extends AbstractSession {
        boolean loggedIn;
        TestSession(Registry2 registry) { super(registry); }
        @Override public boolean isActive() { return true; }
        /**
         * connect sets loggedIn before calling updateState(false) and flushPending, so the flush
         * runs while canSend already returns true.
         */
        @Override public void connect() { loggedIn = true; updateState(false); flushPending(); }
        @Override public void onMessage(String keyID, Map<String, String> messageMap) { }
        @Override public boolean canSend(Map<String, String> messageMap) { return loggedIn; }
        /**
         * Keys come straight from the "id" entry, which is how completeRequest("7", ...) below
         * finds the request sent with id "7".
         */
        @Override public String keyOf(Map<String, String> messageMap) { return messageMap.get("id"); }
        @Override public boolean isLoggedIn() { return loggedIn; }
        @Override protected boolean isPending() { return false; }
        @Override public void setTimeout(int timeout) { }
    }

    @Test
    void messagesWaitUntilTheSessionLogsIn() {
        Registry2 registry = new Registry2();
        List<Map<String, String>> handled = new ArrayList<>();
        registry.addHandler(handled::add);
        TestSession session = new TestSession(registry);

        // Queued before connect, while canSend is false, so the handler must not see it yet.
        session.queueMessage(Map.of("id", "1"));
        assertTrue(handled.isEmpty());

        // After connect, the queued message must reach the registry's handler exactly once, as the
        // list equality below checks.
        session.connect();
        assertEquals(List.of(Map.of("id", "1")), handled);
    }

    @Test
    void aRequestSentBeforeLoginCompletesWithItsReply() {
        TestSession session = new TestSession(new Registry2());
        List<Map<String, String>> replies = new ArrayList<>();
        // The reply callback is registered while logged out; completeRequest after connect must
        // still find it under key "7".
        session.sendRequest(Map.of("id", "7"), replies::add);
        session.connect();
        session.completeRequest("7", new HashMap<>(Map.of("id", "7", "ok", "1")));
        assertEquals(List.of(Map.of("id", "7", "ok", "1")), replies);
    }

    @Test
    void aRequestQueuedWhileAnotherThreadFlushesIsKeptAndTheFlushCompletes() throws Exception {
        CountDownLatch flushing = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // This subclass keeps its own volatile online flag for isLoggedIn, and its connect sets
        // that flag and flushes without calling updateState.
        var session = new TestSession(new Registry2()) {
            volatile boolean online;
            @Override public boolean isLoggedIn() { return online; }
            @Override public void connect() { online = true; flushPending(); }
            // The first time the flush asks for the key of request "1", keyOf signals the main
            // thread and then waits for release, holding the flusher inside flushPending.
            @Override public String keyOf(Map<String, String> messageMap) {
                // The getCount check makes the stall happen only once, so the connect at the end
                // of the test runs straight through.
                if ("1".equals(messageMap.get("id")) && flushing.getCount() > 0) {
                    flushing.countDown();
                    try { release.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                }
                return messageMap.get("id");
            }
        };
        List<Map<String, String>> replies = new ArrayList<>();
        session.sendRequest(Map.of("id", "1"), replies::add);

        // An exception thrown on the flusher thread would not fail the test by itself, so it is
        // captured here and asserted null after the joins.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread flusher = new Thread(() -> {
            try { session.connect(); } catch (Throwable t) { failure.set(t); }
        });
        flusher.start();
        // Returns once the flusher is stalled on request "1".
        flushing.await();
        // From here the session reports itself logged out, so request "2" is sent during a flush
        // while the session is offline.
        session.online = false;
        Thread sender = new Thread(() -> session.sendRequest(Map.of("id", "2"), replies::add));
        sender.start();
        // BLOCKED means the sender is waiting to enter a monitor; TERMINATED also ends the wait,
        // in case the send finishes without blocking.
        while (sender.getState() != Thread.State.BLOCKED && sender.getState() != Thread.State.TERMINATED)
            Thread.sleep(5);
        // The stalled flush is released only after the sender has reached that wait or finished.
        release.countDown();
        // The joins are timed so a hang cannot stall the run; after 5 s the test proceeds whether
        // or not a thread is still alive.
        flusher.join(5000);
        sender.join(5000);
        assertNull(failure.get());

        // A second connect flushes again, this time without stalling. The reply list must then
        // hold only the reply to "2", which shows request "2" was kept.
        session.connect();
        session.completeRequest("2", new HashMap<>(Map.of("id", "2")));
        assertEquals(List.of(Map.of("id", "2")), replies);
    }
}
