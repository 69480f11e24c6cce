/*
 * A modeless Swing dialog that lists the items of one media collection on the left and shows the
 * selected item on the right. The right side is a card panel with three cards: an image panel for
 * image items, a JavaFX MediaView embedded through a JFXPanel for video items, and a placeholder.
 * A selection change runs valueChanged, then showItem, then playMedia; playMedia re-queues itself
 * onto the FX application thread, disposes any earlier MediaPlayer and starts a new one, retrying
 * a bounded number of times on error. Items come in through a file chooser or drag-and-drop and
 * leave through a button or the Delete key, and refreshList rebuilds the list from the collection
 * after each change. onChangeEvent follows the application's node selection to decide which
 * collection is shown and whether the dialog stays open.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as the listener for its own list selection and as a key matcher, which setVisible registers
 * with AppContext3 only while the dialog is shown; it also receives context and change events that
 * can reset the view.
 */
public class MediaBrowserDialog extends JDialog implements ListSelectionListener, ItemEventListener, KeyMatcher, ContextListener2 {
    private static final boolean DEBUG = false;


    private JList<MediaItem> itemList;
    private JSplitPane splitPane;

    private JScrollPane listScroll;
    /**
     * Compared in setDropEnabled so that the content pane's drop target is only touched when the
     * requested state actually differs.
     */
    private boolean dropEnabled;
    /**
     * Collection whose items fill the list; null means nothing is loaded, and refreshList then
     * shows the placeholder card.
     */
    private MediaCollection collection;
    private String title;
    private JPanel contentPanel;
    private JToolBar toolBar;

    private JButton addButton;
    private JButton removeButton;
    private JButton infoButton;
    private DefaultListModel<MediaItem> listModel;
    private JLabel statusLabel;
    BorderPane videoPane;
    private final ImagePanel imagePanel;
    final JFXPanel fxPanel;
    /**
     * Current player. playMedia replaces it on the FX thread, while stopPlayer clears it on the
     * calling thread and queues the disposal.
     */
    private MediaPlayer mediaPlayer;
    private final CardLayout cardLayout;
    private final JPanel cardPanel;
    private final MediaView mediaView;

    /**
     * Card names are assigned from the strings table in the static initializer.
     */
    private static final String imageCardName;
    private static final String videoCardName;
    private static final String emptyCardName;

    /**
     * Left null when the table entry holding the first extension is null.
     */
    static final FileNameExtensionFilter mediaFileFilter;
    private final DropTarget dropTarget;

    /**
     * Text table filled by the static initializer; every label, tooltip, layout constraint and
     * card name in the class is read from it by index.
     */
    private static final String[] strings;

    /**
     * itemName must not be null, because equals is called on it. An empty name gives the base
     * title, and any other name is appended after a prefix.
     */
    public void updateTitle(String itemName) {

        if(itemName.equals("")) {
            title = Message2.format(strings[31],"");
            setTitle(title);
        } else {
            title = Message2.format(strings[77],"") + itemName;
            setTitle(title);
        }

    }

    /**
     * Callback handed to the drop target. The collection must already be set; after the list is
     * rebuilt, the index returned by addMedia overrides the selection that refreshList chose.
     */
    private void loadFile(File file)
    {
        int result = collection.addMedia(file.toPath(), false, true);
        refreshList();
        itemList.setSelectedIndex(result);
    }


    public MediaBrowserDialog(Window owner)
    {

        // Modeless, so the owner window stays usable while the browser is open.
        super(owner, ModalityType.MODELESS);

        dropEnabled = false;
        title = "";


        contentPanel = new JPanel();


        dropTarget = new MediaDropTarget(this::loadFile);

        java.net.URL iconUrl = ResourceLocator.toUrl(strings[67]); // its name is a hidden string: unset, no icon
        if (iconUrl != null) setIconImage(Toolkit.getDefaultToolkit().getImage(iconUrl));

        toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);

