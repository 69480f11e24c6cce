/*
 * Keeps cache events in a concurrent hash map, with key and value classes required non-null at
 * construction. expireEntries lets each value update its expiry from the given times and drops
 * those that then report removable. collectStats walks the values, frees each through trimEntry,
 * splits the freed bytes into expired and removed totals, logs a summary naming the value class
 * and adds the totals to the caller's counters.
 */
package app.resource;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.CacheKey;
import unnamed.CollectionUtil;
import unnamed.Log;
import annotations.NotNull;

class ResultCache<K extends CacheKey, V extends CacheEvent<?>> {

	@NotNull
	private final ConcurrentHashMap<K, V> map;
	@NotNull
	private Class<K> dataType;
	@NotNull
	private Class<V> resultType;
	/**
	 * Log format texts; collectStats reads indices 3 and 5, trimEntry reads 0, 1, 2 and 4.
	 */
	private static final String[] MESSAGES;

	// Decodes the packed message table in two parts with different keys.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '#';
		int pos = -1;
		int key = 96;
		boolean secondPart = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 108;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 46;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 45;
					break;
				case 5:
					mask = 22;
					break;
				default:
					mask = 96;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '\u001f';
			pos = -1;
			key = 89;
			secondPart = true;
		}
		MESSAGES = decoded;
	}

	/**
	 * Returns the live map itself, so changes made through it alter the cache.
	 */
	@NotNull
	public Map<K, V> getMap() {
		return map;
	}

	public ResultCache(@NotNull final Class<K> keyType, @NotNull Class<V> valueType) {
		super();
		dataType = Objects.requireNonNull(keyType);
		resultType = Objects.requireNonNull(valueType);
		map = new ConcurrentHashMap<>();
	}

	public void clear() {

		map.clear();
	}

	public int size() {

		return map.size();
	}

	public Set<Map.Entry<K, V>> entries() {

		return map.entrySet();
	}

	/**
	 * Every value has expire called before the test, and removing from the values view removes the
	 * matching entries from the map.
	 */
	public void expireEntries(long time, long expireTime) {

		map.values().removeIf(m -> {
			m.expire(time, expireTime);
			return m.isRemovable();
		});
	}

	public void collectStats(boolean expired, AtomicLong bytesExpired, AtomicLong bytesRemoved) {

		int expCount = 0;
		int remCount = 0;

		long expired2 = 0;
		long removed2 = 0;
		// When guarded, an expired value counts only toward the expired total; otherwise it is
		// trimmed again and counted in both totals.
		boolean yes = CacheEvent.isGuarded();
		Iterator<V> iterator = map.values().iterator();
		// without the guard flag the first element is taken unchecked
		boolean checkNext = yes;
		while (!checkNext || iterator.hasNext()) {
			checkNext = true;
			V value = iterator.next();

			if (value.isExpired()) {
				expired2 += trimEntry(value);
				expCount++;
				if (yes)
					continue;
			}
			removed2 += trimEntry(value);
			remCount++;
		}

		Log.logger.debug(CollectionUtil.format(MESSAGES[5], resultType.getSimpleName(), expCount, CollectionUtil.formatBytes(expired2), remCount, CollectionUtil.formatBytes(removed2)));
		Log.logger.debug(MESSAGES[3]);

		// Totals are added to the caller's counters, so one pair of counters can accumulate across
		// several caches.
		bytesExpired.addAndGet(expired2);
		bytesRemoved.addAndGet(removed2);
	}

	/**
	 * Returns the bytes freed by release(true), or zero when the value is not allocated. Without
	 * the bypass flag it returns after the first branch that applies (allocated, then shared, then
	 * the final log); with it, each message that applies is logged.
	 */
	static long trimEntry(@NotNull CacheEvent<?> value) {

		boolean yes = CacheEvent.isBypassed();
		long bytes = 0;

		if (value.isAllocated()) {
			bytes = value.release(true);
			if (bytes > 0) {
				Log.logger.debug(CollectionUtil.format(MESSAGES[2], System.identityHashCode(value), value.hashCode(), value, CollectionUtil.formatBytes(bytes)));
				if (!yes)
					return bytes;
			}
			Log.logger.debug(CollectionUtil.format(MESSAGES[1], System.identityHashCode(value), value));
			if (!yes)
				return bytes;
		}

		if (value.isShared()) {
			Log.logger.debug(CollectionUtil.format(MESSAGES[4], value));
			if (!yes)
				return bytes;
		}

		Log.logger.debug(CollectionUtil.format(MESSAGES[0], value));

		return bytes;
	}
}
