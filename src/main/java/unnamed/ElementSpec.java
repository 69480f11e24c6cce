package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.function.Supplier;

import org.w3c.dom.Element;

/** represents the output of attributes and values for an <i>&lt;element&gt;</i> node */
class ElementSpec {
    String nodeName;             // string for node name
    private String typeName;            // string for type of value
    private int bitWidth;               // number of bits per value
    double scale = 1.0;           // scaling factor
    long offset = 0;              // offset bias
    long period = 0;              // used with offset to determine the bit width
    private double shift = 0;           // shift bias
    private boolean signed = false;     // value is signed
    private Number constant;             // values in channel, not taken from samples

    /** construct from @param xmlElement the node definition */
    public ElementSpec(Element xmlElement) {
        nodeName = xmlElement.getNodeName();
        constant = 0;                           // default value for empty channel
        if (!xmlElement.hasAttribute(strings[11])) return;
        typeName = xmlElement.getAttribute(strings[20]);
        String value = xmlElement.getTextContent();
        if (xmlElement.hasAttribute(strings[7])) shift = Double.valueOf(xmlElement.getAttribute(strings[8]));
        if (typeName.equals(strings[3])) {
            if (xmlElement.hasAttribute(strings[1])) {
                String display = xmlElement.getAttribute(strings[15]);
                if (display.equals(strings[14])) {
                    bitWidth = 32;
                } else if (display.equals(strings[18])) {
                    bitWidth = 64;
                } else {
                    bitWidth = 64;
                    Log.logger.warn(strings[24] + display);
                }
            } else bitWidth = 64;
            constant = E57File.parse(value, nodeName + strings[6],false);
            signed = true;        // value is signed number
        } else if (typeName.equals(strings[22])) {
            if (xmlElement.hasAttribute(strings[17]) &&
                    xmlElement.hasAttribute(strings[0])) {
                offset = Long.parseLong(xmlElement.getAttribute(strings[23]));
                period = Long.parseLong(xmlElement.getAttribute(strings[4]));
                bitWidth = E57File.bitsBetween(offset, period);
                signed = Long.parseLong(xmlElement.getAttribute(strings[23])) < 0;
            }
            if (value != null && value.length() > 0) {
                constant = Long.parseLong(value);
            }
        } else if (typeName.equals(strings[5])) {
            if (xmlElement.hasAttribute(strings[23]) && xmlElement.hasAttribute(strings[4]) &&
                    xmlElement.hasAttribute(strings[13])) {
                offset = Long.parseLong(xmlElement.getAttribute(strings[23]));
                period = Long.parseLong(xmlElement.getAttribute(strings[4]));
                signed = offset < 0;
                scale = Double.parseDouble(xmlElement.getAttribute(strings[21]));
                bitWidth = E57File.bitsBetween(offset, period);
                if (value != null && value.length() > 0) {
                    constant = shift + Long.parseLong(value) * scale;
                }
            } else Log.logger.warn(strings[2] + xmlElement.toString());
        } else {
            Log.logger.warn(strings[12] + typeName);
        }
    }

