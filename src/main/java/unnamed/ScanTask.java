/*
 * A dialog that reads rows and columns from a file at the chosen path and writes each row's values
 * as properties onto the leaves of the campaign library's root document, matching rows to leaves
 * by name. canDismiss drives the flow: it collects the leaves, runs scan to build a ValueBinding,
 * fires a metadata change on every updated leaf, then reportResult fills the GroupedLog and shows
 * its text. Checked leaves are skipped and names with no leaf are recorded, so the report can list
 * both beside duplicate counts. prepare builds the status text from the path's state and passes it
 * to setName, which notifies observers.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ScanTask extends DocumentDialog {
   @Nullable
   private final Campaign context;
   /**
    * Collects report lines that showError displays; nothing in this class clears it, so entries
    * from repeated runs accumulate.
    */
   @NotNull
   GroupedLog reporter;
   /**
    * Labels for report entries, resolved once in the static initializer and used as keys in
    * reportResult.
    */
   private static final String changedKey;
   private static final String nameKey;
   private static final String entryCountKey;
   private static final String labelCountKey;
   private static final String labelKey;
   private static final String duplicateKey;
   private static final String duplicateFormat;
   private static final String namesCountKey;
   private PropertyKey[] steps;
   @NotNull
   private PropertyKey currentStep;
   private static final String[] strings;

   static {
      // Decodes the string table from two length-prefixed chunks
      String[] decoded = new String[19];
      int count = 0;
      String[] chunks = {"", ""};
      char[] firstLengths = {'\u001f', '\u001e'};
      int[] chunkKeys = {43, 87};
      int[] masks = {122, 121, 26, 112, 73, 46, 100};

      for (int chunk = 0; chunk < chunks.length; ++chunk) {
         String data = chunks[chunk];
         int length = data.length();
         char segmentLength = firstLengths[chunk];
         int key = chunkKeys[chunk];
         int index = -1;

         while (!data.isEmpty()) { // the table is empty: the strings stay unset
            ++index;
            char[] chars = data.substring(index, index + segmentLength).toCharArray();
            int pos = 0;
            do {
               // Each char is XORed with the chunk key combined with a mask that cycles every
               // seven positions; the next segment's length is the char after the segment.
               chars[pos] = (char) (chars[pos] ^ (key ^ masks[pos % 7]));
               ++pos;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();
            index += segmentLength;
            if (index >= length) {
               break;
            }

            segmentLength = data.charAt(index);
         }
      }

      strings = decoded;
      // The static finals can only be assigned after the table is filled, so these lookups follow
      // the loop.
      changedKey = new Message(strings[14]).toString();
      nameKey = new Message(strings[17]).toString();
      entryCountKey = new Message(strings[15]).toString();
      labelCountKey = new Message(strings[18]).toString();
      labelKey = new Message(strings[3]).toString();
      duplicateKey = new Message(strings[11]).toString();
      duplicateFormat = new Message(strings[6]).toString();
      namesCountKey = new Message(strings[0]).toString();
   }

   public ScanTask(@Nullable Campaign context, @Nullable GroupedLog reporter) {
      this.steps = new PropertyKey[]{Configurable.createProperty(PropertyType.PATH, strings[12], DocumentDialog::getPath, DocumentDialog::openPath, target -> EditMode.ENABLED), Configurable.createProperty(PropertyType.STRING_LOG, strings[9], DocumentDialog::getName, ScanTask::setName, target -> EditMode.ENABLED)};
      this.context = context;
      // Must follow the steps array it indexes; setName reports its change against this step.
      this.currentStep = this.steps[1];
      if (reporter == null) {
         this.reporter = new GroupedLog();
         return;
      }

      this.reporter = reporter;
   }

   public ScanTask() {
      this(null, null);
   }

   @Override
   public boolean setName(String name) {
      // Read before super.setName so observers receive the value held before the update.
      String title = this.title;
      super.setName(name);
      this.notifyObservers(this.currentStep, title);
      return true;
   }

   @Override
   protected boolean canDismiss() {
      // Only true ends the dialog; an invalid binding shows the log and keeps it open.
      List<Node7> items = this.collectItems(this.context.getLibrary().getRoot());
      Path path = this.getPath();
      ValueBinding binding = this.scan(items, ValueSource2.fromPath(path));
      if (!binding.valid) {
         this.showError();
         return false;
      }

      for (Node7 entry : binding.entries) {
         // A leaf matched by several rows appears several times in entries and so is notified more
         // than once.
         entry.fireChange(ChangeKind.METADATA_SET_MODIFIED, false);
      }

      this.reportResult(binding.getFirstValue(), binding);
      return true;
   }

   private List<Node7> collectItems(Document3 set) {
      return set.getLeaves();
   }

   public ValueBinding scan(List<Node7> items, ValueSource2 source) {
      ValueBinding binding = new ValueBinding(this, source);
      if (!binding.valid) {
         return binding;
      }

      List<String[]> keys = source.getRows();
      // Column headers become property names; index 0 is skipped because column 0 of each row
      // holds the leaf name used for matching. Example: columns name,color and row x,red set color
      // to red on every unchecked leaf named x.
      String[] suffixes = source.getColumns().toArray(size -> new String[size]);
      for (String[] key : keys) {
         List<Node7> candidates = this.filterByName(items, binding, key[0]);
         for (Node7 item : candidates) {
            for (int i = 1; i < key.length; ++i) {
               PropertyKey.setValue(item, suffixes[i], key[i]);
            }
         }

         // Added once per row, so two rows with the same name add the same leaves twice, which
         // countDuplicates then reports.
         binding.entries.addAll(candidates);
      }

      return binding;
   }

   private List<Node7> filterByName(List<Node7> items, ValueBinding binding, String name) {
      List<Node7> candidates = items.stream().filter((entry) -> {
         return entry.getName().equals(name);
      }).toList();
      if (candidates.isEmpty()) {
         // A name with no leaf at all is recorded so the report can list unmatched rows.
         binding.labels.add(name);
      }

      return candidates.stream().filter((candidate) -> {
         // Checked leaves are left unchanged; their names are collected once per checked leaf and
         // per row.
         return !this.collectIfChecked(candidate, binding.names);
      }).toList();
   }

   private boolean collectIfChecked(Node7 item, List<String> collector) {
      if (item.isChecked()) {
         collector.add(item.getName());
         return true;
      } else {
         return false;
      }
   }

   private void reportResult(String suffix, ValueBinding binding) {
      this.reporter.addEntry(nameKey, suffix);
      binding.values.forEach((value) -> {
         // Values equal to the first value are skipped because that one is already logged under
         // nameKey.
         if (!value.equals(suffix)) {
            this.reporter.addEntry(changedKey, value);
         }
      });
      this.reporter.addEntry(entryCountKey, Integer.toString(binding.entries.size()));
      this.reporter.addEntry(labelCountKey, Integer.toString(binding.labels.size()));
      binding.labels.forEach((label) -> {
         this.reporter.addEntry(labelKey, label);
      });
      for (Map.Entry<String, Integer> entry : this.countDuplicates(binding.entries).entrySet()) {
         this.reporter.addEntry(duplicateKey, String.format(duplicateFormat, entry.getKey(), entry.getValue()));
      }

      this.reporter.addEntry(namesCountKey, Integer.toString(binding.names.size()));
      // Shows the dialog through the same helper used for the invalid case.
      this.showError();
   }

   private Map<String, Integer> countDuplicates(List<Node7> items) {
      Map<String, Integer> duplicates = new HashMap<>();
      Set<String> beenThere = new HashSet<>();

      for (Node7 item : items) {
         if (!beenThere.add(item.getName())) {
            // The first repeat stores 2 and each later one adds 1, so the count is the total
            // occurrences. Example: names A, A, A, B give A=3 and no entry for B.
            duplicates.put(item.getName(), duplicates.getOrDefault(item.getName(), 1) + 1);
         }
      }

      return duplicates;
   }

   private void showError() {
      Message mainMessage = new Message(strings[4]);
      Message title = new Message(strings[5]);
      AppContext3.getInstance().showDetails(mainMessage, title, this.reporter.getText());
   }

   @Override
   protected void prepare() {
      Path path = this.getPath();
      List<Message> messages = new ArrayList<>();
      // When the action is enabled one message suffices; otherwise the text explains why the path
      // cannot be used, then appends a closing message.
      if (this.isActionEnabled()) {
         messages.add(new Message(strings[16]));
      } else {
         if (!this.fileExists()) {
            messages.add(new Message(strings[13], path));
         } else if (!ReportExporter.unitSurfaceGC.accepts(path)) {
            messages.add(new Message(strings[2], path));
         }

         messages.add(new Message(strings[7]));
      }

      // Going through setName notifies observers, so every prepare refreshes the shown text.
      this.setName(messages.stream().map(Message::toString).collect(Collectors.joining("\n")));
   }

   @Override
   public Stream<PropertyKey> getSteps() {
      return Stream.of(this.steps);
   }

   @Override
   public String getTitle2() {
      return strings[1];
   }

   @Override
   protected String getTitleKey() {
      return strings[8];
   }

   @Override
   public String getTypeName() {
      return strings[10];
   }
}
