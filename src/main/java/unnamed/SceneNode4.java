package unnamed;

import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Matrix42;
import geom.Point2;
import geom.Point3;
import geom.TransformMatrix;

import annotations.Exported;
import annotations.NotNull;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SceneNode4 extends BaseNode implements Comparable<SceneNode4>, PageItem
{
    public final static long SAMPLE_INTERVAL = 10;

    private boolean sampled = false;
    private List<Matrix42> samples = null;

    /** The track (item group) that holds the node; null while no track holds it. */
    private ItemGroup3 item;

    public ItemGroup3 getItem()
    {
        return item;
    }

    void setItem(ItemGroup3 item)
    {
        this.item = item;
    }

    public SceneNode3 getTarget()
    {
        return target;
    }

    public void setTarget(SceneNode3 target)
    {
        this.target = target;
    }

    @Exported
    public String getTargetName()
    {
        return (target != null) ? target.getKey() : (targetName != null ? targetName : "");
    }

    /** Name shown for the target until one is picked (TransformEditPanel sets it from the picked item). */
    private String targetName;
    /** Free text of the node (Trail's placeholder nodes start empty). */
    private String description = "";
    /** The model the node belongs to (Trail's source archive). */
    private Archive archive;

    public void setTargetName(String targetName) { this.targetName = targetName; }
    public void setDescription(String description) { this.description = description != null ? description : ""; }
    public String getDescription() { return description; }
    public void setArchive(Archive archive) { this.archive = archive; }
    public Archive getArchive() { return archive; }
    /** Start of the node on the time line (ms). */
    public void setTime(long time) { setTimeOffset(time); }
    /** The target's state the node moves to. */
    public void setSettings(Settings3 settings) { setState(settings); }
    /** The node's own (local) transform; the state is taken from it. */
    public void setTransform(Matrix42 transform) { localTransform = transform; updateStateFromTransform(); }
    public Matrix42 getLocalTransform() { return localTransform; }
    /** Translation of the world transform (the node's position in the model). */
    public DoublePoint3 getPosition() {
        return worldTransform != null ? new DoublePoint3(worldTransform.m03, worldTransform.m13, worldTransform.m23) : new DoublePoint3();
    }
    public void setRoute(Route route) { setAnimation(route); }
    /** Recomputes the matrix and the times after the node was changed. */
    public void refresh() { updateMatrix(); updateTimes(); }
    
    private long startTime = -1;
    public long getStartTime()
    {
        return startTime;
    }

    private long index = -1;
    public long getIndex()
    {
        return index;
    }

    @Exported
    public String getDirection()
    {
        if(flipped)
        {
            return strings[31];
        }
        else
        {
            return strings[4];
        }
    }
    
    private Route animation = null;
    public Route getAnimation()
    {
        return animation;
    }
    
    public void setAnimation(Route animation)
    {
        this.animation = animation;
    }
    
    @Exported
    public String getAnimationName()
    {
        return (animation != null) ? animation.getName() : "";
    }
    
    private int order = -1;
    public int getOrder()
    {
        return order;
    }
    
    private SceneNode3 target;
    
    private ArrayList<SceneNode4> children = new ArrayList<SceneNode4>();
    public ArrayList<SceneNode4> getChildren()
    {
        return children;
    }
    
    /** The items linked to the node (its child items, as setup links them), as the item picker lists them. */
    public List<PageItem> getNodes()
    {
        List<PageItem> nodes = new ArrayList<PageItem>();
        for(BaseNode node : getChildItems())
        {
            if(node instanceof PageItem)
                nodes.add((PageItem) node);
        }
        return nodes;
    }

    /** Where the node places its target: its local transform. */
    public Matrix42 getPositionMatrix()
    {
        return localTransform;
    }

    /** The transform applied on top of the node's placement, or null. */
    public Matrix42 getOffsetMatrix()
    {
        return additionalTransform;
    }

    /** The track of the node, as the actor whose members are its nodes (the node among them). */
    public Actor getGroup()
    {
        return item;
    }

    /** The id the node is listed under: its index. */
    public String getId()
    {
        return String.valueOf(index);
    }

    /** Whether the node is active (its time range is played). */
    public boolean getStatus()
    {
        return active;
    }

    /** A value of the node's settings (state), or null. */
    public Object getProperty(String key)
    {
        return state == null ? null : state.get(key);
    }

    /** An attribute of the node's target, or null. */
    public Object getValue(String key)
    {
        return target == null ? null : target.b(key);
    }

    private SceneNode4 parent;

    /** The node this node hangs under, or null at the top. */
    public SceneNode4 getParentNode()
    {
        return parent;
    }

    /** The scene object that holds the node's target, or null. */
    public SceneNode3 getParent()
    {
        return target == null ? null : target.getParent();
    }

    public void setParent(SceneNode4 parent)
    {
        if(this.parent != null)
            if(this.parent.getChildren() != null)
                this.parent.getChildren().remove(this);
        this.parent = parent;
    }
        
    private Matrix4 localMatrix;
    private Matrix4 outputMatrix;
    private Matrix4 bindMatrix;
    
    public void setOutputMatrix(Matrix4 m)
    {
        outputMatrix = m;
    }
    
    public void setBindMatrix(Matrix4 m)
    {
        bindMatrix = m;
    }
    
    public void setLocalMatrix(Matrix4 m)
    {
        localMatrix = m;
    }
    
    private Child constraint;
    private ArrayList<Child> constraints;
    private ArrayList<Condition> conditions;
    private ArrayList<Transaction> modifiers;
    private boolean active;
    
    private long timeOffset;
    
    private boolean flipped;
    
    private Settings3 state;
    private Matrix42 localTransform;
    private Matrix42 worldTransform;

    private Settings3 endState;

    private boolean[] changed;

    private MapObject shape;

    private ExportOptions2 extras;

    private static final String[] strings;

    static
    {
        // decodes the string table
        String[] decoded = new String[55];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 61;
        boolean lastBlock = false;
        while(!data.isEmpty()) // the table is empty: the strings stay unset
        {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch(i % 7)
                {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            }
            while(i < chars.length);
            decoded[count++] = new String(chars).intern();
            if((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            if(lastBlock)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0004';
            position = -1;
            key = 65;
            lastBlock = true;
        }
        strings = decoded;
    }

    public void setConstraint(Child constraint)
    {
        this.constraint = constraint;
    }

    public ArrayList<Child> getConstraints()
    {
        return constraints;
    }

    public Child findConstraint(String name)
    {
        for(Child c : constraints)
        {
            if(c.getName().equals(name))
                return c;
        }
        return null;
    }

    /** The constraint with the given id (the id column of the entry table), or null. */
    public Child findChild(String id)
    {
        for(Child c : constraints)
        {
            if(c.getId().equals(id))
                return c;
        }
        return null;
    }

    public ArrayList<Condition> getConditions()
    {
        return conditions;
    }

    public ArrayList<Transaction> getModifiers()
    {
        return modifiers;
    }

    @Exported
    public String getComment()
    {
        return "";
    }

    @Override
    public Calendar getEndTime()
    {
        long duration = (animation != null) ? animation.getDuration() : 0L;
        long start = (startDate != null) ? startDate.getTimeInMillis() : 0L;
        scratchCalendar.setTimeInMillis(start + duration);
        return scratchCalendar;
    }

    public long getTimeOffset()
    {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset)
    {
        this.timeOffset = timeOffset;
        updateTimes();
    }

    public void addTimeOffset(long delta)
    {
        timeOffset += delta;
        updateTimes();
    }

    public String getTimeOffsetText()
    {
        return TimeFormat.formatDuration(timeOffset);
    }

    public void setAdditionalTransform(Matrix42 transform)
    {
        additionalTransform = transform;
        updateMatrix();
    }

    public void updateMatrix()
    {
        matrix = (owner != null) ? new Matrix42(owner.getTransform()) : Transforms.identityTransform();
        if(additionalTransform != null)
        {
            matrix.mul(additionalTransform);
        }
    }

    public MediaSource getSource()
    {
        return (owner != null) ? owner.getMediaSource() : null;
    }

    public void setFlipped(boolean flipped)
    {
        this.flipped = flipped;
    }

    public void setState(Settings3 state)
    {
        this.state = state;
    }

    public Settings3 getState()
    {
        return state;
    }

    public void setWorldTransform(@NotNull Matrix42 worldTransform)
    {
        this.worldTransform = worldTransform;
    }

    public Matrix42 getWorldTransform()
    {
        return worldTransform;
    }

    public Matrix4 getWorldMatrix()
    {
        return (worldTransform == null) ? null : new Matrix4(worldTransform);
    }

    public void setEndState(Settings3 endState)
    {
        this.endState = endState;
    }

    public void updateStateFromTransform()
    {
        if(localTransform == null)
            return;

        Log.logger.debug(strings[26]);

        SceneNode3 current = getTarget();
        if(current instanceof SceneItem)
        {
            SceneItem item = (SceneItem) current;
            FloatPoint3 position = new FloatPoint3();
            localTransform.transform(position);
            state = item.withPosition(current.getCurrentState(), position);
            return;
        }
        state = new Settings3();
        state.put(strings[18], localTransform);
    }

    @Deprecated
    public static Matrix42 extractTransform(Settings3 state, SceneNode3 target)
    {
        if(state == null)
            return null;

        Matrix42 transform = null;
        if(!(target instanceof ClipSubject) && !(target instanceof CaptureSource))
        {
            Set<?> entries = state.entries();
            if(entries.size() > 1)
            {
                Log.logger.error(strings[30]);
            }
            Iterator<?> iterator = entries.iterator();
            if(iterator.hasNext())
            {
                Settings3 value = (Settings3) ((Map.Entry<?, ?>) iterator.next()).getValue();
                transform = new Matrix42((Matrix42) value.get(strings[24]));
            }
        }
        else
        {
            transform = new Matrix42((Matrix42) state.get(strings[24]));
        }
        return transform;
    }
    
    /**
     * Shows the element at a keyframe's matrix (the keyframe editor's preview); with no matrix, puts it back to the
     * transform of the state it was recorded in. Only items are placed by a matrix; the views are told to redraw.
     */
    public static void applyTransform(Archive element, geometry.Ray transform, Settings3 state)
    {
        if(!(element instanceof Node7))
            return;
        Node7 node = (Node7) element;
        node.setTransform(transform != null ? new Matrix42(transform) : element.computeTransform(state));
        node.fireChange(ChangeKind.APPEARANCE_MODIFIED, false);
    }

    public void setShape(@NotNull MapObject shape)
    {
        this.shape = shape;
    }
    public boolean hasShape()
    {
        return (shape != null);
    }
    @Exported 
    public String getShapeName()
    {
        return (shape != null) ? shape.getName() : "";
    }
    public DoublePoint3 getShapeBounds()
    {
        if(shape == null)
            return new DoublePoint3();
        return new DoublePoint3(shape.transformedPosition(target != null ? target.getTransform() : null));
    }
    
    public ExportOptions2 getExtras()
    {
        return extras;
    }
    
    public SceneNode4(BaseNode owner)
    {
        super(owner, owner.getCounters());
        
        parent = null;
        localMatrix = null;
        outputMatrix = null;
        bindMatrix = null;
        
        constraint = null;
        constraints = new ArrayList<Child>();
        conditions = new ArrayList<Condition>();
        modifiers = new ArrayList<Transaction>();
        active = true;
        
        timeOffset = 0;
        
        flipped = false;
        
        localTransform = new Matrix42();
        worldTransform = Transforms.identityTransform();
        changed = new boolean[1];
        
        shape = new MapObject();
        extras = new ExportOptions2();

        changed[0] = false;
        if(!Flags4.isActive())
        {
            addWarning("");
        }
    }

    public void updateTimes()
    {
        if(getSource() == null)
            return;

        resetAnimation();
        
        clearSamples();
        
        Calendar start = startCalendar();
        if(next.size() == 0)
        {
            start.setTimeInMillis(getSource().getStart().getTimeInMillis() + getTimeOffset());
        }
        else
        {
            start.setTimeInMillis(getBaseTime().getTimeInMillis() + getTimeOffset());
        }
        Route anim = getAnimation();
        if(anim != null)
        {
            getEndTime().setTimeInMillis(getBaseTime().getTimeInMillis() + getTimeOffset()
                    + anim.getDuration());
        }

        updateWorldTransform();
        applyStart(startCalendar());
        applyEnd(getEndTime());
        applyTail(updateWorldTransform());
    }

    @Override
    public boolean setYPosition(int offset)
    {
        this.yPosition = offset;
        return true;
    }
    
    public boolean validateTimes()
    {
        boolean hasProblems = false;

        issues.clear();

        if(getSource() == null)
            return hasProblems;

        if(owner.getDepth() != 0)
            return hasProblems;
        
        boolean startTimeTooEarly = false;
        if(startDate != null && getSource() != null)
            startTimeTooEarly = startDate.compareTo(getSource().getStart()) < 0;
        
        boolean endTimeTooLate = false;
        if(getEndTime() != null && getSource() != null)
            endTimeTooLate = getEndTime().compareTo(getSource().getEnd()) > 0;
        
        if(startTimeTooEarly)
        {
            Date start = startDate.getTime();
            Date sourceStart = getSource().getStart().getTime();
            String startStr = DateUtils.formatDateWith(start, strings[34]);
            String sourceStartStr = DateUtils.formatDateWith(sourceStart, strings[10]);
            String issueDescr = strings[15] + startStr + strings[52] + sourceStartStr;
            issues.add(strings[38], issueDescr);
            hasProblems = true;
        }
        if(endTimeTooLate)
        {
            Date end = getEndTime().getTime();
            Date sourceEnd = getSource().getEnd().getTime();
            String endStr = DateUtils.formatDateWith(end, strings[10]);
            String sourceEndStr = DateUtils.formatDateWith(sourceEnd, strings[10]);
            String issueDescr = strings[50] + endStr + strings[20] + sourceEndStr;
            issues.add(strings[46], issueDescr);
            hasProblems = true;
        }
        
        return hasProblems;
    }
    

    @Override
    public boolean paintHeader(boolean isDragging, Point3 clickPoint, Graphics2D gfx,
            Calendar activeStart, TimelineScale timeLine, PaintState paintAction,
            int horizon)
    {
        if(getCounters() == null)
            return false;
        
        boolean selected = false;

        Color strokeColorParent = new Color(0, 0, 200);
        Color strokeColor = new Color(0, 0, 200);

        Stroke fillStroke = null;
        Stroke strokeStroke = new BasicStroke(2.0f);
        Composite fillComposite = null;
        Composite strokeComposite = null;

        AffineTransform xfo = new AffineTransform();
        xfo.setToIdentity();

        Counters counters = getCounters();
        int hTotal = counters.rowHeight;
        int indent = counters.indent;
        
        Color fillColorParent = new Color(255, 255, 255);
        Color shadowColor = new Color(0, 0, 0);
        Color glyphColor = (visible) ? new Color(200, 100, 0) :
             (isSelectedOnly() ? new Color(255, 0, 0) : new Color(0, 0, 0));   

        int xPad = 30;

        if(paintAction.picked == this)
        {
            fillColorParent = (enabled) ? new Color(200, 200, 200) : new Color(200, 200, 200);
        }

        if(Painter2.paintBox(isDragging, clickPoint, gfx, new Point2(xPad, yPosition),
                (int) (indent - xPad), (int) hTotal, FillMode.FILLED, fillColorParent,
                strokeColorParent, fillStroke, strokeStroke, fillComposite,
                strokeComposite))
        {
            selected = true;
            paintAction.hovered = this;
            if(paintAction.eventId == 500)
            {
                if(paintAction.mode == 1)
                    paintAction.picked = this;
            } 
        }

        if(isDragging)
        {
            int wIcon = counters.iconSize;
            int hIcon = wIcon;

            String iconPath = strings[2];
            int x = 0;
            int y = (int) (0);

            if(getSource() == null)
            {
                iconPath = "";
            }
            else
            {
                if(flipped)
                {
                    iconPath = strings[36]; 
                }
                else
                {
                    iconPath = strings[51];
                }

                ItemGroup3 animationHolder = (ItemGroup3) owner;
                if(animationHolder.isGrouped())
                {
                    x += 30;
                }
            }

            BufferedImage iconImage = null;
            if(iconPath != null)
            {
                iconImage = AppSettings.loadImage(iconPath);
            }

            if(iconImage != null)
            {
                gfx.drawImage(iconImage, x + y, (int) (yPosition + 0.5 * hTotal
                        - 0.5 * wIcon), wIcon, hIcon, null);
            }

            String itemLabel = "" + name;
            Font labelFont = new Font(strings[35], Font.PLAIN, 14);
            float textWidth = Painter2.measureText(gfx, itemLabel, labelFont);
            Painter2.drawText(gfx, itemLabel, new Point2(x + y + xPad, yPosition + 0.5
                    * hTotal + 0.5 * textWidth), labelFont, false, glyphColor,
                    glyphColor, 2.0f, 0.5f, xfo);
        }

        return selected;
    }

    @Override
    public boolean paintTimeline(boolean isDragging, Point3 clickPoint, Graphics2D gfx,
            Calendar activeStart, TimelineScale timeLine, PaintState paintAction,
            int horizon)
    {
        if(getSource() == null)
            return false;

        boolean allowPass = false;

        Counters counters = getCounters();
        if(counters == null)
            return false;

        if(paintBar(isDragging, clickPoint, gfx, paintAction, activeStart,
                timeLine, horizon - counters.indent))
        {
            allowPass = true;
            paintAction.hovered = this;
            if(paintAction.eventId == 500)
            {
                if(paintAction.mode == 1)
                    paintAction.picked = this;
            }
        }
        return allowPass;
    }

    private boolean paintBar(boolean isDragging, Point3 clickPoint, Graphics2D gfx,
            PaintState paintAction, Calendar activeStart, TimelineScale timeLine,
            int horizon)
    {
        boolean selected = false;
        boolean isHover = (paintAction.hovered == this);
        boolean isPicked = (paintAction.picked == this);

        Counters counters = getCounters();
        if(counters == null)
            return false;

        int hTotal = counters.rowHeight;
        int indent = counters.indent;

        Color strokeColor = new Color(0, 0, 200);
        Color shadowColor = new Color(200, 0, 0);
        
        Stroke fillStroke = null;
        Stroke strokeStroke;
        Stroke strokeHedge = new BasicStroke(1.0f);
        Stroke hedgeStroke = new BasicStroke(1.0f);
        
        if(isHover)
        {
            strokeStroke = new BasicStroke(4.0f);
            strokeHedge = new BasicStroke(8.0f);
        }
        else if(isPicked)
        {
            strokeStroke = new BasicStroke(2.0f);
            strokeHedge = new BasicStroke(4.0f);
        }
        else
        {
            strokeStroke = new BasicStroke(1.0f);
            strokeHedge = new BasicStroke(2.0f);
        }
        
        Composite fillComposite, strokeComposite = null;
        if(isHover)
        {
            fillComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
        }
        else if(isPicked)
        {
            fillComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
        }
        else
        {
            fillComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        }

        // dedicated hover / pick
        Color fillColorParent = new Color(0, 0, 255);
        shadowColor = new Color(0, 0, 100);
        // normal fill, not hover
        fillColorParent = (enabled) ? ((isHover) ? new Color(0, 0, 255) : 
             new Color(0, 0, 200)) : ((isHover) ? new Color(120, 120, 120) :
             new Color(100, 100, 100));
        shadowColor = (enabled) ? ((isHover) ? new Color(0, 0, 100) : new Color(0, 0, 100)) : ((isHover) ? new Color(60, 60, 60) : new Color(50, 50, 50));

        if(isSelectedOnly())
        {
            fillColorParent = (isHover) ? new Color(255, 0, 0) : new Color(255, 0, 0);
            strokeColor = new Color(255, 0, 0);
        }

        int hoverFactor = 10;
        int yPadding = (int) ((!isHover && !isPicked) ? hTotal - 2 * hoverFactor : 
                                                        1.5 * (hTotal - 2 * hoverFactor));
        int boundedY = (int) (yPosition + 0.5f * hTotal - 0.5 * yPadding);
        
        double tOffset = 0;
        double tStart = Schedule.toX(startDate, activeStart, timeLine.scale, horizon);
        double tEnd = Schedule.toX(getEndTime(), activeStart, timeLine.scale, horizon);

        double clipStartXCell = 0, clipEndXCell = 0;
        if(getSource() != null)
        {
            clipStartXCell = Schedule.toX(getSource().getStart(), activeStart, timeLine.scale, horizon);
            clipEndXCell = Schedule.toX(getSource().getEnd(), activeStart,
                    timeLine.scale, horizon);
        }

        double startXCell = Math.max(tStart, tOffset);
        double endXCell = Math.min(tEnd, horizon);  

        if(endXCell - startXCell < 0)
            return selected;

        double xStart = indent + tStart - tOffset;
        double xEnd = indent + tEnd - tOffset;

        double clipWidth = clipEndXCell - (indent + clipStartXCell - tOffset);

        if(Painter2.paintBox(isDragging, clickPoint, gfx, 
                new Point2(xStart, boundedY), (int)(xEnd - xStart), yPadding, 
                FillMode.FILLED_AND_HEDGE, fillColorParent, strokeColor, fillStroke,
                strokeHedge, fillComposite, strokeComposite))
        {
            selected = true;
        }

        return selected;
    }
    public boolean paintInterval(boolean isDragging, Point3 clickPoint, Graphics2D gfx,
            Interval interval, PaintState paintAction, Calendar activeStart,
            TimelineScale timeLine, int horizon, Calendar activeSpan,
            Calendar windowEnd)
    {
        if(getSource() == null)
            return false;

        boolean selected = false;

        boolean isSelected = (paintAction.selection != null) ? paintAction.selection.contains(interval) : false;

        Color strokeColorParent = new Color(0, 0, 0);
        Stroke fillStroke = null;
        Stroke strokeStroke = (isSelected) ? new BasicStroke(3.0f) : new BasicStroke(1.0f);
        Composite fillComposite = null;
        Composite strokeComposite = null;
        Color fillColorParent = isSelected ? new Color(250, 150, 0) : new Color(200, 100, 0);

        int hoverFactor = 10;
        Counters counters = getCounters();
        if(counters == null)
            return false;
        
        int hTotal = counters.rowHeight;
        int yPadding = (int) ((isSelected) ? 1.5 * (hTotal - 2 * hoverFactor) :
                hTotal - 2 * hoverFactor);
        int boundedY = (int) (yPosition + 0.5f * hTotal - 0.5 * yPadding);

        double tOffset = 0;
        double tStart = Schedule.toX(
                activeSpan, activeStart, timeLine.scale, horizon
                        - getCounters().indent);
        double tEnd = Schedule.toX(windowEnd,
                activeStart, timeLine.scale, horizon - getCounters().indent);

        double startXCell = Math.max(tStart, tOffset) - tOffset;
        double endXCell = Math.min(tEnd, horizon - getCounters().indent) - tOffset;
        if(endXCell - startXCell < 0)
            return selected;

        double xStart = getCounters().indent + tStart - tOffset;
        double xEnd = getCounters().indent + tEnd - tOffset;

        if(Painter2.paintBox(isDragging, clickPoint, gfx,
                new Point2(xStart, boundedY), (int) (xEnd - xStart), yPadding,
                FillMode.FILLED_AND_HEDGE, fillColorParent, strokeColorParent,
                fillStroke, strokeStroke, fillComposite, strokeComposite))
        {
            selected = true;
        }
        return selected;
    }

    @Override
    public boolean exportText(DataOutputStream outf) 
    {
        if(!visible) 
            return false;
        
        try
        {
            outf.writeBytes("");
        } 
        catch(Exception e)
        {
            Log.logger.debug(e.toString());
        }

        return true;
    }

    public void setTargetActive(boolean enabled)
    {
        if(target instanceof ClipSubject)
        {
            ClipSubject layer = (ClipSubject) target;
            AppContext4.setHandlerActive(layer, enabled);
            if(enabled)
            {
                layer.enable();
            }
            else
            {
                layer.disable();
            }
        }
        else if(target instanceof Document3)
        {
            ElementBuilder key = ((Document3) target).getBuilder();
            if(enabled)
            {
                key.start();
            }
            else
            {
                key.stop();
            }
        }
    }
    
    public void resetAnimation()
    {
        if(animation != null)
            animation.reset();
    }

    @Deprecated
    public void writeLegacy(DataOutputStream outf, String version,
            boolean serialize, List<SceneNode3> nodes, Path path)
    {
        resetAnimation();
        
        try
        {
            TransformMatrix matrix = new TransformMatrix(this.matrix);
            super.writeLegacy(outf, version, serialize, path);

            String targetName = "";
            if(target != null)
            {
                targetName = target.getKey();
            }
            outf.writeUTF(targetName);
            
            boolean hasAnimation = animation != null;
            outf.writeBoolean(hasAnimation);
            
            if(animation != null)
                animation.write(outf, version, serialize, path);
            
            outf.writeLong(timeOffset);
            
            outf.writeFloat(matrix.m00);
            outf.writeFloat(matrix.m01);
            outf.writeFloat(matrix.m02);
            outf.writeFloat(matrix.m03);
            outf.writeFloat(matrix.m10);
            outf.writeFloat(matrix.m11);
            outf.writeFloat(matrix.m12);
            outf.writeFloat(matrix.m13);
            outf.writeFloat(matrix.m20);
            outf.writeFloat(matrix.m21);
            outf.writeFloat(matrix.m22);
            outf.writeFloat(matrix.m23);
            outf.writeFloat(matrix.m30);
            outf.writeFloat(matrix.m31);
            outf.writeFloat(matrix.m32);
            outf.writeFloat(matrix.m33);
            
            int conditionCount = 0;
            if(constraints != null)
                conditionCount = constraints.size();
            outf.writeInt(conditionCount);
            if(constraints != null)
            {
                if(constraints.size() > 0)
                { 
                    for(Child c : constraints)
                    {
                        c.writeLegacy(outf, version, serialize, path);
                    }
                }
            }

            extras.writeLegacy(outf, version, serialize, path);

            Matrix42 extractedTransform = extractTransform(getState(), target);
            TransformMatrix matrixTransform = extractedTransform != null ? new TransformMatrix(extractedTransform) : null;
            boolean hasMatrixTransform = (matrixTransform != null);
            outf.writeBoolean(hasMatrixTransform);
            if(hasMatrixTransform)
            {
                outf.writeFloat(matrixTransform.m00);
                outf.writeFloat(matrixTransform.m01);
                outf.writeFloat(matrixTransform.m02);
                outf.writeFloat(matrixTransform.m03);
                outf.writeFloat(matrixTransform.m10);
                outf.writeFloat(matrixTransform.m11);
                outf.writeFloat(matrixTransform.m12);
                outf.writeFloat(matrixTransform.m13);
                outf.writeFloat(matrixTransform.m20);
                outf.writeFloat(matrixTransform.m21);
                outf.writeFloat(matrixTransform.m22);
                outf.writeFloat(matrixTransform.m23);
            }
        } 
        catch(Exception e)
        {
            
        }
        
    }
    
    @Override
    public void write(DataOutputStream outf, String version,
            boolean serialize, Path path)
    {
        resetAnimation();
        
        super.write(outf, version, serialize, path);

        String version2 = (version == null) ? strings[11] : version;
        version2 = version2.trim();
        version2 = version2.toLowerCase();
        
        try
        {
            TransformMatrix matrix = new TransformMatrix(this.matrix);
            int animationClass = (animation != null) ? animation.getTypeId() : -1;
            outf.writeInt(animationClass);

            if(version.equals(strings[22]) || version.equals(strings[53]))
            {
                int targetClass = -1;
                if(target instanceof ClipSubject)
                {
                    targetClass = 0;
                }
                else if(target instanceof Document3)
                {
                    targetClass = 1;
                }
                else if(target instanceof CaptureSource)
                {
                    targetClass = 2;
                }
                outf.writeInt(targetClass);
            }

            long targetId = (target != null) ? target.getId() : 0;
            outf.writeLong(targetId);

            outf.writeLong(timeOffset);
            
            outf.writeFloat(matrix.m00);
            outf.writeFloat(matrix.m01);
            outf.writeFloat(matrix.m02);
            outf.writeFloat(matrix.m03);
            outf.writeFloat(matrix.m10);
            outf.writeFloat(matrix.m11);
            outf.writeFloat(matrix.m12);
            outf.writeFloat(matrix.m13);
            outf.writeFloat(matrix.m20);
            outf.writeFloat(matrix.m21);
            outf.writeFloat(matrix.m22);
            outf.writeFloat(matrix.m23);
            outf.writeFloat(matrix.m30);
            outf.writeFloat(matrix.m31);
            outf.writeFloat(matrix.m32);
            outf.writeFloat(matrix.m33);

            outf.writeDouble(getShapeBounds().x);
            outf.writeDouble(getShapeBounds().y);
            outf.writeDouble(getShapeBounds().z);
            
            if(version2.equals(strings[9]) || version2.equals(strings[0]) ||
                    version2.equals(strings[22]) || version2.equals(strings[53]))
            {
                int conditionCount = 0;
                if(constraints != null)
                    conditionCount = constraints.size();
                outf.writeInt(conditionCount);
                if(constraints != null)
                {
                    if(constraints.size() > 0)
                    { 
                        for(Child c : constraints)
                        {
                            c.write(outf, version, serialize, path);
                        }
                    }
                }
            }
            
            if(version2.equals(strings[0]) || version2.equals(strings[22]) ||
                    version2.equals(strings[53]))
            {
                extras.write(outf, version, serialize, path);
            }
            
            if(version2.equals(strings[22]) || version2.equals(strings[53]))
            {
                Matrix42 extractedTransform = extractTransform(getState(), target);
                TransformMatrix matrixTransform = extractedTransform != null ? new TransformMatrix(extractedTransform) : null;
                boolean hasMatrixTransform = (matrixTransform != null);
                outf.writeBoolean(hasMatrixTransform);
                if(hasMatrixTransform)
                {
                    outf.writeFloat(matrixTransform.m00);
                    outf.writeFloat(matrixTransform.m01);
                    outf.writeFloat(matrixTransform.m02);
                    outf.writeFloat(matrixTransform.m03);
                    outf.writeFloat(matrixTransform.m10);
                    outf.writeFloat(matrixTransform.m11);
                    outf.writeFloat(matrixTransform.m12);
                    outf.writeFloat(matrixTransform.m13);
                    outf.writeFloat(matrixTransform.m20);
                    outf.writeFloat(matrixTransform.m21);
                    outf.writeFloat(matrixTransform.m22);
                    outf.writeFloat(matrixTransform.m23);
                }
            }
        } 
        catch(Exception e)
        {
            
        }
        
    }
    
    @Override
    public void read(DataInputStream inf,
            String version)
    {
        super.read(inf, version);
        try
        {
            if(inf == null)
                return;


            order = inf.readInt();
            
            if(version.equals(strings[40]) || version.equals(strings[13]))
            {
                index = inf.readInt();
            }
            
            startTime = inf.readLong();
            timeOffset = inf.readLong();
            matrix.m00 = inf.readFloat();
            matrix.m01 = inf.readFloat();
            matrix.m02 = inf.readFloat();
            matrix.m03 = inf.readFloat();
            matrix.m10 = inf.readFloat();
            matrix.m11 = inf.readFloat();
            matrix.m12 = inf.readFloat();
            matrix.m13 = inf.readFloat();
            matrix.m20 = inf.readFloat();
            matrix.m21 = inf.readFloat();
            matrix.m22 = inf.readFloat();
            matrix.m23 = inf.readFloat();
            matrix.m30 = inf.readFloat();
            matrix.m31 = inf.readFloat();
            matrix.m32 = inf.readFloat();
            matrix.m33 = inf.readFloat();

            double width = inf.readDouble();
            double height = inf.readDouble();
            double depth = inf.readDouble();
            MapObject tshape = new MapObject(ItemType.STRUCTURE, "", 0, width, 
                    height, depth, false, "", true);
            setShape(tshape);

            if(version.equals(strings[32]) || version.equals(strings[1]) ||
                    version.equals(strings[22]) || version.equals(strings[53]))
            {
                int conditionCount = inf.readInt();
                for(int i = 0; i < conditionCount; i++)
                {
                    Child condition = new Child();
                    condition.read(inf, version);
                    constraints.add(condition);
                }
            }

            if(version.equals(strings[0]) || version.equals(strings[22]) ||
                    version.equals(strings[53]))
            {
                extras.read(inf, version);
            }
            
            if(version.equals(strings[22]) || version.equals(strings[53]))
            {
                boolean hasLocalTransform = inf.readBoolean();
                if(hasLocalTransform)
                {
                    localTransform.m00 = inf.readFloat();
                    localTransform.m01 = inf.readFloat();
                    localTransform.m02 = inf.readFloat();
                    localTransform.m03 = inf.readFloat();
                    localTransform.m10 = inf.readFloat();
                    localTransform.m11 = inf.readFloat();
                    localTransform.m12 = inf.readFloat();
                    localTransform.m13 = inf.readFloat();
                    localTransform.m20 = inf.readFloat();
                    localTransform.m21 = inf.readFloat();
                    localTransform.m22 = inf.readFloat();
                    localTransform.m23 = inf.readFloat();
                    localTransform.m30 = 0;
                    localTransform.m31 = 0;
                    localTransform.m32 = 0;
                    localTransform.m33 = 1;
                }
            } 
        } 
        catch(Exception e)
        {
            
        }
    }
    
    @Override
    public String describe()
    {
        String plainText = strings[14] + name;
        plainText += strings[17];
        plainText += strings[37];

        if(getEndTime() != null && startDate != null)
        {
            String startString = DateUtils.formatDateWith(startDate.getTime(), strings[6]);
            String endString = DateUtils.formatDateWith(getEndTime().getTime(), strings[8]);
            plainText += strings[16] + startString + strings[21] + endString + strings[25];
        }

        plainText += strings[29] + getTimingText() + strings[49];

        if(previous != null && previous.size() > 0)
        {
            plainText += strings[23];
            for(BaseNode n : getParentItems())
            {
                plainText += strings[7] + n.name + strings[49];
            }
        }
        if(next != null && next.size() > 0)
        {
            plainText += strings[33];
            for(BaseNode n : getChildItems())
            {
                plainText += strings[3] + n.name + strings[49];
            }
        }
        
        if(target != null)
        {
            plainText += strings[39];
            plainText += strings[5] + target.getKey() + strings[49];
        }
        
        if(animation != null)
        {
            plainText += strings[27];
            plainText += strings[5] + animation.getName() + strings[49]; 
        }

        plainText += strings[41];
        plainText += strings[5] + getTimeOffsetText() + strings[49]; 
       
        plainText += strings[45];
        plainText += strings[5] + getShapeBounds().toString() + strings[49];
        
        if(isSelectedOnly())
        {
            plainText += strings[43];
            plainText += getFillStyle().toText(strings[42], true);
        }
        
        return plainText;
    }
    
    @Override
    public List<MenuEntry> getMenuEntries(MenuContext item)
    {
        MenuProvider itemProvider = null;
        if(AppContext3.getInstance() != null)
            itemProvider = AppContext3.getInstance().getMenuProvider();
        
        if(itemProvider != null)
        {
            Cache metadataItem = new Cache(strings[44], itemProvider);
            if(metadataItem.find(itemProvider, item) != null)
            {
                return (List<MenuEntry>) metadataItem.getEntries(item);
            }
        }
        return null;
    }

    @Override
    public int compareTo(SceneNode4 t)
    {
        if(startDate != null && t.startCalendar() != null)
            return startDate.compareTo(t.startCalendar());
        return 0;
    }

    public void resetState()
    {
        this.state = (target != null) ? target.getCurrentState() : null;
    }

    @Override
    public String getTypeLabel()
    {
         return strings[28];
    }

    @Deprecated
    private Matrix4 computeLocalMatrix(long relativeTime, boolean[] usedCache)
    {
        Matrix4 m = null;
        if(relativeTime >= scratchCalendar.getTimeInMillis() && 
                relativeTime <= owner.getEndTime().getTimeInMillis())
        {
            int positionCount = animation.getPositions().size();
            m = animation.getMatrixAt(positionCount - 1, 1.0f);
        }
        else if(constraint != null && constraint.isLookAt())
        {
            Matrix42 lookAt = MathUtils.lookAt(constraint.getFrom(), constraint.getTo(),
                    new FloatVector3(0.0f, 0.0f, 1.0f), new FloatVector3(0.0f, 1.0f, 0.0f),
                    constraint.getWeight(), parent.getAnimation().getOrigin(), constraint.isRelative());
            m = new Matrix4(lookAt);
        }
        else
        {
            m = animation.computeMatrix(startCalendar().getTimeInMillis(), relativeTime, usedCache);
        }
        
        return m;
    }
    
    @Deprecated
    private Matrix4 computeParentMatrix(long relativeTime, boolean[] usedCache)
    {
        if(parent == null)
            return null;

        Matrix4 parentMatrix = new Matrix4();
        parentMatrix.setIdentity();
        Matrix4 m = parent.computeMatrix(relativeTime, usedCache);
        if(m != null)
            parentMatrix.mul(new Matrix4(m));

        return parentMatrix;
    }
    
    private Matrix4 computeMatrix(long relativeTime, boolean[] usedCache)
    {
        if(parent == null && constraint == null)
            return computeAnimatedMatrix(relativeTime, usedCache);
        return computeConstrainedMatrix(relativeTime, usedCache);
    }
    
    private Matrix4 computeAnimatedMatrix(long relativeTime, boolean[] usedCache)
    {
        Matrix4 m = null;
        if(relativeTime >= scratchCalendar.getTimeInMillis() && 
                relativeTime <= owner.getEndTime().getTimeInMillis())
        {
            m = animation.getEndMatrix();
        }
        else
        {
            m = animation.computeMatrix(startCalendar().getTimeInMillis(), relativeTime, 
                    usedCache);
        }        
        
        if(m != null) { }
        
        else
        {
            m = Transforms.identityMatrix();
        }
        return m;
    }
    
    @Deprecated
    private Matrix4 computeConstrainedMatrix(long relativeTime,
            boolean[] usedCache)
    {
        Log.logger.error(strings[12]);
        
        Matrix4 parentMatrix = null;
        Matrix42 parentState = null;
        if(parent != null)
        {
            parentMatrix = computeParentMatrix(relativeTime, usedCache);
            parentState = extractTransform(parent.getState(), parent.getTarget());
        }
        
        Matrix4 m = computeLocalMatrix(relativeTime, usedCache);

        Matrix42 ikMatrixStart = null, ikMatrixEnd = null;
        if(constraint != null && constraint.usesIk())
        {
            ikMatrixStart = constraint.getIkStart();
            ikMatrixEnd = constraint.getIkEnd();
        }
        
        Matrix4 full = new Matrix4();
        full.setIdentity();
        if(parentMatrix != null)
        {
            Matrix4 fullParent = new Matrix4(parentMatrix);
            if(parentState != null)
            {
                Matrix4 invState = new Matrix4(parentState);
                invState.invert();
                if(invState != null)
                {
                    fullParent.mul(invState);
                }
            }

            if(constraint != null && constraint.isLookAt())
            {
                Matrix4 newParent = new Matrix4();
                newParent.setIdentity();
                
                full.mul(new Matrix4(fullParent));
            }
            else
                full.mul(new Matrix4(fullParent));
            if(parentState != null)
            {
                full.mul(new Matrix4(parentState));
            }
        }

        if(constraint != null && constraint.usesIk())
        {
            if(ikMatrixStart != null)
            {
                full.mul(new Matrix4(ikMatrixStart));
            }
        }

        if(constraint != null && !constraint.usesIk())
        {
            if(parentState != null)
            {
                Matrix4 invState = new Matrix4(parentState);
                invState.invert();
                full.mul(invState);
            }
            if(outputMatrix != null)
            {
                Matrix4 invOut = new Matrix4(outputMatrix);
                invOut.invert();
                full.mul(invOut);
            }
        }

        if(constraint == null || !constraint.usesIk())
        {
            Matrix42 endMatrix = extractTransform(endState, target);
            if(endMatrix != null)
            {
                full.mul(new Matrix4(endMatrix));
            }
        }
        
        if(m != null)
        {
            Matrix4 animatedMatrix = new Matrix4();
            animatedMatrix.setIdentity();
            if(constraint != null && constraint.isLookAt())
            {
                Matrix42 lookAt = MathUtils.lookAt(
                        constraint.getFrom(), 
                        constraint.getTo(),
                        new FloatVector3(0.0f, 0.0f, 1.0f), 
                        new FloatVector3(0.0f, 1.0f, 0.0f),
                        constraint.getWeight(), 
                        parent.getAnimation().getOrigin(),
                        constraint.isRelative());
                if(bindMatrix != null && !constraint.isRelative())
                    animatedMatrix.mul(bindMatrix);
                animatedMatrix.mul(new Matrix4(lookAt));
            }
            else
                animatedMatrix.mul(m);

            if(constraint != null && !constraint.isRelative() || constraint == null)
            {
                if(localMatrix != null)
                {
                    Matrix4 invLocal = new Matrix4(localMatrix);
                    invLocal.invert();
                    animatedMatrix.mul(invLocal);
                }
            }
            if(constraint != null && constraint.usesIk())
            {
                if(ikMatrixEnd != null)
                {
                    animatedMatrix.mul(new Matrix4(ikMatrixEnd));
                }
            }
            full.mul(new Matrix4(animatedMatrix));
        }
        
        return full;
    }
        
    private boolean isSampleInRange(long time)
    {
        if(samples == null)
            return false;

        if(!sampled)
            return false;

        int sampleCount = samples.size();

        ItemGroup3 group = (ItemGroup3) getOwnerItem();
        if(group == null)
            return false;
        
        if(group.startCalendar() == null)
            return false;

        double timeDifference = time - group.startCalendar().getTimeInMillis();
        double durationInSamples = (double) timeDifference / (double) SAMPLE_INTERVAL;
        int indexFrom = (int) durationInSamples;
        double indexRemainder = durationInSamples - (double) indexFrom;
        int indexTo = indexFrom + 1;
        if(indexFrom < 0)
        {
            indexTo = indexFrom = 0;
            indexRemainder = 0;
        }
        if(indexFrom >= sampleCount)
        {
            indexTo = indexFrom = sampleCount - 1;
            indexRemainder = 0;
        }
        if(indexTo >= sampleCount)
            indexTo = sampleCount - 1;

        Matrix42 state1 = samples.get(indexFrom);
        Matrix42 state2 = samples.get(indexTo);

        Matrix4 source1 = new Matrix4(state1);
        target.applyMatrix(source1, endState, true, true);

        return true;
    }
    
    @Deprecated
    public boolean animate(long relativeTime, long localTime, DataOutputStream outf,
            boolean sample)
    {
        if(animation == null || target == null)
            return false;

        if(sample && sampled)
            return isSampleInRange(localTime);

        updateConstraintState(localTime);

        Matrix42 appliedState = null;
        appliedState = applyTime(localTime);

        if((outf != null) || sample)
        {
            Log.logger.error(strings[47]);
            if(appliedState == null)
                appliedState = target.getCurrentTransform();
            if(outf != null)
                Transforms.writeTransform(appliedState, outf, strings[0], "");
            if(sample)
            {
                addSample(appliedState);
            }

        }
        return true;
    }

    public Matrix42 applyTime(long localTime)
    {
        Matrix4 localMatrix = computeMatrix(localTime, changed);

        Matrix42 newState = null;
        if(constraint != null && constraint.usesIk())
        {
            newState = target.applyMatrix(localMatrix, endState, true, true);
        }
        else
        {
            if(target instanceof SceneItem)
            {
                ConfigManager.applyItemMatrix((SceneItem) target, localMatrix, false);
                return newState;
            }
            newState = target.applyTransform(Transforms.combine(worldTransform, localMatrix), state, false, true, true);
        }
        return newState;
    }
    
    private boolean isEnabledAt(long time)
    {
        boolean disabled = false;

        for(Condition c : conditions)
        {
            disabled = c.isActiveAt(time);
            if(disabled)
                break;
        }
        return !disabled;
    }
    
    private void updateConstraintState(long time)
    {
        if(!(target instanceof Item2))
        {
            return;
        }
        
        boolean enabled = isEnabledAt(time);
        
        if(active == !enabled)
        {
            Item2 i = (Item2) target;
            i.setEnabled(enabled, true);
            active = enabled;
        }
    }
    
    @Deprecated
    public boolean updateConstraints(long simulationTime, long activeTime)
    {
        if(constraints.size() == 0)
        {
            if(parent != null)
            {
                parent.getChildren().remove(this);
                parent = null;
                setConstraint(null);
            }
            return false;
        }
        
        if(constraint != null)
            if(constraint.isActiveAt(activeTime))
            {
                return true;
            }
        
        if(constraint != null)
        {
            localMatrix = computeLocalMatrix(activeTime, changed);
            endState = getTarget().getCurrentState();
        }
        
        for(Child c : constraints)
        {
            if(c.isActiveAt(activeTime))
            {
                if(name.equals(strings[54]))
                {
                    System.out.println("");
                }
                if(parent != null)
                {
                    parent.getChildren().remove(this);
                }
                setConstraint(c);
                parent = constraint.parentNode;
                Matrix42 parentMatrix = extractTransform(parent.getState(), parent.getTarget());
                Matrix42 invMatrix = new Matrix42(parentMatrix);
                invMatrix.invert();
                outputMatrix = parent.computeMatrix(activeTime, changed);
                outputMatrix.mul(new Matrix4(invMatrix));
                bindMatrix = computeLocalMatrix(activeTime, changed);
                parent.getChildren().add(this);
                return true;
            }
        }
        if(parent != null)
        {
            outputMatrix = null;
            bindMatrix = null;
            localMatrix = computeLocalMatrix(activeTime, changed);
            endState = getTarget().getCurrentState();
        }
        parent = null;
        setConstraint(null);
        // no active constraint found
        return false;
    }
    
    public void clearSamples()
    {
        samples = null;
        sampled = false;
    }
    
    private void addSample(Matrix42 matrix)
    {
        if(samples == null)
            samples = new ArrayList<Matrix42>();

        samples.add(matrix);
    }
    
    public void startSampling()
    {
        sampled = true;
    }

    public void setup(long timeOffset, String name, Route animation,
            SceneNode3 target, @NotNull Settings3 targetState, 
            Matrix4 targetTransform, List<SceneNode4> children)
    {
        setName(name);
        setTarget(target);
        setAnimation(animation);
        setTimeOffset(timeOffset);
        state = targetState;
        worldTransform = (targetTransform != null) ? new Matrix42(targetTransform) : Transforms.identityTransform();
        
        if(!CollectionUtils.isEmpty(children))
        {
            for(BaseNode n : getChildItems())
            {
                if(!children.contains(n))
                {
                    n.setParentItem(this);
                    removeChild(n);
                }
            }
            for(SceneNode4 n : children)
            {
                if(!getChildItems().contains(n))
                {
                    addChild(n);
                    n.attachTo(this);
                }
            }
            
            updateTimes();
        }
    }
    
    public void setTag(@NotNull String key)
    {
        if(target == null)
            return;
        
        Matrix4 matrix;
        String mode = key.toLowerCase();
        switch(mode.hashCode())
        {
            case -925155509:
                if(!mode.equals(strings[19]))
                    return;
                matrix = Transforms.identityMatrix();
                break;
            case 109757538:
                if(!mode.equals(strings[48]))
                    return;
                matrix = getWorldMatrix();
                break;
            default:
                return;
        }

        applyToAccount(target, matrix, this.state);
    }
    
    public static void applyToAccount(SceneNode3 target, Matrix4 position,
            Settings3 targetState)
    {
        if(target == null)
            return;

        if(target instanceof Document3)
        {
            Document3 document = (Document3) target;
            if(document.isDirty())
            {
                document.refresh();
            }
            Matrix4 baseRotation = Transforms.rotationMatrix(document.getRotation());
            
            Matrix4 baseTransform = Transforms.multiplyAll(new Matrix4[] 
            {
                position,
                baseRotation
            });
            
            ConfigManager.applyDocumentMatrix(document, baseTransform, true);
            return;
        }

        target.applyTransform(position, targetState, false, true, true);
    }
}
