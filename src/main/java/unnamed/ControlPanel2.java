package unnamed;

import annotations.NotNull;
import geom.DoublePoint3;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Die Klasse Übernimmt das Intializing von Anwahl Buttons
 */
public class ControlPanel2 extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	private CaptureSource model;
	private JPanel instance;
	private int buttonSize = 32;
	private int minScale = 200;
	private int maxScale = 400;
	private int scale = 200;
	private int scaleStep = 100;
	private int scaleDelta = 100;
	private OPlace place;
	protected final WindowCaptureSource view;

	/**
	 * Returns the view.
	 * @return The view associated with this panel.
	 */
	@NotNull
	public WindowCaptureSource getView() {
		return view;
	}

	public void setInteractive(boolean interactive) {
		view.setInteractive(interactive);
	}

	/**
	 * Establishes the read-only flag of the view
	 * @param readonly if true set to read-only mode
	 */
	public void setReadOnly(boolean readonly) {
		view.setReadOnly(readonly);
	}

	/**
	 * Go to {@link WindowCaptureSource#drawAt(DoublePoint3, unnamed.Projector, float,
	 * float)}, scaled by the view's scale factor
	 * @param d the position
	 * @param p the projection
	 * @param aw the left
	 * @param ah the top
	 */
	public void drawScaled(DoublePoint3 d, Projector p, float aw, float ah) {
		if (view == null) return;
		float pz = view.getTransform().getScale();
		view.drawAt(d, p, aw * pz, ah * pz);
	}

	/**
	 * Set's the model.
	 * @param aModel The model to set.
	 */
	public void setModel(CaptureSource aModel) {
		view.setModel(aModel);
	}

	/**
	 * Returns the model.
	 * @return The model.
	 */
	public CaptureSource getModel() {
		return view.getModel();
	}

	/**
	 * Returns the selected node.
	 * @return The selected node.
	 */
	public ItemList2 getSelectedNode() {
		return view.getSelectedNode();
	}

	/**
	 * Returns the zoom of the view.
	 * @return The zoom percent.
	 * @see WindowCaptureSource#getZoom()
	 */
	public double getZoom() {
		return view.getZoom();
	}

	/**
	 * Sets the selected node.
	 * @param sn The node of the model to be set.
	 */
	public void setSelectedNode(ItemList2 sn) {
		view.setSelectedNode(sn);
	}

	/** The place the overlay shows (the panorama view's target's place), or null. */
	public OPlace getPlace() {
		return place;
	}

	public void setPlace(OPlace place) {
		this.place = place;
	}

	/** Shows the place on the overlay map: a campaign's placement has its item list selected. */
	public void showPlace(OPlace place) {
		if (place instanceof Placement placement && placement.getItemList() != null) {
			setSelectedNode(placement.getItemList());
		}
	}

	/**
	 * Method for applying the given node
	 * @param sn the node to apply
	 */
	public void applyToNode(ItemList2 sn) {
		int _m = getMode();
		if (view != null) {
			Object _r = model.getContext().perform(ActionType.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL, sn);
			Settings3 _co = new Settings3();
			_co.put(strings[10], view);
			_co.put(strings[1], sn);
			if (_r == Boolean.valueOf(false)) {
				Executors.newSingleThreadExecutor().submit(
					() -> model.getContext().fire(ActionType.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL, _co)
				);
				if (_m != 0) return;
			}
			model.getContext().fire(ActionType.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL, _co);
		}
	}

	/**
	 * Creates the ControlPanel2 pane and initializes all buttons
	 * @param main the application context the view is registered with
	 * @param d the node shown in the view
	 * @param om the model, may be null
	 */
	public ControlPanel2(AppContext3 main, ItemList2 d, CaptureSource om) {
		int _m = getModeOffset();
		view = new WindowCaptureSource(main, PanelMode.AUTOMATIC, "");
		try {
			main.register((CaptureSource) new WindowCaptureSource(main, PanelMode.AUTOMATIC, ""));
			view.getCanvas().reset();
			view.display(d, null, null);
			String _s = om != null ? om.getIdentifier() : strings[2];
			String _t = null;
			try {
				_t = om != null ? om.getLabel() : strings[20];
			} catch (Exception err) {
				throw err;
			}
			view.setTitle(strings[35] + _s);
			view.setDescription(strings[31] + _t);
			view.setActive(true);
			main.register(view);
			this.model = om;
			instance = this;
			Font f = new Font(strings[4], Font.PLAIN, 3);
			setLayout(new BorderLayout());
			JPanel top = new JPanel();
			top.setLayout(new BorderLayout(0, 0));
			JPanel p = new JPanel();
			p.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
			top.add(p, strings[28]);
			JPanel right = new JPanel();
			right.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
			top.add(right, strings[37]);
			List _t1;
			JButton x;
			_t1 = ButtonFactory.iconList(main.getIcons().getIcon((Object) strings[32], strings[30]),
				main.getIcons().getIcon((Object) strings[22], strings[9]));
			x = ButtonFactory.createButton(Message2.EMPTY, _t1, "", strings[34], null, new Message2(strings[5]), buttonSize);
			x.addMouseListener(new ComponentHoverListenerA(this));
			x.addActionListener(this);
			p.add(x);
			_t1 = ButtonFactory.iconList(main.getIcons().getIcon((Object) strings[0], strings[29]),
				main.getIcons().getIcon((Object) strings[23], strings[15]));
			x = ButtonFactory.createButton(Message2.EMPTY, _t1, "", strings[36], null, new Message2(strings[26]), buttonSize);
			x.addMouseListener(new ComponentHoverListenerB(this));
			x.addActionListener(this);
			p.add(x);
			_t1 = ButtonFactory.iconList(main.getIcons().getIcon((Object) strings[27], strings[17]),
				main.getIcons().getIcon((Object) strings[33], strings[11]));
			x = ButtonFactory.createButton(Message2.EMPTY, _t1, "", strings[6], null, new Message2(strings[39]), buttonSize);
			x.addMouseListener(new ComponentHoverListenerC(this));
			x.addActionListener(this);
			right.add(x);
			_t1 = ButtonFactory.iconList(main.getIcons().getIcon((Object) strings[13], strings[25]),
				main.getIcons().getIcon((Object) strings[7], strings[38]));
			x = ButtonFactory.createButton(Message2.EMPTY, _t1, "", strings[8], null, new Message2(strings[19]), buttonSize);
			x.addMouseListener(new ComponentHoverListenerD(this));
			x.addActionListener(this);
			right.add(x);
			add(top, strings[16]);
			add(view, strings[12]);
		} catch (Exception err) {
			Log.logger.error(strings[21]);
			Log.logger.debug(Log.format(err));
		}
		try {
			if (!Flags4.isInitialized()) setMode(++_m);
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * Setzt über das Fenster des Modells den "Hand"-Cursor
	 */
	final void showHandCursor() {
		model.getWindow().setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Setzt den Cursor des Modells zurück
	 */
	final void resetState() {
		model.applyCursor(CursorRegistry.defaultCursor);
	}

	/**
	 * Implements ActionListener interface.
	 * Catches button actions.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		int _m = getModeOffset();
		CaptureSource om = view.getModel();
		String c = ae.getActionCommand();
		// entry point into the chained steps below
		int step;
		if (c.equals(strings[18])) step = 0;
		else if (c.equals(strings[24])) step = 1;
		else if (c.equals(strings[3])) step = 2;
		else if (c.equals(strings[14])) step = 3;
		else return;
		switch (step) {
			case 0:
				view.resetView();
				if (_m == 0) return;
				Flags4.setState(!Flags4.getState());
			case 1:
				if (om == null) return;
				DeviceSettings2 rsv = om.getWindow().getDeviceSettings();
				if (rsv == null) return;
				if (rsv.getDevice() == null) return;
				if (!view.centerOn(rsv.getDevice().getOrigin(),
					rsv.getDevice().getExtent(), view.getZoom())) return;
				revalidate();
				view.updateView();
				if (_m == 0) return;
			case 2:
				if (om == null) return;
				range:
				{
					if (scale >= maxScale) {
						scaleDelta = -scaleStep;
						if (_m == 0) break range;
					}
					if (scale <= minScale) {
						scaleDelta = scaleStep;
					}
				}
				scale += scaleDelta;
				om.setScale(scale, scale);
				revalidate();
				if (_m == 0) return;
			case 3:
				Log.logger.debug(c);
				if (om != null) om.setNeedsRefresh(true);
				revalidate();
		}
	}

	public static void setMode(int mode) {
		ControlPanel2.mode = mode;
	}

	public static int getMode() {
		return mode;
	}

	public static int getModeOffset() {
		return getMode() == 0 ? 0x10 : 0;
	}

	private static int mode = 0x7a;

	private static final String[] strings;

	// Decodes the packed texts, read in parts whose length precedes each part.
	static {
		String[] decoded = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int partLength = '\f';
		int pos = -1;
		int key = 79;
		boolean lastPart = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 59;
						break;
					case 1:
						mask = 41;
						break;
					case 2:
						mask = 51;
						break;
					case 3:
						mask = 21;
						break;
					case 4:
						mask = 15;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 102;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) break;
			packed = "";
			packedLength = "".length();
			partLength = '\u001e';
			pos = -1;
			key = 52;
			lastPart = true;
		}
		strings = decoded;
	}
}
