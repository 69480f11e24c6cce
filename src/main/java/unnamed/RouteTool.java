/*
 * Fits a sphere to a set of picked points and stores it in the library, optionally improving it
 * with a second fit against cloud points near its surface. Points come from the tool's Hit
 * handles, or, while the shared collecting mode is on, from the nodes gathered by onHover. reload
 * starts a session by activating the selector and creating the collection list, and dispose ends
 * it. fetchValue picks the point source and hands it to solveRoute, which builds, compares and
 * returns the resulting SphereObject.
 */
package unnamed;

import geom.DoublePoint3;
import app.render.IsolationFilter;
import app.render.IsolationMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.swing.JToolBar;

public class RouteTool extends ToolbarAction {
    /**
     * Static, so every RouteTool instance sees the same mode; it chooses the option set in
     * buildOptions, whether onHover gathers points, and whether fetchValue uses the gathered list
     * or the handles.
     */
    static boolean collecting;
    /**
     * Created empty by reload and set to null by dispose; onHover appends to it only while
     * collecting.
     */
    List<PointState> collected;
    private Selector selector;
    /**
     * Enables the refinement pass in solveRoute; only the four-argument constructor can turn it
     * off.
     */
    private boolean extendedSearch = true;
    private static final String[] strings;

    /**
     * Unlike the other constructors this one gives its Selector strings[11]; each constructor
     * creates the selector and hides the tool.
     */
    public RouteTool() {
        this.selector = new Selector(this, strings[11]);
        this.setVisible(false);
    }

    public RouteTool(int index, List<ButtonFactory> factories) {
        super(index, factories);
        this.selector = new Selector(this, strings[1]);
        this.setVisible(false);
    }

    public RouteTool(List<MenuEntry> entries, int index) {
        // Delegates with extended search enabled.
        this(entries, index, true);
    }

    public RouteTool(List<MenuEntry> entries, int index, boolean extended) {
        super(entries, index);
        this.selector = new Selector(this, strings[1]);
        this.extendedSearch = extended;
        this.setVisible(false);
    }

    public RouteTool(JToolBar toolbar, int index) {
        super(toolbar, index);
        this.selector = new Selector(this, strings[1]);
        this.setVisible(false);
    }

    @Override
    public List<ClassBinding> buildOptions() {
        // Two Hit bindings while collecting, four otherwise.
        List<ClassBinding> options = collecting ? CollectionUtil.listOf(new ClassBinding[] {new ClassBinding(Hit.class, new Message2(strings[14]), null), new ClassBinding(Hit.class, new Message2(strings[9]), null)}) : CollectionUtil.listOf(new ClassBinding[] {new ClassBinding(Hit.class, new Message2(strings[3]), null), new ClassBinding(Hit.class, new Message2(strings[2]), null), new ClassBinding(Hit.class, new Message2(strings[9]), null), new ClassBinding(Hit.class, new Message2(strings[12]), null)});
        return options;
    }

    @Override
    public Message2 getIcon() {
        return new Message2(strings[7]);
    }

    @Override
    public String getLabel() {
        return strings[13];
    }

    @Override
    public boolean canAccept(Object object) {
        Flags4[] flags = ToolbarAction.getKeys();
        if (!super.canAccept(object)) {
            return false;
        }
        // The click position is compared with each existing handle's shape so that two handles
        // never share a position.
        DoublePoint3 clickPos = ((Hit) object).getShape();
        int index = 0;
        // without keys the first handle is compared before the bound is checked
        boolean checkBound = flags != null;
        while (true) {
            // The bound is the inherited index field, not getHandleCount.
            if (checkBound && index >= this.index) {
                return true;
            }
            Hit handle = this.getHandle(index);
            if (handle.getShape().equals(clickPos)) {
                // An equal position logs an error and rejects the object.
                Log.logger.error(strings[8]);
                return false;
            }
            ++index;
            checkBound = true;
        }
    }

