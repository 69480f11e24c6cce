/*
 * Handles the LEVEL mode: each campaign is paired with the ItemList2 in its own context whose key
 * equals the group key. The constructor fills the list through the superclass, then scans each
 * campaign's context and records matches through addEntry into a TreeMap ordered by list position.
 * toEntries, getValue, getFirstCampaign and hasMatch read only the campaigns that got such a pair,
 * so a campaign without a match is listed but neither counted nor shown.
 */
package unnamed;

import annotations.NotNull;

import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

public class LevelGroup extends CampaignGroup
{
    /**
     * The order comes from each campaign's index in campaigns; addEntry puts the campaign in that
     * list before the put, since two absent campaigns would both index -1 and compare as the same
     * key.
     */
    private final SortedMap<Campaign, ItemList2> sortedCampaigns;
    
    /**
     * Gives the item list of the lowest-indexed paired campaign, or throws NoSuchElementException
     * when nothing was paired.
     */
    public ItemList2 getFirstCampaign() {
        return this.sortedCampaigns.values().stream().findFirst().orElseThrow(() -> new NoSuchElementException(LevelGroup.lookupStrings2[0] + this.sortedCampaigns.values()));
    }
    
    public LevelGroup(final String s, final List<Campaign> list) {
        super(s, CampaignMode.LEVEL, list);
        // The comparator reads campaigns on every comparison, so it follows entries that addEntry
        // appends later.
        this.sortedCampaigns = new TreeMap<Campaign, ItemList2>(Comparator.comparingInt(this.campaigns::indexOf));
        if (!CollectionUtil.isEmpty(this.campaigns)) {
            for (final Campaign campaign : this.campaigns) {
                // Every campaign is treated as Options2 here, so each must be one for the cast to
                // succeed.
                final Context3 context = ((Options2) campaign).getContext();
                if (context != null) {
                    if (context.getItems() != null) {
                        // The callback returns false on the first list whose key equals the group
                        // key and true for all others.
                        context.getItems().forEachWhile(itemList -> {
                            if (this.key.equals(itemList.getKey())) {
                                this.addEntry(itemList);
                                return false;
                            }
                            else {
                                return true;
                            }
                        });
                    }
                }
            }
        }
    }
    
    private void addEntry(@NotNull final ItemList2 itemList) {
        final Campaign campaign = itemList.getCampaign();
        if (!this.campaigns.contains(campaign)) {
            this.campaigns.add(campaign);
        }
        // A second put for the same campaign replaces its earlier item list.
        this.sortedCampaigns.put(campaign, itemList);
    }
    
    @Override
    public SceneNode toEntries(final boolean includeSize) {
        final SceneNode sceneNode = new SceneNode();
        sceneNode.setOwner(new NodeData(this));
        // Walks the list order and skips unpaired campaigns; each child is a Placement named after
        // its campaign and is built without the size call.
        for (final Campaign key : this.campaigns) {
            final ItemList2 itemList = this.sortedCampaigns.get(key);
            if (itemList != null) {
                sceneNode.addChild(new Placement(key.getName(), itemList).toEntries(false));
            }
        }
        if (includeSize) {
            sceneNode.size();
        }
        return sceneNode;
    }
    
    @Override
    public Object getValue(final PropertyKey propertyKey) {
        final CampaignProperty campaignProperty = propertyKey.<CampaignProperty>getAttribute(CampaignProperty.class);
        if (campaignProperty == null) {
            return super.getValue(propertyKey);
        }
        switch (campaignProperty) {
            case NUM_CAMPAIGNS: {
                // The count comes from the map, so a group of three campaigns with two matched
                // lists reports 2.
                return this.sortedCampaigns.size();
            }
            case CAMPAIGN_LIST: {
                // Returns a new unmodifiable list in map order, or null rather than an empty list
                // when nothing is paired.
                return (this.sortedCampaigns.size() > 0) ? this.sortedCampaigns.keySet().stream().toList() : null;
            }
            default: {
                // Unlike the superclass, the class name and key are passed as separate logger
                // arguments instead of being concatenated into the message.
                Log.logger.error(LevelGroup.lookupStrings2[1], this.getClass().getSimpleName(), propertyKey);
                return null;
            }
        }
    }
    
    /**
     * False for a null candidate or an empty map; otherwise true as soon as any paired item list
     * matches the candidate.
     */
    public boolean hasMatch(final Candidate candidate) {
        return candidate != null && !this.sortedCampaigns.isEmpty() && this.sortedCampaigns.values().stream().anyMatch(itemList -> itemList.matches(candidate));
    }
    
    /**
     * Filled once by the static initializer below; entry 0 prefixes the getFirstCampaign exception
     * and entry 1 is the getValue error message.
     */
    private static final String[] lookupStrings2;
    
    // Decodes the class's string table from a length-prefixed encoded string.
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String encoded = "";
        final int encodedLength = "".length();
        char segmentLength = 'F';
        int pos = -1;
        while (true) {
            if (encoded.isEmpty()) { lookupStrings2 = decoded; break; } // the table is empty: the strings stay unset
            ++pos;
            final char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 29;
                        break;
                    }
                    case 1: {
                        mask = 100;
                        break;
                    }
                    case 2: {
                        mask = 2;
                        break;
                    }
                    case 3: {
                        mask = 97;
                        break;
                    }
                    case 4: {
                        mask = 80;
                        break;
                    }
                    case 5: {
                        mask = 34;
                        break;
                    }
                    default: {
                        mask = 83;
                        break;
                    }
                }
                // A single part with a fixed seed, using the same seven-position repeating mask as
                // the table in CampaignGroup.
                chars[index] = (char)(chars[index] ^ (125 ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // As in CampaignGroup, the char at the new position gives the next segment's length;
            // when the string is used up, the table is published.
            if ((pos += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            lookupStrings2 = decoded;
            break;
        }
    }
}
