/*
 * An EnumMap of texture channels whose get returns PreviewStore.defaultHolder instead of null when
 * a key has no entry of its own.
 */
package unnamed;

import java.util.EnumMap;

class DefaultingEnumMap extends EnumMap<TextureChannel, Holder<TextureCache>> {

	final PreviewStore owner;
		
	DefaultingEnumMap(PreviewStore owner, Class<TextureChannel> keyType) {
		super(keyType);
		this.owner = owner;
	}
	
	@Override
	public Holder<TextureCache> get(Object key) {
		Holder<TextureCache> rv = super.get(key);
		if (rv == null)	{
			// Fall back to the shared default holder
			rv = PreviewStore.defaultHolder;
		}
		return rv;
	}

}
