package unnamed;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The colours of the parts of a parsed model: each new part name gets the next colour of a palette, the same name
 * always the same colour; parts without a name get the default colour.
 */
public class Swatches {
	/** The colour of a part that has none of its own. */
	public static final Color defaultColor = new Color(180, 180, 180);

	/**
	 * There are ten colours, so the eleventh new name starts again at the first.
	 */
	private static final Color[] PALETTE = { new Color(0x4E79A7), new Color(0xF28E2B), new Color(0xE15759),
			new Color(0x76B7B2), new Color(0x59A14F), new Color(0xEDC948), new Color(0xB07AA1), new Color(0xFF9DA7),
			new Color(0x9C755F), new Color(0xBAB0AC) };

	private final Map<String, Color> colors = new HashMap<>();

	/** The colour of the part with the given name. */
	public synchronized Color colorFor(String name) {
		// Null and empty names share the default colour and take no palette slot.
		if (name == null || name.isEmpty()) {
			return defaultColor;
		}
		// size() is read before the new name is added, so the first name gets PALETTE[0] and the
		// second PALETTE[1].
		return colors.computeIfAbsent(name, n -> PALETTE[colors.size() % PALETTE.length]);
	}

	/** Forgets the colours given so far: the next names get the palette from its start. */
	public synchronized void reset() {
		colors.clear();
	}
}
