/*
 * GridPanel builds and shows its own window when constructed: a frame whose content is a
 * BorderLayout panel holding a toolbar and a vertically scrolling view of this panel. Rows are
 * registered through addSlot, each holding five labels and a button, and are kept in insertion
 * order. Each repaint goes through update, which renders into an offscreen image the size of the
 * clip. drawAll then clears the scene settings, draws the header row and draws one row per slot,
 * moving each slot's button into the last column of its row. Titles, layout constraints, font
 * names and the trace message come from a static string table filled in the class initializer.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import geom.Point2;
import geometry.Point22;

/**
 * Registers itself as its own mouse, wheel, key and component listener in the constructor, and
 * every handler body is empty.
 */
public class GridPanel extends JLayeredPane implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener,
ComponentListener {
	// parameters:
	private final int cellWidth  = 100;
	private final int rowHeight  = 40; // height of row
	private final int gutter     = 60;
	private final int buttonHeight = rowHeight;
	/**
	 * The constructor replaces this with labels.length, and painting divides the width by it, so
	 * the header labels must not be empty.
	 */
	int columns = 6;
	private Color background = new Color(238, 238, 238); // backgroundcolor
	/**
	 * Cleared at the start of every drawAll call.
	 */
	private Settings3 scene = new Settings3();
	private JScrollPane scrollPane;
	/**
	 * List order is row order: with rowHeight 40, slot i gets a button whose top edge is at 40 *
	 * (i + 1), so slot 0 sits from 40 to 80, just under the header line.
	 */
	private ArrayList<CellHolder> slots = new ArrayList<>();
	
	/**
	 * Always returns true. drawCells reads labels[x] only for x below columns - 1 and uses the
	 * button for the last column, so with six columns the five labels fill the first five cells.
	 */
	public boolean addSlot(final String _string1, final String _string2, final String _string3, final String _string4, final String _string5, final JButton button) {
		final CellHolder slot = new CellHolder(this);
		slot.labels[0] = _string1;
		slot.labels[1] = _string2;
		slot.labels[2] = _string3;
		slot.labels[3] = _string4;
		slot.labels[4] = _string5;
        
		// The button is not added to the panel here; drawCells sets its bounds and adds it during
		// painting.
		slot.button = button;
        slots.add(slot);
        return true;
		
	}
	
	private JPanel controlPanel;
	private String[] labels;
	/**
	 * The preferred height of 4000 fixes the vertical scroll range, and with the horizontal bar
	 * disabled the width follows the viewport.
	 */
	public GridPanel(final String[] labels) {
		this.labels = labels;
		columns = labels.length;
		final JFrame frame = new JFrame(); frame.setBounds(0,0,1000,1000);
		frame.setTitle(strings[4]); frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		controlPanel = new JPanel();
		
		controlPanel.setLayout(new BorderLayout());
		this.scrollPane = new JScrollPane(this);

		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		final JToolBar toolbar = new JToolBar(SwingConstants.HORIZONTAL);
		// The toolbar button's action calls placeholder and discards its result, so clicking it
		// changes nothing.
		toolbar.add(createButton(strings[0], "", (evt) -> placeholder() ) );
		
		// The string overload of add passes the string to BorderLayout as the constraint that
		// picks the region.
		controlPanel.add(strings[2], this.scrollPane);
		controlPanel.add(strings[1], toolbar);
		
		frame.setContentPane(this.controlPanel);
		frame.setVisible(true);

		this.setPreferredSize(new Dimension(this.getWidth(), 4000));
		this.setBackground(background);
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
		this.addKeyListener(this);
		this.addMouseWheelListener(this);
		this.addComponentListener(this);
		// Focusability is required for the key listener to receive key events.
		this.setFocusable(true);
		this.requestFocusInWindow();
	}

	private Object placeholder() {
		return null;
	}
	/**
	 * update renders the grid first, and super.paint then paints the child buttons over it.
	 */
	@Override public void paint(final Graphics g) { this.update(g); super.paint(g); }
	@Override	public void update(final Graphics g) {

		// Prints on every repaint.
		System.out.println(strings[5]);

		Graphics2D g2d = null;
        final Rectangle rClip = g.getClipBounds();
        // Translating by the negated clip origin lets drawing use component coordinates: with a
        // clip at (0, 400), a line at y 440 lands on image row 40 and is copied back to y 440.
        final Image offscreen = createImage(rClip.width, rClip.height);
        final Graphics offscreenG = offscreen.getGraphics();
        offscreenG.setColor(this.getBackground());
        offscreenG.fillRect(0, 0, rClip.width, rClip.height);
        offscreenG.setColor(this.getForeground());
        offscreenG.translate(-rClip.x, - rClip.y);
        g2d = (Graphics2D) offscreenG;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        this.drawAll(true, null , g2d, this.scene);
        g2d.setTransform(new AffineTransform());
        g.drawImage(offscreen, rClip.x, rClip.y, this);
		
	}

	/**
	 * The header is drawn only when printModule is set. The result is the constant false.
	 */
	private boolean drawAll(boolean printModule, final Point22 messwert, final Graphics2D g2d,
	        final Settings3 settings_used) {
		boolean dummy = false;
        
        settings_used.clear();

        if(printModule) {
			drawHeader(g2d);
		}
        drawCells(g2d);
        
        return dummy;
	}

    /**
     * The first passes of both loops run unchecked when choices is non-null. Each row pass
     * advances yCursor by one row height and draws that row's lower line. The column pass draws
     * separators, translucent column fills and labels.
     */
    private boolean drawCells(final Graphics2D g2d) {
        final Choice[] choices = ChoiceSource.getChoices();
        final Color colorAxes = new Color(0,0,200);
        final Stroke strokeAxes = new BasicStroke(2.0f);
        final Color colorHedge = new Color(0,0,200);

        final Composite compositeAxes = null;
		final Composite compositeHedge = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);

		final AffineTransform at = new AffineTransform();
        at.setToIdentity();
        int yCursor = this.rowHeight;
        int slotCounter = 0;
        // with choices present the first pass runs before any bounds check
        boolean checkRow = choices == null;
        while(!checkRow || slotCounter < this.slots.size()) {

        	yCursor += this.rowHeight;
        	FeatureFlags2.drawLine(g2d,
        			new Point2((double)0, yCursor),
        			new Point2(getWidth(), yCursor),
        			colorAxes, strokeAxes, compositeAxes);
            
        	
        	int xCursor = 0;
        	// Integer division leaves any remainder unused at the right edge: a width of 1000 over
        	// six columns gives 166-pixel cells ending at 996.
        	final int cell_Width = this.getWidth() / this.columns;

        	int x = 0;
        	boolean checkColumn = choices == null;
        	while(!checkColumn || x < this.columns) {
        		xCursor += cell_Width;
	        	// Cells before the last get drawn content, and the last cell gets the slot's
	        	// button instead.
	        	if(x < this.columns - 1) {
	        	
	        		FeatureFlags2.drawLine(g2d,
	                    		new Point2(xCursor, (double)0),
	                    		new Point2(xCursor, this.getHeight()),
	                    		colorAxes, strokeAxes, compositeAxes);
					FeatureFlags2.drawRectangle(g2d,
			                new Point2(xCursor - cell_Width, 0.0),
							cell_Width, this.getHeight(), FillMode.FILLED_AND_HEDGE,
			                colorHedge, colorAxes, null, strokeAxes, compositeHedge, compositeAxes);
					// The label is anchored at the cell's left edge on the row's lower line.
					FeatureFlags2.drawText(g2d,
						this.slots.get(slotCounter).labels[x],
						new Point2(xCursor - cell_Width, yCursor),
						new Font(strings[3], Font.PLAIN, 18), true, new Color(0,0,0),
						new Color(0,0,0), 2.0f, 0.5f, at);
					
	        		// Each cell sets bounds on the same button object, so every later setBounds
	        		// moves it, and the last-column branch leaves it in the final cell. Adding a
	        		// component that is already a child only moves it, so repeated adds do not
	        		// duplicate it.
	        		if(choices != null) {
						final JButton bt = this.slots.get(slotCounter).button;

						bt.setBounds(xCursor - cell_Width, yCursor - this.rowHeight, cell_Width, this.rowHeight);

						this.add(bt);
					}
				}
	        	else {
	        		
	        		final JButton button = this.slots.get(slotCounter).button;
	        		
	        		button.setBounds(xCursor - cell_Width, yCursor - this.rowHeight, cell_Width, this.rowHeight);
	        		
	        		this.add(button);
	        	}
	        	x++;
	        	checkColumn = true;
        	}
        	// One slot is consumed per row.
        	slotCounter++;
        	checkRow = true;
        }
        
        return true;
    }

    /**
     * Draws the line under the header, the column separators and fills, and the header label for
     * each column on the baseline at rowHeight. The label count equals columns, so labels[x] stays
     * in range.
     */
    private boolean drawHeader(final Graphics2D g2d) {

        final Color colorHedge = new Color(0,0,200);
        final Choice[] choices = ChoiceSource.getChoices();

        final Color colorAxes = new Color(0,0,200);
        final Stroke strokeAxes = new BasicStroke(2.0f);

        final Composite compositeAxes = null;
		final Composite compositeHedge = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
		
		final Hashtable<TextAttribute, Object> h = new Hashtable<>();
		h.put(TextAttribute.FAMILY, strings[7]);
		h.put(TextAttribute.FOREGROUND, new Color(0,0,0));
		h.put(TextAttribute.SIZE, 50);
		
		final AffineTransform at = new AffineTransform();
        at.setToIdentity();

        FeatureFlags2.drawLine(g2d,
                new Point2((double)0, (double)this.rowHeight),
                new Point2((double)getWidth(), (double)this.rowHeight),
                colorAxes, strokeAxes, compositeAxes);
		
        int xCursor = 0;
        final int cellWidth1 = this.getWidth() / this.columns;
        int yCursor = -1;

        int x = 0;
        // with choices present the first pass runs before any bounds check
        boolean checkColumn = choices == null;
        while(!checkColumn || x < this.columns) {
        	// Every column has the same width.
        	int cell_Width = cellWidth1;
        	xCursor += cell_Width;

            FeatureFlags2.drawLine(g2d,
            		new Point2(xCursor, (double)0),
            		new Point2(xCursor, this.getHeight()),
            		colorAxes, strokeAxes, compositeAxes);
			FeatureFlags2.drawRectangle(g2d,
                new Point2(xCursor - cellWidth1, 0.0),
				cellWidth1, this.getHeight(), FillMode.FILLED_AND_HEDGE,
                colorHedge, colorAxes, null, strokeAxes, compositeHedge, compositeAxes);
			// Header text uses red and blue where data rows use black.
			FeatureFlags2.drawText(g2d,
				this.labels[x],
				new Point2(xCursor - cellWidth1, (double)this.rowHeight),
				new Font(strings[6], Font.PLAIN, 18), true, new Color(255, 0, 0),
				new Color(0, 0, 255), 2.0f, 0.5f, at);
			
			++x;
			checkColumn = true;
		}
		
        return true;
    }


	/**
	 * These handlers only satisfy the listener interfaces.
	 */
	@Override	public void mouseClicked(final MouseEvent e) { }
	@Override	public void mouseDragged( final MouseEvent evt) {}
	@Override	public void mouseEntered (final MouseEvent e) {}
	@Override	public void mouseExited(final MouseEvent e) {}
	@Override	public void mouseMoved (final MouseEvent evt) {}
	@Override	public void mousePressed(final MouseEvent e) {}
	@Override	public void mouseReleased(final MouseEvent e) {}
	@Override	public void mouseWheelMoved (final MouseWheelEvent evt) { }
	@Override	public void keyPressed (final KeyEvent evt) {}
	@Override	public void keyReleased  (final KeyEvent evt) {}
	@Override	public void keyTyped (final KeyEvent evt) {}
	/**
	 * Assigned once by the static initializer, which fills an eight-entry array.
	 */
	private static final String[] strings;
	/**
	 * Builds a button with the given text, tooltip and action listener.
	 */
	private static JButton createButton(final String text, final String tooltip, final ActionListener al) {
		final JButton button = new JButton(text);
		button.setToolTipText(tooltip);
		button.addActionListener(al);
		return button;
	}
	static {
		// decodes the packed string table in two parts with different keys
		final String[] decoded = new String[8];
		// Each chunk of the packed data is preceded by a char holding its length. The first
		// chunk's length is preset, and offset starts at -1 so that the increment at the top of
		// the loop lands on the data.
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = 6;
		int offset = -1;
		int key = 72;
		boolean secondPart = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			boolean checkEnd = chars.length > 1;
			while (!checkEnd || index < chars.length) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 20;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 22;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 39;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 106;
					break;
				}
				// Each char is XORed with the key combined with a mask chosen by its position
				// modulo seven, so index 9 uses the mask for case 2.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
				checkEnd = true;
			}
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			// When data remains, the char at offset is the next chunk's length, and the increment
			// on the next pass steps over it.
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			// After the second part the loop ends. After the first part, decoding switches to the
			// second part's data, key and first chunk length.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			offset = -1;
			key = 51;
			secondPart = true;
		}
		strings = decoded;
	}

	/**
	 * The component listener callbacks are empty as well.
	 */
	@Override
	public void componentHidden(ComponentEvent evt) {
		
	}
	@Override
	public void componentMoved(ComponentEvent evt) {
		
	}
	@Override
	public void componentResized(ComponentEvent evt) {
		
	}
	@Override
	public void componentShown(ComponentEvent evt) {
		
	}

}
