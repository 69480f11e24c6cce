package unnamed;

import java.util.Date;

import geom.DoublePoint3;

/**
 * A point record of a campaign (imported from a table by {@link RecordImporter}): code, position, category,
 * description, source location, creation and change dates, plus named values and flags, and the document
 * that holds it.
 */
public class DataRecord extends ConfigurableNode {
    private final AppContext3 application;
    private final Campaign campaign;
    /**
     * Code, description and category are never null: their setters turn null into "".
     */
    private String code = "";
    private DoublePoint3 position;
    private Object positionReference;
    private String description = "";
    private String category = "";
    private ChangeSource source;
    private Date created;
    private Date modified;
    private Document3 owner;
    private String ownerPath;

    /**
     * A record with no application and no campaign; both stay null.
     */
    public DataRecord() {
        this(null, null);
    }

    public DataRecord(AppContext3 application, Campaign campaign) {
        this.application = application;
        this.campaign = campaign;
    }

    public AppContext3 getApplication() {
        return application;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getCreated() {
        return created;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getModified() {
        return modified;
    }

    /** @param markModified whether the record counts as changed */
    public void setCode(String code, boolean markModified) {
        // Mapping null to "" keeps getDisplayName's isEmpty check valid.
        this.code = code == null ? "" : code;
        changed(markModified);
    }

    public String getCode() {
        return code;
    }

    /**
     * @param position the record's position
     * @param reference what the position is given in (a map, a scan), null for the campaign's frame
     * @param markModified whether the record counts as changed
     */
    public void setPosition(DoublePoint3 position, Object reference, boolean markModified) {
        this.position = position;
        this.positionReference = reference;
        changed(markModified);
    }

    public DoublePoint3 getPosition() {
        return position;
    }

    public Object getPositionReference() {
        return positionReference;
    }

    /**
     * @param markModified whether the record counts as changed
     * @param append whether the text is added to the description instead of replacing it
     */
    public void setDescription(String text, boolean markModified, boolean append) {
        String value = text == null ? "" : text;
        // Appending starts a new line, unless the description is still empty. For example, "a"
        // with "b" appended gives "a\nb".
        description = append && !description.isEmpty() ? description + "\n" + value : value;
        changed(markModified);
    }

    public String getDescription() {
        return description;
    }

    public void setSource(ChangeSource source, boolean markModified) {
        this.source = source;
        changed(markModified);
    }

    public ChangeSource getSource() {
        return source;
    }

    /**
     * @param markModified whether the record counts as changed
     * @param trim whether surrounding blanks are dropped
     */
    public void setCategory(String category, boolean markModified, boolean trim) {
        String value = category == null ? "" : category;
        // Trimming happens after null has become "".
        this.category = trim ? value.trim() : value;
        changed(markModified);
    }

    public String getCategory() {
        return category;
    }

    /** Sets a named value of the record. */
    public void setProperty(String name, Object value, boolean markModified) {
        set(name, value, markModified);
    }

    /** @return a named value of the record, null when unset */
    public Object getProperty(String name) {
        return get(name);
    }

    /**
     * Puts the record into a document.
     * @param document the document that holds it, null for none
     * @param path where in the document, null for its top
     */
    public void setOwner(Document3 document, String path) {
        this.owner = document;
        this.ownerPath = path;
        // Unlike the other setters, this always marks the record changed, and it leaves the
        // modified date as it is.
        setModified(true);
    }

    public Document3 getOwner() {
        return owner;
    }

    public String getOwnerPath() {
        return ownerPath;
    }

    @Override
    public String getDisplayName() {
        // An empty code falls back to the inherited name.
        return code.isEmpty() ? super.getDisplayName() : code;
    }

    /**
     * Only when asked does this mark the record changed and stamp the modified date with the
     * current time. Otherwise both stay as they were.
     */
    private void changed(boolean markModified) {
        if (markModified) {
            setModified(true);
            modified = new Date();
        }
    }
}
