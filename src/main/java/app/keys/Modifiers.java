/*
 * Stores a set of AWT extended modifier and mouse-button bits in one int and implements KeyPart
 * over it. parseModifiers builds a mask from separated tokens: four named tokens set Meta, Ctrl,
 * Shift and Alt, and other tokens matching a pattern add mouse buttons. parse replaces the current
 * mask with a parsed one, and describe renders it with InputEvent.getModifiersExText. allModifiers
 * splits the bits into known ones, which setButton and clearKnownModifiers manage, and unknown
 * ones.
 */
package app.keys;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CollectionUtil;

public class Modifiers implements KeyPart {

	@Override
	public @NotNull String toString() {
		return strings[11] + this.describe();
	}

	@Override
	public @NotNull String describe() {
		// AWT turns the set extended bits into readable text such as "Ctrl+Shift", depending on
		// toolkit properties.
		return InputEvent.getModifiersExText(this.modifiers);
	}

	@Override
	public boolean parse(String text) {
		// Replaces the whole mask rather than merging, and reports whether the new mask is
		// positive.
		this.modifiers = parseModifiers(text).modifiers;
		return this.isActive();
	}

	/**
	 * A null array gives false and an empty array falls back to hasKnownModifiers; otherwise any
	 * non-null button number whose mask is set gives true.
	 */
	public boolean hasAny(@Nullable Integer... modifiers) {
		if (modifiers == null)
			return false;
		if (modifiers.length == 0)
			return this.hasKnownModifiers();
		for (Integer val : modifiers) {
			if (val != null && this.hasButton(val)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasKnownModifiers() {
		return (modifiers & allModifiers) != 0;
	}

@Override
	public boolean hasUnknownModifiers() {
		return (this.modifiers & ~allModifiers) != 0;
	}

	public void clearKnownModifiers() {
		// Clears only the bits in allModifiers and keeps any others.
		this.modifiers &= ~allModifiers;
	}

	public boolean isActive() {
		return (this.modifiers > 0);
	}

	/**
	 * A null array or any null entry gives false; an empty array gives true.
	 */
	public boolean containsAll(@Nullable Integer... modifiers) {
		if (modifiers == null)
			return false;
		for (Integer val : modifiers) {
			if (val == null || !this.hasButton(val)) {
				return false;
			}
		}
		return true;
	}

	public Modifiers() {
		this.clear();
	}

	public Modifiers(@NotNull Modifiers modifA) {
		this();
		this.modifiers = modifA.modifiers;
		
	}
	public Modifiers(int mods) {
		this();
		this.modifiers = mods;
		
	}


	@Override
	public final void clear() {
		this.modifiers = 0;
	}

	/**
	 * Button 0 means clear: it drops the known bits and stops. Otherwise invert is the state
	 * passed to setFlag, so true sets the button's mask, and replace first drops the other known
	 * bits. getMaskForButton throws IllegalArgumentException for numbers it does not support.
	 */
	public void setButton(int button, boolean invert, boolean replace) {
		if (replace || button == 0) {
			this.clearKnownModifiers();
			if (button == 0)
				return;
		}
		this.setFlag(InputEvent.getMaskForButton(button), invert);
	}

	@Override
	public void setShift(boolean state) {
		this.setFlag(InputEvent.SHIFT_DOWN_MASK, state);
	}

	@Override
	public void setCtrl(boolean state) {
		this.setFlag(InputEvent.CTRL_DOWN_MASK, state);
	}

	@Override
	public void setMeta(boolean state) {
		this.setFlag(InputEvent.META_DOWN_MASK, state);
	}

	@Override
	public void setAlt(boolean state) {
		this.setFlag(InputEvent.ALT_DOWN_MASK, state);
	}

	@Override
	public void setAltGraph(boolean state) {
		this.setFlag(InputEvent.ALT_GRAPH_DOWN_MASK, state);
	}


public void setFlag(int key, boolean state) {
		// state picks whether key's bits are set or cleared; CollectionUtil.setBits does the work.
		this.modifiers = CollectionUtil.setBits(this.modifiers, key, state);
	}

	public boolean hasButton(int pressed) {
		return (InputEvent.getMaskForButton(pressed) & this.modifiers) != 0;
	}

	@Override
	public boolean isShift() {
		return (this.modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;

	}

	@Override
	public boolean isCtrl() {
		return (this.modifiers & InputEvent.CTRL_DOWN_MASK) != 0;

	}

	@Override
	public boolean isMeta() {
		return (this.modifiers & InputEvent.META_DOWN_MASK) != 0;

	}

	@Override
	public boolean isAlt() {
		return (this.modifiers & InputEvent.ALT_DOWN_MASK) != 0;

	}

	@Override
	public boolean isAltGraph() {
		return (this.modifiers & InputEvent.ALT_GRAPH_DOWN_MASK) != 0;
	}

	/**
	 * ORs each listed mask together; the result becomes allModifiers, which separates known bits
	 * from unknown ones.
	 */
	protected static final int combineMasks() {
		int goal_state = 0;
		for (int mask_i : new int[] {})
		{
			goal_state |= mask_i;
		} 
		return goal_state;
	}

	/**
	 * Returns the lowest button from 1 to 20 whose mask is set, or 0, which setButton also reads
	 * as no button.
	 */
	public int firstModifier() {
		for (int name = 1; name <= 20; ++name) {
			if (this.hasButton(name)) {
				return name;
			}
		}
		return 0;
	}

	/**
	 * Reads the shared state once, before parsing; empty input gives a zero mask.
	 */
	public static @NotNull Modifiers parseModifiers(String keyCode) {
		int[] shared = KeyBinding.getSharedState();
		Modifiers result = new Modifiers();
		if (CollectionUtil.isEmpty(keyCode))
			return result;
		// The copy into an ArrayList is needed because Arrays.asList is fixed-size and remove
		// would throw UnsupportedOperationException.
		List<String> TMPmodifiers = new ArrayList<>(Arrays.asList(keyCode.split(strings[3])));

		// remove(Object) deletes only the first match, so a duplicated token stays in the list and
		// goes on to the pattern loop.
		result.setMeta(TMPmodifiers.remove(strings[10]));
		result.setCtrl(TMPmodifiers.remove(strings[8]));
		result.setShift(TMPmodifiers.remove(strings[7]));
		result.setAlt(TMPmodifiers.remove(strings[4]));

		Pattern p = Pattern.compile(strings[12]);
		for (String m : TMPmodifiers) {
			Matcher matcher = p.matcher(m);
			// a non-matching entry is only skipped while no shared state is set
			if (!matcher.find() && shared == null)
				continue;
			String match = matcher.group(0);
			// replace is false, so each button adds to the bits already set; parseInt throws
			// NumberFormatException if the stripped match is not a number.
			result.setButton(Integer.parseInt(match.replaceAll(strings[9], "")), true , false);
		}
		return result;
	}

	public boolean isEqualTo(Object o) {
		// Compares raw masks, unknown bits included. Modifiers does not override equals, so
		// equals, which isSameAs uses, compares identity.
		if (o instanceof Modifiers other) {
			return this.modifiers == other.modifiers;
		}
		return false;
	}

	protected int modifiers;

	private static final String[] strings;

	static {
		// decodes the string table from length-prefixed chunks
		String[] g = new String[13];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 4;
		int pos = -1;
		int key = 1;
		boolean secondPart = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] c = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < c.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 124;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 13;
					break;
				}
				c[i] ^= key ^ mask;
			}
			g[count++] = String.valueOf(c).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 9;
			pos = -1;
			key = 13;
			secondPart = true;
		}
		strings = g;
	}

	/**
	 * These labels must stay below the static block, since strings is only assigned there.
	 */
	public static final String LABEL_ONE = strings[1];

	public static final String LABEL_ZERO = strings[0];

	public static final String LABEL_TWO = strings[2];

	public static final String LABEL_SIX = strings[6];

	public static final String LABEL_FIVE = strings[5];

	public static final int allModifiers = combineMasks();
}
