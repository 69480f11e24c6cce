package app.resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import annotations.NotNull;
import annotations.Nullable;
import unnamed.Log;

/**
 * A source whose entry, a value of type {@code T} (for a {@link Resource}: its {@link ContentSource}), is created
 * on first use and kept while handles hold it.
 *
 * @param <T> the type of the entry
 */
public abstract class EntrySource<T> {

	@NotNull
	private final Class<T> entryType;

	@NotNull
	private final LoadContext context;

	/**
	 * Held by identity: two equal handles, such as handles of one owner, still count as two
	 * holders and must each be released.
	 */
	private final Set<ValueHandle<? super T>> holders = Collections.newSetFromMap(new IdentityHashMap<>());

	@Nullable
	private T entry;

	protected EntrySource(@NotNull final Class<T> entryType, @NotNull final LoadContext context) {
		this.entryType = Objects.requireNonNull(entryType);
		this.context = Objects.requireNonNull(context);
	}

	/**
	 * Whether jar entry paths are written the old way, with the leading slash after the '!' kept (Java 8 and
	 * older).
	 */
	public static boolean isLegacyInput() {
		// "1.8" counts as legacy, while "11" or "17" does not; an unset property counts as not
		// legacy.
		return System.getProperty("java.specification.version", "").startsWith("1.");
	}

	@NotNull
	public Class<T> getEntryType() {
		return entryType;
	}

	@NotNull
	public LoadContext getContext() {
		return context;
	}

	/** Registers {@code holder}: the entry is kept while it is registered. */
	public synchronized EntrySource<T> filter(@NotNull final ValueHandle<? super T> holder) {
		holders.add(Objects.requireNonNull(holder));
		// A holder added after the entry exists is told at once; otherwise it is told when
		// getContent creates the entry.
		if (entry != null) {
			holder.loaded(entry);
		}
		return this;
	}

	/** Unregisters {@code holder}; the entry is dropped when the last holder is gone. */
	public synchronized void release(@NotNull final ValueHandle<? super T> holder) {
		holders.remove(holder);
		// The entry is also dropped when the holder was not registered but no holders remain.
		if (holders.isEmpty()) {
			dropEntry();
		}
	}

	/** The number of handles that hold the entry. */
	public synchronized int getHolderCount() {
		return holders.size();
	}

	/**
	 * The entry, created on first use; null when it can't be created (the cause is logged).
	 */
	@Nullable
	public synchronized T getContent() {
		if (entry == null) {
			// A failure caches nothing, so the next call tries again.
			try {
				entry = createEntry();
			} catch (final IOException e) {
				Log.LOGGER.error("cannot open " + this);
				Log.LOGGER.error(Log.stackTrace(e));
				return null;
			}
			// createEntry may return null: holders are then not told, and the next call tries
			// again.
			if (entry != null) {
				// Loops over a copy, so a holder may register or release from inside loaded
				// without breaking the loop.
				for (final ValueHandle<? super T> holder : new ArrayList<>(holders)) {
					holder.loaded(entry);
				}
			}
		}
		return entry;
	}

	/** Whether the entry is created. */
	public synchronized boolean isLoaded() {
		return entry != null;
	}

	/**
	 * Drops the entry; with {@code allowCooldown} it is kept while handles still hold it.
	 */
	public synchronized void unload(final boolean allowCooldown) {
		// Without cooldown the entry goes even while it is held; holders are told through
		// unloaded.
		if (!allowCooldown || holders.isEmpty()) {
			dropEntry();
		}
	}

	/** Forgets the entry and what is known of the source, so that both are read again on next use. */
	public synchronized void invalidate(final boolean journalHas) {
		dropEntry();
	}

	/**
	 * Checks the source: with {@code doIo} it is looked at again on disk.
	 *
	 * @return whether the source exists
	 */
	public boolean validate(final boolean doIo) {
		if (doIo) {
			invalidate(false);
		}
		return checkExists(doIo);
	}

	private void dropEntry() {
		// Holders hear unloaded only when there was an entry to drop. Callers hold the lock.
		if (entry != null) {
			entry = null;
			for (final ValueHandle<? super T> holder : new ArrayList<>(holders)) {
				holder.unloaded();
			}
		}
	}

	/** Whether the source exists (as last checked). */
	public boolean isAvailable() {
		return checkExists(false);
	}

	/** Whether the source exists (as last checked). */
	public boolean isPresent() {
		return checkExists(false);
	}

	/** Where the source comes from (see {@link #getLocation()}). */
	public Location<?> getSource() {
		return getLocation();
	}

	/** As {@link #getType()}. */
	public SourceType kind() {
		return getType();
	}

	/** As {@link #getContent()}. */
	public T fetch() {
		return getContent();
	}

	/** Whether {@code other} reads from the same source. */
	public boolean equalsValue(final EntrySource<?> other) {
		return equals(other);
	}

	/** As {@link #getSize(boolean)}. */
	public long size(final boolean isReader) {
		return getSize(isReader);
	}

	/** The size the source would take once read: its file's size. */
	public long estimatedSize() {
		return getFileSize();
	}

	/**
	 * Looks at the source again: the entry is dropped when it changed or {@code force} says so.
	 *
	 * @return whether the source exists
	 */
	public boolean refresh(final boolean force) {
		if (force) {
			invalidate(false);
		}
		return checkExists(true);
	}

	/** As {@link #release}. */
	public void removeFilter(final ValueHandle<? super T> holder) {
		release(holder);
	}

	public SourceType getSourceType() {
		return getType();
	}

	/** Whether the source is a file of its own. */
	boolean isFileBacked() {
		return false;
	}

	/** Creates the entry. */
	protected abstract T createEntry() throws IOException;

	public abstract Location<?> getLocation();

	public abstract SourceType getType();

	/** The size of the source; -1 when it is not known without reading it. */
	public abstract long getSize(boolean isReader);

	/** The size of the file behind the source, 0 when there is none. */
	public long getFileSize() {
		return 0;
	}

	/**
	 * Whether the source exists.
	 *
	 * @param refresh look again rather than use what was last found
	 */
	public abstract boolean checkExists(boolean refresh);

	/** Whether {@code other} reads from the same source as this one. */
	protected abstract <G> boolean sameSourceAs(EntrySource<G> other);

	@Override
	public boolean equals(final Object o) {
		// sameSourceAs must be true only for sources with equal locations, or equals and hashCode
		// disagree.
		return o == this || o instanceof EntrySource && sameSourceAs((EntrySource<?>) o);
	}

	@Override
	public int hashCode() {
		return getLocation().hashCode();
	}

	@Override
	public String toString() {
		final List<String> state = new ArrayList<>();
		state.add(entryType.getSimpleName());
		// Only the changing state is read under the lock.
		synchronized (this) {
			state.add(entry == null ? "not loaded" : "loaded");
			state.add(holders.size() + " holders");
		}
		return getClass().getSimpleName() + state;
	}
}
