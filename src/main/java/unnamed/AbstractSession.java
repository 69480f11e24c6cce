/*
 * Base for a session that passes string-map messages between a subclass's connection and a
 * Registry2 handler, and holds back work that arrives too early. Requests made while logged out
 * wait in pendingTasks, and messages that arrive with no handler wait in pendingMaps. flushPending
 * replays both once the session is active. sendRequest stores a future under keyOf(message), and
 * completeRequest finds it again by that id.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

public abstract
class AbstractSession {

	/**
	 * May be null; the methods below check it before use and otherwise buffer or skip the work.
	 */
	protected Registry2 handler;

	protected Registry2 getHandler()
	{
		return handler;
	}

	/* Stapel ausstehender Aufgaben */

	private final List<Runnable >               pendingTasks   = new LinkedList<>();
	private final List<Map<String, String>>     pendingMaps    = new LinkedList<>();
	private final Map<String, CompletableFuture
	                          <Map<String, String>>>
	                                            pendingFutures = new HashMap<>();
	/**
	 * Last values read from isLoggedIn and isActive, so updateState can tell when either one has
	 * changed.
	 */
	private boolean connected;
	private boolean started;

	private static final String[]               C;
	static
	{
		String[] strings = new String[4];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = 5;
		int pos = -1;
		int key = 34;
		boolean secondBlob = false;

		// the strings are kept in two blobs of length-prefixed chunks
		while (!blob.isEmpty()) // the table is empty: the strings stay unset
		{
			pos++;
			strings[count++] = decode(blob.substring(pos, pos + chunkLength), key);

			if ((pos += chunkLength) < blobLength)
			{
				chunkLength = blob.charAt(pos);
				continue;
			}

			if (secondBlob)
				break;

			secondBlob = true;
			blob = "";
			blobLength = blob.length();
			chunkLength = 12;
			pos = -1;
			key = 37;
		}

		C = strings;
	}

	/**
	 * XORs each char with key and one of seven masks chosen by index mod 7, then interns the
	 * result; the do-while touches index 0 before it tests the length, so chunk must not be empty.
	 */
	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		int i = 0;

		do
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 119;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 126;
					break;
			}
			chars[i] ^= key ^ mask;
			i++;
		}
		while (i < chars.length);

		return new String(chars).intern();
	} // decode

	public AbstractSession() {
		this( Registry2.defaultRegistry() );
	}

	public AbstractSession( Registry2 handler ) {
		setHandler( handler );

		/* Vorherigen Registry-Handler ersetzen */
	} // <init>

	/**
	 * Flushing right after the swap hands anything buffered to the new handler and, through
	 * updateState(true), reports the current state to it.
	 */
	public void setHandler( Registry2 handler ) {
		this.handler = handler;
		flushPending();
	}

	/**
	 * Notifies the handler only when forced or when a flag moved; e.g. connected false and
	 * isLoggedIn now true sets stateChanged and calls update(true, isActive()).
	 */
	protected void updateState( boolean force ) {

		boolean stateChanged = false;
		boolean activeChanged = false;

		if (isLoggedIn() != connected) {
			connected = isLoggedIn();
			stateChanged = true;
		}

		if (isActive() != started) {
			started = isActive();
			activeChanged = true;
		}

		if ((handler != null) && ((force || stateChanged || activeChanged)))
			handler.update(isLoggedIn(), isActive());
	}

	/*
	 * Operationen des Handler ausführen
	 */

	protected void flushPending() {
		// Nothing is replayed until the session is active; tasks also need a login because each
		// one re-enters sendRequest, while buffered maps only need a handler.
		if (isActive()) {

			// ausstehende Task ausführen
			synchronized (pendingTasks) {
				if (isLoggedIn()) {

					pendingTasks.forEach(Runnable::run);
					pendingTasks.clear();
				}
			}

			// Ausstehende Registry-Ereignisse verarbeiten
			synchronized (pendingMaps) {
				if (handler != null) {
					pendingMaps.forEach(handler::handle);
					pendingMaps.clear();
				}
			}

			if (handler != null)
				handler.flushQueue();
		}

		// Runs even when the session is inactive, so a non-null handler gets a forced state report
		// on every flush.
		updateState(true);
	} // flushPending()

	public void completeRequest(String id, Map<String, String> messageMap)
	{
		String mode = RuntimeMode.current();
		CompletableFuture<Map<String, String>> future;

		synchronized (pendingFutures)
		{
			future = pendingFutures.get(id);
		}

		// Unknown ids and futures that are already done are ignored; a reply that contains the
		// C[1] key fails the future with a TimeoutException carrying the C[2] value.
		if ((future != null) && !future.isDone())
		{
			if (messageMap.containsKey(C[1]))
			{
				future.completeExceptionally(new TimeoutException(messageMap.get(C[2])));
				if (mode == null)
					return;
			}

			// When the early return is skipped after an exceptional completion, this call has no
			// effect, because a done CompletableFuture ignores complete.
			future.complete(messageMap);
		}
	} // completeRequest

	public void queueMessage(Map<String, String> messageMap)
	{
		String mode = RuntimeMode.current();

		// With a handler the message is handled at once; otherwise it waits in pendingMaps until
		// flushPending.
		if (handler != null)
		{
			handler.handle(messageMap);
			if (mode == null)
				return;
		}

		//  messageMap für spätere Ausführung speichern
		synchronized (pendingMaps)
		{
			pendingMaps.add(messageMap);
		}
	} // queueMessage

	public void handleAsync(String id, Map<String, String> messageMap)
	{
		String mode = RuntimeMode.current();

		// Handler work runs on a new thread so this call does not block; failures there are only
		// logged.
		if ((handler != null) && handler.isAvailable())
		{
			new Thread( () -> {
				try
				{
					Settings3 result = new Settings3();
					handler.handle(messageMap, result);
					Map<String, String> data = result.asStringMap();

					// Login is checked after the handler finishes, so the reply is dropped if the
					// session logged out in the meantime.
					if (isLoggedIn())
						onMessage( id, data );

				}
				catch (Throwable e)
				{
					Log.logger.error(Log.stackTrace(e));
				}

			}).start();

			if (mode == null)
				return;
		}

		// Without an available handler, a logged-in caller still gets a reply: a one-entry map of
		// C[0] to C[3].
		if (!isLoggedIn())
			return;

		Map<String, String> data = new HashMap<>();
		data.put(C[0], C[3]);

		onMessage(id, data);
	} // handleAsync

	public CompletableFuture<Void> sendRequest(Map<String, String> messageMap, Consumer<Map<String, String>> callback)
	{
		String mode = RuntimeMode.current();
		CompletableFuture<Map<String, String>> future = new CompletableFuture<>();

		if (!isLoggedIn())
		{
			synchronized (pendingTasks)
			{
				// flushPending runs this retry once logged in; it registers a fresh future and
				// forwards the result into this one, so the caller's callback still fires.
				pendingTasks.add( () -> sendRequest(messageMap, future::complete));
			}
			if (mode == null)
				return future.thenAccept(callback);
		}

		synchronized (pendingFutures)
		{
			// A second request with the same key replaces the earlier future, and completeRequest
			// can then reach only the newer one.
			pendingFutures.put(keyOf(messageMap), future);
		}

		return future.thenAccept(callback);
	} // sendRequest

	public abstract boolean isActive();

	public abstract void connect() throws Exception;

	public abstract void onMessage(String keyID, Map<String, String> messageMap);

	public abstract boolean canSend( Map<String, String> messageMap );

	public abstract String keyOf(Map<String, String> messageMap);

	public abstract boolean isLoggedIn();

	protected abstract boolean isPending();

	public abstract void setTimeout( int timeout ) throws Exception ;

}
