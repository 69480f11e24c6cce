package unnamed;

import geom.Point2;

/**
 * Parses a name into marker flags, a variant and a number, and builds lookup names from such parts.
 */
public class ParsedName {

    /** Full source name. */
    public String rawName;

    /** Prefix marker present. */
    public boolean hasPrefix;

    /** Suffix marker present. */
    public boolean hasSuffix;

    /** Secondary marker present. */
    public boolean hasSecondary;

    /** Tertiary marker present. */
    public boolean hasTertiary;

    /** Variant value: -1, 1 or 2. */
    public int variant;

    /** Number following the number marker, or -1. */
    public int number;

    /** Tag marker present. */
    public boolean hasTag;

    /** Legacy marker present. */
    public boolean hasLegacy;

    /** Name without markers and number part. */
    public String cleanName;

    /** Name without the secondary and tertiary markers and the number part. */
    public String baseName;


    public ParsedName(String name)
    {
        rawName = name;
        hasPrefix = rawName.contains(strings[21]);
        hasSuffix = rawName.contains(strings[7]);
        hasTag = rawName.contains(strings[15]);
        variant = -1;

        if (rawName.contains(strings[8]))
            variant = 1;

        if (rawName.contains(strings[28]))
            variant = 2;

        number = parseNumber(rawName);
        hasSecondary = rawName.contains(strings[24]);
        hasTertiary = rawName.contains(strings[19]);

        cleanName = normalize(rawName);
        baseName = stripMarkers(rawName, true, false);
        hasLegacy = rawName.contains(strings[26]);
    }

    /** The parts of a name (as the constructor reads them). */
    public static ParsedName parse(String name)
    {
        return new ParsedName(name);
    }

    private static final String[] strings;

    /** Extracts the number following the number marker when present. */
    public static int parseNumber(String name)
    {
        int number = -1;
        String result = "";

        if (name.contains(strings[4]))
        {
            String[] numberParts = name.split(strings[32]);
            String value = numberParts[1].split(strings[25])[0];
            number = Integer.parseInt(value);
            result = strings[4] + value;
            result += "";
        }

        return number;
    }

    /** Returns the number marker together with the number that follows it, or an empty string. */
    public static String extractPrefix(String name) {
        String result = "";

        if (name.contains(strings[4]))
        {
            String[] numberParts = name.split(strings[13]);
            String value = strings[4] + numberParts[1].split(strings[17])[0];
            result = value + "";
        }

        return result;
    }

    /** Removes marker fields from a name. */
    public static String stripMarkers(String s, boolean keepSuffix, boolean keepPrefix){
        String result = s.replace(strings[24], "").replace(strings[19], "");
        if (!keepSuffix)
            result = result.replace(strings[8], "").replace(strings[28], "");

        if (!keepPrefix)
            result = result.replace(extractPrefix(s), "");

        return result;
    }

    /** Removes all markers and the number part from a name. */
    public static String normalize(String s)
    {
        String prf = extractPrefix(s);
        return s.replace(strings[24], "").replace(strings[19], "").replace(strings[8], "")
                .replace(strings[28], "").replace(strings[20], "").replace(strings[27], "").replace(strings[33], "")
                .replace(strings[15], "").replace(strings[30], "").replace(prf, "");
    }

    /** Builds a canonical name from parsed components. */
    public static String buildName(String bn, int variant, int number, boolean tag, boolean prefix, boolean sufx, boolean sec, boolean terc){

        boolean isConceptStyle = isDisabled();
        String result = strings[14];
        if (strings[11].equals(bn))
        {
            result += strings[31];
            switch (variant)
            {
                case 1:
                    result += strings[1];
                    if (isConceptStyle)
                    {
                        break;
                    }
                case 2:
                    result += strings[5];
                    break;
            }

            if (number != -1)
            {
                result += strings[12] + String.valueOf(number) + "";
            }

            return result;
        }


        if (sufx)
        {
            result += strings[0];
            switch (variant)
            {
                case 1:
                    result += strings[8];
                    if (isConceptStyle)
                    {
                        break;
                    }
                case 2:
                    result += strings[28];
                    break;
            }

            if (number != -1)
            {
                result += strings[4] + String.valueOf(number) + "";
            }

            if (sec)
            {
                result += strings[2];
            }

            return result;
        }

        if (prefix)
        {
            result += strings[22];
        }

        result += "" + bn;
        if (!prefix &&
                (!bn.toLowerCase().contains(strings[29]) && !bn.toLowerCase().contains(strings[6])))
            result += tag ? strings[10] : strings[3];

        switch (variant)
        {
            case 1:
                result += strings[8];
                if (isConceptStyle)
                {
                    break;
                }
            case 2:
                result += strings[28];
                break;
        }

        if (number != -1)
        {
            result += strings[4] + String.valueOf(number) + "";
        }

        if (sec)
        {
            result += strings[24];
        }

        if (!prefix && terc)
        {
            result += strings[9];
        }

        return result;
    }

