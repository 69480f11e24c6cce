/*
 * Groups campaigns under a string key and a CampaignMode and exposes them as a read-only node for
 * the tree, the menu and property views. The constructors route every campaign through
 * addCampaign, which keeps insertion order and drops repeats by equals. toEntries turns the list
 * into a SceneNode whose items depend on the mode, and getValue reports the count or the list
 * itself. The setters ignore their input, the flags return fixed answers, and the property lookups
 * compare against the class's string table, which the static initializer builds once.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

public class CampaignGroup
    extends ConfigurableNode
    implements TreeElement
{
    /**
     * Returned by getKey, used as the text of the single menu entry, and compared with item list
     * keys by LevelGroup.
     */
    protected final String key;
    /**
     * Owned, mutable and kept free of equal repeats by addCampaign; getValue(CAMPAIGN_LIST)
     * returns this same list, so callers see later additions.
     */
    protected final List<Campaign> campaigns;
    /**
     * getModeLabel checks it for null, but toEntries switches on it directly, so a group holding
     * campaigns needs a non-null mode there.
     */
    protected final CampaignMode mode;
    
    public CampaignGroup(final String key, final CampaignMode mode) {
        super();
        this.key = key;
        this.campaigns = new ArrayList<Campaign>();
        this.mode = mode;
    }
    
    /**
     * Repeats collapse through addCampaign, so a list [a, b, a] leaves the group holding [a, b] in
     * that order.
     */
    public CampaignGroup(final String key, final CampaignMode mode, final List<Campaign> campaigns) {
        this(key, mode);
        if (!CollectionUtil.isEmpty(campaigns)) {
            for (final Campaign campaign : campaigns) {
                this.addCampaign(campaign);
            }
        }
    }
    
    /**
     * The key defaults to the mode's own name as given by CampaignMode.nameOf.
     */
    public CampaignGroup(final CampaignMode mode, final List<Campaign> campaigns) {
        this(CampaignMode.nameOf(mode), mode, campaigns);
    }
    
    /**
     * contains scans the list with equals, so adding n campaigns one by one costs about n squared
     * comparisons.
     */
    public void addCampaign(@NotNull final Campaign campaign) {
        if (!this.campaigns.contains(campaign)) {
            this.campaigns.add(campaign);
        }
    }
    
    /**
     * Builds a new node owned by this group. POINT_CLOUD campaigns go in through addItem and
     * AUTOLOAD ones through addItemAlt, while any other mode, LEVEL included, adds nothing in this
     * loop.
     */
    @Override
    public SceneNode toEntries(final boolean includeSize) {
        final SceneNode sceneNode = new SceneNode();
        sceneNode.setOwner(new NodeData(this));
        for (final Campaign campaign : this.campaigns) {
            switch (this.mode) {
                case POINT_CLOUD: {
                    ItemList2.addItem(sceneNode, campaign);
                    break;
                }
                case AUTOLOAD: {
                    ItemList2.addItemAlt(sceneNode, campaign);
                    break;
                }
            }
        }
        // The result of size() is not kept; the call runs only when the caller asks for it.
        if (includeSize) {
            sceneNode.size();
        }
        return sceneNode;
    }
    
    /**
     * Switches on the hash first and then confirms with equals against a table entry, so a
     * different string with a colliding hash falls through. Three of the cases return the key. Any
     * key that is not matched yields an empty string, never null.
     */
    @Override
    public Object getProperty(final String propertyKey, final String... properties) {
        final String s = propertyKey;
        switch (s.hashCode()) {
            case -1299867273: {
                if (s.equals(lookupStrings[3])) {
                    return CampaignMode.nameOf(this.mode);
                }
                break;
            }
            case -266666762: {
                if (s.equals(lookupStrings[2])) {
                    return this.getKey();
                }
                break;
            }
            case -75308287: {
                if (s.equals(lookupStrings[1])) {
                    return this.getKey();
                }
                break;
            }
            case 3373707: {
                if (s.equals(lookupStrings[4])) {
                    return this.getKey();
                }
                break;
            }
            case 3575610: {
                if (s.equals(lookupStrings[9])) {
                    return this.getModeLabel();
                }
                break;
            }
            case 224519530: {
                if (s.equals(lookupStrings[12])) {
                    return this.getCategory();
                }
                break;
            }
        }
        return "";
    }
    
    /**
     * The context is not read; the menu always holds exactly one entry, the key wrapped as a
     * literal message.
     */
    @Override
    public Collection<MenuEntry> getItems(final MenuContext menuContext) {
        final List<MenuEntry> entries = new ArrayList<MenuEntry>();
        final String key = this.getKey();
        entries.add(new ItemWrapper(new LiteralMessage(key)));
        return entries;
    }
    
    @Override
    public String getModeName() {
        return CampaignMode.nameOf(this.mode);
    }
    
    /**
     * Each known mode maps to its own table entry; a null mode or a mode with no case gets an
     * empty string.
     */
    @Override
    public String getModeLabel() {
        if (this.mode == null) {
            return "";
        }
        switch (this.mode) {
            case POINT_CLOUD: {
                return lookupStrings[0];
            }
            case AUTOLOAD: {
                return lookupStrings[8];
            }
            case LEVEL: {
                return lookupStrings[11];
            }
            default: {
                return "";
            }
        }
    }
    
    @Override
    public String getKey() {
        return this.key;
    }
    
    /**
     * The members from here down give fixed answers: sequence 0, every flag false, description,
     * label and the protected accessors null, and the setters change nothing.
     */
    @Override
    public long getSequence() {
        return 0L;
    }
    
    @Override
    protected boolean hasFlag(final String s, final boolean b) {
        return false;
    }
    
    @Override
    public boolean isEnabled() {
        return false;
    }
    
    @Override
    public String getDescription() {
        return null;
    }
    
    @Override
    public boolean hasOption(final String s, final boolean b) {
        return false;
    }
    
    @Override
    public boolean isHidden() {
        return false;
    }
    
    @Override
    public boolean isMatch(final boolean b, final boolean b2) {
        return false;
    }
    
    @Override
    public void setProperty(final String s, final Object o, final boolean b) {
    }
    
    @Override
    public String getLabel() {
        return null;
    }
    
    @Override
    public void setFlag(final String s, final boolean b) {
    }
    
    @Override
    protected boolean isBefore(final Date date, final boolean b) {
        return false;
    }
    
    @Override
    protected ChangeSource getProperties() {
        return null;
    }
    
    @Override
    protected PropertyBag getCriteria() {
        return null;
    }
    
    @Override
    public void setVisible(final boolean b, final boolean b2) {
    }
    
    /**
     * Offers every CampaignProperty value, and getAccess marks each of them read-only, which
     * matches setValue always returning false.
     */
    @Override
    public Stream<PropertyKey> propertyKeys() {
        return Stream.of(CampaignProperty.values());
    }
    
    @Override
    public EditMode getAccess(final PropertyKey k, final Object o) {
        return EditMode.READ_ONLY;
    }
    
    /**
     * Keys without a CampaignProperty attribute go to the superclass. NUM_CAMPAIGNS gives the list
     * size, for example 3 after adding [a, b, a, c] minus the repeat; CAMPAIGN_LIST gives the live
     * list; any other property is logged as an error and yields null.
     */
    @Override
    public Object getValue(final PropertyKey propertyKey) {
        final CampaignProperty campaignProperty = propertyKey.<CampaignProperty>getAttribute(CampaignProperty.class);
        if (campaignProperty == null) {
            return super.getValue(propertyKey);
        }
        switch (campaignProperty) {
            case NUM_CAMPAIGNS: {
                return this.campaigns.size();
            }
            case CAMPAIGN_LIST: {
                return this.campaigns;
            }
            default: {
                Log.logger.error(CampaignGroup.lookupStrings[5] + this.getClass().getSimpleName() + CampaignGroup.lookupStrings[6] + propertyKey + "");
                return null;
            }
        }
    }
    
    @Override
    public boolean setValue(@Nullable final PropertyKey propertyKey, @Nullable final Object o, final boolean b) {
        return false;
    }
    
    /**
     * Filled once by the static initializer and indexed by getProperty, getModeLabel and the error
     * message in getValue.
     */
    private static final String[] lookupStrings;
    
    // Decodes the class's string table from two length-prefixed encoded parts.
    static {
        final String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first segment; after that, each segment's length is read from the char
        // just before it.
        char segmentLength = '\u0010';
        int pos = -1;
        // Seed for the first part; the second part switches to its own seed.
        int seed = 79;
        boolean lastPart = false;
        while (true) {
            if (encoded.isEmpty()) { lookupStrings = decoded; break; } // the table is empty: the strings stay unset
            ++pos;
            final char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 93;
                        break;
                    }
                    case 1: {
                        mask = 82;
                        break;
                    }
                    case 2: {
                        mask = 113;
                        break;
                    }
                    case 3: {
                        mask = 45;
                        break;
                    }
                    case 4: {
                        mask = 35;
                        break;
                    }
                    case 5: {
                        mask = 85;
                        break;
                    }
                    default: {
                        mask = 43;
                        break;
                    }
                }
                // The mask repeats every seven chars, so index 8 uses the same mask as index 1,
                // and it is combined with the current part's seed.
                chars[index] = (char)(chars[index] ^ (seed ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // pos now sits on the next length char, and the ++pos at the top of the loop steps
            // past it before the substring is taken.
            if ((pos += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                lookupStrings = decoded;
                break;
            }
            // The second part restarts with its own length, seed and position, and lastPart makes
            // the next exhausted part end the loop.
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\r';
            pos = -1;
            seed = 13;
            lastPart = true;
        }
    }
}
