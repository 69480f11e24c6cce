package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import geom.DoublePoint3;
import org.jogamp.vecmath.Tuple3f;

/**
 Builder for creating context menu entries for elements.
 This record encapsulates all the data needed to create and configure context menus,
 including the view context, the action, the element list, and the originating component.

 @param view the view the generated entries act on
 @param action the action kind specifying which menu type to create (SHOW, HIDE, ISOLATE, LOCATE, etc.)
 @param entries the list the generated menu entries are added to
 @param elements the list of elements for which the context menu is being created
 @param component the component the menu was opened from
 @param enabled whether the menu action is enabled
 @param core the context notified after a selection change, may be null
 */

public record ContextMenu(Measure2 view, ActionKind action,
                          List<MenuEntry> entries, List<Archive> elements,
                          Component component, boolean enabled,
                          @Nullable AppContext5 core) {

   private static final String DEFAULT_ICON;
   private static final String[] strings;

   // Decodes the string table used for menu labels and icons.
   static {
      String[] decoded = new String[37];
      int count = 0;
      String data = "";
      int dataLength = ""
            .length();
      char chunkLength = '\u001d';
      int pos = -1;
      int key = 121;
      boolean secondPart = false;
      while (!data.isEmpty()) { // the table is empty: the strings stay unset
         pos++;
         decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
         if ((pos += chunkLength) < dataLength) {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (secondPart) {
            break;
         }
         data = "";
         dataLength = ""
               .length();
         chunkLength = '&';
         pos = -1;
         key = 61;
         secondPart = true;
      }
      strings = decoded;
      DEFAULT_ICON = strings[34];
   }

   private static String decode(String chunk, int key) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
         int mask = switch (index % 7) {
            case 0 -> 122;
            case 1 -> 58;
            case 2 -> 117;
            case 3 -> 50;
            case 4 -> 120;
            case 5 -> 60;
            default -> 21;
         };
         chars[index] = (char) (chars[index] ^ (key ^ mask));
         index++;
      } while (index < chars.length);
      return new String(chars).intern();
   }

   /**
    * Validates the required components.
    *
    * @throws NullPointerException if {@code view}, {@code action}, {@code entries},
    *         or {@code elements} is null
    */
   public ContextMenu {
      Objects.requireNonNull(view);
      Objects.requireNonNull(action);
      Objects.requireNonNull(entries);
      Objects.requireNonNull(elements);
   }

   /**
    * Creates a menu builder whose {@code enabled} flag is derived from the action and the views.
    *
    * @param fromView the view context from which the menu was initiated
    */
   public ContextMenu(Measure2 view, ActionKind action,
                      List<MenuEntry> entries, List<Archive> elements,
                      Component component, Measure2 fromView, AppContext5 core) {
      this(view, action, entries, elements, component, shouldShow(action, view, fromView), core);
   }

   /**
    * Dispatches to the method building the entries for the action type.
    * Logs and ignores unknown actions.
    *
    * @return {@code true} if entries were added
    */
   public boolean execute() {
      return switch (action) {
         case LOCATE -> executeView();
         case SHOW -> executeSelectPane();
         case HIDE -> executeBulk();
         case ISOLATE -> executeSubtree();
         default -> {
            Log.LOGGER.debug(strings[22], action);
            yield false;
         }
      };
   }

   /**
    * Builds the locate entries for the target view.
    *
    * @return {@code true} if entries were added
    */
   private boolean executeView() {
      return switch (view) {
         case POV -> executeSingle();
         case TOP_VIEW -> addSelectionEntries();
         case VIEW3D -> addExploreEntry();
         case GROUP_BROWSER -> executeSelectionChange();
         case ALL -> executeLocate();
         case EXPLORE -> executeOpenFolder();
         default -> false;
      };
   }

   /**
    * Adds the entry for the top view.
    * Dispatches to either bulk action (for multiple elements) or single element rendering
    * depending on the number of elements present.
    *
    * @return {@code true} if entries were successfully added to the menu
    */
   private boolean addSelectionEntries() {
      return elements.size() > 1 ? EntryBuilder.addAction(enabled, entries, () -> refreshElements(elements))
            : EntryBuilder.addRenderAction(elements.get(0), enabled, entries);
   }

   /**
    * Shows the given elements in the top view and centres the camera on the
    * combined centre of their bounds.
    *
    * @param list the list of elements to refresh
    */
   public void refreshElements(List<Archive> list) {
      boolean running = Application.isRunning();
      if (CollectionUtil.isEmpty(list)) {
         return;
      }
      BoundingBox2 combinedBBox = new BoundingBox2();
      for (Archive element : list) {
         element.setTopViewVisible(true, true);
         BoundingBox2 elementBBox = element.getBounds();
         if (!BoundingBox2.isValid(elementBBox) && running) {
            // Skip elements without valid bounds
            continue;
         }
         // Combine into overall bbox
         combinedBBox.add(Options2.apply(elementBBox.getCenter(), element.getOptions()));
      }
      DoublePoint3 combinedCenter = combinedBBox.getCenter();
      AppContext3.getInstance().getViewManager().getCamera().centerOn(combinedCenter, (Options2) null, -1.0);
      if (AppContext3.getInstance() instanceof App app) {
         // Ensure scene view updates
         app.refresh();
      }
   }

   /**
    * Adds the entry that shows all selected elements in the target view.
    *
    * @return {@code true} if entries were successfully added
    */
   private boolean executeSelectPane() {
      return switch (view) {
         case POV -> {
            addEntry(strings[8], strings[11], () -> {
               for (Archive element : elements) {
                  element.setPovVisible(true, true);
               }
            });
            yield true;
         }
         case TOP_VIEW -> {
            addEntry(strings[16], strings[30], () -> {
               for (Archive element : elements) {
                  element.setTopViewVisible(true, true);
               }
            });
            yield true;
         }
         case VIEW3D -> {
            if (currentApp().isSceneEnabled() && addEntry(strings[23], strings[12], () -> {
               for (Archive element : elements) {
                  element.set3DVisible(true, true);
               }
            })) {
               yield true;
            }
            yield false;
         }
         case ALL -> {
            addEntry(strings[31], strings[11], () -> {
               for (Archive element : elements) {
                  element.setAllViewsVisible(true, true);
               }
            });
            yield true;
         }
         default -> false;
      };
   }

   /**
    * Adds the entry that hides all selected elements in the target view.
    *
    * @return {@code true} if entries were successfully added
    */
   private boolean executeBulk() {
      return switch (view) {
         case POV -> {
            addEntry(strings[20], strings[4], () -> {
               for (Archive element : elements) {
                  element.setPovVisible(false, true);
               }
            });
            yield true;
         }
         case TOP_VIEW -> {
            addEntry(strings[26], strings[14], () -> {
               for (Archive element : elements) {
                  element.setTopViewVisible(false, true);
               }
            });
            yield true;
         }
         case VIEW3D -> {
            if (currentApp().isSceneEnabled() && addEntry(strings[6], strings[25], () -> {
               for (Archive element : elements) {
                  element.set3DVisible(false, true);
               }
            })) {
               yield true;
            }
            yield false;
         }
         case ALL -> {
            addEntry(strings[36], strings[13], () -> {
               for (Archive element : elements) {
                  element.setAllViewsVisible(false, true);
               }
            });
            yield true;
         }
         default -> false;
      };
   }

   /**
    * Adds the entry that isolates the selected elements in the target view:
    * all children of the root are hidden there, then the selected elements are shown.
    *
    * @return {@code true} if entries were successfully added
    */
   private boolean executeSubtree() {
      List<ElementBuilder> tops = ElementBuilder.snapshot();
      return switch (view) {
         case POV -> {
            addEntry(strings[35], strings[0], () -> {
               for (ElementBuilder child : tops) {
                  child.getElement().setPovVisible(false, true);
               }
               for (Archive element : elements) {
                  element.setPovVisible(true, true);
               }
            });
            yield true;
         }
         case TOP_VIEW -> {
            addEntry(strings[7], strings[11], () -> {
               for (ElementBuilder child : tops) {
                  child.getElement().setTopViewVisible(false, true);
               }
               for (Archive element : elements) {
                  element.setTopViewVisible(true, true);
               }
            });
            yield true;
         }
         case VIEW3D -> {
            if (currentApp().isSceneEnabled() && addEntry(strings[28], strings[11], () -> {
               for (ElementBuilder child : tops) {
                  child.getElement().set3DVisible(false, true);
               }
               for (Archive element : elements) {
                  element.set3DVisible(true, true);
               }
            })) {
               yield true;
            }
            yield false;
         }
         case ALL -> {
            addEntry(strings[29], strings[11], () -> {
               for (ElementBuilder child : tops) {
                  child.getElement().setPovVisible(false, true);
                  child.getElement().setTopViewVisible(false, true);
                  child.getElement().set3DVisible(false, true);
               }
               for (Archive element : elements) {
                  element.setPovVisible(true, true);
                  element.setTopViewVisible(true, true);
                  element.set3DVisible(true, true);
               }
            });
            yield true;
         }
         default -> false;
      };
   }

   /**
    * Creates a menu entry for showing the elements in the scene view.
    *
    * @return {@code true} if the entry was created successfully, {@code false} if the scene view is null or inaccessible
    */
   private boolean addExploreEntry() {
      SceneView sceneView = currentApp().getSceneView();
      if (sceneView == null || !currentApp().isSceneEnabled()) {
         return false;
      }
      String stringKey = strings[2];
      String icon = strings[10];
      if (elements instanceof Node7 node) {
         return addEntryForElement(node, entries, icon, stringKey, enabled);
      }
      return addEntry(stringKey, icon, () -> {
         boolean rebuild = Application.isRunning();
         if (elements.size() > 1) {
            currentApp().showAllInScene(sceneView, elements);
            if (rebuild) {
               return;
            }
         }
         currentApp().showInScene(elements.get(0), sceneView, null);
      });
   }

   /**
    * Creates a menu entry that activates the selection handler.
    * Only adds entry if a selection handler other than the current component exists.
    *
    * @return {@code true} if the entry was created successfully,
    *         {@code false} if the selection handler is null or matches the current component
    */
   private boolean executeSelectionChange() {
      SelectionHandler2 sc = currentApp().getSelectionHandler();
      if (sc == null || sc == component) {
         return false;
      }
      return addEntry(strings[17], strings[34], () -> {
         sc.activate();
         if (core != null) {
            core.update();
         }
      });
   }

   /**
    * Adds the entry that locates the elements in all views.
    *
    * @return {@code true} if the entry was successfully added
    */
   private boolean executeLocate() {
      return addEntry(strings[19], strings[32], () -> {
         boolean rebuild = Application.isStopping();
         SceneView sceneView = currentApp().getSceneView();
         if (elements.size() > 1) {
            if (sceneView != null && currentApp().isSceneEnabled()) {
               currentApp().showAllInScene(sceneView, elements);
            }
            currentApp().zoomToAll(elements, elements.get(0).getOptions());
            refreshElements(elements);
            if (!rebuild) {
               return;
            }
         }
         if (sceneView != null && currentApp().isSceneEnabled()) {
            currentApp().showInScene(elements.get(0), sceneView, null);
         }
         currentApp().zoomTo(elements.get(0), null, false, RenderSettings.DEFAULT);
         elements.get(0).highlight();
      });
   }

   /**
    * Adds an entry opening the folder containing the document, if the elements are a document with a path.
    *
    * @return {@code true} if the entry was added
    */
   private boolean executeOpenFolder() {
      boolean rebuild = Application.isStopping();
      Path path = null;
      if (elements instanceof Document3 document) {
         path = document.getPath();
         if (rebuild) {
            path = null;
         }
      }
      if (path == null) {
         return false;
      }
      final Path path1 = path;
      return addEntry(strings[5], strings[34], () -> ChangeSource.openFolder(path1.getParent()));
   }

   @Deprecated
   private static AppContext3 currentApp() {
      return AppContext3.getInstance();
   }

   /**
    * Adds a menu entry to the menu.
    *
    * @param stringKey the resource key for the menu item text
    * @param icon the resource key (icon) for the menu item icon
    * @param runnable the action to execute when the menu item is clicked
    * @return always {@code true}
    */
   private boolean addEntry(@NotNull String stringKey, @Nullable String icon, @Nullable Runnable runnable) {
      ActionProperty el = new ActionProperty(new Message2(stringKey), enabled, icon, runnable);
      entries().add(el);
      return true;
   }

   static boolean runMenu(@NotNull ContextMenu menu) {
      return menu.execute();
   }

   /**
    * Builds one menu per action kind for the given elements and appends a separator.
    *
    * @return {@code true} if at least one menu was added
    */
   public static boolean buildMenus(@NotNull List<MenuEntry> menus, @NotNull List<Archive> elements,
                                    @Nullable MenuContext context, @Nullable AppContext5 core) {
      boolean ignoreErrors = Application.isRunning();
      Component component = context != null ? context.component() : null;
      Measure2 fromView = Application.viewFor(component != null ? component : currentApp().getMainComponent());
      boolean hasMenus = false;
      for (ActionKind actionKind : ActionKind.values()) {
         if (actionKind == ActionKind.UNKNOWN) {
            if (ignoreErrors) {
               continue;
            }
         }
         Menu menu = MenuFactory.createMenu(actionKind.getLabel(),
               actionKind.getIcon());
         List<MenuEntry> entries = new ArrayList<>();
         if (!AppContext3.getInstance().isLimitedMode()) {
            if (!AppContext4.getInstance().getViewpoints(true).isEmpty()) {
               runMenu(new ContextMenu(Measure2.POV, actionKind, entries, elements, component, fromView, core));
            }
            runMenu(new ContextMenu(Measure2.TOP_VIEW, actionKind, entries, elements, component, fromView, core));
            runMenu(new ContextMenu(Measure2.ALL, actionKind, entries, elements, component, fromView, core));
         }
         runMenu(new ContextMenu(Measure2.VIEW3D, actionKind, entries, elements, component, fromView, core));
         if (elements.size() == 1) {
            runMenu(new ContextMenu(Measure2.GROUP_BROWSER, actionKind, entries, elements, component, fromView, core));
         }
         runMenu(new ContextMenu(Measure2.EXPLORE, actionKind, entries, elements, component, fromView, core));
         if (actionKind == ActionKind.LOCATE && elements.size() == 1) {
            ((SubMenu) menu).setHighlighted(true);
            if (!AppContext3.getInstance().isLimitedMode()) {
               Menu existing = Application.findMenu(elements, component);
               if (existing != null) {
                  MenuFactory.addEntries(entries, existing.getEntries());
               }
            }
         }
         if (!entries.isEmpty()) {
            menu.setEntries(entries);
            menus.add(menu);
            hasMenus = true;
         }
      }
      menus.add(new SeparatorProperty());
      return hasMenus;
   }

   public static boolean shouldShow(ActionKind action, Measure2 view, Measure2 fromView) {
      boolean isLocate = action == ActionKind.LOCATE;
      boolean isGroupBrowser = !isLocate && (fromView == Measure2.GROUP_BROWSER || fromView == Measure2.UNKNOWN);
      boolean isPOV = isLocate || (!isGroupBrowser && fromView == Measure2.POV);
      return switch (view) {
         case POV -> isPOV;
         case TOP_VIEW -> fromView == view && !isPOV && !isGroupBrowser;
         case ALL -> isGroupBrowser;
         case GROUP_BROWSER -> false;
         case VIEW3D -> fromView == view && !isPOV && !isGroupBrowser || AppContext3.getInstance().isLimitedMode()
               || AppContext4.getInstance().getViewpoints(true).isEmpty();
         case EXPLORE, UNKNOWN -> false;
      };
   }

   /**
    * Creates and appends a scene view menu entry for a single element.
    * For disc elements, builds a submenu with entries for the disc and its end points.
    *
    * @param node the element to create a menu entry for
    * @param menus the list to append the additional menu entry to
    * @param iconKey the resource key for the menu icon
    * @param stringKey the resource key for the menu label
    * @param enabled whether the menu entry is enabled
    * @return {@code true} if an entry was successfully created
    */
   protected static boolean addEntryForElement(@NotNull Node7 node,
                                               @NotNull List<MenuEntry> menus,
                                               String iconKey, String stringKey,
                                               boolean enabled) {
      boolean rebuild = Application.isStopping();
      AppContext3 currentApp = currentApp();
      SceneView sceneView = currentApp.getSceneView();
      if (sceneView == null) {
         return false;
      }
      if (node instanceof Disc disc) {
         if (!disc.isCollapsed()) {
            Menu menu = MenuFactory.createMenu(new Message2(stringKey), iconKey);
            addPointEntries(disc, sceneView, menu);
            if (menu.isEmpty()) {
               return true;
            }
            // add menu
            menus.add(menu);
            if (!rebuild) {
               return true;
            }
         }
      }
      Runnable runnable = () -> currentApp.showInScene(node, sceneView, null);
      menus.add(new ActionProperty(new Message2(stringKey), enabled, iconKey, runnable));
      return true;
   }

   /**
    * Adds entries to the given menu for the whole disc and for its first and last points,
    * if the disc has at least two points.
    */
   protected static void addPointEntries(@NotNull Disc disc, @Nullable SceneView sceneView, @NotNull Menu menu) {
      List<?> points = disc.getPoints(false);
      if (CollectionUtil.isEmpty(points) || points.size() < 2) {
         return;
      }
      List<MenuEntry> menuEntries = new ArrayList<>();
      AppContext3 currentApp = currentApp();
      String icon = strings[1];
      Message2 label = new Message2(strings[24]);
      Runnable runnable = () -> currentApp.showInScene(disc, sceneView, null);
      menuEntries.add(new ActionProperty(label, true, icon, runnable));
      label = new Message2(strings[9]);
      DoublePoint3 firstPoint = new DoublePoint3((Tuple3f) points.get(0));
      runnable = () -> currentApp.showInScene(disc, sceneView, firstPoint);
      menuEntries.add(new ActionProperty(label, false, icon, runnable));
      DoublePoint3 lastPoint = new DoublePoint3((Tuple3f) points.get(points.size() - 1));
      label = new Message2(strings[3]);
      runnable = () -> currentApp.showInScene(disc, sceneView, lastPoint);
      menuEntries.add(new ActionProperty(label, false, icon, runnable));
      menu.setEntries(menuEntries);
   }

   /**
    * Creates a menu entry for zooming to a single element or handling multiple elements.
    * For multiple elements, zooms to all elements; for a single element, delegates to element-type specific handling.
    *
    * @return {@code true} if the zoom entry was created successfully
    */
   protected boolean executeSingle() {
      String stringKey = strings[15];
      if (elements.size() > 1) {
         String icon = strings[34];
         return addEntry(stringKey, icon, () -> {
            currentApp().zoomToAll(elements, elements.get(0).getOptions());
         });
      } else if (elements.get(0) instanceof Node7 node) {
         return addElementEntry(node, entries, stringKey, strings[34], enabled);
      }
      return addEntry(stringKey, strings[34], () -> currentApp().zoomTo(elements.get(0), null, false, RenderSettings.DEFAULT));
   }

   /**
    * Adds a menu entry for a single element to zoom/navigate to it.
    * For disc elements, builds a submenu with additional point-based navigation options.
    *
    * @param element the element to create a menu entry for
    * @param menus the list to append the additional menu entry to
    * @param stringKey the resource key for the menu label
    * @param icon the resource key for the menu icon
    * @param enabled whether the menu entry is enabled
    * @return {@code true} if an entry was successfully created
    */
   protected static boolean addElementEntry(Node7 element,
                                            List<MenuEntry> menus,
                                            String stringKey, String icon,
                                            boolean enabled) {
      AppContext3 currentApp = currentApp();
      if (element instanceof Disc disc) {
         if (!disc.isCollapsed()) {
            Menu menu = MenuFactory.createMenu(new Message2(stringKey), icon);
            return addPointEntriesTo(disc, menus, menu);
         }
      }
      Runnable runnable = () -> currentApp.zoomTo(element, null, false, RenderSettings.DEFAULT);
      menus.add(new ActionProperty(new Message2(stringKey), enabled, icon, runnable));
      return true;
   }

   /**
    * Builds and adds point-based navigation submenu entries for a disc element.
    * Creates navigation options for full extent view and point-specific zooms.
    *
    * @param disc the disc element for which to create point navigation entries
    * @param menus the list to append the menu entry to
    * @param menu the menu to populate with point navigation items
    * @return {@code true} if the menu was successfully populated and added
    */
   protected static boolean addPointEntriesTo(Disc disc,
                                              List<MenuEntry> menus,
                                              Menu menu) {
      List<?> points = disc.getPoints(false);
      if (CollectionUtil.isEmpty(points) || points.size() < 2) {
         return false;
      }
      AppContext3 currentApp = currentApp();
      List<MenuEntry> menuEntries = new ArrayList<>();
      ((SubMenu) menu).setHighlighted(true);
      String icon = strings[27];
      Message2 label = new Message2(strings[18]);
      Runnable runnable = () -> currentApp.zoomTo(disc, null, false, RenderSettings.DEFAULT);
      menuEntries.add(new ActionProperty(label, true, icon, runnable));
      label = new Message2(strings[33]);
      DoublePoint3 firstPoint = new DoublePoint3((Tuple3f) points.get(0));
      runnable = () -> currentApp.zoomTo(disc, firstPoint, false, RenderSettings.DEFAULT);
      menuEntries.add(new ActionProperty(label, false, icon, runnable));
      DoublePoint3 lastPoint = new DoublePoint3((Tuple3f) points.get(points.size() - 1));
      label = new Message2(strings[21]);
      runnable = () -> currentApp.zoomTo(disc, lastPoint, false, RenderSettings.DEFAULT);
      menuEntries.add(new ActionProperty(label, false, icon, runnable));
      menu.setEntries(menuEntries);
      menus.add(menu);
      return true;
   }

   @Nullable
   public AppContext5 core() {
      return core;
   }
}