    @Override
    protected boolean addItem(Entity entity) {
        if (!super.addItem(entity)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean isMouseListening() {
        return true;
    }

    @Override
    public void reload(Object object, Function<Object, Outcome> callback) {
        super.reload(object, callback);
        // reload and dispose are paired: one activates the selector and starts a fresh list, the
        // other deactivates it and drops the list, so collected is null outside a session.
        this.selector.activate();
        this.collected = new ArrayList<PointState>();
    }

    @Override
    protected void dispose() {
        super.dispose();
        this.selector.deactivate();
        this.collected = null;
    }

    @Override
    protected boolean onClick(Hit hit) {
        // Any exception from select is logged and swallowed; the click is still reported as
        // handled.
        try {
            this.select((Entity) hit);
        } catch (Exception e) {
            Log.logger.error(Log.formatException(e));
        }
        return true;
    }

    @Override
    protected boolean onHover(Hit hit) {
        if (!collecting) {
            return false;
        }
        // Points are gathered only once at least one handle exists; the owner is invalidated so
        // that its view can redraw.
        if (this.getHandleCount() > 0) {
            this.collected.add(hit.getNode());
            if (hit.owner != null) {
                hit.owner.invalidate();
            }
        }
        return true;
    }

    @Override
    public Object fetchValue() {
        Flags4[] flags = ToolbarAction.getKeys();
        List<PointState> sourcePoints = new ArrayList<>();
        // In handle mode each handle's shape is wrapped in a SamplePoint; in collecting mode the
        // hover-gathered list is passed on as is.
        if (!collecting) {
            Log.logger.debug(strings[5]);
            int index = 0;
            // Same loop pattern as canAccept, but bounded by getHandleCount.
            boolean checkBound = flags != null;
            while (true) {
                if (checkBound && index >= this.getHandleCount()) break;
                Hit hit = this.getHandle(index);
                DoublePoint3 shape = hit.getShape();
                SamplePoint state = new SamplePoint(shape);
                sourcePoints.add(state);
                ++index;
                checkBound = true;
            }
        } else {
            sourcePoints = this.collected;
        }
        return this.solveRoute(sourcePoints);
    }

    /**
     * Fits a sphere to the stations, optionally refines it against cloud points in a shell around
     * it, stores the winner in the library and returns it. Every early exit calls
     * ScaledEffect.create with null, hides the progress bar and returns null.
     */
    private SphereObject solveRoute(List<PointState> stations) {
        Flags4[] flags = ToolbarAction.getKeys();
        ProgressPanel bar = AppContext3.getInstance() != null ? AppContext3.getInstance().getProgressPanel() : null;
        ProgressPanel.start(bar, Message2.format(strings[6], new Object[0]), 0.0);
        bar.setIndeterminate(true);
        Router router = new Router();
        // The result is read only after fit succeeds.
        if (!router.fit(stations)) {
            ScaledEffect.create((RenderJob)null);
            ProgressPanel.hide(bar);
            return null;
        }
        // When ProgressPanel.isActive reports true for the bar, the fit is discarded in the same
        // way.
        if (ProgressPanel.isActive(bar)) {
            ScaledEffect.create((RenderJob)null);
            ProgressPanel.hide(bar);
            return null;
        }
        // Result layout is the center's x, y and z followed by the radius.
        double[] data = router.getResult();
        DoublePoint3 center = new DoublePoint3(data[0], data[1], data[2]);
        double radius = data[3];
        // Fits larger than Config.maxRadius are rejected, e.g. radius 500 against a maximum of
        // 200.
        if (radius > Config.maxRadius) {
            ScaledEffect.create((RenderJob)null);
            ProgressPanel.hide(bar);
            return null;
        }
        // The current Session supplies the campaign used for coordinates and for every sphere
        // created below.
        Session action = Session.getCurrent();
        if (action == null) {
            ScaledEffect.create((RenderJob)null);
            ProgressPanel.hide(bar);
            return null;
        }
        Campaign ok = action.getCampaign();
        // The fitted center is converted to the campaign's local coordinates before it is used.
        DoublePoint3 localCenter = Options2.toLocal(center, ok);
        List<SettingsBase> cloudLayers = AppContext4.getCloudLayers();
        SphereObject routeSphere = new SphereObject(null, ok);
        routeSphere.setCenter(localCenter, ok, false);
        routeSphere.setRadius(radius, false);
        routeSphere.setText(strings[10], false);
        routeSphere.setSelected(true, false);
        routeSphere.refresh();
        // Parameters of the first sphere, computed against the cloud layers, are the baseline the
        // refined sphere must beat; their string form is stored as a property.
        AbstractParameterSet baseParams = routeSphere.createParameters(cloudLayers, null, false, 0);
        if (baseParams != null) {
            routeSphere.setProperty(strings[4], (Object) baseParams.toString(), false);
        }
        if (this.extendedSearch) {
            // Shell around the first fit: radius 10 gives an outer sphere of 11 and an inner one
            // of 9, so only points near the fitted surface feed the refinement.
            SphereObject bounds2 = new SphereObject(null, ok);
            bounds2.setCenter(localCenter, ok, false);
            bounds2.setRadius(radius * 1.1, false);
            bounds2.refresh();
            SphereObject isolatedSphere = new SphereObject(null, ok);
            isolatedSphere.setCenter(localCenter, ok, false);
            isolatedSphere.setRadius(radius * 0.9, false);
            isolatedSphere.refresh();
            List<AbstractMapFeature> filters = new ArrayList<>();
            filters.add(new IsolationFilter(bounds2));
            List<AbstractMapFeature> maskFilters = new ArrayList<>();
            maskFilters.add(new IsolationFilter(isolatedSphere, IsolationMode.EXCLUDE));
            // Layers are built with the outer sphere as the filter and the inner sphere in EXCLUDE
            // mode as the mask; each element is then cast to PointState.
            List<?> filteredLayers = CloudUtils.buildLayers(filters, cloudLayers, maskFilters, ok, 2, false, 0, null, 0, Segment::new, null);
            List<PointState> secondaryStations = new ArrayList<>();
            Iterator<?> iterator = filteredLayers.iterator();
            // keep only the points outside the inner sphere
            boolean checkNext = flags != null;
            while (true) {
                if (checkNext && !iterator.hasNext()) break;
                PointState point = (PointState) iterator.next();
                if (!isolatedSphere.contains(point.getPoint3d())) {
                    secondaryStations.add(point);
                }
                checkNext = true;
            }
            if (ProgressPanel.isActive(bar)) {
                ScaledEffect.create((RenderJob)null);
                ProgressPanel.hide(bar);
                return null;
            }
            // Refinement starts from the first center and radius; a null result leaves the first
            // sphere in place.
            CircleFit fit = Router.refine(center, radius, secondaryStations, null);
            if (fit != null) {
                double[] fitData = fit.getResult();
                DoublePoint3 newCenter = new DoublePoint3(fitData[0], fitData[1], fitData[2]);
                double newRadius = fitData[3];
                SphereObject better = new SphereObject(null, ok);
                better.setCenter(newCenter, ok, false);
                better.setRadius(newRadius, false);
                better.setText(routeSphere.getTitle(), false);
                better.setSelected(true, false);
                better.refresh();
                AbstractParameterSet betterParams = better.createParameters(cloudLayers, null, false, 0);
                if (baseParams != null) {
                    // The baseline parameters are recorded on the candidate under a different
                    // property key.
                    better.setProperty(strings[0], (Object) baseParams.toString(), false);
                }
                // The candidate wins when there is no baseline, or when its error is strictly
                // lower: 0.3 against 0.5 accepts it, equal errors keep the first sphere, and a
                // null betterParams with a baseline also keeps it.
                boolean accept = false;
                if (baseParams == null) {
                    accept = true;
                } else if (betterParams != null && betterParams.getError() < baseParams.getError()) {
                    accept = true;
                }
                if (accept) {
                    routeSphere = better;
                }
            }
        }
        // Only the chosen sphere is added to the library; the effect is scaled by its diameter,
        // e.g. radius 4 gives 8.
        routeSphere.addToLibrary(Library.getInstance(), (String)null);
        ScaledEffect.createScaled((RenderJob)null, 2.0f * routeSphere.getRadius(false));
        ProgressPanel.hide(bar);
        return routeSphere;
    }

    /**
     * Returns null for items that are not Hit instances.
     */
    public Hit getHandle(int index) {
        Entity handle = items.get(index);
        if (handle instanceof Hit) {
            return (Hit) handle;
        }
        return null;
    }

    /**
     * Counts every item, Hit or not.
     */
    public int getHandleCount() {
        return items.size();
    }

    static {
        // Fifteen slots match the indexes 0 to 14 used in this class.
        String[] decoded = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0017';
        int offset = -1;
        int seed = 117;
        boolean lastPass = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            // each character is xored with the pass seed and a seven-entry key
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 84;
                        break;
                    case 1:
                        key = 69;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 74;
                        break;
                    case 4:
                        key = 91;
                        break;
                    case 5:
                        key = 95;
                        break;
                    default:
                        key = 51;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            // When more characters follow, the next one gives the length of the next part;
            // otherwise one further pass with its own seed runs.
            if (offset < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastPass) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '3';
            offset = -1;
            seed = 100;
            lastPass = true;
        }
        strings = decoded;
        // Collecting mode starts off, so buildOptions first offers the four-binding set.
        RouteTool.collecting = false;
    }
}
