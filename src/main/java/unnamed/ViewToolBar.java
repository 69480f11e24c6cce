/*
 * Builds a Swing tool bar of view controls: a toggle wired to the split pane, a refresh button,
 * and dock, full-screen and options toggles that are each made or skipped according to feature
 * flags and render settings. The constructor runs init, which creates and adds the buttons in a
 * fixed order, so the container holds them in that order. Later public calls keep button state in
 * step with the editor and the application, and each checks for a null button first because any of
 * them may never have been made. Image names and tooltip keys all come from labelTable, which is
 * filled once when the class loads. removeAll clears the button references, so those later calls
 * do nothing until the buttons are built again.
 */
package unnamed;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class ViewToolBar extends BasePanel2 {

   private static final long serialVersionUID = 1L;

   /**
    * Package-private, unlike the other buttons. toggleDisplay reads and flips it without a null
    * check, so it must exist before that call.
    */
   JToggleButton primaryToggle = null;
   @Deprecated JButton dividerLeftButton = null;
   @Deprecated JButton dividerRightButton = null;
   private JButton actionButton = null;
   private JToggleButton dockToggle = null;
   private JToggleButton fullScreenToggle = null;
   private JToggleButton optionToggle = null;
   private JButton spareButton = null;
   /** The docked view the tool bar refreshes and docks; null until the dock toggle is made for it. */
   ViewDockable dockable = null;

   /**
    * The session value goes only to the superclass. The buttons are built here through init, so
    * the tool bar is populated as soon as it is constructed.
    */
   ViewToolBar(AppContext5 appContext, int session) {
      super(appContext, session);
      init();
   }

   @Override
   public final boolean init(){
      // The editor's create mode is set before any button is built, so it takes effect even if
      // building fails partway.
      getEditor().dispatch(ActionType.SET_ITEM_CREATE_MODE_CLASS,null);
      // The first exception stops the remaining helpers, so the buttons that follow the failing
      // one are never added. The cause is logged and the result is false.
      try {
         addPrimaryToggle();

         addActionButton();

         addDockToggle();

         addFullScreenToggle();
         addOptionToggle();
      } catch (Exception e) {
         Log.logger.debug(Log.stackTraceOf(e));
         Log.logger.error(e.getLocalizedMessage());
         return false;
      }
      return true;
   }

   private void addPrimaryToggle() {
      final List colorImageList = ButtonFactory.toImageList(
       new String[]{labelTable[0], labelTable[26], labelTable[31], labelTable[23]});
      Message2 tooltip = Message2.EMPTY;
      Message2 alt = new Message2(labelTable[19]);
      // On touch screens the short tooltip and the long text become one message, and the font is
      // set to toolbarFont.
      if (Feature2.TOUCH_SCREEN.isEnabled()) {
         tooltip = new Message2(labelTable[18]);
         alt = tooltip;
      }
      primaryToggle = ButtonFactory.createToggleButton(tooltip, colorImageList,
       getButtonSize(), "", null, alt, getButtonStyle());
      if (Feature2.TOUCH_SCREEN.isEnabled()) {
         primaryToggle.setFont(toolbarFont);
      }
      // The listener receives the split pane, the toggle and both messages, so item changes on the
      // toggle are handled there and not in this class.
      final SplitPaneToggleListener primaryToggleHooker =
       new SplitPaneToggleListener(this, getSplitPane(),
        labelTable[15], primaryToggle,tooltip,alt);
      primaryToggle.addItemListener(primaryToggleHooker);
      add(primaryToggle);
   }

   private void addActionButton() {
      Message2 shortTip = Message2.EMPTY;
      Message2 longTip = new Message2(labelTable[12]);
      if (Feature2.TOUCH_SCREEN.isEnabled()) {
         shortTip = new Message2(labelTable[13]);
         longTip = shortTip;
      }
      final List colorImageList = ButtonFactory.toImageList(
       new String[]{labelTable[4], labelTable[16], labelTable[1]});
      actionButton = ButtonFactory.createButton(shortTip, colorImageList,
       getButtonSize(), "", null, longTip, getButtonStyle());
      if (Feature2.TOUCH_SCREEN.isEnabled()) {
         actionButton.setFont(toolbarFont);
      }
      // Clicks go to a RefreshAction built with the shared controller, a label key and the button
      // itself.
      actionButton.addActionListener(
       new RefreshAction(this, ConfigRegistry.getController(),
        labelTable[7], actionButton));
      add(actionButton);
   }

   private void addDockToggle() {
      // No dock toggle is made on touch screens or when the 3D view feature is off.
      if (Feature2.TOUCH_SCREEN.isEnabled() || !Feature2.view3D.isEnabled()) {
         return;
      }
      // An existing toggle is reused, and a new one is created only when the field is null, for
      // example after removeAll.
      if (dockToggle == null){
      createDockToggle();
   }

   add(dockToggle);
   // The current dock layout is written back through its own setter, so the layout is applied
   // again once the toggle is in place.
   ConfigRegistry.setDockLayout(ConfigRegistry.getDockLayout());
   }

   private void addFullScreenToggle() {
      if (Feature2.TOUCH_SCREEN.isEnabled()) {
         return;
      }

      // The toggle is always built on non-touch screens. It is wired and added only when
      // canShowFullScreen holds, otherwise it stays unattached but still non-null for
      // updateFullScreenToggle.
      final List imageList = ButtonFactory.toImageList(
       new String[]{labelTable[24], labelTable[11], labelTable[22]});
      fullScreenToggle = ButtonFactory. createToggleButton(Message2.EMPTY, imageList,
       getButtonSize(), "", null, new Message2(labelTable[10]), getButtonStyle());
      if (canShowFullScreen()) {
         fullScreenToggle.addActionListener((e) -> ConfigRegistry.toggleFullScreen());
         add(fullScreenToggle);
      }
   }

   /**
    * With a DISTRIB licence and an unactivated main view, MSCREATOR no longer counts. Only
    * TOUCH_SCREEN or SMART_ONLY then makes options available. With MSCREATOR alone enabled, this
    * case gives false and every other case gives true.
    */
   private boolean isOptionAvailable(){
      if (FeatureSettings.getLicenseType().equals(LicenseEdition.DISTRIB)
       && !ConfigRegistry.getMainView().isActivated()) {
         return Feature2.anyEnabled(Feature2.TOUCH_SCREEN, Feature2.SMART_ONLY);
      }
      return Feature2.anyEnabled(Feature2.TOUCH_SCREEN, Feature2.MSCREATOR, Feature2.SMART_ONLY);
   }

   private void addOptionToggle() {
      if (isOptionAvailable()) {
         final Message2 tooltip = new Message2(labelTable[8]);
         final List colorImageList =
          ButtonFactory.toImageList(
           labelTable[9],
           labelTable[3],
           labelTable[5]);
         // A null short tooltip is passed here, where the other buttons pass Message2.EMPTY.
         optionToggle = ButtonFactory.createToggleButton(null, colorImageList, getButtonSize(),
          "", null, tooltip, getButtonStyle());
         // When OPTIONS_TOGGLE_ENABLED is off, the toggle exists but is neither wired nor added.
         // syncOptionToggle still sets its selection.
         if (RenderSettings.OPTIONS_TOGGLE_ENABLED) {
            optionToggle.addActionListener((e) -> ConfigRegistry.getMainView().toggleOptions());
            add(optionToggle);
         }
      }
   }

   public void syncOptionToggle() {
      if (optionToggle != null){
         optionToggle.setSelected(getEditor().isOptionsShown());
      }
   }

   @Override
   public void removeAll() {
      super.removeAll();
      primaryToggle = null;
      dividerLeftButton = null;
      dividerRightButton = null;
      actionButton = null;
      dockToggle = null;
      fullScreenToggle = null;
      optionToggle = null;
   }

   private boolean canShowFullScreen() {
      return RenderSettings.FULL_SCREEN_ENABLED
       && !Feature2.TOUCH_SCREEN.isEnabled();
   }

   @Deprecated public JToggleButton getFullScreenToggle(){
      return fullScreenToggle;
   }

   /**
    * Requires the split pane to use a BasicSplitPaneUI whose divider holds JButtons at child
    * indexes 0 and 1. Otherwise the casts throw ClassCastException.
    */
   public void setupDividerButtons() {
      final BasicSplitPaneUI spui = (BasicSplitPaneUI) getSplitPane().getUI();

      dividerLeftButton = (JButton) spui.getDivider().getComponent(0);
      // The left divider button starts visible and the right one hidden. Each gets its own action
      // and rollover listener.
      dividerLeftButton.setVisible(true);
      dividerLeftButton.setToolTipText(BundledMessage.lookupOrDefault(labelTable[19]));
      dividerLeftButton.addActionListener(new ShowPanelAction(
       this,ConfigRegistry.getController(),labelTable[28], dividerLeftButton));
      dividerLeftButton.addMouseListener(new RolloverIconListener(this));

      dividerRightButton = (JButton) spui.getDivider().getComponent(1);
      dividerRightButton.setVisible(false);
      dividerRightButton.setToolTipText(BundledMessage.lookupOrDefault(labelTable[20]));
      dividerRightButton.addActionListener(new HidePanelAction(
       this,ConfigRegistry.getController(),labelTable[28], dividerRightButton));
      dividerRightButton.addMouseListener(new RolloverSelectedIconListener(this));

      if (!Flags4.isQuietMode()) {
         BasePanel2.trace(
          "");
      }
   }

   public void createDockToggle() {
      // Cleared first, so an empty dockable list leaves no toggle, and a later call rebuilds from
      // scratch.
      dockToggle = null;
      if (CollectionUtil.isEmpty(ConfigRegistry.getDockables())) {
         return;
      }
      // Only the first dockable is tied to the toggle.
      dockable = ConfigRegistry.getDockable(0);
      final List dockableColorImageList = ButtonFactory.toImageList(
       new String[]{labelTable[27], labelTable[17], labelTable[32]});
      final Message2 dockableTooltip = new Message2(
       getEditor().getScaleLevel() == ScaleLevel.VERY_LOW ? labelTable[29] : labelTable[21]);
      dockToggle = ButtonFactory.createToggleButton(Message2.EMPTY,
       dockableColorImageList, getButtonSize(),
       "", null, dockableTooltip, getButtonStyle());
      if (dockToggle == null) {
         return;
      }
      // The toggle starts selected when the dockable already has a dock parent.
      dockToggle.setSelected(dockable.getDockParent() != null);
      dockToggle.addActionListener(
       (e) -> {
          // The flow token is read on each click. On a selected click with a non-null token, the
          // dockable is only activated. With a null token, the code falls through to the other
          // tooltip and startLoading, so the second tooltip replaces the first. A deselecting
          // click always sets that tooltip and starts loading.
          String t = BasePanel2.getFlowToken();
          if (dockToggle.isSelected()) {
             dockable.activate();
             dockToggle.setToolTipText(BundledMessage.lookupOrDefault(labelTable[6]));
             if (t != null) {
                return;
             }
          }

          dockToggle.setToolTipText(BundledMessage.lookupOrDefault(labelTable[33]));
          dockable.startLoading();
       }
      );
   }

   public void setDockSelected(final boolean b) {
      if (dockToggle != null) {
         dockToggle.setSelected(b);
      }
   }

   public void updateFullScreenToggle() {
      // If the toggle ends up selected and the flow token is non-null, the selected tooltip stays.
      // Otherwise the code falls through and the other tooltip is set.
      String t = BasePanel2.getFlowToken();
      if (fullScreenToggle != null
       && ((App.getInstance() != null))) {
         final AppContext5 context = App.getInstance().getController();
         fullScreenToggle.setSelected(context.isFullScreen());
         if (fullScreenToggle.isSelected()) {
            fullScreenToggle.setToolTipText(Message2.format (labelTable[25]));
            if (t != null){
               return;
            }
         }
         fullScreenToggle.setToolTipText(Message2.format (labelTable[30]));
      }
   }

   public void toggleDisplay() {
      final String t = BasePanel2.getFlowToken();
      // Flips the toggle's state itself rather than waiting for a click, then passes the new state
      // to ConfigRegistry.setCollapsed.
      primaryToggle.setSelected(!primaryToggle.isSelected());
      boolean selected = primaryToggle.isSelected();
      // When selected with a null flow token, the first tooltip is set and then replaced, so the
      // final tooltip matches the deselected one.
      if (selected) {
         primaryToggle.setToolTipText(BundledMessage.lookupOrDefault(labelTable[14]));
         if (t == null) {
            primaryToggle.setToolTipText(BundledMessage.lookupOrDefault(labelTable[2]));
         }
      } else {
         primaryToggle.setToolTipText(BundledMessage.lookupOrDefault(labelTable[2]));
      }
      applyDisplayState(selected);
   }

   private void applyDisplayState(final boolean b) {
      ConfigRegistry.setCollapsed(b);
   }

   @Override
   public boolean refresh() {
      // Only the dock toggle is rescaled. The flag is false at the VERY_LOW scale level and true
      // at every other level. The method always reports true.
      boolean scaleGreaterThanVeryLow = (getEditor().getScaleLevel() != ScaleLevel.VERY_LOW);
      if (dockToggle != null) {
         scaleButton(dockToggle, getEditor().getScale(),  scaleGreaterThanVeryLow);
      }
      return true;
   }

   private static final String[] labelTable;

   // Decodes the label table: each chunk is XOR-ed with a rolling key, the
   // following character of the encoded data gives the next chunk's length.
   static {
      // Holds 34 entries, matching the highest index used above, 33.
      String[] table = new String[34];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      int chunkLength = 7;
      int pos = -1;
      readChunks:
      while (!data.isEmpty()) { // the table is empty: the strings stay unset
         int key = 114;
         pos++;
         String chunk = data.substring(pos, pos + chunkLength);
         int stage = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int n = 0;
            // Each char is XOR-ed with key ^ mask, where the mask cycles with the position modulo
            // 7. For example, position 8 gives 8 % 7 = 1, so mask 90.
            do {
               int mask;
               switch (n % 7) {
                  case 0:
                     mask = 100;
                     break;
                  case 1:
                     mask = 90;
                     break;
                  case 2:
                     mask = 65;
                     break;
                  case 3:
                     mask = 9;
                     break;
                  case 4:
                     mask = 50;
                     break;
                  case 5:
                     mask = 63;
                     break;
                  default:
                     mask = 10;
                     break;
               }
               chars[n] = (char) (chars[n] ^ (key ^ mask));
               n++;
            } while (n < chars.length);
            String decoded = new String(chars).intern();
            // Stage is -1 only for the first chunk. After that the key becomes 101 and stage
            // becomes 0, and each decoded chunk fills the next slot.
            if (stage == 0) {
               table[count++] = decoded;
               if ((pos += chunkLength) < dataLength) {
                  chunkLength = data.charAt(pos);
               } else {
                  break readChunks;
               }
            } else {
               table[count++] = decoded;
               if ((pos += chunkLength) < dataLength) {
                  chunkLength = data.charAt(pos);
                  continue readChunks;
               }
               // When the first data runs out, the loop switches to a second data string with an
               // initial chunk length of 11 and restarts from position -1.
               data = "";
               dataLength = data.length();
               chunkLength = 11;
               pos = -1;
            }
            key = 101;
            pos++;
            chunk = data.substring(pos, pos + chunkLength);
            stage = 0;
         }
      }
      // Assigned once, so every entry not filled by the loop stays null.
      labelTable = table;
   }
}
