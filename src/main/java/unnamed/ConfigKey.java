package unnamed;

// The settings keys the project toolbar hands to the external programs it starts (input and output folders).
public enum ConfigKey
{
    FOLDER_INPUT_PATH,
    FOLDER_OUTPUT_PATH;

    // the key as written on the started program's command line
    public String getKey()
    {
        // The constant's own name, for example "FOLDER_INPUT_PATH". Renaming a constant changes
        // what the started program receives.
        return name();
    }
}
