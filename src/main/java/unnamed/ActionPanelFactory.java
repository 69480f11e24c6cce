/*
 * Builds the side panel shown for one file entry, picked by the kind of pending action. The static
 * create call makes a short-lived factory bound to the application context, and build dispatches
 * on the action to one builder. Each builder fills a StatusPanel or MessagePanel from the entry's
 * name, info and tooltip, hides the buttons it does not use, and wires listeners. Those listeners
 * act on the file list panel or the file, then call the navigator's show(panel, true). Titles,
 * tooltips and messages are read by index from the static strings table filled at class load.
 */
package unnamed;

import annotations.NotNull;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;

public class ActionPanelFactory {
    /**
     * Gives the builders the navigator, main window, entry registry and file list panel; it is set
     * once in the constructor.
     */
    @NotNull
    private final AppContext3 app;

    /**
     * Each call makes a new factory, so no state carries over from one panel to the next.
     */
    public static MenuItem2 create(AppContext3 app, ActionType2 action, FileEntry context) {
        return new ActionPanelFactory(app).build(action, context);
    }

    private ActionPanelFactory(@NotNull AppContext3 app) {
        this.app = app;
    }

    /**
     * Returns null for the two share cases when the file list panel yields no string array, and
     * for any action without a case, after logging it.
     */
    public MenuItem2 build(ActionType2 action, FileEntry context) {
        // Only null-checked here, for the two share cases; its contents are not read.
        String[] error = FileListPanel.getStrings();
        return switch (action) {
            case VALIDATION -> buildDeletePanel(context);
            case REFUSAL -> buildPreview(context);
            case REFUSAL_IS_SENT -> buildNotice(context);
            case ASK_FOR_VALIDATION -> buildOpenPanel(context);
            case CREATION -> buildValidationPanel(context);
            case MODIFICATION -> buildModificationPanel(context);
            case DELETION -> buildSharePanel(context);

            // This case and SHARE build the same validation panel.
            case SHARE_WITH_VALIDATION -> {
                if (error == null)
                    yield null;
                yield buildValidationPanel(context);
            }
            case SHARE -> {
                if (error == null)
                    yield null;
                yield buildValidationPanel(context);
            }

            // Reuses the share panel and only replaces its title.
            case FINALIZE_VALIDATION -> {
                StatusPanel f = buildSharePanel(context);
                f.setTitle(strings[9]);
                yield f;
            }

            // Replaces the share panel's title and first-button tooltip, and sets the description
            // to the entry's info followed by strings[5].
            case FINALIZE_REFUSAL -> {
                StatusPanel f = buildSharePanel(context);
                f.setTitle(strings[13]);
                f.setDescription(context.getInfo() + strings[5]);
                f.setFirstButtonTooltip(strings[0]);
                yield f;
            }
            default -> {
                Log.logger.error(strings[15]);
                yield null;
            }
        };
    }

    /**
     * The message is strings[2], the entry name and strings[14] joined in that order.
     */
    private MessagePanel buildNotice(FileEntry context) {
        MessagePanel panel = new MessagePanel(app.getNavigator());
        String name = context.getName();
        panel.setMessage(strings[2] + name + strings[14]);
        return panel;
    }

    private StatusPanel buildOpenPanel(FileEntry context) {
        // reading the context and filling the panel
        String title = strings[1];
        String status = context.getName();
        String info = context.getInfo();
        String description = context.getTooltip();
        // adding action listeners
        StatusPanel panel = new StatusPanel(app.getNavigator());
        panel.setTitle(title);
        panel.setStatusText(status);
        panel.setInfoText(info);
        // Only the third button stays visible, and it opens the submit dialog.
        panel.getSecondButton().setVisible(false);
        panel.getFirstButton().setVisible(false);
        // Passes the registry's config and the entry, with the flag set to true, and waits for the
        // dialog's result. Whatever the dialog returns is dropped, and the panel is not refreshed
        // afterwards.
        panel.addThirdButtonListener(e -> new SubmitDialog(app.getMainWindow(), app.getEntryRegistry().getConfig(), context, true).showAndGetResult());
        panel.setDescription(description);
        return panel;
    }

