/*
 * Stores and reads three-field records through a ConnectionManager and QueryExecutor. It reads
 * them back as Settings3 maps keyed by entries of a string table that the static initializer
 * builds. Most methods delegate to QueryExecutor with the same table argument and the shared
 * columns array. listEntries and findEntry walk a ResultSet themselves and convert each row with
 * readEntry, while updateEntry binds a Library's fields to a prepared update statement. Failures
 * are logged rather than thrown, so callers learn of them only from a null, false or partly filled
 * result.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RecordQueries {
   private static final String tableName;
   private static String[] columns;
   private static final String[] strings;

   public static void deleteAll(ConnectionManager connector, String dbUrl) {
      QueryExecutor.execute(connector, dbUrl, strings[13], strings[1], columns, strings[8]);
   }

   public static boolean checkExists(ConnectionManager connector, String dbUrl) {
      // The table is prepared first, and the result comes only from the verifyTable call that
      // follows it.
      QueryExecutor.prepareTable(connector, dbUrl, strings[4], strings[10], columns, new String[]{strings[15]});
      return QueryExecutor.verifyTable(connector, dbUrl, strings[4], strings[10], columns, strings[16]);
   }

   public static boolean insert(ConnectionManager connector, String dbUrl, Settings3 sets) {
      return QueryExecutor.insertRecord(connector, dbUrl, strings[10], columns, sets);
   }

   public static List<Settings3> listEntries(ConnectionManager connector, String dbUrl, boolean distinct) {
      String[] settings = ConnectionManager.getSettings();
      // When the select yields no ResultSet, the method returns null rather than an empty list.
      ResultSet timestamp = QueryExecutor.select(connector, dbUrl, strings[4], strings[10], columns, distinct, strings[15]);
      List results = null;
      if (timestamp != null) {
         results = new ArrayList();

         try {
            // reading starts with a cursor advance unless settings is null
            boolean index = settings != null;

            // The flag alternates between advancing the cursor and reading the current row, so
            // when settings is non-null each successful next() is followed by one readEntry, and
            // the loop ends at the first false next().
            while (true) {
               if (index) {
                  if (!timestamp.next()) {
                     break;
                  }

                  index = false;
               } else {
                  results.add(readEntry(timestamp));
                  index = true;
               }
            }
         } catch (Exception e) {
            Log.logger.fatal(strings[18] + e.getMessage());
         }

         // Closing sits in its own try so that it still runs after a failed read and logs its own
         // failure separately.
         try {
            timestamp.close();
         } catch (Exception e) {
            Log.logger.fatal(strings[7] + e.getMessage());
         }
      }

      return results;
   }

   public static boolean updateEntry(ConnectionManager connector, String dbUrl, Library data) {
      PreparedStatement statement = (PreparedStatement) connector.getStatement(dbUrl, ExecutorType.UPDATE_DE);
      boolean success = true;

      try {
         // This return inside the try sends false back without touching the logger.
         if (statement == null) {
            return false;
         }

         int column = 1;
         // The id is bound twice, as the first and the fourth parameter, with name and document
         // number between them.
         statement.setInt(column++, data.getId());
         statement.setString(column++, data.getName());
         Document3 d = data.getDocument(false);
         // A Library with no document stores 0 as its number, and otherwise the number is narrowed
         // to int.
         int dbNum = 0;
         if (d != null) {
            dbNum = (int) d.getNumber();
         }

         statement.setInt(column++, dbNum);
         statement.setInt(column, data.getId());
         statement.executeUpdate();
      } catch (Exception e) {
         Log.logger.fatal(strings[5] + e.getMessage());
         success = false;
      }

      return success;
   }

   /**
    * Reads columns 1 to 3 by position. Because the map is created before the reads, a failing read
    * returns the fields filled so far rather than null.
    */
   public static Settings3 readEntry(ResultSet result) {
      if (result == null) {
         return null;
      } else {
         Settings3 dbRecord = null;

         try {
            dbRecord = new Settings3();
            dbRecord.put(strings[15], result.getInt(1));
            dbRecord.put((Object) strings[9], (Object) result.getString(2));
            dbRecord.put(strings[0], result.getInt(3));
         } catch (Exception e) {
            Log.logger.debug(Log.describe(e));
         }

         return dbRecord;
      }
   }

   public static Settings3 findEntry(ConnectionManager connector, String dbUrl, int searchId) {
      String[] settings = ConnectionManager.getSettings();
      ResultSet result = null;
      Statement query = connector.getStatement(dbUrl, ExecutorType.SIMPLE);
      String queryText = strings[3];
      boolean cursor = settings != null;

      // The loop appends columns[0], columns[2] and columns[4] to the query text. It runs the
      // query at i = 3, once i reaches half of the six columns. When settings is null, i = 0
      // appends columns[0] a second time after the separator.
      for (int i = 0; ; ++i) {
         if (cursor && i >= columns.length / 2) {
            // The search id is appended directly to the query text as a number.
            queryText = queryText + strings[12] + searchId;

            try {
               result = query.executeQuery(queryText);
            } catch (Exception e) {
               Log.logger.fatal(strings[11] + e.getMessage());
            }

            if (result == null) {
               return null;
            }

            Settings3 dbRecord = null;
            boolean index = settings != null;

            try {
               dbRecord = new Settings3();

               // Each successful next() is followed by readEntry, so the returned record is the
               // last row read, or an empty Settings3 when no row matched.
               while (true) {
                  if (index) {
                     if (!result.next()) {
                        return dbRecord;
                     }

                     index = false;
                  }

                  dbRecord = readEntry(result);
                  index = true;
               }
            } catch (Exception e) {
               Log.logger.debug(Log.describe(e));
            }

            return dbRecord;
         }

         if (i != 0) {
            queryText = queryText + strings[19] + columns[2 * i];
         } else {
            queryText = queryText + columns[2 * i];
            if (settings == null) {
               queryText = queryText + strings[19] + columns[2 * i];
            }
         }

         cursor = true;
      }
   }

   public static boolean exportToWorkbook(ConnectionManager connector, String dbUrl, XSSFWorkbook wb) {
      return QueryExecutor.exportTable(connector, dbUrl, strings[4], strings[10], columns, wb);
   }

   // Decodes the length-prefixed segments of a packed string into out, starting at index count.
   private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
      int pos = 0;
      int length = firstLength;
      // Unlike the listener's version, the empty check runs once before the loop rather than on
      // each pass.
      if (packed.isEmpty()) return count;
      while (true) {
         char[] chars = packed.substring(pos, pos + length).toCharArray();
         int k = 0;
         do {
            // The same position-based XOR as in ReaderProgressListener, but with this class's own
            // mask values and keys.
            chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
            k++;
         } while (k < chars.length);
         out[count++] = new String(chars).intern();
         pos += length;
         if (pos >= packed.length()) {
            return count;
         }
         // The next length is the char after the segment, and pos++ moves past it to the segment
         // text.
         length = packed.charAt(pos);
         pos++;
      }
   }

   private static int mask(int index) {
      switch (index % 7) {
         case 0:
            return 81;
         case 1:
            return 75;
         case 2:
            return 75;
         case 3:
            return 106;
         case 4:
            return 52;
         case 5:
            return 1;
         default:
            return 51;
      }
   }

   static {
      // Twenty slots, up to strings[19], which findEntry uses as its separator.
      String[] decoded = new String[20];
      int count = unpack("", 13, 125, decoded, 0);
      unpack("", 32, 56, decoded, count);
      strings = decoded;
      // tableName holds the same entry, strings[10], that the QueryExecutor calls receive as their
      // table argument.
      tableName = strings[10];
      // Six entries, of which findEntry reads only the even indices 0, 2 and 4, while the
      // QueryExecutor calls receive the whole array.
      columns = new String[]{strings[15], strings[17], strings[14], strings[2], strings[0], strings[6]};
   }
}
