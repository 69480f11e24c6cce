/*
 * Builds a label, color and kind triple from CAD model objects. Assemblies, instances and parts
 * take their label from Name() and their color from CadImporter.colorOf. Representations get a
 * null color and a kind from ElementType2.forRepresentation. Every path ends in the compact
 * constructor, which checks the label against a table entry. matchesAssembly compares an
 * assembly's name with the stored label, and appendTo writes a text form into a builder the caller
 * owns.
 */
package unnamed;

import cadex.ModelData_Assembly;
import cadex.ModelData_Instance;
import cadex.ModelData_Part;
import cadex.ModelData_Representation;

import java.awt.Color;

record ModelNode(
    String label,
    Color  color,
    ElementType2 kind
)
{
    private static final String[] TABLE;

    // Decodes the string table.
    static
    {
        var strings = new String[2];
        var count = 0;
        var encoded = "";
        var encodedLength = encoded.length();
        var partLength = '\t';
        var pos = -1;
        while (!encoded.isEmpty()) // the table is empty: the strings stay unset
        {
            pos++;
            var chars = encoded.substring(pos, pos + partLength).toCharArray();
            for (var i = 0; i < chars.length; i++)
            {
                chars[i] = (char) (chars[i] ^ (56 ^ switch (i % 7) {
                    case 0 -> 104;
                    case 1 -> 112;
                    case 2 -> 28;
                    case 3 -> 48;
                    case 4 -> 13;
                    case 5 -> 20;
                    default -> 84;
                }));
            }
            strings[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= encodedLength)
            {
                break;
            }
            partLength = encoded.charAt(pos);
        }
        TABLE = strings;
    }

    public ModelNode(final ModelData_Assembly theAssembly)
    {
        this(theAssembly.Name().toString(), CadImporter.colorOf(theAssembly), ElementType2.ASSEMBLY);
    }

    /**
     * Although the parameter has the same name as in the assembly overload, this overload takes an
     * instance and sets the kind to INSTANCE.
     */
    public ModelNode(final ModelData_Instance theAssembly)
    {
        this(theAssembly.Name().toString(), CadImporter.colorOf(theAssembly), ElementType2.INSTANCE);
    }

    public ModelNode(final ModelData_Part thePart)
    {
        this(thePart.Name().toString(), CadImporter.colorOf(thePart), ElementType2.PART);
    }

    /**
     * The color stays null, so appendTo prints it as "null" through String.valueOf.
     */
    public ModelNode(final ModelData_Representation theRep)
    {
        this(theRep.Name().toString(), null, ElementType2.forRepresentation(theRep));
    }

    /**
     * Compares names only, case-sensitively; color and kind play no part, so two nodes of
     * different kinds can both match.
     */
    public boolean matchesAssembly(final ModelData_Assembly theAssembly)
    {
        return theAssembly.Name().toString().equals(label);
    }

    /**
     * Appends the kind's name, the label in double quotes, TABLE[0] and the color; for example,
     * kind PART with label Bolt and a null color writes PART"Bolt", then the table text, then
     * null. Nothing is returned and no trailing separator is added.
     */
    void appendTo(StringBuilder sb)
    {
        sb.append("")
            .append(kind.name())
            .append("")
            .append('"')
            .append(label)
            .append('"')
            .append(TABLE[0])
            .append(String.valueOf(color));

    }

    /**
     * Runs for every node, including those built by the four CAD overloads; a label equal to
     * TABLE[1] sends control to Checks.handleReservedLabel.
     */
    ModelNode {
        if (TABLE[1].equals(label)) { Checks.handleReservedLabel(); }
    }

}