    /** @return a Channel reading values from @param buffer; @param channel is passed on when it is a Decoder */
    public Channel readSamples(ByteBuffer buffer, Channel channel) throws IOException {
        Supplier<Number> yielder;
        int bufMax;
        if (typeName.equals(strings[19])) {
            if (bitWidth == 32) {
                FloatBuffer src = buffer.asFloatBuffer();
                return new Channel(() -> (applyScale(src.get())), src.capacity());
            }
            if (bitWidth == 64) {
                DoubleBuffer src = buffer.asDoubleBuffer();
                return new Channel(() -> (applyScale(src.get())), src.capacity());
            }
            if (!assertionsDisabled) throw new AssertionError(strings[9]);
            return null;
        }
        if (!typeName.equals(strings[16]) && !typeName.equals(strings[10])) return null;
        switch (bitWidth) {
            case 8:
                yielder = () -> (int) buffer.get() & 0xff;    // unsigned
                bufMax = buffer.limit();
                break;
            case 16:
                ShortBuffer src2 = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                yielder = () -> (int) src2.get() & 0xffff;    // unsigned
                bufMax = src2.limit();
                break;
            case 32:
                IntBuffer src3 = buffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
                yielder = () -> (Long.valueOf(Integer.toUnsignedLong(src3.get())));  // unsigned
                bufMax = src3.limit();
                break;
            case 64:
                LongBuffer src4 = buffer.asLongBuffer();
                yielder = src4::get;
                bufMax = src4.limit();
                break;
            default: {
                // other widths are read in words of the next larger size and handed to a Decoder
                int wordBits;
                if (bitWidth < 8) {
                    yielder = () -> (int) buffer.get() & 0xff;
                    wordBits = 8;
                } else if (bitWidth < 16) {
                    ShortBuffer src5 = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    yielder = () -> (int) src5.get() & 0xffff;    // unsigned
                    wordBits = 16;
                } else if (bitWidth < 32) {
                    IntBuffer src6 = buffer.asIntBuffer();
                    yielder = () -> src6.get() & 0xffffffff;
                    wordBits = 32;
                } else {
                    LongBuffer src7 = buffer.asLongBuffer();
                    yielder = () -> (new BigInteger(Long.toUnsignedString(src7.get()))); // unsigned
                    wordBits = 64;
                }
                Decoder prev = null;
                int last;
                if (channel instanceof Decoder) {
                    prev = (Decoder) channel;
                    last = (8 * buffer.limit() + prev.remainingBits) / bitWidth + ((signed)?1:0);
                } else last = (8 * buffer.limit()) / bitWidth + ((signed)?1:0);
                return new Decoder(bitWidth, yielder, last, wordBits, prev, shift, scale);
            }
        }
        if (strings[5].equals(typeName)) {
            Supplier<Number> delegate = yielder;   // scale, then shift
            yielder = () -> (applyShift(applyScale(delegate.get())));
        } else {
            Supplier<Number> delegate = yielder;
            yielder = () -> (applyScale(delegate.get()));     // just apply scale
        }
        return new Channel(yielder, bufMax);
    }

    /** returns sample value scaled by @param value to using node scale value */
    public Number applyScale(Number value) {
        return (offset+value.doubleValue())*scale;
    }

    /** returns sample value scaled by @param value to using node shift value */
    public Number applyShift(Number value) {
        return value.doubleValue()+shift;
    }

    /** return the constant value of this node, 0 if none was given */
    public Number getValue() { return constant; }

    static final boolean assertionsDisabled;
    private static final String[] strings;
    static {
        // the string table is stored XOR-encoded in two blocks with different keys
        String[] decryptedStrings = new String[25];
        int decryptedStringIndex = 0;
        String encoded = "";
        int maxIndex = "".length();
        int chunkSize = '\u0007';
        int startIndex = -1;
        int key = 48;
        boolean lastBlock = false;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            startIndex++;
            char[] chunkChars = encoded.substring(startIndex, startIndex + chunkSize).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 118; break;
                    case 1: mask = 93; break;
                    case 2: mask = 61; break;
                    case 3: mask = 15; break;
                    case 4: mask = 7; break;
                    case 5: mask = 33; break;
                    default: mask = 117; break;
                }
                chunkChars[i] = (char) (chunkChars[i] ^ (key ^ mask));
                i++;
            } while (i < chunkChars.length);
            decryptedStrings[decryptedStringIndex++] = new String(chunkChars).intern();
            if ((startIndex += chunkSize) < maxIndex) {
                chunkSize = encoded.charAt(startIndex);
            } else if (lastBlock) {
                break;
            } else {
                encoded = "";
                maxIndex = "".length();
                chunkSize = '\u0007';
                startIndex = -1;
                key = 93;
                lastBlock = true;
            }
        }
        strings = decryptedStrings;
        assertionsDisabled = !E57File.class.desiredAssertionStatus();
    }
}
