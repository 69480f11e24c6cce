/*
 * Defines a ROOT record that holds two optional directories, an existence flag and an attached
 * tree node. The constructor checks both directories through the final setters and throws
 * IllegalArgumentException if either is rejected, and getFile and getParentFile expose them.
 * isReady requires an attached node that reports itself valid. The static helpers work on a
 * TagTreeNode: findTocNode and getDataNode reuse an existing direct child of the needed type or
 * build a new one under the given node.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.File;
import java.util.Objects;

public class RootRecord extends Record3
 {
  /**
   * Returned by getFile; only null or an absolute path accepted by Candidate.isUsable is stored.
   */
  protected @Nullable File cacheDir;
  /**
   * Returned by getParentFile, under the same rule as cacheDir.
   */
  protected @Nullable File outputDir;
  /**
   * Read by fileExists(); in this class only the copy constructor assigns it, so it otherwise
   * starts false.
   */
  protected boolean fileExists;
  private @Nullable TreeNode11 node;
  
  /**
   * Returned by getVersion.
   */
  public static final int VERSION_CODE = 1297304577;
  private static final String[] strings;
  
  public RootRecord()
   {
    this((File)null, (File)null);
   }
  
  public RootRecord(
    @Nullable File cacheDir,
    @Nullable File outputDir)
   {
    // Null directories are always accepted, so this call cannot throw; the node is null and start
    // and end are 0.
    this(cacheDir, outputDir, null, 0, 0);
   }
  
  public RootRecord(@NotNull RootRecord copy) {
    // The copy refers to the same File and node objects as the source record.
    super(copy);
    this.cacheDir = copy.cacheDir;
    this.outputDir = copy.outputDir;
    this.fileExists = copy.fileExists;
    this.node = copy.node;
   }
  
  public RootRecord(@Nullable File cacheDir,
                    @Nullable File outputDir,
                    @Nullable TreeNode11 node,
                    long start,
                    long end)
   {
    super(start, end);
    // Using the setters here means construction and later updates follow the same rule; a rejected
    // path aborts construction, and its value is appended to the message.
    if (!this.setCacheDir(cacheDir)) {
      throw new IllegalArgumentException(
        strings[3]
       + cacheDir);
     }
    if (!this.setOutputDir(outputDir)) {
      throw new IllegalArgumentException(
        strings[1]
       + outputDir);
     }
    this.node = node;
   }
  
  @Override
  public RootRecord copy()
   {
    return new RootRecord(this);
   }
  
  @Override
  public @Nullable File getFile()
   {
                                     return cacheDir;
   }
  
  @Override
  public @Nullable File getParentFile()
   {
                                     return outputDir;
   }
  
  public boolean isReady()
   {
    if (this.getNode()==null) {
      return false;
     }
    if (!this.getNode()
        .isValid()
      )
     {
      return false;
     }
    return true;
   }
  
  public final boolean setCacheDir(@Nullable File path)
   {
    // Passing null clears the directory and still counts as success.
    if (path == null) {
      this  .cacheDir = path;
      return  true;
     }
    // A relative path such as new File("cache") is rejected without consulting Candidate, and a
    // rejected path leaves the previous value in place.
    if (!path.isAbsolute()|| !Candidate.isUsable(path.toPath())) {
      return false;
     }
    this.cacheDir = path;
    return true;
   }
  
  public final boolean setOutputDir(@Nullable File path)
   {
    if (path == null) {
      this.outputDir = path;
      return true;
     }
    if (!path.isAbsolute()
      ||
        !Candidate.isUsable(
            path.toPath()
        )
      ) {
      return false;
     }
    this.outputDir = path;
    return true;
   }
  
  public final void setNode(@Nullable TreeNode11 node)
   {
    this.node = node;
   }
  
  public @Nullable TreeNode11 getNode()
   {
    return node;
   }
    
  @Override
  public @NotNull NodeType2 getType() {
    return NodeType2.ROOT;
   }
  
  @Override
  public final String getTypeName() {
    // The name comes from the decoded table and does not depend on the instance.
    return strings[5];
   }
  
  public static @NotNull TableOfContents findTocNode(@NotNull TagTreeNode node)
   {
// Look for a TOC node among Root's children
    TagTreeNode toc_keeper = node.findChild(
        NodeType2.TOC,
        ChildMode.CHILD_DIRECT
      );
// If there isn't one, make one
    if (toc_keeper == null) {
      // The new child is built with node as its parent and holds a fresh TableOfContents.
      toc_keeper = new TagTreeNode(node,
                              new TableOfContents());
     }
// Report the TOC child to the caller
    TableOfContents toc = (TableOfContents)toc_keeper.getRecord();
    // The cast above throws if the child holds some other record type; a null record is only
    // logged and is then returned.
    if (toc == null
      ) {
      Log.LOGGER.error(
        strings[4]);
     }
    
    return toc;
   }
  
  
  @Override
  public boolean fileExists() {
    return fileExists;
   }
  
  
  // the record at the root of the tag tree
  public static @NotNull RootNode rootNodeOf(@NotNull TagTreeNode node)
   {
    return node.getRecord();
   }
  
  public static @NotNull TagTreeNode getDataNode(@NotNull TagTreeNode node)
   {
// Look for a heavy data node among Root's children
    TagTreeNode  data = node.findChild(NodeType2.ALLNODE_HEAVY_DATA,
        ChildMode.CHILD_DIRECT);
// If there isn't one, make one
    if (data == null) {
      data = new TagTreeNode(node,
                           new HeavyDataNode());
     }
// Report the heavy data child to the caller
    HeavyDataNode contents = (HeavyDataNode) data.getRecord();
    if (contents==null) {
      Log.LOGGER.error(strings[0]);
     }
    
    return data;
   }

  
  
  @Override
  public String toString() {
    String className = super.toString();
    // Objects.toString below prints "null" for a directory that is unset.
    Object  fileName = this.getFile();
    Object   parent  = this.getParentFile();
    
    return (
      className
         + strings[2] + Objects.toString(fileName)
         + strings[6] + Objects.toString(parent )
    );
   }

  static {
// Decode the string table from two sources, each chunk by chunk
    String[] table = new String[7];
    int index = 0;
    String source = "";
    int length = source.length();
    // The first source starts with entries of length 26; when it runs out, decoding switches to
    // the second source with length 4 and seed 80, and it stops after the second source.
    char chunk = 26;
    int cursor = -1;
    int seed = 82;
    boolean secondSource = false;
    while (!source.isEmpty()) { // the table is empty: the strings stay unset
      cursor++;
      char[] chars = source.substring(cursor, cursor + chunk).toCharArray();
      int position = 0;
      do {
        int mask;
        switch (position % 7) {
          case 0:
            mask = 97;
            break;
          case 1:
            mask = 18;
            break;
          case 2:
            mask = 46;
            break;
          case 3:
            mask = 114;
            break;
          case 4:
            mask = 104;
            break;
          case 5:
            mask = 115;
            break;
          default:
            mask = 84;
            break;
         }
        // The mask cycles over seven positions and is combined with the seed of whichever source
        // is being read.
        chars[position] = (char) (chars[position] ^ (seed ^ mask));
        position++;
       }
      while (position < chars.length);
      table[index++] = new String(chars).intern();
      cursor += chunk;
      if (cursor < length) {
        chunk = source.charAt(cursor);
        continue;
       }
      if (secondSource)
        break;
      secondSource = true;
      source = "";
      length = source.length();
      chunk = 4;
      cursor = -1;
      seed = 80;
     }
    strings = table;
   }

  public static int getVersion() {
    return VERSION_CODE;
   }

 }