        // Each toolbar button is added only if its factory method returned one.
        addButton = createAddButton();
        removeButton = createRemoveButton();
        infoButton = createInfoButton();
        if (addButton != null) {
            toolBar.add(addButton);
        }
        if (removeButton != null) {
            toolBar.add(removeButton);
        }

        if (infoButton != null) {
            toolBar.add(infoButton);
        }

        listModel = new DefaultListModel<>();
        itemList = new JList<>(listModel);
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemList.setSelectedIndex(0);
        // Registering here makes every settled selection change run showItem.
        itemList.addListSelectionListener(this);
        itemList.setCellRenderer(new LabelRenderer());

        listScroll = new JScrollPane(itemList);


        imagePanel = new ImagePanel(null, "", "");


        // MigLayout layout, column and row constraints all come from the strings table.
        contentPanel.setLayout(new MigLayout(
                strings[38],
                strings[43], //columns
                strings[76])); //rows


        splitPane = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, listScroll, contentPanel);

        splitPane.setOneTouchExpandable(true);
        // Gives the list roughly 150 pixels before the content side, and the one-touch arrows let
        // the user collapse either side.
        splitPane.setDividerLocation(150);

        listScroll.setMinimumSize(new Dimension(100, 50));
        imagePanel.setMinimumSize(new Dimension(100, 200));

        // Status label above the cards; showItem later overwrites its text and tooltip with the
        // item name and location.
        statusLabel = new JLabel(strings[20]);

        splitPane.setPreferredSize(new Dimension(700, 500));

        updateTitle("");

        getContentPane().add(strings[13], toolBar);
        getContentPane().add(splitPane);

        // Drops anywhere on the content pane go to loadFile through the MediaDropTarget.
        getContentPane().setDropTarget(dropTarget);

        pack();



        // Closing only hides the dialog, so the object, its list and its player fields survive for
        // the next showCollection.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        addWindowListener(new WindowEventHandler(this));


        // Creating a JFXPanel starts the JavaFX runtime, which is why the Platform.runLater call
        // below comes after it; the MediaView is built while mediaPlayer is still null.
        fxPanel = new JFXPanel();
        mediaView = new MediaView(mediaPlayer);
        videoPane = new BorderPane(mediaView);
        // The scene is assembled on the FX thread. Binding the fit sizes to the pane makes the
        // video scale with the panel, and setPreserveRatio keeps its aspect ratio.
        Platform.runLater(() -> {
            Scene fxScene = new Scene(videoPane);
            mediaView.fitWidthProperty().bind(videoPane.widthProperty());
            mediaView.fitHeightProperty().bind(videoPane.heightProperty());
            mediaView.setPreserveRatio(true);

            fxPanel.setScene(fxScene);

            fxPanel.addComponentListener(new ResizeListener(this));
        });

        // Three cards share one slot: image, video and the placeholder label, with the placeholder
        // shown first.
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        cardPanel.add(imagePanel, imageCardName);
        cardPanel.add(fxPanel, videoCardName);

        JPanel emptyPanel = new JPanel(new BorderLayout());
        JLabel emptyLabel = new JLabel(
                strings[10],
                SwingConstants.CENTER);
        emptyPanel.add(emptyLabel, strings[39]);

        cardPanel.add(emptyPanel, emptyCardName);

        contentPanel.add(statusLabel, strings[61]);
        contentPanel.add(cardPanel, strings[14]);
        cardLayout.show(cardPanel, emptyCardName);

    }

    /**
     * The chooser gets its title, start directory and approve label from the table;
     * openFileChooser only adds the files when that third argument equals the table entry it
     * checks against.
     */
    private JButton createAddButton() {
        return createButton(
                new Message2(strings[6]),
                event -> openFileChooser(
                        Message2.format(strings[54], new Object[0]),
                        strings[3],
                        strings[11]));
    }


    /**
     * Shared builder for icon buttons: ButtonFactory creates the button with one icon name and a
     * size of 32, then the given listener is attached.
     */
    private JButton createButton(
            Message2 desc,
            ActionListener listener) {

        JButton button = ButtonFactory.createButton(Message2.EMPTY,
                ButtonFactory.toList(new String[] {strings[79]}), strings[37], "", null, desc,
                32);
        button.addActionListener(listener);
        return button;
    }

    /**
     * Same construction as createButton with a different icon and tooltip; a click removes the
     * selected item.
     */
    private JButton createRemoveButton() {

        JButton button = ButtonFactory.createButton(Message2.EMPTY,
                ButtonFactory.toList(new String[] {strings[1]}),
                strings[8],
                "", null,
                new Message2(strings[72]),
                32);

        button.addActionListener((ActionEvent evt) ->
        {
            removeSelected();
        });

        return button;
    }


    /**
     * test method.
     * prints miscellaneous state information
     */
    private void dumpState() {

        // The Swing-side state is printed right away on the calling thread, while the JavaFX-side
        // state is queued below so that it is read on the FX thread.
        System.out.println(strings[82]);

        System.out.println(strings[2]);
        System.out.println(strings[53] + isVisible());
        System.out.println(strings[41] + fxPanel.isShowing());
        System.out.println(strings[42] +
                fxPanel.getParent().getClass().getSimpleName());
        System.out.println(
                strings[78] + fxPanel.getWidth() + "" + fxPanel.getHeight());
        System.out.println(strings[70] + fxPanel.getLocationOnScreen());

        // CardLayout keeps only the shown card visible, so the first visible child tells which
        // card is on screen, and the loop stops there.
        for (Component component : cardPanel.getComponents()) {

            if (component.isVisible()) {
                if (component == fxPanel) {
                    System.out.println(strings[0]);
                } else if (component == imagePanel) {
                    System.out.println(strings[18]);
                } else {
                    System.out.println(strings[50]);
                }
                break;
            }
        }

        Platform.runLater(() ->
        {
            System.out.println(strings[81]);

            if (mediaPlayer == null) {
                System.out.println(strings[62]);

                System.out.println(
                        strings[56] +
                                (mediaView.getMediaPlayer() == null ?
                                        strings[22]
                                        : strings[25]));
            } else {
                System.out.println(
                        strings[51] + mediaPlayer.hashCode());
                System.out.println(
                        strings[29] + mediaPlayer.getStatus());
                if (mediaPlayer.getError() != null) {

                    System.out.println(
                            strings[55] + mediaPlayer.getError());
                }

                System.out.println(
                        strings[63] +
                                (mediaView.getMediaPlayer() == null ?
                                        strings[7]
                                        : strings[9] +
                                        mediaView.getMediaPlayer().hashCode()));
            }
            System.out.println(
                    strings[68] + mediaView.isVisible());
            System.out.println(
                    strings[46] +
                            (mediaView.getParent() == null ?
                                    strings[26]
                                    : mediaView.getParent().getClass().getSimpleName()));
            System.out.println(strings[40] + mediaView.getScene());
            Bounds b = mediaView.getLayoutBounds();
            System.out.println(
                    strings[30] +
                            b.getWidth() + "" + b.getHeight());
            try {
                // localToScreen can return null when the view is not in a window, and any
                // exception it throws is caught and printed instead.
                b = mediaView.localToScreen(b);
                if (b != null) {
                    System.out.println(
                            strings[5] + b.getMinX() + strings[4] + b.getMinY());
                    System.out.println(
                            strings[34] + b.getWidth() + "" + b.getHeight());
                } else {
                    System.out.println(strings[23]);
                }
            } catch (Exception e) {
                System.out.println(
                        strings[47] + e.getMessage());
            }
            System.out.println(
                    strings[27] + videoPane.getWidth() + "" + videoPane.getHeight());

            System.out.println(strings[15]);
        });
    }

    /**
     * Does nothing when no row is selected or no collection is loaded. After removal, refreshList
     * falls back to the first row because the old selection is gone.
     */
    private void removeSelected() {
        if (itemList != null && itemList.getSelectedIndex() != -1) {
            if (collection != null) {
                int index = itemList.getSelectedIndex();
                collection.removeMedia(index, true);
                refreshList();
            }
        }
    }

    /**
     * Only reacts to image items, loading the selected image into the image panel again; a click
     * with any other item, or none, does nothing.
     */
    private JButton createInfoButton() {
        JButton button = ButtonFactory.createButton(Message2.EMPTY,
                ButtonFactory.toList(new String[] {strings[45]}),
                strings[44],
                "", null,
                new Message2(strings[21]),
                32);

        button.addActionListener((ActionEvent evt) ->
        {
            MediaItem item = getSelectedItem();
            if (item instanceof ImageItem) {

                var img = ((ImageItem) item).getImage();

                imagePanel.setImage(img);
            }

        });

        return button;
    }


    /**
     * Lets the user pick several files but no directories, with only the media filter offered.
     * After approval, every file is added to the collection and the list is rebuilt once at the
     * end, not once per file. The collection must be set by then.
     */
    private void openFileChooser(
            String title, String curDir, String approveBtnLabel) {
        CustomFileChooser chooser = new CustomFileChooser();
        chooser.setCurrentDirectory(new File(curDir));
        chooser.setDialogTitle(title);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);

        // Set to use a media file filter
        chooser.addChoosableFileFilter(mediaFileFilter);


        if (chooser.showDialog(this, Message2.format(
                strings[17], new Object[0])) ==
                JFileChooser.APPROVE_OPTION) {

            List<File> files = Arrays.asList(chooser.getSelectedFiles());

            if (approveBtnLabel.equals(strings[66])) {

                for (int i = 0; i < files.size(); i++) {
                    collection.addMedia(files.get(i).toPath(), false, true);
                }
                refreshList();

            }

        }

    }


    /**
     * Picks the card by item type. A video clears the image panel and passes its Media on. An
     * image keeps media null, so the closing playMedia call disposes any running player and clears
     * the view. For null or any other type the placeholder card and a status text are shown.
     */
    private void showItem(MediaItem item) {
        Media media = null;
        if (item instanceof VideoItem) {
            media = ((VideoItem) item).getMedia();
            statusLabel.setText(strings[24] + ((VideoItem) item).getName());
            statusLabel.setToolTipText(((VideoItem) item).getLocation().toString());
            imagePanel.setImage((BufferedImage) null);


            cardLayout.show(cardPanel, strings[58]);

        } else if (item instanceof ImageItem) {
            statusLabel.setText(
                    strings[28] + ((ImageItem) item).getName());
            statusLabel.setToolTipText(((ImageItem) item).getLocation().toString());

            imagePanel.setImage(((ImageItem) item).getImage());
            cardLayout.show(cardPanel, strings[69]);

        } else {
            imagePanel.setImage((BufferedImage) null);

            statusLabel.setText(Message2.format(strings[75], new Object[0]));
            cardLayout.show(cardPanel, strings[64]);
        }

        // Five is the retry budget, so a video that keeps failing gets at most six attempts in
        // total.
        playMedia(media, 5);

    }

    /**
     * Every player change happens on the FX thread; a call from any other thread re-posts itself
     * with the same arguments and returns. The previous player is always stopped and disposed
     * before a new one is built.
     */
    private void playMedia(Media media, int recoverCount) {

        if (!Platform.isFxApplicationThread()) {

            Platform.runLater(
                    () -> playMedia(media, recoverCount));
        } else {
            String curThread = Thread.currentThread().getName();
            log(curThread +
                    strings[12] +
                    (media != null ? media.getSource() : strings[16]));

            if (mediaPlayer != null) {

                int previousHashCode = mediaPlayer.hashCode();

                log(curThread +
                        strings[59] + previousHashCode);

                mediaPlayer.stop();
                mediaPlayer.dispose();
                mediaPlayer = null;

            }

            if (media != null) {
                log(curThread + strings[71] +
                        media.getSource());

                // The local copy lets the error handler recognise its own player after mediaPlayer
                // has moved on to another item.
                MediaPlayer player = mediaPlayer = new MediaPlayer(media);

                mediaPlayer.setOnError(
                        () ->
                        {
                            // Errors from stale players are ignored. Only the current one retries,
                            // with the same Media and one less retry; the budget counts down from
                            // 5 to 0 before the final message is printed.
                            if (player == mediaPlayer) {
                                System.err.println(
                                        strings[19] +
                                                mediaPlayer.getError());

                                if (recoverCount > 0) {
                                    playMedia(media, recoverCount - 1);
                                } else {
                                    System.err.println(
                                            strings[60]);
                                }
                            }
                        }
                );

                mediaView.setMediaPlayer(mediaPlayer);
                mediaPlayer.play();

                int mediaPlayerHashCode = mediaPlayer.hashCode();
                log(curThread +
                        strings[74] +
                        mediaPlayerHashCode);
            } else {
                // With no media, the view is detached from any player and the video card stays
                // empty.
                log(curThread +
                        strings[80]);
                mediaView.setMediaPlayer(null);
            }

        }
    }

    /**
     * DEBUG is a false constant, so nothing is printed unless it is changed.
     */
    private void log(String text) {
        if (DEBUG) {
            System.err.println(text);
        }
    }

    /**
     * Captures the player before nulling the field, so the queued stop and dispose act on that
     * exact player and a later playMedia does not dispose it a second time.
     */
    final void stopPlayer() {

        final MediaPlayer curPlayer = mediaPlayer;
        if (curPlayer != null) {
            Platform.runLater(() ->
            {
                curPlayer.stop();
                curPlayer.dispose();
            });
            mediaPlayer = null;
        }
    }

    /**
     * Skips intermediate events while a selection is still changing; a cleared selection passes
     * null to showItem, which shows the placeholder card.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            showItem(getSelectedItem());
        }
    }

    private MediaItem getSelectedItem() {
        return itemList.getSelectedValue();
    }


    /**
     * Installs or removes the drop target only on a real change of state.
     */
    private void setDropEnabled(boolean onOff) {

        if (onOff != dropEnabled) {
            dropEnabled = onOff;
            if (onOff) {
                getContentPane().setDropTarget(dropTarget);
            } else {
                getContentPane().setDropTarget(null);
            }
        }
    }



    /**
     * Rebuilds the model from the collection. If the previously selected item is still present it
     * is reselected and scrolled into view; otherwise the first row is selected, or, when the list
     * is empty, showItem gets null and shows the placeholder card.
     */
    private void refreshList() {
        MediaItem previousSelection = getSelectedItem();

        listModel.removeAllElements();
        if (collection == null) {
            showItem(null);
        } else {
            listModel.addAll(collection.getItems());

            if (listModel.contains(previousSelection)) {
                itemList.setSelectedValue(previousSelection, true);
                showItem(getSelectedItem());
            } else {
                if (!listModel.isEmpty()) {
                    itemList.setSelectedIndex(0);
                }
                showItem(getSelectedItem());
            }
        }
    }

    /**
     * Forgets the collection, empties the list and restores the base title; showCollection relies
     * on this before it sets a new collection.
     */
    private void reset() {
        collection = null;
        refreshList();
        updateTitle("");
    }


    /**
     * Compares by identity, so only removal of the collection currently shown resets the dialog.
     */
    public void onCollectionRemoved(Node7 removed) {
        if (collection == removed) {
            reset();
        }
    }

    /**
     * Every branch returns true, so all keys count as matched while the dialog is registered.
     * Delete removes the selection only on KEY_PRESSED, so the release event for the same key does
     * not remove a second item.
     */
    @Override
    public boolean matches(KeyEvent keyEv) {

        switch (keyEv.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
                return true;

            case KeyEvent.VK_DELETE:
                if (keyEv.getID() == KeyEvent.KEY_PRESSED) {
                    removeSelected();
                }
                return true;
            default:
                return true;

        }
    }



    /**
     * Makes the dialog visible first, which also registers the key matcher. The collection must
     * not be null, because its current item is shown after the rebuild, overriding whatever
     * refreshList displayed, and the dialog is then brought to the front.
     */
    public void showCollection(MediaCollection mediaCollection) {

        if (!isVisible()) {
            setVisible(true);
        }
        reset();
        collection = mediaCollection;
        refreshList();
        showItem(collection.getCurrentItem());
        toFront();
    }


    /**
     * Keeps key-matcher registration in step with visibility by adding or removing it before the
     * window state changes.
     */
    @Override
    public void setVisible(boolean onOff) {
        if (onOff) {
            AppContext3.getInstance().addKeyMatcher((KeyMatcher) this);

        } else {
            AppContext3.getInstance().removeKeyMatcher((KeyMatcher) this);
        }
        super.setVisible(onOff);

    }




    @Override
    public void onContextChanged(ContextHolder contextEvent) {
        // Any ITEM_DELETED event resets the viewer, without checking which item was removed.
        switch (contextEvent.getType()) {
            case ITEM_DELETED:
                // If current item has been deleted, clear the viewer
                reset();
                break;
            default:
                break;
        }

    }


    @Override
    public void onChangeEvent(ChangeEvent4 evt) {

        var changeType = evt.getType();
        // Only selection changes are handled; all other change types are ignored.
        switch (changeType) {
            case SELECTION_CHANGED:
                final MediaCollection selectedCollection;
                Set<Node7> nodes = evt.getNodes();

                // A collection is chosen only when exactly one node is selected and that node is a
                // MediaCollection; for example, two selected collections, or a single node of
                // another type, give null.
                if (CollectionUtil.isEmpty(nodes) || nodes.size() > 1) {
                    selectedCollection = null;

                } else {
                    Node7 node = (Node7) CollectionUtil.getFirst(nodes);

                    selectedCollection = node
                            instanceof MediaCollection ?
                            (MediaCollection) node : null;
                }

                // With a valid collection the buttons are enabled, and the view switches only when
                // the dialog is showing a different collection.
                if (selectedCollection != null) {
                    addButton.setEnabled(true);
                    removeButton.setEnabled(true);

                    // If media browser dialog is showing with another model,
                    if (isShowing()) {

                        if (collection != selectedCollection) {
                            showCollection(selectedCollection);
                        }
                    }

                } else {
                    // Without a valid collection and while visible, the buttons are disabled, the
                    // title is cleared, the view is reset and the dialog is disposed.
                    if (isVisible()) {

                        addButton.setEnabled(false);
                        removeButton.setEnabled(false);

                        updateTitle("");

                        if (isVisible()) {
                            reset();
                            this.dispose();
                        }
                    }

                }
                break;
            default:
                break;

        }
    }

    static {
        // Fills an 83-entry table from two packed parts. Each part is cut into pieces, and each
        // piece is decoded into one string.
        String[] decoded = new String[83];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int pieceLength = 62;
        // Offset starts at -1 because the loop increments it before reading each piece; the first
        // piece of the first part is 62 characters long.
        int offset = -1;
        boolean lastPart = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + pieceLength).toCharArray();
            int index = 0;
            // each character is XORed with 110 and a key that repeats every 7 characters
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 10;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 16;
                        break;
                    case 4:
                        key = 112;
                        break;
                    case 5:
                        key = 104;
                        break;
                    default:
                        key = 117;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (110 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a piece, the character that follows it holds the next piece's length, and the
            // increment at the top of the loop steps past that character.
            if ((offset += pieceLength) < packedLength) {
                pieceLength = packed.charAt(offset);
                continue;
            }
            // When the first part is used up, the second part starts with a 31-character piece;
            // once that part also ends, the loop exits.
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = "".length();
            pieceLength = 31;
            offset = -1;
        }
        // Card names and the media filter can only be set up after the table is built.
        strings = decoded;
        imageCardName = strings[73];
        videoCardName = strings[49];
        emptyCardName = strings[32];
        // The filter takes one description followed by six extensions.
        mediaFileFilter = strings[57] == null ? null : new FileNameExtensionFilter(
                strings[33], strings[57], strings[35], strings[65], strings[36], strings[52], strings[48]);
    }


}
