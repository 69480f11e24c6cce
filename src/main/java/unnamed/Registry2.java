package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The registry a messaging session ({@link AbstractSession}) hands its messages to. It keeps the registered targets
 * by key (each is marked deleted when its group is removed, see {@link GroupsRemovedListener}) and the handlers of
 * messages; messages that arrive while the session is not logged in and active wait in its queue.
 */
public class Registry2 {
	/**
	 * One shared registry, made when the class loads.
	 */
	private static final Registry2 DEFAULT = new Registry2();

	/**
	 * Keeps registration order; register and get hold the registry's lock for it.
	 */
	final Map<String, Target3> entries = new LinkedHashMap<>();
	/**
	 * Copy-on-write lists let fireEvent and handle iterate without a lock while handlers and
	 * listeners are added.
	 */
	private final List<BaseListener> listeners = new CopyOnWriteArrayList<>();
	private final List<Consumer<Map<String, String>>> handlers = new CopyOnWriteArrayList<>();
	private final List<BiConsumer<Map<String, String>, Settings3>> requestHandlers = new CopyOnWriteArrayList<>();
	/**
	 * A LinkedList is not thread-safe; every use is synchronized on the queue.
	 */
	private final List<Map<String, String>> queue = new LinkedList<>();
	/**
	 * volatile, so a state set by update on one thread is seen by handle on another.
	 */
	private volatile boolean loggedIn;
	private volatile boolean active;

	public static Registry2 defaultRegistry() {
		return DEFAULT;
	}

	/** Registers the target under the key; it follows the removal of its group from then on. */
	public synchronized void register(String key, Target3 target) {
		// A key registered twice maps to the last target, and both listeners stay in the list.
		entries.put(key, target);
		listeners.add(new GroupsRemovedListener(this, key, target));
	}

	public synchronized Target3 get(String key) {
		return entries.get(key);
	}

	/** Hands a change of the document model to the registered targets. */
	public void fireEvent(EventWrapper2 event) {
		for (BaseListener listener : listeners)
			listener.handleEvent(event);
	}

	public void addHandler(Consumer<Map<String, String>> handler) {
		handlers.add(handler);
	}

	/** A handler of requests: it answers a message into the result. */
	public void addRequestHandler(BiConsumer<Map<String, String>, Settings3> handler) {
		requestHandlers.add(handler);
	}

	/** The session's state: messages are handled only while it is logged in and active. */
	public void update(boolean loggedIn, boolean active) {
		this.loggedIn = loggedIn;
		this.active = active;
		// Flushes at once, so queued messages go out as soon as the session is logged in and
		// active.
		flushQueue();
	}

	public boolean isAvailable() {
		return loggedIn && active;
	}

	/** Handles the message now when the session is available, else queues it. */
	public void handle(Map<String, String> message) {
		if (!isAvailable()) {
			synchronized (queue) {
				queue.add(message);
			}
			return;
		}
		// Handlers run in the order they were added.
		for (Consumer<Map<String, String>> handler : handlers)
			handler.accept(message);
	}

	/** Answers a request: each request handler puts its answer into the result. */
	public void handle(Map<String, String> message, Settings3 result) {
		// Requests are never queued: they are answered in any session state. With no request
		// handlers the result stays as it was.
		for (BiConsumer<Map<String, String>, Settings3> handler : requestHandlers)
			handler.accept(message, result);
	}

	/** Handles the queued messages once the session is available. */
	public void flushQueue() {
		if (!isAvailable())
			return;
		List<Map<String, String>> waiting;
		synchronized (queue) {
			// Copied and cleared under the lock, then handled outside it, so handlers never run
			// while holding the queue lock.
			waiting = new ArrayList<>(queue);
			queue.clear();
		}
		// Each message goes through handle again; if the session stops being available midway, the
		// rest are queued again.
		waiting.forEach(this::handle);
	}
}
