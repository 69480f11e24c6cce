/*
 * Maps class, method and field names used in reflection calls to other names through a hashed
 * lookup table. mapTypeName, mapMethodName and mapFieldName each build a text key from the owner's
 * slash-separated name, the member name and the separator. lookupMapped hashes that key with the
 * shared MessageDigest, finds the hash in hashToName, unmasks the hit with xorWithDigest and
 * memoizes the outcome in cache. Method and field lookups that miss on the owner retry with each
 * supertype name from hierarchyNames. hashToName entries come from parseEntries reading strings
 * that decodeString recovers, and each public method returns its input unchanged when digest is
 * null, on a miss or on any throwable.
 */
package unnamed;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectionNameMapper {

	/**
	 * Per-class overrides consulted by mappedClassName before it falls back to the class's own
	 * slash-separated name when building parameter parts of method keys.
	 */
	private static ConcurrentHashMap classNames;
	/**
	 * Qualified class name to the ordered list of supertype internal names, so the class graph is
	 * walked once per name; callers receive the cached list itself.
	 */
	private static ConcurrentHashMap hierarchyCache;
	/**
	 * Lookup key to resolved name, or to the empty string for a key whose hash had no entry, so
	 * lookupMapped skips hashing on repeat calls.
	 */
	private static ConcurrentHashMap cache;
	private static final boolean enabled = false;
	/**
	 * Filled by parseEntries: the base-36 hash of a key, as a BigInteger, to the masked name that
	 * xorWithDigest later unmasks.
	 */
	private static ConcurrentHashMap hashToName;
	/**
	 * Shared between lookupMapped and xorWithDigest, so each resets it before use; when null, all
	 * three public mappers return their input untouched.
	 */
	private static MessageDigest digest;
	private static String charset;
	private static String salt;
	private static String separator;
	private static int counter;
	/**
	 * Indexed by the slot decodeString derives from its first argument; decodedStrings holds the
	 * decoded text for the same slot once computed.
	 */
	private static final String[] encodedStrings = new String[2];
	private static final String[] decodedStrings = new String[2];

	/**
	 * Both strings are parsed into the same target, so a hash present in both keeps the label from
	 * the second call.
	 */
	private static void loadMappings(final ConcurrentHashMap target) {
		parseEntries(target, decodeString(4961, -28530));
		parseEntries(target, decodeString(4960, -4785));
	}

	private static void populateSlotB(final ConcurrentHashMap target) {
	}

	private static void populateSlotC(final ConcurrentHashMap target) {
	}

	private static void populateSlotD(final ConcurrentHashMap target) {
	}

	private static void populateSlotE(final ConcurrentHashMap target) {
	}

	private static void populateSlotF(final ConcurrentHashMap target) {
	}

	private static void populateSlotG(final ConcurrentHashMap target) {
	}

	private static void populateSlotH(final ConcurrentHashMap target) {
	}

	private static void populateSlotI(final ConcurrentHashMap target) {
	}

	private static void populateSlotJ(final ConcurrentHashMap target) {
	}

	private static void populateSlotK(final ConcurrentHashMap target) {
	}

	// Each entry is a length-prefixed name followed by a length-prefixed base-36 hash.
	private static void parseEntries(final ConcurrentHashMap target, final String encoded) {
		final int total = encoded.length();
		int offset = 0;
		do {
			int length = encoded.charAt(offset++);
			final String label = encoded.substring(offset, offset + length);
			offset += label.length();
			length = encoded.charAt(offset++);
			final String value = encoded.substring(offset, offset + length);
			offset += value.length();
			// The base-36 text must match the signed BigInteger that lookupMapped builds from the
			// raw digest bytes, or the entry is never found.
			target.put(new BigInteger(value, 36), label);
		} while (offset < total);
	}

	public static String mapTypeName(final String original) {
		if (digest == null) return original;
		try {
			// Counts leading brackets, assuming they only appear at the front:
			// "[[Ljava.lang.String;" gives lastIndexOf 1, so depth is 2 and inner is
			// "Ljava.lang.String;".
			final int depth = original.lastIndexOf("[") + 1;
			String inner = original.substring(depth);
			// A primitive array such as "[I" leaves a one-char inner part, which has no mapping,
			// so it is returned as is.
			if (depth > 0 && inner.length() == 1) return original;
			// True for the descriptor form L...; whatever the depth, so "Ljava.lang.String;" with
			// no brackets is also unwrapped; an empty original throws here and falls to the catch.
			final boolean isArray = inner.charAt(0) == 'L' && inner.charAt(inner.length() - 1) == ';';
			if (isArray) {
				inner = inner.substring(1, inner.length() - 1);
			}
			boolean isQualified = false;
			// 46 is '.'; only dotted names are switched to slash form, and the flag lets the
			// result be switched back so the caller gets the same notation it passed.
			if (inner.indexOf(46) > -1) {
				isQualified = true;
				inner = inner.replace('.', '/');
			}
			// Type keys end with one separator, unlike field keys, which begin with it, so the two
			// kinds cannot produce the same key.
			String resolved = lookupMapped(new StringBuilder().append(inner).append(ReflectionNameMapper.separator).toString());
			if (resolved == null) return original;
			if (isQualified) {
				resolved = resolved.replace('/', '.');
			}
			// Rebuilds the original shape around the new name, e.g. depth 2 in descriptor form
			// with resolved "x/Y" gives "[[Lx/Y;" before the slash switch above.
			final StringBuilder builder = new StringBuilder();
			for (int i = 0; i < depth; ++i) {
				builder.append('[');
			}
			if (isArray) {
				builder.append('L');
			}
			builder.append(resolved);
			if (isArray) {
				builder.append(';');
			}
			return builder.toString();
		} catch (Throwable t) {
			return original;
		}
	}

	public static String mapMethodName(final String original, final Class owner, final Class[] paramTypes) {
		if (digest == null || owner == null) return original;
		try {
			final String internal = owner.getName().replace('.', '/');
			final StringBuilder builder = new StringBuilder();
			// Key shape is owner, then S name S, then each parameter type followed by S, where S
			// is the separator. For example, a.B.run(String) gives "a/B" S "run" S
			// "java/lang/String" S; with no parameters it ends after the name's trailing S.
			builder.append(ReflectionNameMapper.separator).append(original).append(ReflectionNameMapper.separator);
			if (paramTypes != null && paramTypes.length > 0) {
				for (int i = 0; i < paramTypes.length; ++i) {
					builder.append(mappedClassName(paramTypes[i])).append(ReflectionNameMapper.separator);
				}
			}
			final String suffix = builder.toString();
			String resolved = lookupMapped(new StringBuilder().append(internal).append(suffix).toString());
			if (resolved != null) return resolved;
			// The suffix is reused unchanged, so an inherited method is found under the declaring
			// supertype's name with the same parameter list.
			resolved = findInHierarchy(owner, suffix);
			if (resolved == null) return original;
			return resolved;
		} catch (Throwable t) {
			return original;
		}
	}

	public static String mapFieldName(final Class owner, final String original) {
		if (digest == null || owner == null) return original;
		try {
			final String internal = owner.getName().replace('.', '/');
			final StringBuilder builder = new StringBuilder();
			// Field keys carry no type and no trailing separator, just owner, separator and name.
			builder.append(ReflectionNameMapper.separator).append(original);
			final String suffix = builder.toString();
			String resolved = lookupMapped(new StringBuilder().append(internal).append(suffix).toString());
			if (resolved != null) return resolved;
			resolved = findInHierarchy(owner, suffix);
			if (resolved == null) return original;
			return resolved;
		} catch (Throwable t) {
			return original;
		}
	}

	// Misses are cached as "" so the digest is computed only once per key.
	private static String lookupMapped(final String key) {
		String result = (String) ReflectionNameMapper.cache.get(key);
		// A cached empty string is non-null and skips this block, so only keys never seen before
		// are hashed.
		if (result == null && result != "") {
			ReflectionNameMapper.digest.reset();
			try {
				// If the charset name is not supported the digest gets no input, and the hash of
				// empty data is looked up instead.
				ReflectionNameMapper.digest.update(key.getBytes(ReflectionNameMapper.charset));
			} catch (final UnsupportedEncodingException uee) {
			}
			final byte[] hashRaw = ReflectionNameMapper.digest.digest();
			// Signed two's-complement value of the hash bytes, the same form parseEntries stores
			// from base-36 text.
			final BigInteger bigKey = new BigInteger(hashRaw);
			result = (String) ReflectionNameMapper.hashToName.get(bigKey);
			if (result != null) {
				result = xorWithDigest(key, result);
				ReflectionNameMapper.cache.put(key, result);
			} else {
				ReflectionNameMapper.cache.put(key, "");
			}
		}
		// The cached empty string is the same literal instance stored above, so the identity check
		// turns a remembered miss back into null.
		return result == "" ? null : result;
	}

	/**
	 * Unmasks a stored name using the hash of the key plus salt as a repeating byte stream, so the
	 * stored text alone does not reveal the name without its key.
	 */
	private static String xorWithDigest(final String key, final String name) {
		ReflectionNameMapper.digest.reset();
		byte[] combinedBytes = null;
		try {
			combinedBytes = new StringBuilder().append(key).append(ReflectionNameMapper.salt).toString().getBytes(ReflectionNameMapper.charset);
		} catch (UnsupportedEncodingException e) {
		}
		ReflectionNameMapper.digest.update(combinedBytes);
		final byte[] keyBytes = ReflectionNameMapper.digest.digest();
		final char[] nameChars = name.toCharArray();
		final StringBuilder builder = new StringBuilder(nameChars.length);
		for (int i = 0; i < nameChars.length; i++) {
			// Char i is XORed with hash byte i, wrapping through modulo for names longer than the
			// hash. A negative byte widens to a char with the high byte set, so those positions
			// change in both bytes.
			nameChars[i] ^= (char) ((i < keyBytes.length - 1) ? keyBytes[i] : keyBytes[i % keyBytes.length]);
			builder.append(nameChars[i]);
		}
		return builder.toString();
	}

	/**
	 * Tries each supertype in the order hierarchyNames lists them and returns the first hit, so a
	 * nearer superclass wins over an interface listed later.
	 */
	private static String findInHierarchy(final Class owner, final String suffix) {
		final ArrayList supernames = hierarchyNames(owner);
		final int size = supernames.size();
		for (int i = 0; i < size; ++i) {
			final String candidate = (String) supernames.get(i);
			final String resolved = lookupMapped(new StringBuilder().append(candidate).append(suffix).toString());
			if (resolved != null) {
				return resolved;
			}
		}
		return null;
	}

	private static String mappedClassName(final Class clazz) {
		// Array classes pass through getName, so String[] contributes "[Ljava/lang/String;" to a
		// method key.
		return ReflectionNameMapper.classNames.containsKey(clazz) ? ((String) ReflectionNameMapper.classNames.get(clazz)) : clazz.getName().replace('.', '/');
	}

	private static ArrayList hierarchyNames(final Class clazz) {
		final String qualifiedName = clazz.getName();
		ArrayList names = (ArrayList) ReflectionNameMapper.hierarchyCache.get(qualifiedName);
		if (names != null) return names;
		names = new ArrayList();
		// The fresh seen map exists only for this walk, so an interface reached along two paths is
		// listed once.
		collectSupertypes(clazz, names, new ConcurrentHashMap());
		// A concurrent first call for the same name may build the list twice; the later put
		// replaces the earlier one with an equal list.
		ReflectionNameMapper.hierarchyCache.put(qualifiedName, names);
		return names;
	}

	/**
	 * Depth-first: the superclass and all its ancestors and their interfaces come before this
	 * class's own interfaces. For C extends B implements I, the order is B, java/lang/Object, then
	 * B's interfaces, then I.
	 */
	private static void collectSupertypes(final Class clazz, final ArrayList out, final ConcurrentHashMap seen) {
		// Interfaces and java.lang.Object return null here, which ends the superclass chain.
		final Class superClass = clazz.getSuperclass();
		if (superClass != null && !seen.containsKey(superClass)) {
			out.add(internalName(superClass));
			seen.put(superClass, superClass);
			collectSupertypes(superClass, out, seen);
		}
		final Class[] interfaces = clazz.getInterfaces();
		for (int i = 0; i < interfaces.length; ++i) {
			final Class iface = interfaces[i];
			if (!seen.containsKey(iface)) {
				out.add(internalName(iface));
				seen.put(iface, iface);
				collectSupertypes(iface, out, seen);
			}
		}
	}

	private static String internalName(final Class clazz) {
		return clazz.getName().replace('.', '/');
	}

	// Decodes and caches the string at the given slot; the first char selects the seed.
	private static String decodeString(final int index, final int key) {
		final int slot = (index ^ 0x1360) & 0xFFFF;
		if (ReflectionNameMapper.decodedStrings[slot] == null) {
			final char[] chars = ReflectionNameMapper.encodedStrings[slot].toCharArray();
			int seed;
			// The low byte of the first encoded char picks a seed from this fixed 256-entry table,
			// with 255 handled by default.
			switch (chars[0] & 0xFF) {
				case 0: seed = 134; break;
				case 1: seed = 173; break;
				case 2: seed = 63; break;
				case 3: seed = 1; break;
				case 4: seed = 79; break;
				case 5: seed = 184; break;
				case 6: seed = 92; break;
				case 7: seed = 101; break;
				case 8: seed = 43; break;
				case 9: seed = 133; break;
				case 10: seed = 156; break;
				case 11: seed = 193; break;
				case 12: seed = 15; break;
				case 13: seed = 169; break;
				case 14: seed = 111; break;
				case 15: seed = 234; break;
				case 16: seed = 102; break;
				case 17: seed = 155; break;
				case 18: seed = 93; break;
				case 19: seed = 142; break;
				case 20: seed = 130; break;
				case 21: seed = 98; break;
				case 22: seed = 20; break;
				case 23: seed = 205; break;
				case 24: seed = 199; break;
				case 25: seed = 72; break;
				case 26: seed = 23; break;
				case 27: seed = 178; break;
				case 28: seed = 128; break;
				case 29: seed = 73; break;
				case 30: seed = 231; break;
				case 31: seed = 149; break;
				case 32: seed = 6; break;
				case 33: seed = 116; break;
				case 34: seed = 188; break;
				case 35: seed = 49; break;
				case 36: seed = 164; break;
				case 37: seed = 214; break;
				case 38: seed = 109; break;
				case 39: seed = 168; break;
				case 40: seed = 147; break;
				case 41: seed = 9; break;
				case 42: seed = 240; break;
				case 43: seed = 68; break;
				case 44: seed = 122; break;
				case 45: seed = 38; break;
				case 46: seed = 62; break;
				case 47: seed = 227; break;
				case 48: seed = 25; break;
				case 49: seed = 90; break;
				case 50: seed = 74; break;
				case 51: seed = 148; break;
				case 52: seed = 56; break;
				case 53: seed = 33; break;
				case 54: seed = 251; break;
				case 55: seed = 21; break;
				case 56: seed = 58; break;
				case 57: seed = 31; break;
				case 58: seed = 83; break;
				case 59: seed = 181; break;
				case 60: seed = 119; break;
				case 61: seed = 213; break;
				case 62: seed = 209; break;
				case 63: seed = 238; break;
				case 64: seed = 152; break;
				case 65: seed = 40; break;
				case 66: seed = 222; break;
				case 67: seed = 26; break;
				case 68: seed = 177; break;
				case 69: seed = 123; break;
				case 70: seed = 139; break;
				case 71: seed = 7; break;
				case 72: seed = 2; break;
				case 73: seed = 144; break;
				case 74: seed = 232; break;
				case 75: seed = 108; break;
				case 76: seed = 52; break;
				case 77: seed = 71; break;
				case 78: seed = 11; break;
				case 79: seed = 224; break;
				case 80: seed = 96; break;
				case 81: seed = 48; break;
				case 82: seed = 228; break;
				case 83: seed = 245; break;
				case 84: seed = 210; break;
				case 85: seed = 167; break;
				case 86: seed = 146; break;
				case 87: seed = 252; break;
				case 88: seed = 121; break;
				case 89: seed = 229; break;
				case 90: seed = 185; break;
				case 91: seed = 208; break;
				case 92: seed = 151; break;
				case 93: seed = 137; break;
				case 94: seed = 84; break;
				case 95: seed = 247; break;
				case 96: seed = 192; break;
				case 97: seed = 53; break;
				case 98: seed = 114; break;
				case 99: seed = 60; break;
				case 100: seed = 32; break;
				case 101: seed = 141; break;
				case 102: seed = 82; break;
				case 103: seed = 18; break;
				case 104: seed = 254; break;
				case 105: seed = 59; break;
				case 106: seed = 218; break;
				case 107: seed = 34; break;
				case 108: seed = 28; break;
				case 109: seed = 124; break;
				case 110: seed = 172; break;
				case 111: seed = 35; break;
				case 112: seed = 88; break;
				case 113: seed = 186; break;
				case 114: seed = 203; break;
				case 115: seed = 0; break;
				case 116: seed = 230; break;
				case 117: seed = 95; break;
				case 118: seed = 201; break;
				case 119: seed = 65; break;
				case 120: seed = 24; break;
				case 121: seed = 50; break;
				case 122: seed = 66; break;
				case 123: seed = 51; break;
				case 124: seed = 97; break;
				case 125: seed = 183; break;
				case 126: seed = 220; break;
				case 127: seed = 202; break;
				case 128: seed = 103; break;
				case 129: seed = 105; break;
				case 130: seed = 99; break;
				case 131: seed = 225; break;
				case 132: seed = 77; break;
				case 133: seed = 89; break;
				case 134: seed = 211; break;
				case 135: seed = 78; break;
				case 136: seed = 198; break;
				case 137: seed = 55; break;
				case 138: seed = 115; break;
				case 139: seed = 14; break;
				case 140: seed = 131; break;
				case 141: seed = 206; break;
				case 142: seed = 129; break;
				case 143: seed = 200; break;
				case 144: seed = 36; break;
				case 145: seed = 171; break;
				case 146: seed = 157; break;
				case 147: seed = 154; break;
				case 148: seed = 64; break;
				case 149: seed = 8; break;
				case 150: seed = 175; break;
				case 151: seed = 41; break;
				case 152: seed = 189; break;
				case 153: seed = 176; break;
				case 154: seed = 249; break;
				case 155: seed = 143; break;
				case 156: seed = 221; break;
				case 157: seed = 126; break;
				case 158: seed = 5; break;
				case 159: seed = 127; break;
				case 160: seed = 132; break;
				case 161: seed = 47; break;
				case 162: seed = 29; break;
				case 163: seed = 207; break;
				case 164: seed = 45; break;
				case 165: seed = 69; break;
				case 166: seed = 94; break;
				case 167: seed = 187; break;
				case 168: seed = 106; break;
				case 169: seed = 145; break;
				case 170: seed = 87; break;
				case 171: seed = 67; break;
				case 172: seed = 241; break;
				case 173: seed = 179; break;
				case 174: seed = 42; break;
				case 175: seed = 125; break;
				case 176: seed = 180; break;
				case 177: seed = 4; break;
				case 178: seed = 12; break;
				case 179: seed = 170; break;
				case 180: seed = 195; break;
				case 181: seed = 104; break;
				case 182: seed = 57; break;
				case 183: seed = 118; break;
				case 184: seed = 85; break;
				case 185: seed = 159; break;
				case 186: seed = 162; break;
				case 187: seed = 80; break;
				case 188: seed = 3; break;
				case 189: seed = 250; break;
				case 190: seed = 235; break;
				case 191: seed = 110; break;
				case 192: seed = 13; break;
				case 193: seed = 243; break;
				case 194: seed = 197; break;
				case 195: seed = 100; break;
				case 196: seed = 217; break;
				case 197: seed = 160; break;
				case 198: seed = 136; break;
				case 199: seed = 253; break;
				case 200: seed = 248; break;
				case 201: seed = 158; break;
				case 202: seed = 182; break;
				case 203: seed = 219; break;
				case 204: seed = 166; break;
				case 205: seed = 212; break;
				case 206: seed = 237; break;
				case 207: seed = 113; break;
				case 208: seed = 190; break;
				case 209: seed = 27; break;
				case 210: seed = 174; break;
				case 211: seed = 204; break;
				case 212: seed = 194; break;
				case 213: seed = 161; break;
				case 214: seed = 76; break;
				case 215: seed = 135; break;
				case 216: seed = 233; break;
				case 217: seed = 138; break;
				case 218: seed = 37; break;
				case 219: seed = 242; break;
				case 220: seed = 91; break;
				case 221: seed = 112; break;
				case 222: seed = 75; break;
				case 223: seed = 223; break;
				case 224: seed = 86; break;
				case 225: seed = 16; break;
				case 226: seed = 46; break;
				case 227: seed = 153; break;
				case 228: seed = 17; break;
				case 229: seed = 61; break;
				case 230: seed = 246; break;
				case 231: seed = 117; break;
				case 232: seed = 216; break;
				case 233: seed = 22; break;
				case 234: seed = 215; break;
				case 235: seed = 39; break;
				case 236: seed = 255; break;
				case 237: seed = 44; break;
				case 238: seed = 163; break;
				case 239: seed = 70; break;
				case 240: seed = 81; break;
				case 241: seed = 120; break;
				case 242: seed = 196; break;
				case 243: seed = 107; break;
				case 244: seed = 244; break;
				case 245: seed = 191; break;
				case 246: seed = 30; break;
				case 247: seed = 226; break;
				case 248: seed = 165; break;
				case 249: seed = 239; break;
				case 250: seed = 140; break;
				case 251: seed = 236; break;
				case 252: seed = 54; break;
				case 253: seed = 19; break;
				case 254: seed = 150; break;
				default: seed = 10; break;
			}
			// Each half of the key minus the seed, wrapped into 0 to 255; for example, low byte
			// 0x34 with seed 0x40 gives -12, which becomes 244.
			int lower = (key & 0xFF) - seed;
			if (lower < 0) {
				lower += 256;
			}
			int upper = ((key & 0xFFFF) >>> 8) - seed;
			if (upper < 0) {
				upper += 256;
			}
			// Even positions use the lower state and odd positions the upper state. After each
			// char is XORed, its state rotates right by 3 within 8 bits and mixes in the decoded
			// char, so every output depends on all earlier ones in its half.
			for (int i = 0; i < chars.length; ++i) {
				final char nibble = chars[i];
				if (i % 2 == 0) {
					chars[i] = (char) (nibble ^ lower);
					lower = ((lower >>> 3 | lower << 5) ^ chars[i]) & 0xFF;
				} else {
					chars[i] = (char) (nibble ^ upper);
					upper = ((upper >>> 3 | upper << 5) ^ chars[i]) & 0xFF;
				}
			}
			// Interned and stored so later calls for the same slot return the same instance
			// without decoding again.
			ReflectionNameMapper.decodedStrings[slot] = new String(chars).intern();
		}
		return ReflectionNameMapper.decodedStrings[slot];
	}

}
