/*
 * Exports a model (an Archive and its Node7 entries) as plain-text reports, per-type table or list
 * files, a serialized file and an XML document tree, and formats values, points, vectors and
 * lengths for those outputs. Most export methods collect lines in a list, join them with "\n" and
 * write the text in one call; an IOException is logged and turned into a false result. Labels,
 * headers and file endings come from the private strings table and the Message2 and FileExtension
 * constants, all set in the static initializer, which the JVM runs before any static method here.
 * groupEntriesByName builds the map keyed by type name that writeGroupedTexts,
 * writeGroupedTextsChecked and writeAllGroups consume.
 */
package unnamed;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.apache.logging.log4j.Logger;
import org.jogamp.vecmath.Tuple3f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import geometry.Progress;
import geometry.Ray;
import geometry.Surface;

/**
 * Static helpers and constants only; nothing here keeps state between calls apart from the
 * constants set at class initialization.
 */
public class ReportExporter {

    /**
     * Locale that putFormattedValue passes to formatValue for every value it stores.
     */
    private static final Locale frenchLocale = Locale.FRENCH;
    private static final int defaultPrecision = 5;

    /**
     * Private so that no instance is ever made; every member is static.
     */
    private ReportExporter() {
    }

    /**
     * Whether the files of an import format carry right-handed coordinates: the program's own (calibrated) formats
     * carry the left-handed ones the user sees (see TransformUtils); a format that asks for its length unit is a
     * foreign one, with right-handed axes.
     */
    public static boolean usesRightHandedAxes(LoadStatus format) {
        // A null format counts as not right-handed, so callers need no null check first.
        return format != null && format.hasUnitOptions();
    }

    /**
     * Builds a DOM tree with one root element and one child per nested document name and per node
     * type name, then creates a Transformer and sets two output properties on it. Returns false
     * only when the parser or transformer cannot be configured.
     */
    public static boolean exportXml(File dest, Archive root, Ray preset) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            Element fileRoot = doc.createElement(strings[46]);
            doc.appendChild(fileRoot);

            // Nested document elements are added only for Document3 roots; other Archives get only
            // the node elements from the loop below.
            if (root instanceof Document3) {
                ((Document3) root).forEachDocument((Consumer<Document3>) (Document3 f) -> {
                    fileRoot.appendChild(doc.createElement(f.getName()));
                });
            }

