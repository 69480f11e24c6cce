package app.resource;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import annotations.NotNull;
import annotations.Nullable;
import unnamed.Log;

/**
 * A cached value of type {@code T} (an image, a text, a texture) that is loaded on first use by its subclass and
 * kept while it is pinned, locked or observed; else the cache may drop it and load it again later.
 *
 * @param <T> the type of the value
 */
public abstract class CacheEvent<T> {

	@NotNull
	private final Class<T> type;

	/** The loader this value comes from. */
	@NotNull
	protected final Loader2 worker;

	/**
	 * This is an identity set, so observers that are equal by equals() are still kept apart. It is
	 * guarded by this object's lock.
	 */
	private final Set<ValueHandle<? super T>> observers = Collections.newSetFromMap(new IdentityHashMap<>());

	@Nullable
	private T value;

	private boolean pinned;

	private boolean locked;

	private boolean released;

	private boolean expired;

	/** When the value was last asked for (System.currentTimeMillis()). */
	private long lastUsed = System.currentTimeMillis();

	/** Whether cache walks check each entry before taking it (they always do). */
	private static volatile boolean guarded = true;

	/** Whether cache trims go on past an entry they freed (they don't). */
	private static volatile boolean bypassed;

	protected CacheEvent(@NotNull final Class<T> type, @NotNull final Loader2 worker) {
		this.type = Objects.requireNonNull(type);
		this.worker = Objects.requireNonNull(worker);
	}

	/** Whether cache walks check each entry before taking it. */
	public static boolean isGuarded() {
		return guarded;
	}

	/** Whether cache trims go on past an entry they freed. */
	public static boolean isBypassed() {
		return bypassed;
	}

	/** Whether {@code event} is there and still in use. */
	public static boolean isValid(@Nullable final CacheEvent<?> event) {
		return event != null && event.isValid();
	}

	@NotNull
	public Class<T> getType() {
		return type;
	}

	@NotNull
	public Loader2 getLoader() {
		return worker;
	}

	/** What the value is made from. */
	public abstract Object getSource();

	/** Loads the value; by default as an image is loaded ({@link #loadImage()}). */
	protected T loadValue() throws IOException {
		return loadImage();
	}

