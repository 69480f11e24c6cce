package unnamed;

// Keys of the settings the CAD model writers look up by name.
public enum SettingKey
{
    // whether attribute names are matched on their last part only
    SEARCH_PARTIAL_ATTRIBUTE
}
