/*
 * Loads one layer's preview texture and images as a chain of CompletableFutures kept in pending,
 * which each load step extends and finish() closes. load() must run first, since it creates
 * pending; loadTexture, loadImage and loadAltImage then add stages with thenCompose, and finish()
 * adds error logging and reports the host's settings flag. The constructor derives the cache keys
 * from the request key and the current RenderSettings quality. Timing messages are measured from
 * construction time.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import app.resource.CacheFuture;
import app.resource.TextureKey;
import app.resource.ImagePolicy;
import app.resource.TextureValue;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.jogamp.java3d.Texture;

class TextureLoadTask {

	/**
	 * Supplies the cache fetch and the final load into the holder, and owns the settings flag that
	 * finish() reports.
	 */
	@NotNull
	private final PreviewStore host;
	/**
	 * When false, logAfter returns each promise unchanged, so the intermediate timing logs are
	 * skipped; the logs in finish() and the last stage of load() still run.
	 */
	boolean logTiming;
	final ImageRequest baseKey;
	final ImageRequest altKey;
	@NotNull
	final ImageRequest primaryKey; //key fetched from cache on load
	@NotNull
	final ImageRequest origKey;


	/**
	 * Null until load() assigns it; finish(), loadTexture(), loadImage() and loadAltImage() with a
	 * loaded alt image all dereference it.
	 */
	private CompletableFuture<Void> pending;
	private final TreeNode11 layer;
	final String label;
	@NotNull
	private final ImageRequest sourceKey;
	private final long startTime;
	private final String logFormat;
	private long requestId;

	/**
	 * baseKey and altKey come from the quality settings read here, not from the key; primaryKey
	 * and origKey are the key with another tag. triggerId goes into every log prefix.
	 */
	TextureLoadTask(@NotNull PreviewStore host, @NotNull TreeNode11 layer, @NotNull ImageRequest key, long triggerId) { 
		this.host = Objects.requireNonNull(host);
		requestId = triggerId;
		this.layer = Objects.requireNonNull(layer);
		label = layer.getInfo().getLabel();
		logFormat = CollectionUtil.format(strings[1], label, triggerId);
		sourceKey = Objects.requireNonNull(key);
		baseKey = ImageRequest.BASE.withTag(RenderSettings.getQuality().getPrimaryKind());
		altKey = ImageRequest.ALT.withTag(RenderSettings.getQuality().getSecondaryKind());
		primaryKey = key.withTag(SettingsKind.PRIMARY);
		origKey = key.withTag(SettingsKind.ORIG);
		startTime = System.currentTimeMillis();
	}

	/**
	 * A failure anywhere in pending is logged and turned into null, so the async stage still runs
	 * and returns the flag. loadAltImage() clears that flag and sets it again only once a loaded
	 * alt image is ready.
	 */
	CompletableFuture<Boolean> finish() {
        Log.logTiming(CollectionUtil.format(strings[11], 
				label, requestId, sourceKey), 
				startTime);
        return pending.exceptionally((e) -> {
            	Log.logTiming(CollectionUtil.format(strings[3], 
    					label, requestId), 
    					startTime);
            	Log.LOGGER.error(strings[7],
            			label, Log.describe(e));
            // With no executor given, thenApplyAsync runs this stage on the default async pool,
            // not the thread that completes pending.
            return null;}).thenApplyAsync((val) -> {
            	boolean r = host.getSettings().getFlag();
            	Log.LOGGER.debug(CollectionUtil.format(strings[10],
            						layer.getInfo().getCount(), host.getName() 
								));
            	Log.LOGGER.debug(CollectionUtil.format(strings[0],
      					layer.getInfo().getElapsed()
						));
        		Log.logTiming(CollectionUtil.format(strings[4],
        				label, requestId), 
        				startTime);
        		return r;});
	}

	/**
	 * Waits for both the cached texture and the fade-in before handing off to host.load; without a
	 * fade, or when Math2.isVerbose() is true, the fade-in counts as already done.
	 */
	void load(FadeFuture fade, LocatedHolder holder) {
		
		final CacheFuture p = layer.getFuture(primaryKey);
		
		final CompletableFuture<Texture> cached;
		final boolean fast = Math2.isVerbose();
		CompletableFuture<Texture> fadeOut = 
					cached = host.fetch(p);
		
		CompletableFuture<?> fadeIn;
		if(fade != null) {
			fadeIn = logAfter(strings[2], fade);
			// The fade's duration is scaled by 5 only once the cached texture arrives.
			fadeOut = cached.thenApply((final Texture currentRef) -> { fade.scaleDuration(5.0F);
						return currentRef;});
			if(fast) fadeIn = CompletableFuture.completedFuture(false);
		} else fadeIn = CompletableFuture.completedFuture(false);
		
		String loadFormat = CollectionUtil.format(logFormat, strings[8]);
		// The trailing exceptionally logs any failure and completes with null, so stages chained
		// later by the other load methods still run.
		pending = 
				CompletableFuture.allOf(logAfter(loadFormat, fadeOut),
								fadeIn)
				.thenApply((unused) -> {
					return host.load(holder, sourceKey, fade, layer);
				})
				.thenAccept((result) -> 
					Log.logTiming(CollectionUtil.format(logFormat, strings[13]), startTime)
										)
				.exceptionally( (e) -> {
					Log.LOGGER.error(strings[12], Log.describe(e)); 
					return null;});
		
	}
	
	@Nullable
	TextureValue loadTexture() {
		// Only when caching is on and the layer has the base image; otherwise pending is left as
		// it is and null is returned.
		if(RenderSettings.isCaching() && layer.hasImage(baseKey)) {
			final TextureValue ref = createTexture(baseKey, baseKey.getImagePolicy());
			String logFormat0 = CollectionUtil.format(logFormat, 
					strings[9] + baseKey);
			// host.refresh() runs only after the texture reports ready, and after every earlier
			// stage.
			pending = pending.thenCompose(unused -> ref.whenReady()).thenAccept((value) -> {
								host.refresh();});
			chainLog(logFormat0);
			return ref;
		}
		return null;
	}

	@Nullable
	public CacheFuture loadImage() {
		// Only in original mode with an original image present does the chain wait for it, and
		// even then only if the host accepts the future; otherwise that stage completes at once
		// with null.
		if(RenderSettings.isOriginalMode()) {//load original
			if(layer.hasImage(origKey)) {
				final String logFormat = CollectionUtil.format(this.logFormat, strings[6] + origKey);
				@NotNull final CacheFuture f = layer.getFuture(origKey).attach(host);
				pending = pending.thenCompose((x) -> {
										if(host.accepts(f)) {
										return f.whenReady();
										} else return CompletableFuture.completedFuture(null);
									})
				.thenAccept((img) -> {});
				chainLog(logFormat);
				return f;
			} 
		}
		return null;
	}
	
	@Nullable
	public CacheFuture loadAltImage() {
		
		final boolean fast = Math2.isVerbose();
		
		// The host is detached and its flag cleared before any check, so this happens even when
		// null is returned.
		if(host.getOwner() != null) host.getOwner().remove(host); 
		host.getSettings().setFlag(false);
		
		if(RenderSettings.isCaching()) {
			
			if(layer.hasImage(altKey)) {
				final CacheFuture fLow = layer.getCached(altKey);
				String logFormat0 = CollectionUtil.format(CollectionUtil.format(logFormat,
						strings[6] + altKey),
						altKey.toString());
				// An alt image that is not yet loaded is not added to pending, so finish() won't
				// wait for it and the flag stays false.
				if(fLow.isLoaded()) {
					pending = pending.thenCompose(unused -> fLow.whenReady()).thenAccept((value) -> {host.getSettings().setFlag(true);}); 
					chainLog(logFormat0);
					if(fast) Log.LOGGER.debug(strings[5], fLow);
				} else {
					Log.LOGGER.debug(strings[5], fLow);
				}
				return fLow.attach(host);
			}
		}
		return null;
	}
	
	private TextureValue createTexture(ImageRequest mask, ImagePolicy target) {
		// The texture is looked up by the layer's entry for the mask and the given policy, through
		// the shared factory.
		final TextureKey source = TextureKey.of(layer.find(mask), target);
		final TextureValue ref =
				PreviewStore.FACTORY.getTexture(source);
		return ref;
	}
	
	/**
	 * Replaces pending with its logged form, so later stages and finish() wait on the logging step
	 * too.
	 */
	private CompletableFuture<Void> chainLog(String format) {
		this.pending = logAfter(format, pending);
		return pending;
	}

	private <T> CompletableFuture<T> logAfter(String format, CompletableFuture<T> promise) {
		// The value passes through unchanged; only a timing message is added when the promise
		// completes.
		if(logTiming) return promise.thenApply(x -> { 
			Log.logTiming(format, startTime);
			return x;});
		else return promise;
	}

	/**
	 * Message formats read by index in the logging calls above; the static block fills this table.
	 */
	private static final String[] strings;
	static {
		String[] table = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u001c';
		int offset = -1;
		outer: while (true) {
			if (packed.isEmpty()) { strings = table; break; } // the table is empty: the strings stay unset
			int seed = 11;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int phase = -1;
			while (true) {
				int currentPhase = phase;
				int phaseCopy = phase;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int end = charCount;
				char[] buffer = chars;
				int key = seed;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						int limit = end;
						char[] bufferCopy = buffer;
						int keyCopy = key;
						end = limit;
						if (limit <= index) {
							String value = new String(buffer).intern();
							int endCopy = end;
							switch (currentPhase) {
								case 0:
									table[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									strings = table;
									break outer;
								default:
									table[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '\u001e';
									offset = -1;
									break;
							}
							seed = 44;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							phase = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int xorKey = key;
					char[] target = buffer;
					int position = index;
					// Each char of the chunk is XORed with the key and a salt picked by its index
					// mod 7.
					while (true) {
						char[] out = target;
						int slot = position;
						int mask = xorKey;
						char original = target[position];
						int salt;
						switch (index % 7) {
							case 0:
								salt = 81;
								break;
							case 1:
								salt = 96;
								break;
							case 2:
								salt = 68;
								break;
							case 3:
								salt = 120;
								break;
							case 4:
								salt = 44;
								break;
							case 5:
								salt = 18;
								break;
							default:
								salt = 13;
								break;
						}
						out[slot] = (char) (original ^ (mask ^ salt));
						index++;
						if (key != 0) {
							checkEnd = 1;
							break;
						}
						xorKey = key;
						target = buffer;
						position = key;
					}
				}
			}
		}
	}
}