    /**
     * The title is strings[16] with the entry name appended. Only the first button stays visible.
     */
    private StatusPanel buildPreview(FileEntry context) {
        // reading the context and filling the panel
        String title = strings[16] + context.getName();
        String status = context.getName();
        String info = context.getInfo();
        String description = context.getTooltip();
        // adding action listeners
        StatusPanel panel = new StatusPanel(app.getNavigator());
        panel.setTitle(title);
        panel.setStatusText(status);
        panel.setInfoText(info);
        panel.getSecondButton().setVisible(false);
        panel.setDescription(description);
        // The helper builds the listener, and the callback passed in re-shows this panel once the
        // helper is done.
        panel.addFirstButtonListener(ItemValidationHelper.createActionListener(context, app, () -> {
            app.getNavigator().show(panel, true);
        }));
        panel.setFirstButtonTooltip(strings[10]);
        panel.getSecondButton().setVisible(false);
        panel.getThirdButton().setVisible(false);
        return panel;
    }

    /**
     * The third button, the only one left visible, deletes the entry's file from disk.
     */
    private StatusPanel buildDeletePanel(FileEntry context) {
        // reading the context and filling the panel
        String title = Message2.format(strings[17], context.getName());
        String status = context.getName();
        String info = context.getInfo();
        String description = context.getTooltip();
        // adding action listeners
        StatusPanel panel = new StatusPanel(app.getNavigator());
        panel.setTitle(title);
        panel.setStatusText(status);
        panel.setInfoText(info);
        panel.getSecondButton().setVisible(false);
        panel.getFirstButton().setVisible(false);
        panel.setDescription(description);
        panel.addThirdButtonListener(e -> {
            try {
                // Throws if the file is missing or cannot be removed; the catch below handles that
                // case.
                Files.delete(context.getPath());
            } catch (IOException ex) {
                // A failed delete is only logged. The list refresh and re-show below still run.
                if (Log.logger != null)
                    Log.logger.error(strings[12] + context.getPathName() + "\n" + ex.toString());
            }
            // Refreshing comes before showing, so the panel is re-shown over an up-to-date list.
            app.getFileListPanel().updateAll();
            app.getNavigator().show(panel, true);
        });
        panel.setThirdButtonTooltip(Message2.format(strings[11]));
        panel.getSecondButton().setVisible(false);
        panel.getFirstButton().setVisible(false);
        return panel;
    }

    /**
     * Both buttons apply an action to the entry through the file list panel and then re-show this
     * panel.
     */
    private StatusPanel buildValidationPanel(@NotNull FileEntry context) {
        // reading the context and filling the panel
        String title = Message2.format(strings[6]);
        String status = context.getName();
        String info = context.getInfo();
        String description = context.getTooltip();
        // adding action listeners
        StatusPanel panel = new StatusPanel(app.getNavigator());
        panel.setTitle(title);
        panel.setStatusText(status);
        panel.setInfoText(info);
        // The second button marks the entry IGNORE.
        ActionListener cancelChange = e -> {
            app.getFileListPanel().applyAction(context, FileAction.IGNORE);
            app.getNavigator().show(panel, true);
        };
        panel.setSecondButtonTooltip(Message2.format(strings[18]));
        panel.addSecondButtonListener(cancelChange);
        // The first button marks the entry SUBSCRIBE.
        ActionListener commit = e -> {
            app.getFileListPanel().applyAction(context, FileAction.SUBSCRIBE);
            app.getNavigator().show(panel, true);
        };
        panel.setFirstButtonTooltip(Message2.format(strings[19]));
        panel.addFirstButtonListener(commit);
        panel.setDescription(description);
        panel.getThirdButton().setVisible(false);
        return panel;
    }

