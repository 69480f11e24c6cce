/*
 * Defines a pointer record that always reports its type as POINTER but also stores a separate node
 * kind and an integer level, next to the start/end range kept by Record3. Every constructor except
 * the copy constructor chains down to the four-argument one, and copy() uses the copy constructor.
 * The level can be set directly, taken from a base record's start, or taken from a tree node's
 * record. readBody and writeBody extend the parent body with the level and then the kind tag, so
 * the two methods must keep the same order.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PointerRecord extends Record3
 {
  /**
   * The kind returned by getKind, which is independent of the fixed POINTER value from getType.
   */
  protected NodeType2 nodeType;
  /**
   * Starts at -1 through the no-argument and one-argument constructors, which also leave start and
   * end at 0.
   */
  protected int level;
  /**
   * Label fragments used by toString, assigned once by the static block.
   */
  private static final String[] strings;
  
  
  public PointerRecord() {this(NodeType2.UNDEFINED);}
  
  public PointerRecord(NodeType2 type) {this(type, -1);}
  
  public PointerRecord(NodeType2 type,
                       int levels)
   {
    this(type, levels, 0, 0);
   }
  
  public PointerRecord(NodeType2 nodeType,
                       int level,
                       long start,
                       long end) {
    super(start, end);
    this.nodeType = nodeType;
    this.level    = level;
   }
  
  public PointerRecord(@NotNull PointerRecord record) {
    super(record);
    this.nodeType = record.nodeType;
    this.level    = record.level;
   }

  @Override
  public PointerRecord copy() {
    return new PointerRecord(this);
   }
  
  @Override
  public @NotNull NodeType2 getType() {
    return NodeType2.POINTER;
   }
  
  public NodeType2 getKind()
   {
    return nodeType;
   }
  
  public int getLevel()
   {
    return level;
   }
  
  public void setLevel(int levels)
   {
    this.level = levels;
   }
  
  public boolean setLevelFromBase(@Nullable Record3 base)
   {
// Check that the base node is present
    if (base == null) {
      return false;
    }
// Use the start of the base node as the number of levels
    this.level = (int) base.getStart();
    return true;
   }
  
  public boolean setLevelFromNode(@Nullable TagTreeNode node)
   {
    if (node == null) {
      return false;
    }
    // Returns false when the node is null, or when its record is null through setLevelFromBase; in
    // both cases the level is left unchanged.
    return this.setLevelFromBase(node.getRecord());
   }
  
  @Override
  public boolean readBody(CountingDataInput input) throws IOException
   {
    if (!super.readBody(input)) {
      return false;
    }
    // The level is read right after the parent fields, and the cast below throws
    // ClassCastException unless the input is a DataInputStream.
    this.level = input.readInt();
    this.nodeType = BinaryPageFile.readTag((DataInputStream) input);
    return true;
   }
  
  @Override
  public boolean writeBody(DataOutputStream output) throws IOException
   {
    if (!super.writeBody(output)) {
      return false;
    }
    // The level is written before the tag, matching the read order in readBody.
    output.writeInt(this.level);
    BinaryPageFile.writeTag(output, this.nodeType);
    return true;
   }
  
  @Override
  public String toString() {
    String className = super.toString();
    String kind = String.valueOf(nodeType);
    int levels = this.level;
    
    return (
      className
         + strings[1] + kind
         + strings[0] + levels + ""
    );
   }

  static {
// Decode the string table chunk by chunk
    String[] table = new String[2];
    int index = 0;
    String source = "";
    int length = source.length();
    // Holds the length of the first entry; each later length is read from the character that
    // follows the previous entry.
    char chunk = 2;
    int cursor = -1;
    while (!source.isEmpty()) // the table is empty: the strings stay unset
     {
      cursor++;
      char[] chars = source.substring(cursor, cursor + chunk).toCharArray();
      int position = 0;
      do
       {
        int mask;
        switch (position % 7) {
          case 0:
            mask = 92;
            break;
          case 1:
            mask = 87;
            break;
          case 2:
            mask = 84;
            break;
          case 3:
            mask = 5;
            break;
          case 4:
            mask = 10;
            break;
          case 5:
            mask = 24;
            break;
          default:
            mask = 19;
            break;
         }
        // Each character is XORed with 91 combined with a mask that cycles over seven positions.
        chars[position] = (char) (chars[position] ^ (91 ^ mask));
        position++;
       }
      while (position < chars.length);
      table[index++] = new String(chars).intern();
      cursor += chunk;
      // Decoding stops once the cursor passes the end of the source.
      if (cursor >= length)
        break;
      chunk = source.charAt(cursor);
     }
    strings = table;
  }
 }
