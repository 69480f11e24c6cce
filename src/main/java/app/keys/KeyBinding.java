/*
 * Holds one binding: a ControlId key, a Message2 of modifier text and a list of KeyPart parts
 * built from the given Modifiers. matches parses text into the parts, toText and toString render
 * them, and isSameAs, isAmbiguous and hasConflict compare part lists. A static int[] shared state
 * links this class with Modifiers.parseModifiers, which reads it. The static initializer sets that
 * state to null, toText sets it when Flags4 is enabled, and toString flips Flags4 while it is set,
 * so the order of these calls changes later parsing and rendering.
 */
package app.keys;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.Message2;
import unnamed.CollectionUtil;
import unnamed.Log;
import unnamed.ControlId;
import unnamed.Flags4;

public class KeyBinding {

	/**
	 * The key's name() is the binding name that matches checks and toText prints first.
	 */
	private ControlId key;
	@NotNull
	protected List<KeyPart> parts;

	@NotNull
	private final Message2 modifiers;

	public @NotNull String getKeyName() {
		return this.key.name();
	}

	@NotNull
	public List<KeyPart> getParts() {
		return this.parts;
	}

	public @NotNull Message2 getModifiers() {
		return this.modifiers;
	}

	@NotNull
	public Message2 getModifierText() {
		return this.modifiers.getDefault();
	}


	@Deprecated
	public KeyBinding(@NotNull KeyBinding old) {
		// Copies key and modifiers with no parts, then appends old's parts; the KeyPart objects
		// themselves are shared with old, not copied.
		this(old.getKey(),  old.getModifiers());
		this.parts.addAll(old.getParts());
	}

	public KeyBinding(@NotNull ControlId key_, @NotNull Message2 modifiers_, Modifiers... partsCollection) {
		this.key = Objects.requireNonNull(key_, strings[2]);
		this.modifiers = Objects.requireNonNull(modifiers_, strings[4]);
		this.parts = CollectionUtil.toList(partsCollection);
	}

	public ControlId getKey() {
		return this.key;
	}

	@Override
	public String toString() {
		// While shared state is set, each call inverts the global Flags4 switch, so two calls in a
		// row leave it as it was.
		int[] shared = getSharedState();
		StringBuilder build = new StringBuilder(String.format(strings[0], getModifiers().toString(), getModifierText().toString()));
		if (shared != null) {
			Flags4.setEnabled(!Flags4.isEnabled());
		}
		for (KeyPart i : this.getParts()) {
			build.append(i.toString() + "\n");
		} 
		build.append("");
		return build.toString();
	}

	@NotNull
	public boolean isAmbiguous() {
		List<KeyPart> pArray = this.getParts();
		if (pArray.isEmpty())
			return false;
		return !KeyPart.areCompatible(pArray);
	}

	/**
	 * Concatenates the parts of every given binding in argument order and returns what
	 * areCompatible says of the whole list; with no arguments that list is empty.
	 */
	public static boolean hasConflict(KeyBinding... existingFirst) {
		List<KeyPart> p = new ArrayList<>();
		for (KeyBinding e : existingFirst) {
			p.addAll(e.getParts());
		}
		return KeyPart.areCompatible(p);
	}



	/**
	 * text needs at least two elements. Element 0 must equal the key name, and each character of
	 * element 1 is parsed into the part at the same index. For example, with one part and
	 * ["K","ab"], 'a' goes to part 0 and 'b' is logged. Parse failures and extra characters are
	 * only logged, so once the name matches the result is true.
	 */
	public boolean matches(List<String> text) {
		if (!Objects.equals(this.getKeyName(), text.get(0)))
			return false;
		String[] chars = text.get(1).split("");
		for (int index = 0; index < chars.length; index++) {
			String char_ = chars[index];
			if (index >= this.getParts().size()) {
				Log.logger.error(strings[1]);
				continue;
			}
			if (!this.getParts().get(index).parse(char_)) {
				Log.logger.error(strings[3]);
			}
		}

		return true;
	}

	/**
	 * Each character becomes one Modifiers: "ab" gives two entries, and "" splits into one empty
	 * string, which yields a single zero mask.
	 */
	public static List<Modifiers> parseParts(String text) {
		List<Modifiers> r = new ArrayList<>();
		for (String i : text.split("")) {
			r.add(Modifiers.parseModifiers(i));

			}
		return r;
		}

	/**
	 * Starts with the key name and a separator, then appends each part's describe(); the append
	 * between parts adds nothing.
	 */
	public String toText() {
		StringBuilder text = new StringBuilder(this.getKeyName() + strings[5]);
		for (int i = 0; i < this.getParts().size(); i++) {
			if (i > 0) {
				text.append("");
			}
			text.append(this.getParts().get(i).describe());
		}
		String result = text.toString();
		// When Flags4 is enabled this sets the shared state, which makes later toString calls flip
		// Flags4 and changes how parseModifiers treats tokens.
		if (Flags4.isEnabled()) {
			setSharedState(new int[2]);
		}
		return result;
	}

	/**
	 * Lengths must match first. That makes partAt(i) non-null within the loop, so each pair is
	 * compared with equals.
	 */
	public boolean isSameAs(KeyBinding that) {
		if (this.getParts().size() != that.getParts().size())
			return false;
		for (int i = 0; i < this.getParts().size(); i++) {
			KeyPart and = that.partAt(i);
			if (and == null || and.equals(this.partAt(i)))
				continue;
			return false;
		}
		return true;
	}

	/**
	 * Returns null past the end instead of throwing IndexOutOfBoundsException.
	 */
	private KeyPart partAt(int i) {
		return (i >= this.getParts().size()) ? null : this.parts.get(i);
	}



	/**
	 * Resets each part in place; the list keeps its length.
	 */
	public void clearParts() {
		for (KeyPart i : this.getParts()) {
			i.clear();
		}
	}


	private static final String[] strings;
	static {
		// decodes the string table from length-prefixed chunks
		String[] f = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 18;
		int pos = -1;
		int key = 101;
		boolean secondPart = false;
		// Starts every run with no shared state before any binding is built.
		setSharedState(null);
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] c = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < c.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 58;
					break;
				}
				c[i] ^= key ^ mask;
			}
			f[count++] = String.valueOf(c).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// When the first block runs out, it switches once to a second block with its own
			// length and key; exhausting that one ends the loop.
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 27;
			pos = -1;
			key = 102;
			secondPart = true;
		}
		strings = f;
	}

	/**
	 * A single static slot shared by all bindings and by Modifiers.parseModifiers, with no
	 * synchronization.
	 */
	public static void setSharedState(int[] shared) {
		KeyBinding.sharedState = shared;
	}

	public static int[] getSharedState() {
		return sharedState;
	}

	private static int[] sharedState;

}
