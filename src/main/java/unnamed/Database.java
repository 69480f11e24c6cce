/*
 * Declares the operations of a database-backed store that is also an item event listener, a data
 * store and an observer through its three parent interfaces. Callers get the JDBC connection,
 * count, find and update rows by table name, id and column, add or tag documents and nodes, and
 * manage candidates by index or against a campaign or context.
 */
package unnamed;

import java.sql.Connection;
import java.util.List;

public interface Database extends ItemEventListener, DataStore, Observer2 {
   Connection getConnection();

   void setValue(String key, String value);

   int countRows(String table, String filter);

   String getName(String table, int id);

   int countMatches(String table, String filter);

   int updateRows(String table, int id, String column, String value);

   int findRow(String table, String column, int value);

   int findIndex(String table, int first, int second);

   void addDocument(Document3 document, boolean flag);

   /**
    * Of the methods declared here, only addNode declares a checked exception, so callers must
    * handle Exception at this call.
    */
   void addNode(Node7 node, boolean flag) throws Exception;

   void addDocuments(List<Document3> documents);

   void addNodes(List<Node7> nodes, String name);

   void setNodeTags(Node7 node, List<String> tags);

   void saveSettings(List<Node7> nodes, Settings3 settings);

   void clear();

   boolean isAvailable(String name);

   Object getItem(int index);

   String getTitle(int index);

   boolean accepts(Candidate candidate);

   void assign(Candidate candidate, String value);

   void assignAll(Candidate candidate, List<String> values);

   void addNamed(Document3 document, String name, boolean flag);

   void addNamedAll(Document3 document, List<String> names, boolean flag);

   boolean remove(Candidate candidate);

   boolean matches(Candidate candidate, Campaign campaign);

   void removeAt(int index);

   void hide(int index);

   List<Candidate> list(Context3 context);
}
