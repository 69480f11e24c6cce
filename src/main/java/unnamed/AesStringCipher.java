package unnamed;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesStringCipher {
  private static final String[] TEXTS;

  // Decodes the string table.
  static {
    String[] strings = new String[7];
    int count = 0;
    String blob = "";
    int blobLength = ""
        .length();
    int partLength = '\u0014';
    int pos = -1;
    while (!blob.isEmpty()) {
      pos++;
      String part = blob.substring(pos, pos + partLength);
      strings[count++] = decode(part, 109);
      if ((pos += partLength) < blobLength) {
        partLength = blob.charAt(pos);
      } else {
        break;
      }
    }
    blob = "";
    blobLength = "".length();
    partLength = '\u000b';
    pos = -1;
    while (!blob.isEmpty()) {
      pos++;
      String part = blob.substring(pos, pos + partLength);
      strings[count++] = decode(part, 11);
      if ((pos += partLength) < blobLength) {
        partLength = blob.charAt(pos);
      } else {
        break;
      }
    }
    TEXTS = strings;
  }

  private static String decode(String part, int key) {
    char[] chars = part.toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 86;
          break;
        case 1:
          mask = 89;
          break;
        case 2:
          mask = 9;
          break;
        case 3:
          mask = 76;
          break;
        case 4:
          mask = 111;
          break;
        case 5:
          mask = 86;
          break;
        default:
          mask = 58;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }
  
  public static String encryptBase64(String keyString, String ivString, String plainString) {
    try {
      if (keyString == null){
        keyString = AesCodec.getDefaultKey();
      }
      if (ivString == null) {
        ivString = AesCodec.getDefaultIv();
      }
      IvParameterSpec ivSpec = new IvParameterSpec(ivString.getBytes(TEXTS[4]));
      SecretKeySpec newKey = new SecretKeySpec(keyString.getBytes(TEXTS[4]), TEXTS[6]);
      Cipher cipher = Cipher.getInstance(TEXTS[3]);
      cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
      return Base64.encodeBase64String(cipher.doFinal(plainString.getBytes()));
    } catch (Exception e) {
      Log.logger.debug(Log.describe(e));
      return null;
    }
  }

  public static String decryptBase64(String keyString, String ivString, String encryptedString) {
    try {
      if (keyString == null) {
        keyString = AesCodec.getDefaultKey();
      }
      if (ivString == null) {
        ivString = AesCodec.getDefaultIv();
      }
      IvParameterSpec ivSpec = new IvParameterSpec(ivString.getBytes(TEXTS[1]));
      SecretKeySpec newKey = new SecretKeySpec(keyString.getBytes(TEXTS[4]), TEXTS[2]);
      Cipher cipher = Cipher.getInstance(TEXTS[0]);
      cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
      byte[] decrypted = cipher.doFinal(Base64.decodeBase64(encryptedString));
      return new String(decrypted);
    } catch (Exception e) {
      Log.logger.debug(Log.describe(e));
      return null;
    }
  }

  public static void main(String[] args) {
    String key = AesCodec.getDefaultKey();
    try {
      int length = key.getBytes(TEXTS[4]).length;
      System.out.println(length * 8);
    } catch (UnsupportedEncodingException e) {
      Log.logger.debug(Log.describe(e));
    }
    System.out.println(decryptBase64(null, null, encryptBase64(null, null, TEXTS[5])));
  }
}