            // Each node adds its own element even if its type name was already used, so equal
            // names give repeated sibling elements in list order; a name that is not a legal XML
            // name makes createElement throw a DOMException, which the catch below does not take.
            for (Node7 e : Document3.listNodes(root)) {
                fileRoot.appendChild(doc.createElement(e.getTypeName()));
            }

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            t.setOutputProperty(strings[126], strings[3]);
            t.setOutputProperty(strings[71], "");
        } catch (ParserConfigurationException | TransformerException ex) {
            // Configuration failures are logged at debug level only and reported to the caller
            // through the false result.
            Log.logger.debug(Log.describe(ex));
            return false;
        }
        return true;
    }

   /**
    * Gets the charset used for text files.
    *
    * @return Text file charset.
    */
   private static Charset fileCharset() {
      // Charset.forName runs on every open or read, so an unknown or unsupported charset name
      // shows up as an unchecked exception from the opening call, not here at class load.
      return Charset.forName(strings[69]);
   }

   /**
    * The file opened is the one resolveFile maps path to, so it can differ from path itself;
    * FileWriter truncates an existing file, and the caller must close the writer.
    */
   public static BufferedWriter openTextWriter(Path path) throws IOException {
      File file = resolveFile(path);
      Charset charset = fileCharset();
      return new BufferedWriter(new FileWriter(file, charset));
   }
   
   /**
    * Resolves file.
    *
    * @param path Path.
    * @return File.
    */
   private static File resolveFile(Path path) {
      // Passes the path through the unitSurfaceGC extension's applyTo before turning it into a
      // File, so both openTextWriter and openTextReader reach the same file for a given path.
      return unitSurfaceGC.applyTo(path, true).toFile();
   }

   /**
    * Counterpart of openTextWriter: the same resolveFile mapping and the same charset, so text
    * written by one reads back through the other.
    */
   public static BufferedReader openTextReader(Path path) throws IOException {
      File file = resolveFile(path);
      Charset charset = fileCharset();
      return new BufferedReader(new FileReader(file, charset));
   }

   /**
    * Unlike openTextReader, this reads path exactly as given, without resolveFile, but with the
    * same charset.
    */
   public static List<String> readAllLines(Path path) throws IOException {
      return Files.readAllLines(path, fileCharset());
   }
    
    /**
     * Writes one table file per type in the map's iteration order, logging each type first; the
     * first failure is logged and stops the loop, so groups after it are not written.
     */
    public static boolean writeGroupedTexts(Path dir, Map<String, List<Node7>> byType) {
      for (Entry<String, List<Node7>> entry : byType.entrySet()) {
         String key = entry.getKey();
         List val = entry.getValue();
         Log.logger.info(strings[125], key);
         if (!writeTypeAFile(dir, key, val)) {
            Log.logger.error(strings[32], key);
            return false;
         }
      }
      return true;
   }

   /**
    * A null value stores a null string under key, because formatValue returns null for null.
    */
   public static void putFormattedValue(PropertyKey key, Object value, Map<PropertyKey, String> output) {
      String formatted = formatValue(value, frenchLocale, 5);
      output.put(key, formatted);
   }

   /**
    * Tests the value's type in a fixed order and returns escaped text for measurements, colours,
    * numbers, ChangeSource values and unrecognised types. Strings, Booleans, Paths and enum
    * constants are returned as plain toString text without escaping.
    */
   public static String formatValue(Object value, Locale locale, int precision) {
      if (value == null) {
         return null;
      } else if (value instanceof Measurement) {
         Measurement m = (Measurement) value;
         return CollectionUtil.escapeValue(formatQuantity(m, locale, precision));
      } else if (value instanceof Color) {
         Color c = (Color) value;
         return CollectionUtil.escapeValue(Numeric.formatColor(c));
      } else if (value instanceof Number) {
         Number number = (Number) value;
         // Whole numbers print through toString with no precision applied, e.g. Integer 3 gives
         // "3"; anything else such as 2.5 goes through DisplayItem.format with the given precision
         // and locale.
         String s = Numeric.isWholeNumber(number) ? number.toString() : DisplayItem.format(number, precision, 1, locale);
         return CollectionUtil.escapeValue(s);
      } else if (value instanceof ChangeSource) {
         ChangeSource bs = (ChangeSource) value;
         return CollectionUtil.escapeValue(bs.toString());
      } else if (value instanceof String) {
         String s = (String) value;
         return s;
      } else if (!(value instanceof Boolean) && !(value instanceof Path) && !value.getClass().isEnum()) {
         Log.logger.error(strings[124], value);
         String s = value.toString();
         return CollectionUtil.escapeValue(s);
      } else {
         String s = value.toString();
         return s;
      }
   }

   /**
    * Formats quantity.
    *
    * @param m         Measurement.
    * @param locale    Locale.
    * @param precision Precision.
    * @return Formatted quantity.
    */
   private static String formatQuantity(Measurement<?> m, Locale locale, int precision) {
      // Converts each known kind to one base unit (metre, square metre, cubic metre, radian,
      // second) before formatting, so a length held in millimetres is written in metres; other
      // kinds are formatted in their own unit.
      switch (m.getKind()) {
         case LENGTH:
            return m.to(LengthUnit.METRE).format(precision, locale);
         case SURFACE:
            return m.to(AreaUnit.METRE2).format(precision, locale);
         case VOLUME:
            return m.to(VolumeUnit.METRE3).format(precision, locale);
         case ANGLE:
            return m.to(Angle.RADIAN).format(precision, locale);
         case TIME:
            return m.to(TimeUnit2.SECONDS).format(precision, locale);
         default:
            return m.format(precision, locale);
      }
   }

   /**
    * Flattens root's nodes with Document3.listNodes and groups them by type name.
    */
   public static Map<String, List<Node7>> groupEntriesByName(Archive root) {
      List flat = Document3.listNodes(root);
      return groupEntriesByNameList(flat);
   }

   /**
    * Keeps list order inside each group: nodes of types A, B, A give {A=[first, third],
    * B=[second]}; a null list gives an empty map, and the map's key order is that of a HashMap.
    */
   public static Map<String, List<Node7>> groupEntriesByNameList(List<Node7> vector) {
      HashMap map = new HashMap();
      if (vector != null) {
         for (Node7 bk : vector) {
            String name = bk.getTypeName();
            List existing = (List) map.get(name);
            if (existing == null) {
               existing = new ArrayList();
               map.put(name, existing);
            }

            existing.add(bk);
         }
      }

      return map;
   }

   /**
    * Writes a text report: header lines with application name, version and current date, the
    * root's name, the body that root.appendReportLines adds at depth 0, and footer lines. Returns
    * false after logging when the file cannot be written.
    */
   public static boolean exportReport(File dest, Archive root, ArrayList<Color> display, Ray preset) {
      List stringsBuffer = new ArrayList<>();
      AppContext3 context = AppContext3.getInstance();
      String appName = context.getAppName();
      String appVersion = context.getVersion();
      
      stringsBuffer.add(strings[9] + appName + strings[112] + appVersion + "");
      // Empty entries become blank lines after the join; the last one makes the text end with a
      // newline.
      stringsBuffer.add("");
      // A new SimpleDateFormat is made for each call, so no formatter instance is shared between
      // threads.
      SimpleDateFormat ldf = new SimpleDateFormat(strings[127]);
      stringsBuffer.add(ldf.format(new Date()));
      stringsBuffer.add(strings[107]);
      stringsBuffer.add(strings[88]);
      stringsBuffer.add(strings[94]);
      stringsBuffer.add(strings[20]);
      stringsBuffer.add(strings[22]);
      stringsBuffer.add("" + root.getName());
      // The body is appended between the fixed header and footer, so the footer always follows all
      // report lines.
      root.appendReportLines(stringsBuffer, 0, root, display, preset);
      stringsBuffer.add(strings[68]);
      stringsBuffer.add(strings[98]);
      stringsBuffer.add("");
      String fullString = String.join("\n", stringsBuffer);

      // This FileWriter uses the platform default charset, not fileCharset.
      try (BufferedWriter out = new BufferedWriter(new FileWriter(dest))) {
         out.write(fullString);
      } catch (IOException ex) {
         Logger logger = Log.logger;
         String logException = Log.describe(ex);
         logger.error(strings[76] + logException);
         return false;
      }
      return true;
   }

   public static boolean isSpecialType(FileTypeSource typ) {
      // Compares by equality against the two acceptors; MSZ2 is not checked here, unlike
      // isSpecialGeometry.
      return FileAcceptor.MSZ.equals(typ) || FileAcceptor.VSZ.equals(typ);
   }

   public static boolean isSpecialGeometry(AppInfo f) {
      // True when any one of the three acceptors accepts f.
      return FileAcceptor.MSZ.accepts(f) || FileAcceptor.MSZ2.accepts(f) || FileAcceptor.VSZ.accepts(f);
   }

   public static boolean exportReportDefault(File path, Archive mf, Ray options) {
      // The colour list holds a single null element; exportReport hands it to appendReportLines as
      // the display list.
      ArrayList clist = new ArrayList<Color>(64);
      clist.add(null);
      return exportReport(path, mf, clist, options);
   }

   /**
    * Same as writeReport but drops its result, so callers get no sign of failure.
    */
   public static void exportReportWithFlag(File path, Archive mf, Ray options, boolean fr) {

      writeReport(path, mf, options, fr);
   }

   /**
    * Writes the main measure report to path and, when the model holds measurable Ranged items with
    * at least two points, a second segment file beside it named from path with its ending
    * replaced. Returns true only when the main file was written and the second file, if attempted,
    * was written too.
    */
   public static boolean writeReport(File path, Archive mf, Ray options, boolean fr) {

      SimpleDateFormat sdf = new SimpleDateFormat(strings[108]);

      List entries = new ArrayList<>();
      // Starts from the default code and, when a current SystemInfo exists, replaces it with that
      // info's code followed by its suffix.
      String projectPrefix = SystemInfo.getDefaultCode();
      SystemInfo info = SystemInfo.getCurrent();
      if (info != null) {
         String code = info.getCode();
         String letter = info.getSuffix();
         projectPrefix = code + "" + letter;
      }

      entries.add(strings[13]);
      String appNameU = AppContext3.getInstance().getAppName();
      entries.add(strings[59] + appNameU);
      entries.add(strings[52]);
      entries.add(strings[67]);
      String date = sdf.format(new Date());
      entries.add(strings[114] + date);
      entries.add(strings[123] + projectPrefix);
      entries.add(strings[50]);
      entries.add(strings[117]);
      // The model appends its own measure lines at depth 0 after the header.
      mf.appendMeasureLines(entries, 0, mf, options, strings[130], fr);

      boolean written = false;
      String fullText = String.join("\n", entries);
      try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
         writer.write(fullText);
         // A failed write leaves written false but does not stop the method, so the segment file
         // below is still attempted.
         written = true;
      } catch (IOException e) {
         Log.logger.error(strings[18] + Log.describe(e));
      }

      boolean success = true;
      Document3 linkRoot = null;
      List<Ranged> compiledList = new ArrayList<>();

      // A Ranged model is measured alone against its own document; a Document3 contributes each
      // Ranged node it visits; any other Archive leaves the list empty and no segment file is
      // made.
      if (mf instanceof Ranged) {
         linkRoot = ((Ranged) mf).getDocument();
         compiledList.add((Ranged) mf);
      } else if (mf instanceof Document3) {
         ((Document3) mf).forEachNode(e -> {
            if (e instanceof Ranged) {
               compiledList.add((Ranged) e);
            }
         });
         linkRoot = (Document3) mf;
      }

      // Both a candidate and a root document are needed, since each segment header holds the path
      // relative to that root.
      if (!CollectionUtil.isEmpty((Collection<?>) compiledList) && linkRoot != null) {
         boolean wroteAny = false;

         List compiledEntries = new ArrayList();
         compiledEntries.add(strings[65]);

         String appNameU2 = AppContext3.getInstance().getAppName();
         compiledEntries.add(strings[8] + appNameU2);
         compiledEntries.add(strings[49]);
         compiledEntries.add(strings[102]);

         String date2 = sdf.format(new Date());
         compiledEntries.add(strings[31] + date2);
         compiledEntries.add(strings[7] + projectPrefix);
         compiledEntries.add(strings[73]);
         
         for (Ranged cur : compiledList) {

            boolean specialType = cur.isMeasurable();
            if (!specialType) {
               continue;
            }

            List ref = cur.getPoints(false);
            if (CollectionUtil.isEmpty((Collection<?>) ref)) {
               continue;
            }

            // Fewer than two points give no segment, so such items add neither a header nor
            // segment lines.
            if (ref.size() < 2) {
               continue;
            }
            
            // Set only once an item qualifies, so the segment file is written only when at least
            // one item adds lines.
            wroteAny = true;
            
            // Path of the item's document relative to the root document's path, in the platform's
            // separator style.
            String unit = linkRoot.getPath().relativize(cur.getDocument().getPath()).toString();
            String fnametext = cur.getName().replaceAll(" ", "");
            String lineName = "";
            String top = fnametext;
            String sep = "\t";
            String unitStr = unit;
            String tb = "";
            String line = strings[119] + top + sep + strings[111] + tb + unitStr + lineName;

            String gstr = cur.getComment();
            // Removes newlines and sanitizes the comment; a null comment becomes "", which the
            // blank check below skips.
            gstr = formatNamedValue(gstr);
            if (!CollectionUtil.isBlank(gstr)) {
               String flat = gstr.replace("", "");
               String gsrc = line + "\t" + strings[5] + "" + flat + "";
               line = gsrc;
            }
            compiledEntries.add(line);

            // An open item with 4 points gives countLimit 4 and 3 segments (0-1, 1-2, 2-3); a
            // closed one gives 5 and a fourth segment 3-0, reached through the modulo below.
            int countLimit = ref.size();
            if (cur.isClosed()) {
               ++countLimit;
            }

            // One line per segment between consecutive points, wrapping to the first point
            for (int i = 0; i < countLimit - 1; ++i) {
               Progress a = new Progress((Tuple3f) ref.get(i));
               Progress b = new Progress((Tuple3f) ref.get((i + 1) % ref.size()));

               String aText = formatPoint(a, cur.getOptions(), options, (String) null);
               String bText = formatPoint(b, cur.getOptions(), options, (String) null);
               // The value written is twice cur.getRadius(false), so every segment line of one
               // item shows the same figure, scaled by formatScaledMillimetres.
               double distanceMeters = (double) (2.0F * cur.getRadius(false));
               String valueText = formatScaledMillimetres(distanceMeters, options);
               line = strings[106] + "\t" + strings[57] + aText + "\t" + strings[122] + bText + "\t" + strings[53];
               line = line + "" + valueText + "";
               compiledEntries.add(line);
            }
         }

         if (wroteAny) {
            // The second file name is the absolute path without its extension plus a fixed ending,
            // so it lands in the same folder as the main report.
            String absPath = Checks.stripExtension(path.getAbsolutePath());
            File resolvedPath = new File(absPath + strings[93]);
            String fullText2 = String.join("\n", compiledEntries);

            try (BufferedWriter writer2 = new BufferedWriter(new FileWriter(resolvedPath))) {
               writer2.write(fullText2);
            } catch (IOException e) {
               Log.logger.error(strings[118] + Log.describe(e));
               success = false;
            }
         }
      }

      return written && success;
   }

   /**
    * A blank name is replaced by Node7.defaultName(dupCount), then sanitized; with fr set and a
    * Document3 model the document's prefix goes in front, and finally all spaces are removed.
    */
   public static String formatNamedValue(String name, int dupCount, Archive mf, boolean fr) {
      String formatted = CollectionUtil.isBlank(name) ? Node7.defaultName(dupCount) : name;
      formatted = "" + CollectionUtil.sanitize(formatted);

      if (fr && mf instanceof Document3) {
         Document3 df = (Document3) mf;
         formatted = df.getPrefix(mf, fr) + formatted;
      }

      return formatted.replaceAll(" ", "");
   }

   public static String formatNamedValue(String gstr) {
      // Drops line feeds before sanitizing so the comment fits on one tab-separated line; null
      // gives "".
      return gstr != null ? CollectionUtil.sanitize(gstr.replace("\n", "")) : "";
   }

   /**
    * Transforms a new Progress built from p with options, multiplies each coordinate by 1000 and
    * formats them with Locale.US so the decimal mark does not follow the default locale. A null or
    * blank aliasName adds no suffix.
    */
   public static String formatPoint(Progress p, Options2 units, Ray options, String aliasName) {
      Progress c = TransformUtils.transform(new Progress(p), options);

      float x = (float) c.x * 1000.0F;
      float y = (float) c.y * 1000.0F;
      float z = (float) c.z * 1000.0F;
      Locale sysLocale = Locale.US;
      // X uses its own format string; Y and Z share the one that formatMeters and
      // formatScaledMillimetres also use.
      String formatX = String.format(sysLocale, strings[54], x);
      String formatY = String.format(Locale.US, strings[82], y);
      String formatZ = String.format(Locale.US, strings[82], z);
      String suffix = "";
      if (!CollectionUtil.isBlank(aliasName)) {
         suffix = strings[44] + aliasName;
      }
      String finalXX = formatZ;
      String finalYY = formatY;
      String finalX = formatX;
      String result = strings[34] + finalX + strings[10] + finalYY + strings[86] + finalXX + strings[132] + suffix;

      return result;
   }

   public static String formatVector(Surface nb, Ray options, Options2 size) {
      // Composes options with nb, then multiplies size's matrix on the left of that result, so
      // size's matrix is applied last.
      Ray vw = new Ray(Transforms.compose(new Object[] { options, nb }));
      vw = new Ray(Transforms.multiply(new Ray[] { new Ray(size.getMatrix(false)), vw }));

      nb = new Surface(vw);
      // Rebuilds the Surface from the combined matrix before formatting, leaving the passed nb
      // untouched.
      return TransformUtils.format(nb, true, false);
   }

   /** The tags, separated by commas. */
   public static String formatTags(java.util.Collection<String> tags) {
      return tags == null ? "" : String.join(", ", tags);
   }

   /** A length in millimetres at the scale of the model matrix (see {@link #formatScaledMillimetres}). */
   public static String formatLength(double val, org.jogamp.vecmath.Matrix4d options) {
      return formatScaledMillimetres(val, options);
   }

   public static String formatMeters(double val) {
      // Rounds through Distances.round before formatting with Locale.US, then appends a fixed unit
      // suffix.
      double rounded = Distances.round(val);
      return String.format(Locale.US, strings[82], rounded) + strings[43];
   }

   /** The text on one line: each run of line breaks becomes a space. */
   public static String stripNewlines(String text) {
      return text == null ? "" : text.replaceAll("[\\r\\n]+", " ");
   }

   public static String formatScaledMillimetres(double val, org.jogamp.vecmath.Matrix4d options) {
      // A null matrix counts as scale 1, so the value is just converted.
      double scale = options != null ? (double) options.getScale() : 1.0D;

      // Example: val 0.25 with scale 2 gives 2 × 0.25 × 1000 = 500 before formatting.
      double valueN = scale * val * 1000.0D;
      return String.format(Locale.US, strings[82], valueN) + strings[40];
   }

   public static String unitSuffixFor(String f) {
      // toUpperCase uses the default locale, and a null f throws a NullPointerException here.
      String upper = f.toUpperCase();
      byte match = -1;
      // The hash code picks a candidate and equals confirms it, so a different string that shares
      // the hash code does not match.
      switch (upper.hashCode()) {
         case 2136128:
            if (upper.equals(strings[99])) {
               match = 3;
            }
            break;
         case 2545479:
            if (upper.equals(strings[87])) {
               match = 1;
            }
            break;
         case 2759596:
            if (upper.equals(strings[42])) {
               match = 0;
            }
      }

      // Only match 0 and 1 have their own results; match 3 and any unmatched input take the
      // default suffix.
      switch (match) {
         case 0:
            return strings[105];
         case 1:
            return strings[42];
         default:
            return strings[92];
      }
   }

   /**
    * Same as writeGroupedTexts but with no per-type logging; it still stops at the first failing
    * group.
    */
   public static boolean writeGroupedTextsChecked(Path dir, Map<String, List<Node7>> byType) {
      for (Entry<String, List<Node7>> entry : byType.entrySet()) {
         String type = entry.getKey();
         List list = entry.getValue();
         if (!writeTypeAFile(dir, type, list)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Writes one list-format file per type, stopping at the first group that fails.
    */
   public static boolean writeAllGroups(Path dir, Map<String, List<Node7>> byType) {
      for (Entry<String, List<Node7>> entry : byType.entrySet()) {
         String type = entry.getKey();
         List list = entry.getValue();
         if (!writeTypeBFile(dir, type, list)) {
            return false;
         }
      }
      return true;
   }
    
    public static boolean copyFileWithBackup(File file, Path referenceSource) {
        // The backup target is a fixed name resolved under file, so file is treated as a folder.
        Path backupTarget = file.toPath().resolve(strings[66]);
        // Requires a set reference source that exists on disk; otherwise the error is logged with
        // the source and false is returned.
        if (!CollectionUtil.isUnset(referenceSource) && referenceSource.toFile().exists()) {
            if ( !Checks.prepareDirectory(backupTarget, true) ) {
                return false;
            }
            // Success depends only on the command's exit code, with 0 meaning success.
            int exitCode = CommandRunner.run( referenceSource.toString(), file.toString(), backupTarget.toString() );
            return exitCode == 0;
        }
        Log.logger.error( strings[133] + referenceSource);
        return false;
    }
   
   /**
    * Writes all nodes of one type as a table: a stamped first line, a tab-joined header from the
    * first node's column headers, then one row per node. An empty list, or a first node without a
    * table format, gives true without writing a file.
    */
   public static boolean writeTypeAFile(Path dir, String type, List<Node7> list) {
      if (list.isEmpty()) {
         return true;
      } else {
         Node7 probe = (Node7)list.get(0);
         // Only the first node is checked, so all nodes of a type are expected to share its format
         // and columns.
         if (!probe.hasTableFormat()) {
            return true;
         } else {
            // The file name is the type name with the unitLengthGC ending added; an existing file
            // is overwritten.
            File out = dir.resolve(unitLengthGC.appendTo(type, true)).toFile();
            
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(out))) {
               String prefix = TableFormat.INSTANCE.linePrefix();
               String dstamp = DateUtils.formatTimestamp();
               writer.write(prefix + strings[95] + dstamp + "\n");
               String header = TableFormat.INSTANCE.linePrefix() + CollectionUtil.join(probe.getColumnHeaders(), "\t") + strings[120];
               writer.write(header);
               Iterator<Node7> iterator = list.iterator();

               while(iterator.hasNext()) {
                  Node7 entry = iterator.next();
                  entry.writeTableRow(writer);
               }
            } catch (IOException ex) {
               Logger logger = Log.logger;
               String logException = Log.describe(ex);
               logger.error(strings[29] + logException);
               return false;
            }

            return true;
         }
      }
   }

   /**
    * List-format counterpart of writeTypeAFile: a comment-prefixed stamped line, a blank line,
    * then one entry per node, in a file named with the unitVolumeGC ending.
    */
   public static boolean writeTypeBFile(Path dir, String type, List<Node7> list) {
      if (list.isEmpty()) {
         return true;
      } else {
         Node7 probe = (Node7)list.get(0);
         // As with tables, the first node alone decides whether the type gets a file.
         if (!probe.hasListFormat()) {
            return true;
         } else {
            File out = dir.resolve(unitVolumeGC.appendTo(type, true)).toFile();

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(out))) {
               String prefix = ListFormat.INSTANCE.commentPrefix();
               String dstamp = DateUtils.formatTimestamp();
               writer.write(prefix + ListFormat.INSTANCE.format(strings[19], dstamp) + "\n");
               writer.write("\n");
               Iterator<Node7> iterator = list.iterator();

               while(iterator.hasNext()) {
                  Node7 entry = iterator.next();
                  entry.writeListEntry(writer);
               }
            } catch (IOException ex) {
               Logger logger = Log.logger;
               String logException = Log.describe(ex);
               logger.error(strings[36] + logException);
               return false;
            }

            return true;
         }
      }
   }

   public static boolean writeSerialized(File file, Archive mf, Ray options) {
      // Try-with-resources closes the Flags2 writer on every path, including when writeTo fails.
      try (Flags2 fdw = new Flags2(file)) {
         List<Node7> nodes = Document3.listNodes(mf);
         // A null node list writes no nodes and still returns true.
         if (nodes != null) {
            for(Node7 bk : nodes) {
               bk.writeTo(fdw);
            }
         }
      } catch (IOException e) {
         // Write failures are logged at debug level only.
         Log.logger.debug(Log.describe(e));
         return false;
      }
      return true;
   }

   public static boolean exportReportWithResult(File path, Archive mf, Ray options, boolean fr) {
      // Same as writeReport, result passed back.
      return writeReport(path, mf, options, fr);
   }

   // Not supported; always fails.
   public static boolean exportNotSupported(File path, Archive mf, Ray options) {
      return false;
   }

   
   /**
    * The kind of the program's own descriptor files (the ending of ProjectFormat's file names): the file kind that
    * AppContext reports, Project validates its descriptor against, shared folders list and submitted files are named with.
    */
   public static final FileExtension FILE_EXTENSION = new FileExtension(ProjectFormat.MYP.getFileName());
   /**
    * All these aliases refer to the same FILE_EXTENSION object, so a reference comparison with any
    * of them matches the others; it serves as AppInfo and FileFilter too.
    */
   public static final FileExtension defaultExtension = FILE_EXTENSION;
   public static final FileExtension DEFAULT = FILE_EXTENSION;
   public static final FileExtension X = FILE_EXTENSION;
   public static final AppInfo appInfo = FILE_EXTENSION;
   public static final AppInfo VALIDATOR = FILE_EXTENSION;
   public static final FileFilter FILE_FILTER = FILE_EXTENSION;
   /** Appended to a folder name to give the name of its descriptor file. */
   public static final String PATH_SUFFIX = FILE_EXTENSION.getDotted();

   /**
    * Indexed text table read by every method and constant here; it is set once in the static
    * initializer, and a slot the initializer never fills stays null.
    */
   private static final String[] strings;
   
   /**
    * Message objects built from the string table when the class is initialized.
    */
   public static final Message2 dgHeaderC;
   public static final Message2 dgHeaderD;
   public static final Message2 dgHeaderE;
   public static final Message2 dgHeaderF;
   public static final Message2 dgHeaderG;
   public static final Message2 dgHeaderH;
   public static final Message2 dgHeaderI;
   public static final Message2 dgHeaderJ;
   public static final Message2 dgHeaderK;
   public static final Message2 dgHeaderL;
   public static final Message2 dgHeaderM;
   public static final Message2 dgHeaderN;
   public static final Message2 dgHeaderO;
   public static final Message2 dgHeaderP;
   public static final Message2 dgHeaderQ;
   public static final Message2 dgHeaderR;
   public static final Message2 dgHeaderS;
   public static final Message2 dgHeaderT;
   public static final Message2 dgHeaderU;

   /**
    * The constants with values here are fixed; the rest are assigned from the string table in the
    * static initializer.
    */
   public static final String titleText,
       authorText, versionText, dateText, projectText, emptyText = "", blankText = "", noneText = "", newlineText = "\n", pageBreakText,
       lineSeparator, tabText = "\t", headerText;


   /**
    * File endings built from the string table; unitLengthGC, unitSurfaceGC and unitVolumeGC name
    * the table files, resolved paths and list files used above.
    */
   public static final FileExtension unitLengthGC,
       unitSurfaceGC, unitVolumeGC, unitGcL, unitGcM, unitGcN, unitGcO, unitGcP, unitGcQ, unitGcR, unitGcS, unitGcT,
       unitGcU, unitGcV, unitGcW, unitGcX, unitGcY, unitGcZ, unitGcAa, unitGcAb, unitGcAc, unitGcAd, unitGcAe, unitGcAf,
       unitGcAg, unitGcAh, unitGcAi, unitGcAj, unitGcAk, unitGcAl, unitGcAm, unitGcAn, unitGcAo, unitGcAp, unitGcAq,
       unitGcAr, unitGcAs, unitGcAt, unitGcAu, unitGcAv, unitGcAw, defaultUnitGC;

   /**
    * Array holding just FileTypeSource.DEFAULT.
    */
   public static final FileTypeSource[] defaultSrArray;
   static {
           // Decodes the string table from two length-prefixed key strings
           String[] decoded = new String[134];
           // start is the next free slot in decoded; offset is the length of the chunk to read,
           // and chunkStore is mixed into each character's change.
           int start = 0;
           String key = "";
           int keylen = key.length();
           char offset = 3;
           int step = -1;
           int chunkStore = 116;
           boolean secondKey = false;

           while (!key.isEmpty()) { // the table is empty: the strings stay unset
               step += 1;
               String chunk = key.substring(step, step + offset);
               char[] store = chunk.toCharArray();
               int len = store.length;
               int ii = 0;

               // Every chunk goes through at least one decoding step
               do {
                   int offbits;
                   // The value mixed in cycles with the character's position modulo 7, so equal
                   // characters at different positions change differently.
                   switch (ii % 7) {
                      case 0:
                         offbits = 126;
                         break;
                      case 1:
                         offbits = 20;
                         break;
                      case 2:
                         offbits = 29;
                         break;
                      case 3:
                         offbits = 105;
                         break;
                      case 4:
                         offbits = 86;
                         break;
                      case 5:
                         offbits = 67;
                         break;
                      default:
                         offbits = 1;
                   }
                   store[ii] = (char) (store[ii] ^ (chunkStore ^ offbits));
                   ii++;
               } while (ii < len);

               // Each finished chunk is interned and stored in the next slot, so table order
               // follows chunk order across both keys.
               decoded[start++] = new String(store).intern();
               step += offset;
               // The character right after a chunk gives the length of the next chunk, which is
               // why step moves past it first.
               if (step < keylen) {
                   offset = key.charAt(step);
                   continue;
               }
               // After the second key is used up the loop ends; the flag lets the switch to the
               // second key happen only once.
               if (secondKey) {
                   break;
               }
               secondKey = true;
               key = "";
               keylen = key.length();
               offset = 2;
               step = -1;
               chunkStore = 75;
           }

           // Assigned after the loop, so the constants below read the finished table.
           strings = decoded;

           headerText = strings[37];
           titleText = strings[56];
           versionText = strings[110];
           authorText = strings[48];
           dateText = strings[61];
           projectText = strings[2];
           pageBreakText = strings[6];
           // Taken from the running platform, unlike newlineText, which is always "\n".
           lineSeparator = System.lineSeparator();

           dgHeaderC = new Message2(strings[100]);
           dgHeaderD = new Message2(strings[28]);
           dgHeaderE = new Message2(strings[25]);
           dgHeaderF = new Message2(strings[109]);
           dgHeaderG = new Message2(strings[81]);
           dgHeaderH = new Message2(strings[16]);
           dgHeaderI = new Message2(strings[62]);
           dgHeaderJ = new Message2(strings[24]);
           dgHeaderK = new Message2(strings[58]);
           dgHeaderL = new Message2(strings[77]);
           dgHeaderM = new Message2(strings[60]);
           dgHeaderN = new Message2(strings[27]);
           dgHeaderO = new Message2(strings[89]);
           dgHeaderP = new Message2(strings[14]);
           dgHeaderQ = new Message2(strings[55]);
           dgHeaderR = new Message2(strings[39]);
           dgHeaderS = new Message2(strings[47]);
           dgHeaderT = new Message2(strings[101]);
           dgHeaderU = new Message2(strings[85]);

           unitLengthGC = new FileExtension(strings[41]);
           unitSurfaceGC = new FileExtension(strings[115]);
           unitVolumeGC = new FileExtension(strings[70]);
           unitGcL = new FileExtension(strings[83]);
           unitGcM = new FileExtension(strings[63]);
           unitGcN = new FileExtension(strings[74]);
           unitGcO = new FileExtension(strings[91]);
           unitGcP = new FileExtension(strings[103]);
           unitGcQ = new FileExtension(strings[15]);
           unitGcR = new FileExtension(strings[26]);
           unitGcS = new FileExtension(strings[12]);
           unitGcT = new FileExtension(strings[131]);
           unitGcU = new FileExtension(strings[113]);
           unitGcV = new FileExtension(strings[129]);
           unitGcW = new FileExtension(strings[90]);
           unitGcX = new FileExtension(strings[11]);
           unitGcY = new FileExtension(strings[79]);
           unitGcZ = new FileExtension(strings[78]);
           unitGcAa = new FileExtension(strings[0]);
           unitGcAb = new FileExtension(strings[72]);
           unitGcAc = new FileExtension(strings[51]);
           unitGcAd = new FileExtension(strings[35]);
           unitGcAe = new FileExtension(strings[96]);
           unitGcAf = new FileExtension(strings[121]);
           unitGcAg = new FileExtension(strings[38]);
           unitGcAh = new FileExtension(strings[116]);
           unitGcAi = new FileExtension(strings[84]);
           unitGcAj = new FileExtension(strings[4]);
           unitGcAk = new FileExtension(strings[104]);
           unitGcAl = new FileExtension(strings[97]);
           unitGcAm = new FileExtension(strings[21]);
           unitGcAn = new FileExtension(strings[17]);
           unitGcAo = new FileExtension(strings[75]);
           unitGcAp = new FileExtension(strings[1]);
           unitGcAq = new FileExtension(strings[30]);
           unitGcAr = new FileExtension(strings[45]);
           unitGcAs = new FileExtension(strings[23]);
           unitGcAt = new FileExtension(strings[128]);
           unitGcAu = new FileExtension(strings[64]);
           unitGcAv = new FileExtension(strings[80]);
           unitGcAw = new FileExtension(strings[33]);
           // Chosen once at class initialization from the operating system the JVM runs on.
           defaultUnitGC = OsUtil.isWindows() ? unitGcAv : unitGcAw;

           defaultSrArray = new FileTypeSource[]{FileTypeSource.DEFAULT};
      }
}