	/** Loads the value of a cached image; subclasses that load otherwise override {@link #loadValue()}. */
	protected T loadImage() throws IOException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " loads no image");
	}

	/** The value, loaded when it is not yet; null once released or when loading gave none. */
	@Nullable
	public synchronized T fetch() throws IOException {
		// Every fetch, even of a value already loaded, marks the entry as used and clears expiry.
		lastUsed = System.currentTimeMillis();
		expired = false;
		// A released entry never loads again, and gives null here until activate() is called.
		if (value == null && !released) {
			// Loading runs under the lock, so concurrent fetches load only once, and the other
			// synchronized methods wait meanwhile.
			final T loaded = loadValue();
			// A null result stores nothing, so the next fetch tries to load again.
			if (loaded != null) {
				// Observers are told while fetch still holds this lock.
				setValue(loaded);
			}
		}
		return value;
	}

	/** As {@link #fetch()}. */
	@Nullable
	public T load() throws IOException {
		return fetch();
	}

	/**
	 * The value once it is loaded: given at once when it is, else loaded in the background; completes
	 * exceptionally when it can't be loaded.
	 */
	public CompletableFuture<T> whenLoaded() {
		// A loaded value completes at once, without a background task.
		final T current = getValue();
		if (current != null) {
			return CompletableFuture.completedFuture(current);
		}
		// With no executor given, this runs in the common fork-join pool.
		return CompletableFuture.supplyAsync(() -> {
			try {
				final T loaded = fetch();
				if (loaded == null) {
					// A missing value is turned into a failure, so the future never completes with
					// null.
					throw new IOException("nothing loaded: " + this);
				}
				return loaded;
			} catch (final IOException e) {
				throw new CompletionException(e);
			}
		});
	}

	/** As {@link #whenLoaded()}. */
	public CompletableFuture<T> whenReady() {
		return whenLoaded();
	}

	/** As {@link #fetch()}, with a failure logged and no value given. */
	@Nullable
	public T getOrLoad() {
		try {
			return fetch();
		} catch (final IOException | UnsupportedOperationException e) {
			Log.LOGGER.error("cannot load " + this);
			Log.LOGGER.error(Log.stackTrace(e));
			return null;
		}
	}

	/** The value, loaded when it is not yet; null when it can't be had (the cause is logged). */
	@Nullable
	public T getContent() {
		return getOrLoad();
	}

	/** Whether the value can be had: its source exists and the value is loaded, or loads now. */
	public boolean isPresent() {
		// The source is checked first, so a missing source is never loaded.
		return sourceExists() && getOrLoad() != null;
	}

	/** Whether the source the value is read from exists (looked at again); a value without one has it. */
	protected boolean sourceExists() {
		return true;
	}

	/** The value if it is loaded, else null (nothing is loaded). */
	@Nullable
	public synchronized T getValue() {
		return value;
	}

	/** As {@link #getValue()}. */
	@Nullable
	public T getCached() {
		return getValue();
	}

	/** Sets the value and tells the observers. */
	protected void setValue(@Nullable final T value) {
		final List<ValueHandle<? super T>> toTell;
		synchronized (this) {
			this.value = value;
			// The observers are copied under the lock and told outside it, so they can call back
			// into this entry.
			toTell = new ArrayList<>(observers);
		}
		for (final ValueHandle<? super T> observer : toTell) {
			// The argument decides which call is made, not the field, which may have changed by
			// the time observers are told.
			if (value != null) {
				observer.loaded(value);
			} else {
				observer.unloaded();
			}
		}
	}

	public synchronized boolean isLoaded() {
		return value != null;
	}

	/** Whether the value is there to be used. */
	public boolean hasData() {
		return isLoaded();
	}

	/** Whether the value is loaded and can be used now. */
	public boolean isReady() {
		return isLoaded();
	}

	/** Whether this entry is still in use (not released). */
	public synchronized boolean isActive() {
		return !released;
	}

	/** Puts a released entry back in use, so that its value can be loaded again. */
	public synchronized void activate() {
		released = false;
	}

	/** Whether this entry can still give its value. */
	public boolean isValid() {
		return isActive();
	}

	/** Checks the source of the value; {@code doIo} lets it be looked at on disk. */
	public boolean validate(final boolean doIo) {
		return isValid();
	}

	/** Whether the value can still be had (see {@link #validate}). */
	public boolean isAvailable() {
		return validate(false);
	}

	/** Adds an observer: it hears when the value is loaded or dropped, and keeps it from being recycled. */
	public CacheEvent<T> observe(@NotNull final ValueHandle<? super T> observer) {
		final T current;
		synchronized (this) {
			observers.add(Objects.requireNonNull(observer));
			current = value;
		}
		// A new observer is told at once of a value already loaded.
		if (current != null) {
			observer.loaded(current);
		}
		return this;
	}

	/** Removes an observer. */
	public void unobserve(final ValueHandle<? super T> observer) {
		final boolean last;
		synchronized (this) {
			// detach runs only when this call removed the last observer; removing an unknown
			// observer does nothing.
			last = observers.remove(observer) && observers.isEmpty();
		}
		if (last) {
			detach();
			onDetach();
		}
	}

	/** Adds {@code filter} as an observer (see {@link #observe}). */
	public CacheEvent<T> register(@NotNull final Filter<? super T> filter) {
		return observe(filter);
	}

	/** Removes {@code handle}'s registration. */
	public void removeFilter(final ValueHandle<? super T> handle) {
		unobserve(handle);
	}

	public synchronized int getObserverCount() {
		return observers.size();
	}

	/** Called when the last observer is gone. */
	protected void detach() {
	}

	/** Called after {@link #detach()}. */
	void onDetach() {
	}

	/** Pins the value: a pinned value is not recycled. */
	public synchronized void setPinned(final boolean pinned) {
		this.pinned = pinned;
	}

	public synchronized boolean isPinned() {
		return pinned;
	}

	/** Locks the value: a locked value is neither recycled nor unloaded. */
	public synchronized void setLocked(final boolean locked) {
		this.locked = locked;
	}

	public synchronized boolean isLocked() {
		return locked;
	}

	/**
	 * Whether the cache may drop the value: it is neither pinned, locked nor observed; with {@code canLoad} false
	 * a loaded value counts as needed, since it could not be loaded again.
	 */
	public synchronized boolean isRecyclable(final boolean canLoad) {
		// With canLoad false, a loaded value is not recyclable, while an unloaded one is.
		return !pinned && !locked && observers.isEmpty() && (canLoad || value == null);
	}

	/** Whether this entry may take over the place of another. */
	public synchronized boolean isReusable() {
		return !pinned && !locked;
	}

	/** Whether this entry may take the place of {@code free}: it is reusable and stands for the same value. */
	public boolean canReuse(final CacheEvent<? extends T> free) {
		return isReusable() && isSameAs(free);
	}

	/**
	 * Drops the value (unless it is locked); with {@code allowCooldown}, a value that is still observed or pinned is
	 * kept.
	 */
	public void unload(final boolean allowCooldown) {
		synchronized (this) {
			// A locked value is always kept. With allowCooldown, pinned or observed values are
			// kept too; without it they are dropped.
			if (value == null || locked || allowCooldown && (pinned || !observers.isEmpty())) {
				return;
			}
		}
		// Order: free the resources, then give back the entry, and last clear the value and tell
		// the observers it is unloaded.
		releaseResources();
		releaseEntry();
		setValue(null);
	}

	/** Drops the value for good: the entry is no longer used. */
	void release() {
		synchronized (this) {
			released = true;
			// The lock is cleared first so that unload(false) below always drops the value.
			locked = false;
		}
		unregister();
		unload(false);
	}

	/**
	 * Frees the value (see {@link #unload}).
	 *
	 * @return the bytes freed, 0 when the value is kept
	 */
	public long release(final boolean allowCooldown) {
		// The size is read before unloading, while the value is still there.
		final long bytes = getByteSize(true);
		unload(allowCooldown);
		// A value that was kept frees 0 bytes.
		return isLoaded() ? 0 : bytes;
	}

	/** Whether the value is loaded and takes memory. */
	public boolean isAllocated() {
		return isLoaded();
	}

	/** Whether more than one observer holds the value. */
	public synchronized boolean isShared() {
		return observers.size() > 1;
	}

	/**
	 * Marks the entry expired when it was not asked for in the {@code expireTime} milliseconds before {@code time}
	 * and nothing keeps it (pinned, locked, observed).
	 */
	public synchronized void expire(final long time, final long expireTime) {
		// For example, with time 10000, lastUsed 4000 and expireTime 5000, the entry expires,
		// since 6000 > 5000. Expiry does not drop the value.
		if (!pinned && !locked && observers.isEmpty() && time - lastUsed > expireTime) {
			expired = true;
		}
	}

	public synchronized boolean isExpired() {
		return expired;
	}

	/** Whether the entry may leave the cache: it expired and nothing keeps it. */
	public synchronized boolean isRemovable() {
		// The keepers are checked again, since the entry may have been pinned, locked or observed
		// after it expired.
		return expired && !pinned && !locked && observers.isEmpty();
	}

	/** Called when the entry is released: it stops observing what it was made from. */
	protected void unregister() {
	}

	/** Frees what the loaded value holds apart from memory; called before it is dropped. */
	void releaseResources() {
	}

	/** Gives back what the value was loaded from; called when it is dropped. */
	protected void releaseEntry() {
	}

	/** Tells the value again from its source; false when there is nothing to look at again. */
	public boolean refresh(final boolean force) {
		// With force, an unloaded entry still returns true, although the unload below does
		// nothing.
		if (!force && !isLoaded()) {
			return false;
		}
		// unload(false) drops even an observed or pinned value; only a locked one is kept.
		unload(false);
		return true;
	}

	public SourceType getSourceType() {
		return SourceType.RAM;
	}

	/** As {@link #getSourceType()}. */
	public SourceType getStorageType() {
		return getSourceType();
	}

	/** As {@link #getStorageType()}. */
	public SourceType kind() {
		return getStorageType();
	}

	/** The file the value comes from, null when none. */
	@Nullable
	public Path getFilePath() {
		return null;
	}

	/** As {@link #getFilePath()}. */
	@Nullable
	public Path getPath() {
		return getFilePath();
	}

	/** The bytes the value takes ({@code inMemory}) or would take; 0 when not known. */
	public long getByteSize(final boolean inMemory) {
		return 0;
	}

	/** As {@link #getByteSize}. */
	public long size(final boolean inMemory) {
		return getByteSize(inMemory);
	}

	/** The bytes the value would take once loaded. */
	public long estimatedSize() {
		return size(false);
	}

	/** Whether {@code other} is the same value as this one; by default, whether it has the same source. */
	protected <R> boolean equalsValue(final CacheEvent<R> other) {
		return isSameSource(other);
	}

	/** Whether {@code other} is loaded from the same source. */
	protected <G> boolean isSameSource(final CacheEvent<G> other) {
		return isSameAs(other);
	}

	/** Whether {@code other} stands for the same value; by default only itself does. */
	protected <G> boolean isSameAs(final CacheEvent<G> other) {
		return other == this;
	}

	/** Whether {@code event}, an event of a resource, is of the source of this value. */
	public boolean matchesSource(final CacheEvent<? extends ContentSource> event) {
		return false;
	}

	@Override
	public String toString() {
		final StringBuilder state = new StringBuilder(type.getSimpleName());
		synchronized (this) {
			state.append(value == null ? ", not loaded" : ", loaded");
			if (pinned) {
				state.append(", pinned");
			}
			if (locked) {
				state.append(", locked");
			}
			if (released) {
				state.append(", released");
			}
			state.append(", ").append(observers.size()).append(" observers");
		}
		return "[" + state + "]";
	}
}
