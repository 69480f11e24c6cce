package unnamed;

import geom.FloatVector3;

import java.util.Iterator;
import java.util.Map;

public class StyleSpec {
    private byte mode = Cylinder2.STYLE_NONE;
    private double minAngle = 0.0, maxAngle = 0.0;
    private FloatVector3 direction;
    private boolean typed = false, hasMinAngle = false, hasMaxAngle = false, hasDirection = false;
    private boolean valid;

    private static final String[] keys;

    public StyleSpec(String spec) {
        valid = parseEntries(spec);
    }

    private boolean parseEntries(String spec) {
        final String[] ssn = LineDrawer.getStrings();
        if (spec == null || "".equals(spec)) return true;

        Settings3 es = LineDrawer.parse(spec);
        if (es == null) return true;

        boolean allKnown = true;
        Iterator iterator = es.entries().iterator();
        // without the flag array the first entry is read unchecked
        boolean checkNext = ssn != null;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return allKnown;
            }
            checkNext = true;
            Map.Entry e = (Map.Entry) iterator.next();
            String k = (String) e.getKey();
            String v = (String) e.getValue();
            String name = k.toLowerCase();
            int section;
            if (name.equals(keys[2])) {
                section = 0;
            } else if (name.equals(keys[0])) {
                section = 1;
            } else if (name.equals(keys[6])) {
                section = 2;
            } else if (name.equals(keys[1])) {
                section = 3;
            } else {
                section = 4;
            }
            switch (section) {
                case 0: {
                    this.typed = true;
                    int modeStep;
                    if (v.equals(keys[7])) {
                        modeStep = 0;
                    } else if (v.equals(keys[3])) {
                        modeStep = 1;
                    } else if (v.equals(keys[5])) {
                        modeStep = 2;
                    } else {
                        modeStep = 3;
                    }
                    switch (modeStep) {
                        case 0:
                            this.mode = Cylinder2.STYLE_PRIMARY;
                            if (ssn != null) {
                                continue;
                            }
                        case 1:
                            this.mode = Cylinder2.STYLE_TERTIARY;
                            if (ssn != null) {
                                continue;
                            }
                        case 2:
                            this.mode = Cylinder2.STYLE_SECONDARY;
                            if (ssn != null) {
                                continue;
                            }
                        default:
                            this.mode = Cylinder2.STYLE_NONE;
                            if (ssn != null) {
                                continue;
                            }
                    }
                }
                case 1:
                    this.minAngle = Float.parseFloat(v);
                    this.hasMinAngle = true;
                    if (ssn != null) {
                        continue;
                    }
                case 2:
                    this.maxAngle = Float.parseFloat(v);
                    this.hasMaxAngle = true;
                    if (ssn != null) {
                        continue;
                    }
                case 3: {
                    // Space-separated values; the first is negated and the last two swap places.
                    String[] parts = v.split(" ");
                    float x = -Float.parseFloat(parts[0].trim());
                    float z = Float.parseFloat(parts[2].trim());
                    float y = Float.parseFloat(parts[1].trim());
                    FloatVector3 vec = new FloatVector3(x, z, y);
                    this.direction = vec;
                    this.hasDirection = true;
                    if (ssn != null) {
                        continue;
                    }
                }
                default:
                    // Unrecognised key; reject.
                    allKnown = false;
            }
        }
    }

    public byte getMode()            {
    return mode;
}
    public double  getMinAngle()     {
        return minAngle;
    }
    public double  getMaxAngle()     {
        return maxAngle;
    }
    public FloatVector3 getDirection() {
    return direction;
}
    public boolean isTyped()         {
        return typed;
    }
    public boolean hasMinAngle()     {
        return hasMinAngle;
    }
    public boolean hasMaxAngle()     {
        return hasMaxAngle;
    }
    public boolean hasDirection()    {
        return hasDirection;
    }
    public boolean isRenderable() {
        return mode == Cylinder2.STYLE_PRIMARY
                || mode == Cylinder2.STYLE_SECONDARY
                || mode == Cylinder2.STYLE_TERTIARY;
    }
    public boolean isValid()         {
        return valid;
    }

    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0006';
        int offset = -1;

        decode:
        while (!data.isEmpty()) // the table is empty: the strings stay unset
        {
            int key = 91;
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
                            mask = 71;
                            break;
                        case 1:
                            mask = 65;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 20;
                            break;
                        case 4:
                            mask = 100;
                            break;
                        case 5:
                            mask = 123;
                            break;
                        default:
                            mask = 60;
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
                    dataLength = "".length();
                    chunkLength = '\u0006';
                    offset = -1;
                }

                key = 33;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }

        keys = decoded;
    }
}
