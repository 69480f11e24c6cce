/*
 * Writes a diagnostic report to the log in a fixed order: run time and build details, memory
 * figures, JVM system properties and one environment variable, profile and data-file details, then
 * project fields, with separator lines between the sections. Every label, property name and
 * pattern comes from a string table that a static initializer builds once, when the class loads.
 * exportReport works out a path from the matching book entry and then calls writeReport, which
 * calls the three section loggers in turn. collectCommandOutput runs an external process that
 * writes a file, then reads chosen blocks of that file back as text.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Level;

public class SystemReport {
  /**
   * Assigned table entry 90 once decoding reaches the end of its second block.
   */
  public static final String HEADER;

  /**
   * Holds table entry 75, the same string the report methods log as their section divider.
   */
  private static final String SEPARATOR;

  /** Master collection of string literals. */
  private static final String[] strings;

  // Decodes the string table from its length-prefixed segments
  static {
    // Each decoded segment takes the next slot, and indexes up to 99 are read below, so the two
    // blocks together must yield exactly the entries the table is read by.
    String[] decoded = new String[100];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // Length of the first segment; after that, each length is read from the character that comes
    // before its segment in data.
    char segmentLength = '\n';
    int offset = -1;
    outer:
    while (true) {
      if (data.isEmpty()) { strings = decoded; HEADER = null; SEPARATOR = null; break; }
      // Key for the first block; each character is XORed with key ^ mask, so re-applying the same
      // XOR gives back the input.
      int key = 52;
      offset++;
      String segment = data.substring(offset, offset + segmentLength);
      int pass = -1;
      while (true) {
        char[] chars = segment.toCharArray();
        int j = 0;
        do {
          int mask;
          // The mask depends only on position j mod 7, so positions 1 and 8 use the same value.
          switch (j % 7) {
            case 0:
              mask = 111;
              break;
            case 1:
              mask = 127;
              break;
            case 2:
              mask = 70;
              break;
            case 3:
              mask = 37;
              break;
            case 4:
              mask = 51;
              break;
            case 5:
              mask = 87;
              break;
            default:
              mask = 58;
              break;
          }
          chars[j] = (char) (chars[j] ^ (key ^ mask));
          j++;
        } while (j < chars.length);
        // Interning lets equal decoded entries share one String instance.
        String value = new String(chars).intern();
        // pass -1 means the first block (key 52) is being read, and pass 0 means the second block
        // (key 4).
        switch (pass) {
          case 0:
            decoded[count++] = value;
            // Moves offset past the segment; if data remains, the character there is the next
            // length prefix, and the break leads to the key = 4 step that reads it.
            if ((offset += segmentLength) < dataLength) {
              segmentLength = data.charAt(offset);
              break;
            }
            // The second block is used up, so the table is published, the named constants are set
            // and both loops end.
            strings = decoded;
            HEADER = strings[90];
            SEPARATOR = strings[75];
            break outer;
          default:
            decoded[count++] = value;
            if ((offset += segmentLength) < dataLength) {
              segmentLength = data.charAt(offset);
              continue outer;
            }
            // The first block is used up: data switches to the second block, and offset goes back
            // to -1 so that the increment below starts it at index 0.
            data = "";
            dataLength = data.length();
            segmentLength = '\u001e';
            offset = -1;
            break;
        }
        // Reached after either branch of the switch, so every segment after the first block's end
        // is read with key 4.
        key = 4;
        offset++;
        segment = data.substring(offset, offset + segmentLength);
        pass = 0;
      }
    }
  }

  private SystemReport() {
    super();
  }

  /**
   * Returns Checks.DEFAULT_PATH unless an entry is found, in which case entry 36 is resolved under
   * its directory and passed through Log.withLevel with logLevel; any exception is logged and the
   * path computed so far is returned.
   */
  public static Path exportReport(Profile bk, AppContext ctx, Project book, Level logLevel) {
    Path result = Checks.DEFAULT_PATH;
    try {
      BookEntry metaFile = bk.findEntry(ctx.getKey(), book);
      if(metaFile != null)
        result = Log.withLevel(metaFile.getDirectory()
          .resolve(strings[36]), logLevel);
      // Runs whether or not an entry was found, but an exception from findEntry or withLevel skips
      // it.
      writeReport(bk, ctx, book);
    } catch (Exception e) {
      Log.LOGGER.error(Log.stackTrace(e));
    }
    return result;
  }

  public static void writeReport(Profile snapshot, AppContext ctx, Project book) {
    logSystemInfo(ctx);
    logFileInfo(snapshot, ctx, book);
    Log.LOGGER.info(strings[20]);
    logDetails(book);
    Log.LOGGER.info(strings[75]);
    Log.LOGGER.info(strings[96]);
  }

  public static void logSystemInfo(AppContext ctx) {
    String appVer = BuildInfo.getVersionText();
    String verStamp = BuildInfo.getBuildDate();
    String textTitle = BuildInfo.getEmptyText();
    String storageInfo = GlobalState.getValue();
    Date currDate = new Date();
    // The timestamp is formatted with the pattern held in table entry 34 at the moment of the
    // call.
    SimpleDateFormat writer = new SimpleDateFormat(strings[34]);
    String timeStamp =
        writer.format(currDate).replace("", "").replace("", "");
    Log.LOGGER.info(strings[75]);
    Log.LOGGER.info(strings[78] + timeStamp);
    Log.LOGGER.info(strings[74] + appVer + strings[86] + verStamp);
    Log.LOGGER.info(strings[23] + textTitle);
    Log.LOGGER.info(strings[75]);
    Log.LOGGER.info(strings[69]);
    long physicalSize = MemoryStats.totalPhysicalMemory();
    Log.LOGGER.info(
        strings[79]
            + MemoryStats.formatMegabytes(physicalSize)
            + strings[54]);
    physicalSize = MemoryStats.freePhysicalMemory();
    Log.LOGGER.info(
        strings[12]
            + MemoryStats.formatMegabytes(physicalSize)
            + strings[45]);
    // Integer division gives whole mebibytes, so 1,610,612,736 bytes logs as 1536 and 1,048,575
    // bytes as 0.
    long freeMemory = Runtime.getRuntime().freeMemory() / (1024 * 1024);
    long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
    long totalMem = Runtime.getRuntime().totalMemory() / (1024 * 1024);
    Log.LOGGER.info(
        strings[14]
            + strings[4]
            + freeMemory
            + strings[57]
            + (maxMemory == Long.MAX_VALUE ? strings[6] : maxMemory)
            + strings[73]
            + totalMem);
    Log.LOGGER.info(strings[75]);
    Log.LOGGER.info(strings[50]);
    // Each line pairs a label with the system property whose name is a table entry; string
    // concatenation prints "null" for an unset property.
    Log.LOGGER.info(strings[82] + System.getProperty(strings[64]));
    Log.LOGGER.info(strings[2] + System.getProperty(strings[62]));
    Log.LOGGER.info(strings[37] + System.getProperty(strings[44]));
    Log.LOGGER.info(strings[3] + System.getProperty(strings[31]));
    Log.LOGGER.info(strings[18] + System.getProperty(strings[87]));
    Log.LOGGER.info(strings[1] + System.getProperty(strings[21]));
    Log.LOGGER.info(strings[25] + System.getProperty(strings[22]));
    Log.LOGGER.info(strings[39] + System.getProperty(strings[47]));
    Log.LOGGER.info(strings[76] + System.getProperty(strings[19]));
    Log.LOGGER.info(strings[65] + System.getProperty(strings[52]));
    Log.LOGGER.info(strings[95] + System.getenv(strings[61]));
    if(ctx == null) {
      Log.LOGGER.info(strings[89]);
      if(storageInfo == null)
        RuntimeFlags.setTesting(!RuntimeFlags.isTesting());
    }
    if(ctx != null || storageInfo == null)
      Log.LOGGER.info(strings[43] + ctx.getKey());
    Log.LOGGER.info(strings[75]);
    Log.LOGGER.info(strings[35]);
    Log.LOGGER.info(strings[33] + System.getProperty(strings[80]));
    Log.LOGGER.info(strings[49] + System.getProperty(strings[29]));
    Log.LOGGER.info(strings[81] + System.getProperty(strings[66]));
    Log.LOGGER.info(strings[84] + System.getProperty(strings[30]));
    Log.LOGGER.info(strings[16] + System.getProperty(strings[7]));
    Log.LOGGER.info(strings[27] + System.getProperty(strings[24]));
    Log.LOGGER.info(strings[8] + System.getProperty(strings[17]));
    Log.LOGGER.info(strings[77] + System.getProperty(strings[58]));
    Log.LOGGER.info(strings[15] + System.getProperty(strings[9]));
    Log.LOGGER.info(strings[91] + System.getProperty(strings[92]));
    boolean showCores = false;
    if(showCores) {
      String coreResults = collectCommandOutput();
      Log.LOGGER.info(strings[75]);
      Log.LOGGER.info(strings[63]);
      Log.LOGGER.info(strings[46]);
      Log.LOGGER.info(coreResults);
      Log.LOGGER.info(strings[75]);
    }
  }

  /**
   * Logs a notice when ctx or bk is null, and returns early in that case only when GlobalState has
   * a value.
   */
  private static void logFileInfo(Profile bk, AppContext ctx, Project book) {
    String storageInfo = GlobalState.getValue();
    if(ctx == null || bk == null) {
      Log.LOGGER.info(strings[75]);
      Log.LOGGER.info(strings[32]);
      if(storageInfo != null)
        return;
    }
    if(ctx.isEmbedded()) {
      Log.LOGGER.info(strings[75]);
      Log.LOGGER.info(strings[42]);
      Log.LOGGER.info(strings[51]);
      Log.LOGGER.info(strings[11]);
    }
    // The data file is the profile's located file resolved against the context's data directory.
    File dataf = AppUtils.resolveFile(ctx.getDataDirectory(), bk.locateFile(book));
    Log.LOGGER.info(strings[75]);
    Log.LOGGER.info(strings[83]);
    Log.LOGGER.info(strings[40] + dataf.getAbsolutePath());
    // The label depends on whether the profile is locked, followed by its short name and title.
    String ver =
        bk.getLocked()
            ? strings[13]
            : strings[71];
    Log.LOGGER.info(
        ver
            + bk.getShortName()
            + strings[28]
            + bk.getTitle()
            + "");
  }

  /**
   * Prints each project field; String.valueOf turns a null descriptor or default dir into "null".
   */
  static void logDetails(Project book) {
    String storageInfo = GlobalState.getValue();
    if(book != null) {
      Log.LOGGER.info(strings[94] + String.valueOf(book.descriptor()));
      Log.LOGGER.info(strings[41] + book.getDescription());
      Log.LOGGER.info(strings[55] + String.valueOf(book.getDefaultDir()));
      Log.LOGGER.info(strings[72] + book.getSource());
      Log.LOGGER.info(strings[88] + book.getLocale());
      Log.LOGGER.info(strings[5] + book.getCategory());
      Log.LOGGER.info(strings[53] + book.getPriority());
      Log.LOGGER.info(strings[0] + book.getLabel());
      Log.LOGGER.info(strings[38] + book.getFlags());
      Log.LOGGER.info(strings[60] + book.getCount());
      if(storageInfo != null)
        return;
    }
    // Logged when book is null, and also after the field lines when GlobalState has no value.
    Log.LOGGER.info(strings[68]);
  }

  /**
   * Builds a command from four table entries plus the output file name, waits for it to finish,
   * then reads that file; it returns null on interruption, with the thread's interrupt flag set
   * again, or on an IO error.
   */
  public static String collectCommandOutput() {
    // Execute a command line statement
    String returnValue = "";
    String addValue = GlobalState.getValue();
    String fileName = strings[10];
    ProcessBuilder processBuilder =
        new ProcessBuilder(strings[70], strings[67], strings[59], strings[56], fileName);
    System.out.println(strings[98]);
    try {
      Process process = processBuilder.start();
      process.waitFor();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    } catch (IOException e) {
      Log.LOGGER.debug(Log.stackTrace(e));
      return null;
    }
    try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
      System.out.println(String.format(strings[99], fileName));
      String line;
      while((line = reader.readLine()) != null) {
        // For each line that starts with marker 26, that line and the next are kept, the third is
        // kept only under the addValue condition, and the later lines up to marker 93 are kept
        // unless they start with entry 97 or 85; text from every such block in the file is joined.
        if(line.trim().startsWith(strings[26])) {
          returnValue += line + "\n";
          line = reader.readLine();
          returnValue += line + "\n";
          line = reader.readLine();
          // Collect the following lines up to the end marker, leaving out two kinds of entries
          if(addValue == null && !line.trim().startsWith(strings[97]) && !line.trim().startsWith(strings[85]))
            returnValue += line + "\n";
          while((line = reader.readLine()) != null && !line.trim().startsWith(strings[93])) {
            if(!line.trim().startsWith(strings[97]) && !line.trim().startsWith(strings[85]))
              returnValue += line + "\n";
          }
          System.out.println(strings[48]);
        }
      }
      return returnValue;
    } catch (IOException e) {
      Log.LOGGER.debug(Log.stackTrace(e));
      return null;
    }
  }
}
