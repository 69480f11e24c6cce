package unnamed;

import annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ValueParser
{

    /**
     * Finds values for a specific key across an array of strings, where each string
     * contains comma-separated "key:value" pairs.
     * Returns a List of trimmed values.
     */
    public static List<String> findValues(String[] propertyStrings, String key)
    {
        final String[] strings = Settings3.getStrings();

        List<String> valueList = new ArrayList<>();

        // Iterate over each line of the markup
        for (int i = 0; i < propertyStrings.length; i++)
        {
            // Remove tabs, trim
            String line = propertyStrings[i];
            line = line.replace("\t", "").trim();
            String[] rowStrings = line.split(",");

            boolean found = false;

            // Check each item in the line for a key:value pair
            for (int j = 0; j < rowStrings.length; j++)
            {
                String[] keyVal = rowStrings[j].trim().split(":");

                if (keyVal.length >= 2)
                {
                    String itemKey = keyVal[0].trim();
                    String itemVal = keyVal[1];

                    // Allow for values containing colons in the string.
                    if (keyVal.length > 2)
                    {
                        for (int k = 2; k < keyVal.length; k++)
                        {
                            itemVal += ":" + keyVal[k];
                        }
                    }

                    itemVal = itemVal.trim();

                    // Check if item key matches target key
                    if (itemKey.equals(key))
                    {
                        valueList.add(itemVal.trim());
                        found = true;
                        break;
                    }
                }
            }

            // Add null to maintain alignment if key was not found
            if (!found)
            {
                valueList.add(null);
            }
        }

        return valueList;
    }

    /**
     * Converts a list of parsed values into a simple String array.
     */
    public static String[] findValuesArray(String[] propertyStrings, String key)
    {
        final String[] strings = Settings3.getStrings();

        List<String> valueList = findValues(propertyStrings, key);
        String[] strings3 = new String[valueList.size()];
        int i = 0;
        for (String s : valueList)
        {
            strings3[i] = s;
            i++;
        }
        return strings3;
    }

    /**
     * Parses lines of comma-separated "key:value" pairs into a list of PropertyBags,
     * one per line that holds at least one pair.
     */
    public static ArrayList<PropertyBag> parseItems(@Nullable String[] itemStrings)
    {
        final String[] strings = Settings3.getStrings();

        if (itemStrings == null)
            return null;

        ArrayList<PropertyBag> itemBagList = new ArrayList<PropertyBag>();

        // Iterate over each line of the markup
        for (int i = 0; i < itemStrings.length; i++)
        {
            String line = itemStrings[i];
            line = line.replace("\t", "").trim();
            String[] rowStrings = line.split(",");

            // Lazy load this...
            PropertyBag pb = null;

            // Check each item in the line for a key:value pair
            for (int j = 0; j < rowStrings.length; j++)
            {
                String[] keyVal = rowStrings[j].trim().split(":");

                if (keyVal.length == 2)
                {
                    if (pb == null)
                    {
                        pb = new PropertyBag();
                        itemBagList.add(pb);
                    }

                    pb.put(keyVal[0].trim(), (Object) keyVal[1].trim());
                }
            }
        }
        return itemBagList;
    }
}
