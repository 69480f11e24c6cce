package unnamed;

import java.io.File;

import transformer.Config;

/**
 * What the model editor shows in debug mode about the transformer module: whether it is enabled, active and
 * selected, and the files handed to it.
 */
public class DebugInfo {

    private final Config config;

    public DebugInfo(Config config) {
        this.config = config;
    }

    /** One line for each flag, then one for each file handed to the module. */
    public String describe() {
        StringBuilder text = new StringBuilder();
        // isEnabled is asked of the module as a whole; active and selected are asked of this
        // config.
        text.append("enabled: ").append(Config.isEnabled()).append('\n');
        text.append("active: ").append(config.isActive()).append('\n');
        text.append("selected: ").append(config.isSelected()).append('\n');
        // Every line ends in '\n', the last one included.
        for (File file : config.getFiles()) {
            text.append("file: ").append(file.getPath()).append('\n');
        }
        return text.toString();
    }
}