    /**
     * The tooltip is set on the whole panel rather than on a button.
     */
    private StatusPanel buildModificationPanel(FileEntry context) {
        // reading the context and filling the panel
        String title = Message2.format(strings[3]);
        String status = context.getName();
        String info = context.getInfo();
        String description = context.getTooltip();
        // adding action listeners
        StatusPanel panel = new StatusPanel(app.getNavigator());
        panel.setTitle(title);
        panel.setStatusText(status);
        panel.setInfoText(info);
        // The second button only re-shows the panel and leaves the entry unchanged.
        ActionListener updateChange = e -> app.getNavigator().show(panel, true);
        panel.setToolTipText(Message2.format(strings[8]));
        panel.addSecondButtonListener(updateChange);
        // The first button marks the entry UPDATE, then re-shows the panel.
        panel.addFirstButtonListener(e -> {
            app.getFileListPanel().applyAction(context, FileAction.UPDATE);
            app.getNavigator().show(panel, true);
        });
        panel.getThirdButton().setVisible(false);
        panel.setDescription(description);
        return panel;
    }

    /**
     * Also used, with a new title, for both FINALIZE actions.
     */
    private StatusPanel buildSharePanel(@NotNull FileEntry context) {
        // reading the context and filling the panel
        String title = Message2.format(strings[4]);
        String status = context.getName();
        String info = context.getInfo();
        String description = context.getTooltip();
        // adding action listeners
        StatusPanel panel = new StatusPanel(app.getNavigator());
        panel.setTitle(title);
        panel.setStatusText(status);
        panel.setInfoText(info);
        ActionListener updateChange = e -> app.getNavigator().show(panel, true);
        panel.setSecondButtonTooltip(Message2.format(strings[7]));
        panel.addSecondButtonListener(updateChange);
        // Despite the variable's name, this applies IGNORE.
        ActionListener save = e -> {
            app.getFileListPanel().applyAction(context, FileAction.IGNORE);
            app.getNavigator().show(panel, true);
        };
        panel.setFirstButtonTooltip(Message2.format(strings[20]));
        panel.addFirstButtonListener(save);
        panel.setDescription(description);
        panel.getThirdButton().setVisible(false);
        return panel;
    }

    /**
     * Holds at most 21 entries, indexed 0 to 20 by the builders. Slots the initializer does not
     * fill stay null.
     */
    private static final String[] strings;
    static {
        // decodes the encoded string table; every chunk after the first is prefixed by its length
        String[] decoded = new String[21];
        // Counts the decoded chunks. A 22nd chunk would run past the array and throw.
        int count = 0;
        String values = "";
        int valuesLength = values.length();
        // The first chunk has a fixed length. The length of each later chunk is read from the
        // character just before it.
        int chunkLength = 22;
        int position = -1;
        // The first table uses 95 and the second 38. Each character is XORed with this key
        // combined with a mask chosen by the character's index modulo 7.
        int key = 95;
        boolean secondPart = false;
        while (!values.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            // The pre-increment skips the length character. The first pass starts at -1, so it
            // begins at 0.
            char[] signs = values.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // For example, index 9 gives 9 % 7 = 2, so the mask is 112 and the XOR value with
                // the first key is 95 ^ 112 = 47.
                int mask = switch (index % 7) {
                    case 0 -> 45;
                    case 1 -> 3;
                    case 2 -> 112;
                    case 3 -> 92;
                    case 4 -> 94;
                    case 5 -> 24;
                    default -> 100;
                };
                signs[index] = (char) (signs[index] ^ (key ^ mask));
                index++;
            } while (index < signs.length);
            // Interning makes equal decoded strings share one instance.
            decoded[count++] = new String(signs).intern();
            position += chunkLength;
            // If characters remain, the one at this position gives the next chunk's length, and
            // the loop continues within the same table.
            if (position < valuesLength) {
                chunkLength = values.charAt(position);
                continue;
            }
            // After the second table is exhausted, the loop stops.
            if (secondPart) {
                break;
            }
            // Switches to the second table with its own chunk length of 34 and key 38. Once it is
            // set, the empty-check in the loop condition applies again.
            values = "";
            valuesLength = values.length();
            chunkLength = '"';
            position = -1;
            key = 38;
            secondPart = true;
        }
        strings = decoded;
    }
}
