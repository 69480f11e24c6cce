/*
 * Displays a BufferedImage in a Swing panel through a scale-plus-translation AffineTransform that
 * mouse dragging pans and the wheel zooms about the cursor, and overlays AnchoredImage markers
 * kept in an ordered list. Mouse moves hit-test the markers through selectAt and shapesAt to set
 * `selected`, which mousePressed captures as dragTarget so that a following drag moves that
 * marker's anchor instead of panning. Drag and release events are packed into Settings3 messages,
 * wrapped once per event in a SourceHolder, and handed to every registered ViewListener. Painting
 * is double-buffered into an offscreen image sized to the clip, with an optional Painter drawn
 * beneath the image. toBufferedImage turns an OpenCV Mat into a gray or 3-byte BGR image.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import org.opencv.core.Mat;

import geom.Coord;
import geom.FloatPoint3;
import geom.Point3;

public class ImagePanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ComponentListener, ItemListener, ActionListener {
	/**
	 * Screen-pixel offset that selectAt converts into an image-space hit radius.
	 */
	private final static int defaultMargin = 4;
	private final EventListenerList listeners = new EventListenerList();
	private String name;
	private String description = "";
	/**
	 * Default fill; the four-argument constructor replaces it before init applies it with
	 * setBackground.
	 */
	private Color background = new Color(238, 238, 238);

	public void setBackgroundColor(Color background) {
		// A null color is ignored, so the current background stays.
		if(background == null)
			return;

		this.background = background;
		setBackground(this.background);
	}

	public String getDescription() {
		return description;
	}

	public String getFileName() {
		return name;
	}

	public Painter getPainter() {
		return painter;
	}

	public void setPainter(Painter painter) {
		this.painter = painter;
	}

	/**
	 * Maps image pixels to panel pixels and is always set with one scale on both axes plus a
	 * translation, which is why mousePressed can read getScaleX as the whole zoom.
	 */
	private AffineTransform transform = new AffineTransform();
	private BufferedImage image = null;
	private Painter painter;
	/**
	 * Order matters: shapesAt returns the first hit, and a double click moves the shape at index
	 * 0.
	 */
	private ArrayList<AnchoredImage> shapes = new ArrayList<>();

	public void clearShapes() {
		this.shapes.clear();
	}

	/**
	 * Shape under the cursor, recomputed by selectAt on each move and release and null after a
	 * miss.
	 */
	private AnchoredImage selected = null;
	private int dragStartX = 0;
	private int dragStartY = 0;
	/**
	 * Snapshot taken at press time, so mouseDragged rebuilds the view from the press state rather
	 * than adding up deltas.
	 */
	private double startTranslateX = 0, startTranslateY = 0;
	private double startScale = 1;
	private boolean pressed = false;
	private boolean dragged;
	private AnchoredImage dragTarget = null;
	/**
	 * When true, a release without a drag adds a marker at the release point.
	 */
	private boolean addOnRelease = false;
	private String tooltip = "";
	/**
	 * Set when a fit ran while the panel had no width; update redoes the fit on the first paint
	 * with a real width.
	 */
	private boolean fitPending;

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
		this.setToolTipText(tooltip);
	}

	public void addViewListener(ViewListener l) {
		// EventListenerList accepts duplicates, so this identity check keeps a listener from being
		// registered, and called, twice.
		ViewListener[] viewListeners = listeners.getListeners(ViewListener.class);
		for(int i = 0; i < viewListeners.length; ++i)
			if(viewListeners[i] == l)
				return;
		listeners.add(ViewListener.class, l);
	}

	public void removeViewListener(ViewListener l) {
		listeners.remove(ViewListener.class, l);
	}


	public ViewListener[] getViewListeners() {
		return listeners.getListeners(ViewListener.class);
	}

	public void addShape(AnchoredImage si, boolean update) {
		shapes.add(si);
		if(update)
			repaint();
	}

	public void setShapeAt(int i, AnchoredImage si, boolean update) {
		// Clears the selection because the replaced shape may have been selected; an index past
		// the end appends instead of throwing, e.g. i=5 with two shapes stores the shape at index
		// 2.
		selected = null;
		si.setImage(image);
		if(shapes.size() <= i) {
			shapes.add(si);
		} else
			shapes.set(i, si);
		if(update)
			repaint();
	}

	public void setViewTransform(double scale, double x, double y) {
		// Sets the view without a repaint; callers must repaint themselves.
		this.transform.setTransform(scale, 0, 0, scale, x, y);
	}

	public void centerOn(Point3 center, double scale) {
		// First applies the bare scale to find where the center lands, then picks the translation
		// that puts it mid-panel: center (100,50), scale 2, panel 400x300 gives pt1 (200,100), tx
		// 0 and ty 50.
		this.transform.setTransform(scale, 0, 0, scale, 0, 0);

		Point3 pt = FeatureFlags2.transformPoint(center, new AffineTransform());
		Point2D pt1 = new Point2D.Double();
		Point2D pt2 = new Point2D.Double(pt.x, pt.y);
		this.transform.transform(pt2, pt1);
		double newTx = 0.5 * getWidth() - pt1.getX();
		double newTy = 0.5 * getHeight() - pt1.getY();
		this.transform.setTransform(scale, 0, 0, scale, newTx, newTy);
		repaint();
	}

	public ImagePanel(BufferedImage image, String filePath, String fileName) {
		init(image, filePath, fileName);
	}

	public ImagePanel(BufferedImage image, String filePath, String fileName, Color bgColor) {
		super();
		this.background = bgColor;
		init(image, filePath, fileName);
	}

	public void init(BufferedImage image, String filePath, String fileName) {
		setBackground(background);
		setLayout(null);
		// Before the panel is laid out its width is 0, so this fit is deferred through fitPending.
		setImageFit(image, true);
		this.description = filePath;
		this.name = fileName;
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
		this.addKeyListener(this);
		this.addMouseWheelListener(this);
		this.addComponentListener(this);
		this.setFocusable(true);
	}

	public void setImage(BufferedImage image) {
		setImageFit(image, true);
	}

	public void setImageFit(BufferedImage img, boolean fit) {
		image = img;
		if(fit) {
			fitToWindow();
			return;
		}
		repaint();
	}

	public void fitToWindow() {
		if(image == null)
			return;

		// Fits width only, so a tall image can overflow vertically: an 800-pixel panel and a
		// 1600-pixel image give 0.5. A zero width falls back to scale 1 and marks the fit as
		// pending.
		double sx = 1d * getWidth() / image.getWidth();
		if (sx == 0) {
			sx = 1;
			fitPending = true;
		}
		centerOn(new Point3(image.getWidth() / 2, image.getHeight() / 2), sx);
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		update(g);
	}

	@Override
	public void update(Graphics g) {
		// Retries the deferred fit now that the panel has a width.
		if (fitPending && getWidth() > 0) {
			double sx = 1d * getWidth() / image.getWidth();
			centerOn(new Point3(image.getWidth() / 2, image.getHeight() / 2), sx);
			fitPending = false;
		}

		Graphics2D g2ini = null;
		// The buffer covers only the clip; translating by -r.x,-r.y lets everything below draw in
		// panel coordinates. Without a clip, a 200x100 region is used.
		Rectangle r = g.getClipRect();
		if (null == r)
			r = new Rectangle(200, 100);
		Image offscreen = createImage(r.width, r.height);
		Graphics g2 = offscreen.getGraphics();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, r.width, r.height);
		g2.setColor(getForeground());
		g2.translate(-r.x, -r.y);
		g2ini = (Graphics2D)g2;

		Graphics2D g2d = g2ini;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);

		if(image == null) {
			g2d.clearRect(0, 0, r.width, r.height);
		} else {
			if (painter != null) {
				double tx = transform.getTranslateX();
				double ty = transform.getTranslateY();
				Point2D margin0 = new Point2D.Double(tx, ty);
				painter.paint(g2d, transform);
			}
			// The view transform is applied directly, so it must map image pixels to panel pixels.
			g2d.drawImage(image, transform, this);

			int sz = 6;
			if(shapes != null) {
				Iterator<AnchoredImage> i = shapes.iterator();
				while (i.hasNext()) {
					AnchoredImage shape = i.next();
					shape.paintMarker(true, null, g2d, sz, transform);
				}
			}
		}
		// Resets the buffer's transform; g2ini and g2d are the same object.
		g2ini.setTransform(new AffineTransform());

		g.drawImage(offscreen, r.x, r.y, this);
	}

	/**
	 * factor is the new absolute scale, not a multiplier. The cursor's image point is mapped again
	 * under the new scale, and the translation is shifted by the difference so that point stays
	 * under the cursor: with tx0 0, scale 2, image point (100,100) and cursor (100,100), pt1 is
	 * (200,200), dx is 100 and tx3 is -100.
	 */
	public void zoomAt(double factor, Point2D point, boolean update) {
		double tx0 = transform.getTranslateX();
		double ty0 = transform.getTranslateY();

		Point3 pt2 = FeatureFlags2.toImage(point.getX(), point.getY(), transform);
		transform.setTransform(factor, 0, 0, factor, tx0, ty0);

		Point3 pt3 = FeatureFlags2.transformPoint(pt2, new AffineTransform());
		Point2D pt1 = new Point2D.Double();
		Point2D pt4 = new Point2D.Double(pt3.x, pt3.y);
		transform.transform(pt4, pt1);

		double dx = pt1.getX() - point.getX();
		double dy = pt1.getY() - point.getY();
		double tx3 = tx0 - dx;
		double ty3 = ty0 - dy;

		transform.setTransform(factor, 0, 0, factor, tx3, ty3);
		if(update)
			repaint();
	}

	/**
	 * Compares the first highlighted shape with `selected`; when they differ, only `selected`
	 * keeps the highlight. It repaints only when the highlight was removed, meaning `selected` is
	 * null.
	 */
	public void updateHover() {
		boolean update = false;
		AnchoredImage cur = selected;
		AnchoredImage sel = null;
		boolean changed = false;
		ArrayList<AnchoredImage> selectedShapes = new ArrayList<>();

		// Iterates over a copy of the list rather than the list itself.
		selectedShapes.addAll(shapes);

		if(selectedShapes.size() > 0) {
			Iterator<AnchoredImage> si = selectedShapes.iterator();
			while (si.hasNext()) {
				AnchoredImage shape = si.next();
				if(shape.isHighlighted()) {
					sel = shape;
					break;
				}

			}

			// The condition reduces to cur != sel.
			changed = (null == sel && null != cur) || cur != sel;
			if(changed) {
				Iterator<AnchoredImage> i = selectedShapes.iterator();
				while (i.hasNext()) {
					AnchoredImage shape = i.next();
					if (shape != cur) {
						shape.setHighlighted(false);
					} else {
						shape.setHighlighted(true);
					}
				}
			}
			if(null == cur && changed)
				update = true;

			selectedShapes.clear();
		}
		if(update)
			repaint();
	}

	/**
	 * Nine keys filled by the static initializer and used as Settings3 message keys by the mouse
	 * handlers and shapesAt.
	 */
	private static final String[] strings;

	// decodes the keys used in the message maps
	static {
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		Flags4[] initialFlags = new Flags4[4];
		char chunkLength = 12;
		int pos = -1;
		setFlags(initialFlags);
		int key = 25;
		boolean lastPart = false;

		while(!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int salt;
				switch(i % 7) {
					case 0:
						salt = 46;
						break;
					case 1:
						salt = 12;
						break;
					case 2:
						salt = 11;
						break;
					case 3:
						salt = 28;
						break;
					case 4:
						salt = 42;
						break;
					case 5:
						salt = 28;
						break;
					default:
						salt = 18;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ salt));
				i++;
			} while (i < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart)
				break;

			data = "";
			dataLength = data.length();
			chunkLength = 6;
			pos = -1;
			key = 66;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * Returns at most one entry: the first shape whose paintMarker, in hit-test mode, reports a
	 * hit. It uses an identity transform because imgPoint is already converted by toImage.
	 */
	private Settings3 shapesAt(Point3 imgPoint, float radius) {
		Settings3 results = new Settings3();
		AffineTransform transform = new AffineTransform();

		Iterator<AnchoredImage> i = shapes.iterator();
		while (i.hasNext()) {
			AnchoredImage shape = i.next();
			if(shape.paintMarker(false, imgPoint, (Graphics2D) getGraphics(), radius, transform)) {
				results.put(strings[8], shape);
				return results;
			}
		}
		return results;
	}

	/**
	 * Clears `selected` first, so a miss leaves it null; returns true whenever any shape was hit.
	 */
	private boolean selectAt(int x, int y, FloatPoint3 imgPoint) {
		boolean update = false;
		Point3 graph = null;
		selected = null;
		graph = FeatureFlags2.toImage(x, y, transform);
		Point3 sz = FeatureFlags2.toImage(x + defaultMargin, y, transform);
		// The radius is the distance between the toImage results for the cursor and for a point
		// defaultMargin pixels to its right.
		float radius = (float) Distances.distance((Coord)graph, (Coord)sz);

		Settings3 shapes = shapesAt(graph, radius);
		if(shapes.size() > 0) {
			update = true;
			for(int i = 0; i < shapes.size(); i++) {
				String k = (String) shapes.keyAt(i);
				if(k.equals(strings[8])) {
					selected = (AnchoredImage)shapes.get(k);
				}
			}
		}
		return update;
	}

	private void addShapeAt(int x, int y) {
		// The new marker is anchored at the toImage result for the click and is marked selected.
		AnchoredImage si = new AnchoredImage(image);
		Point3 pt = FeatureFlags2.toImage(x, y, transform);
		si.setAnchor(pt);
		shapes.add(si);
		Log.logger.debug(strings[6]);
		si.setSelected(true);
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void itemStateChanged(ItemEvent e) {
	}

	public void componentHidden(ComponentEvent arg0) {}
	public void componentMoved(ComponentEvent arg0) {}
	public void componentResized(ComponentEvent arg0) {}
	public void componentShown(ComponentEvent arg0) {}
	public void keyPressed(KeyEvent e) {
		int code = e.getKeyCode();
	}

	public void keyReleased(KeyEvent arg0) {}
	public void keyTyped(KeyEvent arg0) {}

	public void mouseWheelMoved(MouseWheelEvent arg0) {
		double wheelRotation = 0, scale = 1;
		// Only the sign matters: any negative count zooms in by 10/9 and any other count, zero
		// included, zooms out by 9/10, e.g. scale 1 becomes about 1.111 or 0.9. Block scrolling is
		// ignored.
		int dir = arg0.getUnitsToScroll();
		AffineTransform transform = new AffineTransform();
		if(arg0.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			if(dir < 0 ) {
				scale *= 10d/9;
			} else {
				scale *= 9d/10;
			}
			Point2D p0 = new Point2D.Double(arg0.getX(), arg0.getY());
			zoomAt(scale * this.transform.getScaleX(), p0, false);
			repaint();
		}
	}

	public void mouseDragged(MouseEvent arg0) {
		int dx = arg0.getX() - dragStartX;
		int dy = arg0.getY() - dragStartY;
		dragged = true;
		// With no target, the drag pans: translation is the press-time translation plus the mouse
		// delta (tx 10 and dx 5 give 15), and the press-time scale is reapplied.
		if(null == dragTarget) {
			transform.setToTranslation(startTranslateX + dx, startTranslateY + dy);
			transform.scale(startScale, startScale);
			repaint();
			return;
		}

		Point3 pt = FeatureFlags2.toImage(arg0.getX(), arg0.getY(), transform);
		dragTarget.setAnchor(pt);
		SourceHolder holder = null;
		ViewListener[] listeners = getViewListeners();
		for(ViewListener listener : listeners) {
			// One message is built lazily, only when a listener exists, and shared by all
			// listeners.
			if(null == holder) {
				Settings3 msg = new Settings3();
				msg.put(strings[5], this);
				msg.put(strings[0], pt);
				msg.put(strings[2], true);
				msg.put(strings[7], dragTarget);
				holder = new SourceHolder(msg);
			}

			listener.accept(holder);
		}
		repaint();
	}

	public void mouseMoved(MouseEvent arg0) {
		FloatPoint3 selectedPt = new FloatPoint3(0, 0, 0);
		// Hit-tests first so that updateHover sees the new `selected`.
		boolean update = selectAt(arg0.getX(), arg0.getY(), selectedPt);
		if(update)
			repaint();
		updateHover();
	}


	public void mouseClicked(MouseEvent arg0) {
		// Only a double click not already consumed moves the first shape's anchor; consuming it
		// stops the same event being handled again.
		if(arg0.getClickCount() == 2 && !arg0.isConsumed()) {
			if (shapes.isEmpty())
				return;

			AnchoredImage shape = shapes.get(0);
			shape.setAnchor(FeatureFlags2.toImage(arg0.getX(), arg0.getY(), transform));
			arg0.consume();
		}
	}

	public void mouseEntered(MouseEvent arg0) {}
	public void mouseExited(MouseEvent arg0) {}

	public void mousePressed(MouseEvent arg0) {
		dragStartX = arg0.getX();
		dragStartY = arg0.getY();
		startTranslateX = transform.getTranslateX();
		startTranslateY = transform.getTranslateY();
		startScale = transform.getScaleX();
		pressed = true;
		// The drag target is whatever was hovered last, as found by mouseMoved.
		dragTarget = selected;
	}

	public void mouseReleased(MouseEvent arg0) {
		pressed = false;
		FloatPoint3 selectedPt = new FloatPoint3(0, 0, 0);
		// Hit-tests again at the release point so the click selects what lies under it.
		selectAt(arg0.getX(), arg0.getY(), selectedPt);

		pressed = false;
		// Selection changes only on a click without a drag: the hit shape is selected and every
		// other selected shape is cleared.
		if (!dragged) {

			if(addOnRelease) {
				addShapeAt(arg0.getX(), arg0.getY());
				addOnRelease = false;
			}

			Iterator<AnchoredImage> i = shapes.iterator();
			while (i.hasNext()) {
				AnchoredImage shape = i.next();
				if(shape == selected) {
					shape.setSelected(true);
				}
				else if(shape.isSelected()) {
					shape.setSelected(false);
					continue;
				}
			}
		}
		SourceHolder holder = null;
		ViewListener[] views = getViewListeners();
		for (ViewListener view : views) {
			if (holder == null) {
				Point3 pt = FeatureFlags2.toImage(arg0.getX(), arg0.getY(), transform);
				Settings3 msg = new Settings3();
				msg.put(strings[4], this);
				msg.put(strings[3], pt);
				msg.put(strings[1], dragged);
				holder = new SourceHolder(msg);
			}
			view.accept(holder);
		}
		// Reset only after the listeners received the drag flag.
		dragged = false;
		repaint();
	}

	public AffineTransform getTransform() {
		// Returns the live transform; changes to it move the view at the next repaint.
		return transform;
	}

	public static BufferedImage toBufferedImage(Mat m) {
		// A Mat with more than one channel is treated as 3-byte BGR, otherwise as gray. The bytes
		// are copied row by row from (0,0), so the Mat must be 8-bit and match one of those
		// layouts.
		int type = BufferedImage.TYPE_BYTE_GRAY;
		if ( m.channels() > 1 ) {
			type = BufferedImage.TYPE_3BYTE_BGR;
		}
		BufferedImage image = new BufferedImage(m.width(),m.height(), type);
		WritableRaster raster = image.getRaster();
		DataBufferByte dataBuffer = (DataBufferByte) raster.getDataBuffer();
		byte[] data = dataBuffer.getData();
		m.get(0, 0, data);
		return image;
	}

	public static Flags4[] getFlags() {
		return flags;
	}

	public static void setFlags(Flags4[] flags) {
		ImagePanel.flags = flags;
	}

	/**
	 * Static and shared by all panels; the static initializer sets it to a four-element array, and
	 * getFlags returns that array itself.
	 */
	private static Flags4[] flags;

}
