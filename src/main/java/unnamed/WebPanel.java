/*
 * Shows a bundled local HTML page in a JavaFX WebView placed inside a Swing frame, then feeds the
 * page its settings and localized text and exposes a Java object to its script. showWindow puts a
 * JFXPanel into the frame and builds a WebPanel on the FX thread. The constructor registers a
 * load-state listener and a console logger, then loads the page as a file URI. When that page
 * finishes loading, onLoadStateChanged pushes every entry from buildPageParams into a script
 * object, sends two lists, and installs the bridge. All keys, script expressions and path parts
 * come from the static string table, which must be filled before pagePath is derived from it.
 */
package unnamed;

import com.sun.javafx.runtime.VersionInfo;
import com.sun.javafx.webkit.WebConsoleListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JFrame;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class WebPanel extends Region {
    private static boolean loaded;

    private static String message;

    private final WebView view = new WebView();
    private final WebEngine engine = view.getEngine();

    /**
     * Relative path of the bundled page, built once from four table entries; used both to load the
     * page and to filter load events by file name.
     */
    private final static Path pagePath;

    /**
     * Held in a field so the object handed to the page stays reachable from Java for as long as
     * the panel lives.
     */
    private PageUploader bridge;

    public WebPanel() {
        Log.logger.info(strings[15], pagePath);

        // Registered before the load call so no state change of the first load is missed.
        engine.getLoadWorker().stateProperty().addListener(
            (observable, oldState, newState) ->
                onLoadStateChanged(observable, oldState, newState));

        // The default console listener is process-wide, so each new panel replaces the logger for
        // every WebView; the logged text has its first match of a table pattern removed.
        WebConsoleListener.setDefaultListener(
            (webView, sourceId, lineNumber, text) -> {
                Log.logger.info(strings[60],
                    text.replaceFirst(strings[37], ""),
                    lineNumber,
                    sourceId
                );
            });

        engine.load(resolvePageUrl(pagePath.toString()));

        Log.logger.info(strings[31], engine.getUserAgent());
        Log.logger.info(strings[54], VersionInfo.getVersion());
        Log.logger.info(strings[55], VersionInfo.getRuntimeVersion());

        getChildren().add(view);
    }

    private static String resolvePageUrl(final String uri) {
        return Paths.get(SystemInfo.getInstance().getBaseDirectory())
            .resolve(uri)
            .toUri()
            .toString();
    }

    @Override
    protected void layoutChildren() {
        double width = getWidth();
        double height = getHeight();
        // The view fills the whole region with no margin, so its size follows the window.
        layoutInArea(view, 0, 0, width, height, 0, HPos.CENTER, VPos.CENTER);
    }

    @Override
    protected double computePrefWidth(double height) {
        // Fixed preferred size, matching the 750 by 500 Scene built in showWindow, whatever height
        // is passed.
        return 750;
    }

    @Override
    protected double computePrefHeight(double width) {
        return 500;
    }

    /**
     * Three values come from settings and system info, the rest from Message2 lookups; a HashMap
     * gives no fixed order for the later script calls, and if two keys were equal the later put
     * would win.
     */
    private HashMap<String, String> buildPageParams() throws IOException {
        final String hosts = AppContext4.getInstance().getSettings().getHosts();
        final String source = CheckSource.getSource();
        final String os = SystemInfo.getInstance().getOsName();

        HashMap<String, String> params = new HashMap<>();

        params.put(strings[44], hosts);
        params.put(strings[69], source);
        params.put(strings[47], Message2.lookup(strings[0]));
        params.put(strings[50], Message2.lookup(strings[35]));
        params.put(strings[39], Message2.lookup(strings[63]));
        params.put(strings[43], Message2.lookup(strings[7]));
        params.put(strings[26], os);
        params.put(strings[33], Message2.lookup(strings[25]));
        params.put(strings[27], Message2.lookup(strings[14]));
        params.put(strings[30], Message2.lookup(strings[12]));
        params.put(strings[74], Message2.lookup(strings[2]));
        params.put(strings[6], Message2.lookup(strings[18]));
        params.put(strings[58], Message2.lookup(strings[1]));
        params.put(strings[45], Message2.lookup(strings[56]));
        params.put(strings[59], Message2.lookup(strings[53]));
        params.put(strings[21], Message2.lookup(strings[51]));
        params.put(strings[64], Message2.lookup(strings[41]));
        params.put(strings[46], Message2.lookup(strings[62]));
        params.put(strings[68], Message2.lookup(strings[48]));
        params.put(strings[8], Message2.lookup(strings[19]));
        params.put(strings[70], Message2.lookup(strings[66]));
        params.put(strings[32], Message2.lookup(strings[16]));
        params.put(strings[20], Message2.lookup(strings[9]));
        params.put(strings[10], Message2.lookup(strings[49]));

        return params;
    }

    /**
     * Builds the dictionary name as prefix, language code and suffix, so language de yields prefix
     * + de + suffix, then installs the loaded dictionary in place of the current one.
     */
    public static void initLocale() {
        final String lang = Message2.getLocale().getLanguage();
        final Map<String, String> newDict = ChangeSource.loadDictionary(strings[61] + lang + strings[24], true);
        ChangeSource.setDictionary(newDict);
    }

    public static void closeWindow() {
        // Reuses the frame listener's closing logic directly, passing no event.
        MainFrameListener.getInstance().windowClosing(null);
    }

    private static void showWindow() {
        JFrame window = MainFrameListener.getFrame();
        window.setLocationRelativeTo(AppContext3.getInstance().getMainWindow());

        Log.logger.info(strings[13]);

        // Creating a JFXPanel starts the JavaFX runtime, which Platform.runLater needs; the
        // WebView itself must then be built on the FX thread.
        JFXPanel javafxPanel = new JFXPanel();
        window.add(javafxPanel);

        Platform.runLater(() -> {
            Log.logger.info(strings[34]);

            WebPanel webPanel = new WebPanel();
            Scene scene = new Scene(webPanel, 750, 500);
            javafxPanel.setScene(scene);
        });

        // Keeps the JavaFX runtime alive after its last window closes so the panel can be shown
        // again in the same process.
        Platform.setImplicitExit(false);
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Only the file name of the current location is compared, so a page with the same name in
     * another directory would also pass.
     */
    private void onLoadStateChanged(ObservableValue<?> observable, Worker.State oldState, Worker.State newState) {
        // Only react to load events of the bundled page
        Boolean isResolvedDocument = new File(this.engine.getLocation())
            .getName()
            .equals(pagePath.getFileName().toString());

        if (Boolean.FALSE.equals(isResolvedDocument)) return;

        // Other states such as RUNNING or FAILED are ignored, so a failed load only shows up in
        // the console log.
        if (Worker.State.SUCCEEDED == newState) {
            Log.logger.info(strings[22]);

            // Two script expressions yield the global object that will receive the bridge and the
            // object whose methods take the parameters.
            final JSObject window = (JSObject) this.engine.executeScript(strings[52]);
            final JSObject api = (JSObject) this.engine.executeScript(strings[5]);

            try {
                Log.logger.info(strings[23]);

                // One script call per parameter, each with the key and the localized value.
                buildPageParams().entrySet().forEach((e) -> {
                    api.call(strings[73], e.getKey(), e.getValue());
                });

                // Sends two lookups as an array together with an integer; the next call sends four
                // with a different integer.
                api.call(strings[71], strings[38],
                    new String[]{Message2.lookup(strings[57]), Message2.lookup(strings[17])}, 1);

                api.call(strings[65], strings[36],
                    new String[]{Message2.lookup(strings[72]), Message2.lookup(strings[67]),
                        Message2.lookup(strings[4]), Message2.lookup(strings[42])}, 2);

                // Installed last, so the page sees the bridge only after all data has been
                // delivered; an exception earlier leaves it unset.
                bridge = new PageUploader();
                window.setMember(strings[40], bridge);
            } catch (IOException | JSException e) {
                // Only the message is logged; the page stays without parameters or bridge.
                Log.logger.error(e.getMessage());
            }
        }
    }

    /**
     * Shared by all instances; code refers to entries by fixed index positions.
     */
    private static final String[] strings;
    static {
        // Decodes the string table from two length-prefixed encoded blocks
        String[] dstrings = new String[75];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int partLength = '\u001f';
        int pos = -1;
        int key = 35;
        boolean secondBlock = false;
        while (!block.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = block.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that repeats
                // every seven characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            dstrings[count++] = new String(chars).intern();

            // The character after each part holds the length of the next part; the pos++ at the
            // loop start steps over it.
            if ((pos += partLength) < blockLength) {
                partLength = block.charAt(pos);
                continue;
            }
            // After the second block ends the loop stops; after the first it switches to the
            // second block with its own first length and key.
            if (secondBlock) {
                break;
            }
            block = "";
            blockLength = block.length();
            partLength = '\u0012';
            pos = -1;
            key = 72;
            secondBlock = true;
        }

        strings = dstrings;
        pagePath = strings[11] == null ? null : Paths.get(strings[11], strings[28], strings[29], strings[3]); // unset while the table is empty
    }
}