    /** Builds a canonical base name from parsed components. */
    public static String buildBaseName(String bn, int variant, int number){

        boolean useConceptNames = isDisabled();
        String result = prefixName(bn);

        switch (variant)
        {
            case 1:
                result += strings[8];
                if (useConceptNames)
                {
                    break;
                }
            case 2:
                result += strings[28];
                break;
        }

        if (number != -1)
        {
            result += strings[4] + String.valueOf(number) + "";
        }

        return result;
    }

    /** Returns a fixed name for one special base name, else the base name behind its leading markers. */
    public static String prefixName(String bn)
    {
        if (strings[23].equalsIgnoreCase(bn))
        {
            return strings[16];
        }

        return strings[18] + strings[21] + "" + bn;
    }

    /** Looks up the value under the built name, dropping the variant and then the number when nothing is found. */
    public static Object lookupValue(Settings3 map, String bn, int variant, int number, boolean tag, boolean prefix, boolean sufx, boolean sec, boolean terc){
        String key = buildName(bn, variant, number, tag, prefix, sufx, sec, terc);
        if (map.containsKey(key)) { return map.get(key); }
        key = buildName(bn, -1, number, tag, prefix, sufx, sec, terc);  // drop variant
        if (map.containsKey(key)) { return map.get(key); }
        key = buildName(bn, -1, -1, tag, prefix, sufx, sec, terc);  // drop variant + number
        if (map.containsKey(key)) { return map.get(key); }
        return null;
    }

    /** Looks up the value for a parsed name. */
    public static Object lookupFor(Settings3 map, ParsedName pn){
        return lookupValue(map, pn.cleanName, pn.variant, pn.number, pn.hasTag, pn.hasPrefix, pn.hasSuffix, false, false);
    }

    /** Maps an angle to accepted (1), rejected (0), or invalid (-1). */
    public static int classifyAngle(Settings3 map, String bn, int variant, int number, Point2 bounds){
        boolean useUnrotatedFallback = ParsedName.isEnabled();
        if (map == null || bn == null || bounds == null) return -1;
        Object val = lookupValue(map, bn, variant, number, false, false, false, false, false);
        if (val == null) return -1;
        double angle = (Double)val;
        if (Settings6.isSymmetric(buildName(bn, variant, number, false, false, false, false, false)))
        {
            if (angle < 0)
            {
                angle += Math.PI;
                if (useUnrotatedFallback) angle -= Math.PI;
            }
            while (angle > Math.PI) angle -= Math.PI;
            if (angle > bounds.x && angle < bounds.y) return 1;
            if (angle - Math.PI > bounds.x && angle - Math.PI < bounds.y) { return 1; }

            return 0;
        }

        if (angle > bounds.x && angle < bounds.y) return 1;
        return 0;
    }

    private static boolean enabled;

    public static void setEnabled(boolean v) {enabled = v;}
    public static boolean isEnabled() { return enabled; }
    public static boolean isDisabled() {{ return !isEnabled(); }}


    static
    {
        String[] decoded = new String[34];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0011';
        int offset = -1;

        setEnabled(false);

        decode:
        while (!data.isEmpty()) // the table is empty: the strings stay unset
        {
            int key = 10;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int index = 0;
                // each character is xor-ed with the key and a mask repeating every seven characters
                do
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 62;
                            break;
                        case 1:
                            mask = 97;
                            break;
                        case 2:
                            mask = 38;
                            break;
                        case 3:
                            mask = 91;
                            break;
                        case 4:
                            mask = 88;
                            break;
                        case 5:
                            mask = 37;
                            break;
                        default:
                            mask = 39;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
                while (index < length);

                String value = new String(chars).intern();
                decoded[count++] = value;
                offset += chunkLength;
                if (stage == 0)
                {
                    if (offset >= dataLength)
                    {
                        break decode;
                    }
                    chunkLength = data.charAt(offset);
                }
                else
                {
                    if (offset < dataLength)
                    {
                        chunkLength = data.charAt(offset);
                        continue decode;
                    }
                    data = "";
                    dataLength = ""
                            .length();
                    chunkLength = '\u0007';
                    offset = -1;
                }

                key = 106;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }

        strings = decoded;
    }
}
