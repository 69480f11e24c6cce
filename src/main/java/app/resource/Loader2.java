package app.resource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import annotations.NotNull;
import annotations.Nullable;

/**
 * Opens the resources that cached values are loaded from, once for each source, and keeps them until they are
 * released.
 */
public abstract class Loader2 implements LoadContext {

	/**
	 * Guarded by this object's lock; every read and write of it holds that lock.
	 */
	private final Map<Location<?>, Resource> resources = new HashMap<>();

	/**
	 * A concurrent set, so isPending can read it without taking the lock.
	 */
	private final Set<Location<?>> pending = ConcurrentHashMap.newKeySet();

	/** The resource of {@code source} if it is open, else null. */
	@Nullable
	public synchronized Resource peek(@NotNull final Location<?> source) {
		return resources.get(source);
	}

	/** The resource of {@code source}, opened when it is not yet. */
	@NotNull
	public Resource acquire(@NotNull final Location<?> source) {
		synchronized (this) {
			final Resource open = resources.get(source);
			if (open != null) {
				return open;
			}
			// Marked pending under the lock but opened outside it, so a slow open does not block
			// other sources.
			pending.add(source);
		}
		try {
			final Resource opened = source.open(this);
			synchronized (this) {
				// Two threads can open the same source at once: the first resource stored is
				// returned to both, and the other one is not kept.
				final Resource raced = resources.putIfAbsent(source, opened);
				return raced != null ? raced : opened;
			}
		} finally {
			// Cleared even when opening throws.
			pending.remove(source);
		}
	}

	/** Whether the resource of {@code source} is being opened now. */
	public boolean isPending(@NotNull final Location<?> source) {
		return pending.contains(source);
	}

	/** Closes the resource of {@code source}: its content is dropped. */
	public void release(@NotNull final Location<?> source) {
		final Resource resource;
		synchronized (this) {
			// Removed under the lock, then unloaded outside it.
			resource = resources.remove(source);
		}
		if (resource != null) {
			resource.unload(false);
		}
	}

	/** The cached image {@code request} asks for. */
	@NotNull
	public CacheFuture load(@NotNull final ImageRequest request) {
		return getFactory().get(request);
	}

	/** The number of open resources. */
	public synchronized int getOpenCount() {
		return resources.size();
	}
}
