/*
 * Turns a password into a 16-byte SecretKeySpec by hashing it, then runs a javax.crypto Cipher
 * over streams, files or strings with that key. Every entry point funnels into process, which
 * derives the key, initialises the cipher, feeds the input through in 1024-byte chunks and writes
 * the final block. The variants that return a stream or a string first buffer the whole result in
 * memory through processToStream. Algorithm names, charset names and messages are read from TEXTS,
 * which the static initializer fills once before any method can run.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * Symmetric cipher helper working with a 128 bits key.
 */
public class AesCodec {
    /**
     * 16 bytes is 128 bits; deriveKey trims the digest to exactly this length.
     */
    public static final int KEY_LENGTH = 16;  // byte

    /**
     * The static block assigns this and the three fields below from fixed TEXTS slots, and only
     * after TEXTS itself is set.
     */
    private static final String CIPHER_TRANSFORMATION;
    private static final String ALGORITHM;
    
    private static final String KEY_ALGORITHM;
    
    private static final String DEFAULT_CIPHER_NAME;

    /**
     * The 18-slot string table shared by every method, which reads entries by fixed index.
     */
    private static final String[] TEXTS;

    // Decodes the string table.
    static {
        // A blob is a run of parts, each preceded by one char that gives its length, except the
        // first part, whose length comes from partLength; count keeps rising across both blobs so
        // the second table's entries follow the first's.
        String[] strings = new String[18];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        int partLength = '\u0010';
        int pos = -1;
        while (!blob.isEmpty()) {
            // With pos at -1 the first part starts at 0; for partLength 16 it covers 0..15, pos
            // then lands on the length char at 16, and the next pos++ moves the next part's start
            // to 17.
            pos++;
            String part = blob.substring(pos, pos + partLength);
            strings[count++] = decode(part, 25);
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
            } else {
                break;
            }
        }
        blob = "";
        blobLength = ""
                .length();
        // Same part layout as above, but the first part here is '\\' (92) chars long and each part
        // is decoded with key 66 instead of 25.
        partLength = '\\';
        pos = -1;
        while (!blob.isEmpty()) {
            pos++;
            String part = blob.substring(pos, pos + partLength);
            strings[count++] = decode(part, 66);
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
            } else {
                break;
            }
        }
        TEXTS = strings;
        CIPHER_TRANSFORMATION = TEXTS[2];
        ALGORITHM = TEXTS[13];
        KEY_ALGORITHM = TEXTS[11];
        DEFAULT_CIPHER_NAME = TEXTS[11];
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles with period 7 over the index; since
     * XOR undoes itself, applying it twice with the same key restores the input. The do-while
     * touches chars[0] before any check, so part must not be empty.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 20;
                    break;
                case 4:
                    mask = 35;
                    break;
                case 5:
                    mask = 123;
                    break;
                default:
                    mask = 60;
                    break;
            }
            // Example: index 9 gives 9 % 7 = 2, so mask 123; with key 25 the char is XORed with 25
            // ^ 123 = 98.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Derives a key by hashing a string and keeping the middle
     * {@link #KEY_LENGTH} bytes of the digest.
     * 
     * @param str the source password
     * @return Secret key spec
     * @throws UnsupportedEncodingException unsupported encoding exception
     * @throws NoSuchAlgorithmException no such algorithm exception
     */
    public static SecretKeySpec deriveKey(String str)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(TEXTS[4]);
        byte[] bytes = digest.digest(str.getBytes(TEXTS[5]));
        // keep the middle bytes
        if (bytes.length >= KEY_LENGTH) {
            // Centres the window: a 20-byte digest gives start (20 - 16) / 2 = 2 and end 18, and a
            // 32-byte digest gives start 8. A digest shorter than 16 bytes is used whole.
            int start = (bytes.length - KEY_LENGTH) / 2;
            int end = start + KEY_LENGTH;
            bytes = Arrays.copyOfRange(bytes, start, end);
        }
        return new SecretKeySpec(bytes, TEXTS[11]);
    }

    /**
     * Use password to encrypt the input stream, and write encrypted data to
     * output stream.
     * 
     * @param password the password the key is derived from
     * @param in the data to encrypt
     * @param out receives the encrypted data
     */
    public static void encrypt(String password, InputStream in,
            OutputStream out) throws CryptoException {
        // The key comes from deriveKey(password), so the same password must be given to decrypt.
        process(Cipher.ENCRYPT_MODE, password, in, out);
    }

    public static void decrypt(String password, InputStream in,
            OutputStream out) throws CryptoException {
        process(Cipher.DECRYPT_MODE, password, in, out);
    }

    /**
     * Encrypt the input file to the output file.
     * 
     * @param password the password the key is derived from
     * @param input the file to encrypt
     * @param output the file receiving the encrypted data
     * @throws CryptoException
     */
    public static void encrypt(String password, File input, File output)
            throws CryptoException {
        // processFile opens and closes both files; see processFile for the overwrite and wrapping
        // rules.
        processFile(Cipher.ENCRYPT_MODE, password, input, output);
    }

    public static void decrypt(String password, File input, File output)
            throws CryptoException {
        processFile(Cipher.DECRYPT_MODE, password, input, output);
    }

    public static InputStream decryptFileStream(String key, File inputFile)
            throws CryptoException {
        // A null key falls back to getDefaultKey before the key is derived.
        key = key != null ? key : getDefaultKey();
        return processFileToStream(Cipher.DECRYPT_MODE, key, inputFile);
    }
    
    public static InputStream decryptStream(String key, InputStream in)
            throws CryptoException {
        key = key != null ? key : getDefaultKey();
        try {
            return processToStream(Cipher.DECRYPT_MODE, key, in);
        } catch (InvalidKeyException | NoSuchAlgorithmException
                | NoSuchPaddingException | IllegalBlockSizeException
                | BadPaddingException | IOException e) {
            throw new CryptoException(TEXTS[9], e);
        }
    }

    private static void processFile(int opmode, String password, File input,
            File output) throws CryptoException {
        // Try-with-resources closes both streams even when processing fails; opening the
        // FileOutputStream truncates or creates the output before any data is read.
        try (FileInputStream in = new FileInputStream(input);
                FileOutputStream out = new FileOutputStream(output);) {
            process(opmode, password, in, out);
        } catch (IOException e) {
            throw new CryptoException(TEXTS[8], e);
        }
    }

    private static void process(int opmode, String password, InputStream in,
            OutputStream out) throws CryptoException {
        try {
            SecretKeySpec key = deriveKey(password);
            Cipher cipher = Cipher.getInstance(TEXTS[6]);
            cipher.init(opmode, key);

            // The loop keeps running while eof is true, and a read of 0 or -1 bytes sets it false,
            // ending the loop.
            byte[] inputBuffer = new byte[1024];
            int length = 0;
            boolean eof = true;
            do {
                length = in.read(inputBuffer);
                if (length <= 0) {
                    eof = false;
                } else {
                    byte[] bytes = cipher.update(inputBuffer, 0, length);
                    out.write(bytes);
                }
            } while (eof);
            // doFinal emits the last buffered block and handles padding; without it the tail of
            // the data would never be written.
            out.write(cipher.doFinal());
        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException e) {
            throw new CryptoException(TEXTS[14], e);
        }
    }

    private static InputStream processToStream(int opmode, String password,
            InputStream in) throws CryptoException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IOException,
            IllegalBlockSizeException, BadPaddingException {
        // The whole result is held in memory, so memory use grows with the input size; the
        // returned stream reads from that byte array.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream(1024);
        process(opmode, password, in, byteOut);
        byte[] bytes = byteOut.toByteArray();
        return new ByteArrayInputStream(bytes);
    }

    /**
     * On any of the listed exceptions this logs the failure and returns null instead of throwing.
     */
    private static InputStream processQuietly(int opmode, String password,
            InputStream in) {
        try {
            return processToStream(opmode, password, in);
        } catch (InvalidKeyException | NoSuchAlgorithmException
                | NoSuchPaddingException | IllegalBlockSizeException
                | BadPaddingException | IOException e) {
            Log.logger.error(Log.describe(e));
        }
        return null;
    }

    private static InputStream processFileToStream(int opmode, String password,
            File inputFile) throws CryptoException {
        // This input stream is not closed here.
        InputStream in = null;
        try {
            in = new FileInputStream(inputFile);
            return processToStream(opmode, password, in);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException e) {
            throw new CryptoException(TEXTS[15], e);
        }
    }

    public static String cryptString(int opmode, String password,
            String sourceString) throws CryptoException {
        // Uses the charset in TEXTS[3] to turn sourceString into bytes.
        return cryptStringWithCharset(opmode, password, sourceString,
                TEXTS[3]);
    }

    public static String cryptStringWithCharset(int opmode, String password,
            String sourceString, String charset) throws CryptoException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        InputStream byteis = null;
        try {
            // The string is encoded with the given charset, but the processed bytes are read back
            // by an InputStreamReader using the platform default charset.
            InputStream in = IOUtils.toInputStream(sourceString, charset);
            byteis = processQuietly(opmode, password, in);
            InputStreamReader is = new InputStreamReader(byteis);
            br = new BufferedReader(is);
            String readLine;
            // readLine drops the line terminators, so a multi-line result comes back joined into a
            // single line.
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
            }
        } catch (IOException e) {
            Log.logger.error(TEXTS[12]);
            Log.logger.error(Log.describe(e));
            Log.logger.error(e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.logger.debug(Log.describe(e));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Runs whatever opmode is passed, not only decryption, and joins the lines without separators
     * just like cryptStringWithCharset.
     */
    public static String decryptFileToString(int opmode, String password,
            File sourceFile) throws CryptoException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            InputStream byteis = processFileToStream(opmode, password, sourceFile);
            br = new BufferedReader(new InputStreamReader(byteis));
            String readLine;
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
            }
        } catch (IOException e) {
            Log.logger.debug(Log.describe(e));
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.logger.debug(Log.describe(e));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Used as the fallback key whenever decryptFileStream or decryptStream receives null.
     */
    public static String getDefaultKey() {
        return TEXTS[0];
    }

    public static String getDefaultIv() {
        return TEXTS[17];
    }

    /**
     * Derives a key from three concatenated table entries and prints it; any failure is only
     * logged at debug level.
     */
    public static void main(String[] args) {
        String str = new StringBuilder().append(TEXTS[10]).append(TEXTS[7]).append(TEXTS[16]).toString();
        SecretKeySpec derivedKey;
        try {
            derivedKey = deriveKey(str);
            System.out.println(TEXTS[1] + derivedKey.getEncoded().toString());
        } catch (Exception e) {
            Log.logger.debug(Log.describe(e));
        }
    }

}
