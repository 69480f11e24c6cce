package unnamed;

import annotations.Nullable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

import geom.Point2;
import geom.Point3;

/**
 * Horizontal timeline panel: paints the time grid, the header and the
 * session's tracks, and handles zooming, scrolling and dragging of items.
 */
public class ModelDefaults extends JLayeredPane implements MREventListener,
MouseListener, MouseMotionListener, MouseWheelListener, KeyListener,
ComponentListener, KeyMatcher, TrackListener {

	protected static final boolean verbose = false;
	public static int gridLeft = 400;
	public static int headerTop = 40;
	public static int headerHeight = 40;
	public static int bandTop = headerTop;
	public static int bandBottom = bandTop + headerHeight;
	public static int itemHeight = 40;
	/** Top of the first row, below the header. */
	public static int topMargin = headerTop + headerHeight;
	public static int TOP_OFFSET = topMargin;
	public static int lineHeight = 30;
	public static int labelOffset = (int) (0.8 * lineHeight);
	int modifierCode = -1;
	Calendar rangeStart = Calendar.getInstance();
	Calendar rangeEnd = Calendar.getInstance();
	protected Schedule schedule = new Schedule(this, Formatter.MONTHLY);

	protected static final int headerLines = 12;
	protected static final int minuteSpan = 12;
	protected static final int dateSpan = 12;
	protected static final int weekRows = 7;
	protected static final int lanes = 5;
	protected static final int hourSpan = 12;
	protected static final int monthSpan = 12;

	protected final int dayCount = 7;
	protected final int minuteCount = 60;
	protected final int secondCount = 60;
	protected final int hourCount = 24;
	protected final int weekCount = 7;
	protected final int monthCount = 12;
	protected final int yearWeekCount = 52;

	Calendar cursor = Calendar.getInstance();
	protected Color background = new Color(255, 255, 255);
	protected AffineTransform transform = new AffineTransform();
	protected Point2 dragOrigin = new Point2();
	protected Point2 lastPoint = new Point2();
	protected Calendar pressTime = null;
	protected int pressButton;
	protected AppContext2 app = null;
	protected Calendar rangeFrom = Calendar.getInstance();
	protected Calendar rangeTo = Calendar.getInstance();
	protected SessionState selection = new SessionState();
	TaskBase lastItem = null;
	Rectangle clip;
	protected JScrollPane scrollPane = null;
	private ChangeListener viewportListener;
	private Describable currentMenu;
	private static final String[] strings;

	static {
		String[] decoded = new String[66];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0004';
		int position = -1;
		outer:
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			int key = 78;
			position++;
			String part = data.substring(position, position + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 28;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 61;
						break;
					case 3:
						mask = 12;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 101;
						break;
					default:
						mask = 99;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (mode) {
				case 0:
					decoded[count++] = value;
					if ((position += partLength) < dataLength) {
						partLength = data.charAt(position);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((position += partLength) < dataLength) {
						partLength = data.charAt(position);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					partLength = '\n';
					position = -1;
					break;
				}
				key = 75;
				position++;
				part = data.substring(position, position + partLength);
				mode = 0;
			}
		}
		strings = decoded;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public static int timeToPixel(Calendar time, Calendar origin, Formatter unit, int width) {
		if (time == null) {
			return -1;
		}
		return (int) ((double) (time.getTimeInMillis() / 1000L - origin.getTimeInMillis() / 1000L)
				/ unit.secondsPerUnit(origin) * width);
	}

	public static Calendar pixelToTime(double x, Calendar origin, Formatter unit, int width) {
		int span = width - gridLeft;
		double seconds = x * unit.secondsPerUnit(origin) / span;
		long millis = 1000L * (origin.getTimeInMillis() / 1000L + (long) seconds);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		return time;
	}

	public Calendar getViewStart() {
		return cursor;
	}

	public void setCursorDate(Date date) {
		cursor.setTime(date);
		Calendar c2 = ceilUnits(cursor, schedule.frequency, -schedule.count / 2);
		cursor.setTime(c2.getTime());
	}

	public AppContext2 getApp() {
		return this.app;
	}

	/** The interaction state of the timeline (selection, hover, mouse). */
	public SessionState getState() {
		return selection;
	}

	public Executable getSelection() {
		return this.selection;
	}

	public ModelDefaults(AppContext2 app) {
		this.app = app;
		this.app.getSession().addListener(this);
		setBackground(background);
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		addMouseWheelListener(this);
		this.setFocusable(true);
		this.requestFocusInWindow();
		this.addComponentListener(new ComponentRepaintListener(this));
		this.addFocusListener(new FocusRepaintListener(this));
		viewportListener = new ViewportChangeListener(this);
		transform.setToIdentity();
	}

	public void setScrollPane(JScrollPane scrollPane) {
		if (this.scrollPane != null) {
			this.scrollPane.getViewport().removeChangeListener(viewportListener);
		}
		this.scrollPane = scrollPane;
		if (this.scrollPane != null) {
			this.scrollPane.getViewport().addChangeListener(viewportListener);
		}
	}

	@Override
	public void paint(Graphics g) {
		updatePreferredSize();
		update(g);
		super.paint(g);
	}

	@Override
	public void update(Graphics g) {
		Image offScreen = null;
		Rectangle clip = g.getClipBounds();

		g.setColor(getBackground());
		g.fillRect(0, 0, clip.width, clip.height);
		g.setColor(getForeground());

		int dx = -clip.x;
		int dy = -clip.y;
		g.translate(dx, dy);

		Graphics2D g2 = (Graphics2D) g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		boolean showSelection = paintOverlay(true, this.getMousePosition(true),
				g2, selection);
		// reset the transform after painting
		g2.setTransform(new AffineTransform());

		g.drawImage(offScreen, clip.x, clip.y, this);
	}

	protected Point3 getMousePoint() {
		Point p = this.getMousePosition(true);
		Point3 pt3 = null;
		if (p != null) {
			pt3 = new Point3(p.x, p.y);
		}
		return pt3;
	}

	protected void updatePreferredSize() {
		setPreferredSize(new Dimension(getWidth(), getPreferredHeight()));
		revalidate();
	}

	protected boolean paintOverlay(boolean showHandles, Point p,
			Graphics2D g2, Executable other) {
		Flags4[] _uflags = ActivityTreeController.getGuard();
		if (other instanceof SessionState && _uflags == null) {
			SessionState selection = (SessionState) other;
			boolean onTrack = false;
			configureSchedule();
			ActivityTreeController session = app != null ? app.getSession() : null;

			if (session != null) {
				int offsetX = 0;
				int offsetY = 0;
				if (clip != null) {
					offsetX = clip.x;
					offsetY = clip.y;
				}
				Point3 mousePoint = null;
				if (p != null) {
					mousePoint = new Point3(p.x, p.y);
				} else {
					mousePoint = new Point3(0.0f, 0.0f);
				}
				mousePoint.add(new Point3(offsetX, offsetY));

				Color softDark = new Color(100, 150, 0);
				BasicStroke strokeThin = new BasicStroke(1);
				Composite copyFillAlpha = null;
				float[] pattern = new float[] { 5 };
				BasicStroke strokePattern = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f, pattern, 0f);

				if (showHandles) {
					paintTicks(g2, cursor);
				}
				if (session.paintTracks(showHandles, mousePoint, g2, cursor, schedule, selection, getWidth())) {
					onTrack = true;
				}
				if (session.paintItems(showHandles, mousePoint, g2, cursor, schedule, selection, getWidth())) {
					onTrack = true;
				}
				if (session.paintLinks(showHandles, mousePoint, g2, cursor, schedule, selection, getWidth())) {
					onTrack = true;
				}
				if (session.paintMarkers(showHandles, mousePoint, g2, cursor, schedule, selection, getWidth())) {
					onTrack = true;
				}
				if (showHandles) {
					// crosshair at the mouse position
					if ((int) mousePoint.x >= gridLeft) {
						FeatureFlags2.drawLine(g2, new Point2(offsetX + (int) mousePoint.x, offsetY + bandBottom),
								new Point2(offsetX + ((int) mousePoint.x), (int) mousePoint.y), softDark,
								strokePattern, copyFillAlpha);
						FeatureFlags2.drawLine(g2, new Point2(offsetX, (int) mousePoint.y), new Point2(
								offsetX + ((int) mousePoint.x), (int) mousePoint.y), softDark,
								strokePattern, copyFillAlpha);
					}
					// range boundaries
					int rangeR = timeToPixel(rangeTo, cursor, schedule.frequency,
							getWidth() - gridLeft);
					rangeR += gridLeft;
					if (rangeR >= gridLeft) {
						Color rangeColor = new Color(0, 0, 255);
						FeatureFlags2.drawLine(g2, new Point2(offsetX + rangeR, offsetY + bandBottom),
								new Point2(offsetX + rangeR, getHeight()), rangeColor,
								strokePattern, copyFillAlpha);
					}
					int rangeL = timeToPixel(rangeFrom, cursor, schedule.frequency, getWidth()
							- gridLeft);
					rangeL += gridLeft;
					if (rangeL >= gridLeft) {
						Color rangeColor2 = new Color(200, 100, 100);
						FeatureFlags2.drawLine(g2, new Point2(offsetX + rangeL, offsetY + bandBottom),
								new Point2(offsetX + rangeL, getHeight()), rangeColor2,
								strokePattern, copyFillAlpha);
					}
				}
			}
			if (showHandles) {
				paintHeader(g2, cursor);
			}
			return onTrack;
		}
		Log.logger.error(strings[17]);
		return false;
	}

	protected void configureSchedule() {
		Date selectedDate = cursor.getTime();
		Flags4[] _uflags = ActivityTreeController.getGuard();
		int month = cursor.get(Calendar.MONTH);
		int second = cursor.get(Calendar.SECOND);
		int minute = cursor.get(Calendar.MINUTE);
		int hour = cursor.get(Calendar.HOUR_OF_DAY);
		int year = cursor.get(Calendar.YEAR);
		int date = cursor.get(Calendar.DAY_OF_MONTH);
		int weekday = cursor.get(Calendar.DAY_OF_WEEK); // sunday = 1
		cursor.getActualMaximum(Calendar.DATE);
		cursor.getActualMinimum(Calendar.DAY_OF_WEEK);
		cursor.getActualMaximum(Calendar.WEEK_OF_MONTH);
		cursor.get(Calendar.WEEK_OF_YEAR);
		int weekOfYear = cursor.get(Calendar.WEEK_OF_YEAR);
		int maximum = cursor.getActualMaximum(Calendar.DAY_OF_YEAR);

		// fit the columns of the current unit into the panel width
		switch (schedule.frequency) {
		case SECONDLY:
			schedule.total = this.getWidth() / (hourSpan + 1);
			schedule.count = monthSpan;
			schedule.offset = second;
			schedule.label = hour + strings[8] + minute + strings[6] + DateUtils.formatDateWith(selectedDate, strings[45]) + "";
			schedule.note = hour + strings[32] + ((minute + 1) % minuteCount) + strings[62] + DateUtils.formatDateWith(ceilUnits(cursor, Formatter.HOURLY, 1).getTime(), strings[14]) + "";
			schedule.limit = schedule.count - 1;
			if (_uflags == null) {
				return;
			}
		case MINUTLY:
			schedule.total = this.getWidth() / (hourSpan + 1);
			schedule.count = monthSpan;
			schedule.offset = minute;
			schedule.label = hour + strings[53] + DateUtils.formatDateWith(selectedDate, strings[14]) + "";
			schedule.note = ((hour + 1) % hourCount) + strings[59] + DateUtils.formatDateWith(ceilUnits(cursor, Formatter.HOURLY, 1).getTime(), strings[14]) + "";
			schedule.limit = schedule.count - 1;
			if (_uflags == null) {
				return;
			}
		case HOURLY:
			schedule.total = this.getWidth() / (monthSpan + 1);
			schedule.count = hourSpan;
			schedule.offset = hour;
			schedule.label = dayName(weekday) + " "
					+ DateUtils.formatDateWith(selectedDate, strings[14]);
			schedule.note = dayName((weekday + 1) == 8 ? 1 : (weekday + 1)) + " " + DateUtils.formatDateWith(ceilUnits(cursor, Formatter.HALF_DAY, 1).getTime(), strings[14]);
			schedule.limit = schedule.count - 1;
			if (_uflags == null) {
				return;
			}
		case HALF_DAY:
			schedule.total = this.getWidth() / weekCount;
			schedule.count = weekCount;
			schedule.offset = weekday;
			schedule.label = strings[51] + weekOfYear + strings[27] + year + "";
			schedule.note = strings[9] + (weekOfYear + 1) + strings[61] + year + "";
			schedule.limit = 1;
			if (_uflags == null) {
				return;
			}
		case WEEKLY:
			schedule.total = this.getWidth() / lanes;
			schedule.count = lanes;
			schedule.offset = weekOfYear;
			schedule.label = monthName(month) + " " + year;
			schedule.note = monthName((month + 1) % monthCount) + " " + year;
			schedule.limit = 0;
			int shift = weekday - 2;
			if (weekday == Calendar.SUNDAY) {
				shift = 6;
			}
			if (weekday != Calendar.SUNDAY || _uflags == null) {
				return;
			}
		case MONTHLY:
			schedule.frequencyWidth = (double) this.getWidth() / maximum;
			schedule.total = this.getWidth() / monthSpan;
			schedule.count = monthSpan;
			schedule.offset = month;
			schedule.label = "" + year;
			schedule.note = "" + (year + 1);
			schedule.limit = 0;
			break;
		default:
			return;
		}
	}

	protected int getColumnWidth() {
		int colStart = gridLeft
				+ timeToPixel(addUnits(cursor, schedule.frequency, 0),
						cursor, schedule.frequency, getWidth() - gridLeft);
		return gridLeft
				+ timeToPixel(addUnits(cursor, schedule.frequency, 1),
						cursor, schedule.frequency, getWidth() - gridLeft)
				- colStart;
	}

	// the header is painted last so it stays on top of the track items
	protected boolean paintHeader(Graphics2D g2, Calendar dateCursor) {
		Hashtable map4 = new Hashtable();
		String fontName = strings[58];
		Flags4[] _uflags = ActivityTreeController.getGuard();
		map4.put(TextAttribute.FAMILY, fontName);
		map4.put(TextAttribute.FOREGROUND, new Color(0, 0, 0));
		map4.put(TextAttribute.SIZE, 50);
		AffineTransform transform = new AffineTransform();
		transform.setToIdentity();

		int offsetX = 0;
		int offsetY = 0;
		if (clip != null) {
			offsetX = clip.x;
			offsetY = 2 * clip.y;
		}

		// header band across the full width
		Color softLightGray = new Color(200, 200, 200);
		Color alphaBlue = new Color(0, 0, 200);
		BasicStroke lineWeight = new BasicStroke(2);
		BasicStroke fineWeight = new BasicStroke(0);
		FeatureFlags2.drawRectangle(g2, new Point2(offsetX, offsetY), this.getWidth(), bandTop,
				FillMode.FILLED_AND_HEDGE, softLightGray, alphaBlue, lineWeight,
				fineWeight, null, null);
		softLightGray = new Color(220, 220, 220);
		FeatureFlags2.drawRectangle(g2, new Point2(offsetX, offsetY + bandTop),
				this.getWidth(), bandBottom - bandTop, FillMode.FILLED, softLightGray, null, null, null, null,
				null);

		// column ticks and labels
		Color tickColor = new Color(0, 0, 200);
		BasicStroke tickStroke = new BasicStroke(0);
		Composite copyFillAlpha = null;
		int columnWidth = getColumnWidth();
		for (int i = 0; (i == 0 && _uflags != null) || i < schedule.count + weekCount; i++) {
			Calendar newTime = floorUnits(dateCursor, schedule.frequency, i);
			int right = gridLeft
					+ timeToPixel(newTime, dateCursor, schedule.frequency,
							getWidth() - gridLeft);
			if (schedule.frequency == Formatter.HALF_DAY) {
				float[] pattern = new float[] { 5 };
				BasicStroke strokePattern = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f, pattern, 0f);
				Color halfDayColor = new Color(200, 200, 200);
				if (right >= gridLeft) {
					FeatureFlags2.drawLine(g2, new Point2(offsetX + right + columnWidth / 2, offsetY + bandBottom),
							new Point2(offsetX + right + columnWidth / 2, offsetY + getHeight()), halfDayColor,
							strokePattern, copyFillAlpha);
				}
			}
			tickColor = new Color(150, 150, 150);
			tickStroke = new BasicStroke(1);
			if (right >= gridLeft) {
				FeatureFlags2.drawLine(g2, new Point2(offsetX + right, offsetY + bandTop),
						new Point2(offsetX + right, offsetY + getHeight()), tickColor, tickStroke, copyFillAlpha);
			}
			String label = "" + labelText(labelValue(i));
			Color textColor = new Color(0, 0, 0);
			Color outlineColor = new Color(0, 0, 0);
			Font font = new Font(strings[57], Font.PLAIN, 18);
			float textHeight = FeatureFlags2.textHeight(g2, label, font);
			float textWidth = FeatureFlags2.measureText(g2, label, font);
			FeatureFlags2.drawText(g2, label, new Point2(offsetX + right + 0.5 * columnWidth - 0.5 * textWidth,
					offsetY + bandBottom - 0.5 * headerHeight + 0.5 * textHeight), font, false, textColor,
					outlineColor, 1, 0.0f, transform);
		}

		// boundary of the next larger unit and the two header captions
		Formatter nextUnit = defaultFrequency(Formatter.MONTHLY);
		int boundary = gridLeft + timeToPixel(ceilUnits(dateCursor, nextUnit, 1), dateCursor,
				schedule.frequency, getWidth() - gridLeft);
		FeatureFlags2.drawLine(g2, new Point2(offsetX + boundary, offsetY + 0),
				new Point2(offsetX + boundary, offsetY + bandTop), tickColor, tickStroke, copyFillAlpha);
		String label = schedule.label;
		Color textColor = new Color(0, 0, 0);
		Color outlineColor = new Color(0, 0, 0);
		Font font = new Font(strings[29], Font.PLAIN, 18);
		float labelHeight = FeatureFlags2.textHeight(g2, label, font);
		float labelWidth = FeatureFlags2.measureText(g2, label, font);
		FeatureFlags2.drawText(g2, label, new Point2(offsetX + gridLeft + (boundary - gridLeft) / 2 - 0.5 * labelWidth,
				offsetY + bandTop / 2 + 0.5 * labelHeight), font, false, textColor, outlineColor, 1, 0.0f,
				transform);
		String note = schedule.note;
		float noteHeight = FeatureFlags2.textHeight(g2, note, font);
		float noteWidth = FeatureFlags2.measureText(g2, note, font);
		FeatureFlags2.drawText(g2, note, new Point2(offsetX + boundary + (getWidth() - boundary) / 2 - 0.5 * noteWidth,
				offsetY + bandTop / 2 + 0.5 * noteHeight), font, false, textColor, outlineColor, 1, 0.0f,
				transform);

		// left column
		softLightGray = new Color(200, 200, 200);
		alphaBlue = new Color(0, 0, 200);
		lineWeight = new BasicStroke(2);
		fineWeight = new BasicStroke(0);
		FeatureFlags2.drawRectangle(g2, new Point2(offsetX, offsetY), gridLeft,
				bandTop, FillMode.FILLED_AND_HEDGE, softLightGray, alphaBlue, lineWeight,
				fineWeight, null, null);
		softLightGray = new Color(220, 220, 220);
		FeatureFlags2.drawRectangle(g2, new Point2(offsetX, offsetY + bandTop),
				gridLeft, bandBottom - bandTop, FillMode.FILLED, softLightGray, null, null, null, null, null);

		// filler
		if (!app.isOpened()) {
			softLightGray = new Color(255, 255, 255);
			FeatureFlags2.drawRectangle(g2, new Point2(0.0, offsetY + bandBottom),
					gridLeft, this.getHeight(), FillMode.FILLED, softLightGray, null, null, null, null,
					null);
		}

		Color lightBlack = new Color(0, 0, 0);
		BasicStroke thinLine = new BasicStroke(1);
		Composite lineComposite = null;
		FeatureFlags2.drawLine(g2, new Point2(offsetX, offsetY + bandTop),
				new Point2(offsetX + this.getWidth(), offsetY + bandTop), lightBlack, thinLine, lineComposite);
		FeatureFlags2.drawLine(g2, new Point2(offsetX, offsetY + bandBottom),
				new Point2(offsetX + this.getWidth(), offsetY + bandBottom), lightBlack, new BasicStroke(2),
				lineComposite);
		FeatureFlags2.drawLine(g2, new Point2(offsetX + gridLeft, offsetY),
				new Point2(offsetX + gridLeft, offsetY + getHeight()), lightBlack, new BasicStroke(2),
				lineComposite);

		if (Flags4.isActive()) {
			ActivityTreeController.setGuard(new Flags4[4]);
		}
		return true;
	}

	// paint stripes before the items are painted over them
	protected boolean paintTicks(Graphics2D g2, Calendar dateCursor) {
		Hashtable map4 = new Hashtable();
		String fontName = strings[36];
		map4.put(TextAttribute.FAMILY, fontName);
		Flags4[] _uflags = ActivityTreeController.getGuard();
		map4.put(TextAttribute.FOREGROUND, new Color(0, 0, 0));
		map4.put(TextAttribute.SIZE, 50);

		AffineTransform transform = new AffineTransform();
		transform.setToIdentity();
		int offsetY = 0;
		if (clip != null) {
			int clipX = clip.x;
			offsetY = clip.y;
			g2.clearRect(2 * clipX, 2 * offsetY, clip.width, clip.height);
		}

		Color softLightGray = new Color(200, 200, 200);
		Color alphaBlue = new Color(0, 0, 200);
		BasicStroke lineWeight = new BasicStroke(2);
		BasicStroke fineWeight = new BasicStroke(0);
		Composite copyFillAlpha = null;
		Composite copyFillAlpha2 = null;

		int left = gridLeft;
		int origin = gridLeft;

		// one week more than the visible columns
		for (int i = 0; (i == 0 && _uflags != null) || i < schedule.count + weekCount; i++) {
			Calendar newTime = floorUnits(dateCursor, schedule.frequency, i);
			int right = gridLeft
					+ timeToPixel(newTime, dateCursor, schedule.frequency,
							getWidth() - gridLeft);

			// weekends
			if (schedule.frequency == Formatter.HALF_DAY) {
				int weekday = newTime.get(Calendar.DAY_OF_WEEK);
				if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
					paintColumn(g2, dateCursor, offsetY, softLightGray, lineWeight, fineWeight, copyFillAlpha,
							copyFillAlpha2, left, right, i);
				}
			}
			// night hours
			if (schedule.frequency == Formatter.HOURLY) {
				int hour = newTime.get(Calendar.HOUR_OF_DAY);
				if ((hour >= 0 && hour <= 7) || (hour >= 21 && hour <= 23)) {
					paintColumn(g2, dateCursor, offsetY, softLightGray, lineWeight, fineWeight, copyFillAlpha,
							copyFillAlpha2, left, right, i);
				}
			}
			if (schedule.frequency == Formatter.MINUTLY
					|| schedule.frequency == Formatter.SECONDLY) {
				int hour = newTime.get(Calendar.HOUR_OF_DAY);
				if ((hour >= 0 && hour <= 7) || (hour >= 21 && hour <= 23)) {
					paintColumn(g2, dateCursor, offsetY, softLightGray, lineWeight, fineWeight, copyFillAlpha,
							copyFillAlpha2, left, right, i);
				}
			}

			left = right;
		}

		return true;
	}

	private void paintColumn(Graphics2D g2, Calendar dateCursor, int offsetY,
			Paint fill, Stroke lineWeight, Stroke fineWeight,
			Composite copyFillAlpha, Composite copyFillAlpha2, int left,
			int right, int i) {
		Color softLightGray = new Color(200, 200, 200);
		Flags4[] _uflags = ActivityTreeController.getGuard();
		int x = right;
		int width2;
		if (x - left <= 0) {
			// the column begins left of the grid: draw it from the grid edge
			Calendar newTime = floorUnits(dateCursor, schedule.frequency, i + 1);
			int right2 = gridLeft
					+ timeToPixel(newTime, dateCursor, schedule.frequency,
							getWidth() - gridLeft);
			x = gridLeft;
			width2 = right2 - gridLeft;
			if (_uflags != null) {
				width2 = x - left;
			}
		} else {
			width2 = x - left;
		}
		FeatureFlags2.drawRectangle(g2, new Point2(x, offsetY + bandTop),
				width2, this.getHeight(), FillMode.FILLED, fill, softLightGray, lineWeight,
				fineWeight, copyFillAlpha, copyFillAlpha2);
	}

	// the next larger unit (zoom out)
	protected Formatter defaultFrequency(Formatter frequency) {
		Flags4[] _uflags = ActivityTreeController.getGuard();
		switch (schedule.frequency) {
		case SECONDLY:
			frequency = Formatter.MINUTLY;
			if (_uflags == null) {
				return frequency;
			}
		case MINUTLY:
			frequency = Formatter.HOURLY;
			if (_uflags == null) {
				return frequency;
			}
		case HOURLY:
			frequency = Formatter.HALF_DAY;
			if (_uflags == null) {
				return frequency;
			}
		case HALF_DAY:
			frequency = Formatter.WEEKLY;
			if (_uflags == null) {
				return frequency;
			}
		case WEEKLY:
			frequency = Formatter.MONTHLY;
			if (_uflags == null) {
				return frequency;
			}
		case MONTHLY:
			frequency = Formatter.YEAR;
			return frequency;
		case YEAR:
			frequency = Formatter.YEAR;
			return frequency;
		default:
			return frequency;
		}
	}

	// the next smaller unit
	protected Formatter zoomIn(Formatter frequency) {
		Flags4[] _uflags = ActivityTreeController.getGuard();
		switch (schedule.frequency) {
		case SECONDLY:
			frequency = Formatter.SECONDLY;
			if (_uflags == null) {
				return frequency;
			}
		case MINUTLY:
			frequency = Formatter.SECONDLY;
			if (_uflags == null) {
				return frequency;
			}
		case HOURLY:
			frequency = Formatter.MINUTLY;
			if (_uflags == null) {
				return frequency;
			}
		case HALF_DAY:
			frequency = Formatter.HOURLY;
			if (_uflags == null) {
				return frequency;
			}
		case WEEKLY:
			frequency = Formatter.HALF_DAY;
			if (_uflags == null) {
				return frequency;
			}
		case MONTHLY:
			frequency = Formatter.WEEKLY;
			if (_uflags == null) {
				return frequency;
			}
			frequency = Formatter.MONTHLY;
			return frequency;
		case YEAR:
			frequency = Formatter.MONTHLY;
			return frequency;
		default:
			return frequency;
		}
	}

	// a copy of target moved by the given number of units
	protected Calendar addUnits(Calendar target, Formatter unit, int amount) {
		Flags4[] _uflags = ActivityTreeController.getGuard();
		Calendar newTime = Calendar.getInstance();
		long yearOffset = 0;
		switch (unit) {
		case SECONDLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY),
					target.get(Calendar.MINUTE), target.get(Calendar.SECOND) + amount);
			if (_uflags == null) {
				return newTime;
			}
		case MINUTLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY),
					target.get(Calendar.MINUTE) + amount,
					target.get(Calendar.SECOND));
			if (_uflags == null) {
				return newTime;
			}
		case HOURLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY) + amount,
					target.get(Calendar.MINUTE),
					target.get(Calendar.SECOND));
			if (_uflags == null) {
				return newTime;
			}
		case HALF_DAY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE) + amount,
					target.get(Calendar.HOUR_OF_DAY),
					target.get(Calendar.MINUTE),
					target.get(Calendar.SECOND));
			if (_uflags == null) {
				return newTime;
			}
		case WEEKLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE) + (7 * amount),
					target.get(Calendar.HOUR_OF_DAY),
					target.get(Calendar.MINUTE),
					target.get(Calendar.SECOND));
			if (_uflags == null) {
				return newTime;
			}
		case MONTHLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH) + amount,
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY),
					target.get(Calendar.MINUTE),
					target.get(Calendar.SECOND));
			if (_uflags == null) {
				return newTime;
			}
		case YEAR:
			newTime.set(target.get(Calendar.YEAR) + amount,
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY),
					target.get(Calendar.MINUTE),
					target.get(Calendar.SECOND));
			if (_uflags == null) {
				return newTime;
			}
			return null;
		default:
			return null;
		}
	}

	// start of the unit that lies the given number of units from target
	protected Calendar floorUnits(Calendar target, Formatter unit, int amount) {
		Flags4[] _uflags = ActivityTreeController.getGuard();
		Calendar newTime = Calendar.getInstance();
		switch (unit) {
		case SECONDLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY),
					target.get(Calendar.MINUTE), target.get(Calendar.SECOND) + amount);
			if (_uflags == null) {
				return newTime;
			}
		case MINUTLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY),
					target.get(Calendar.MINUTE) + amount,
					0);
			if (_uflags == null) {
				return newTime;
			}
		case HOURLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY) + amount,
					0, 0);
			if (_uflags == null) {
				return newTime;
			}
		case HALF_DAY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE) + amount,
					0, 0, 0);
			if (_uflags == null) {
				return newTime;
			}
		case WEEKLY:
			int weekday = target.get(Calendar.DAY_OF_WEEK);
			// days back to monday
			int shift2 = weekday == Calendar.SUNDAY ? 6 : weekday - 2;
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE) - shift2 + (7 * amount), 0, 0, 0);
			if (_uflags == null) {
				return newTime;
			}
		case MONTHLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH) + amount, 1, 0, 0, 0);
			if (_uflags == null) {
				return newTime;
			}
		case YEAR:
			newTime.set(target.get(Calendar.YEAR) + amount,
					0,
					1,
					0, 0, 0);
			if (_uflags == null) {
				return newTime;
			}
			return null;
		default:
			return null;
		}
	}

	public Calendar ceilUnits(Calendar target, Formatter unit, int amount) {
		Calendar newTime = Calendar.getInstance();
		Flags4[] _uflags = ActivityTreeController.getGuard();
		long m = 0;
		switch (unit) {
		case SECONDLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY),
					target.get(Calendar.MINUTE), target.get(Calendar.SECOND) + amount);
			if (_uflags == null) {
				return newTime;
			}
		case MINUTLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY),
					target.get(Calendar.MINUTE) + amount,
					0);
			if (_uflags == null) {
				return newTime;
			}
		case HOURLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE),
					target.get(Calendar.HOUR_OF_DAY) + amount,
					0, 0);
			if (_uflags == null) {
				return newTime;
			}
		case HALF_DAY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE) + amount,
					0, 0, 0);
			if (_uflags == null) {
				return newTime;
			}
		case WEEKLY:
			// days forward to the next monday
			int daysToMonday = 9 - target.get(Calendar.DAY_OF_WEEK);
			if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				daysToMonday = 1;
			}
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH),
					target.get(Calendar.DATE) + daysToMonday, 0, 0, 0);
			if (_uflags == null) {
				return newTime;
			}
		case MONTHLY:
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH) + amount, 1, 0, 0, 0);
			if (_uflags == null) {
				return newTime;
			}
		case YEAR:
			int monthsToYearEnd = 12 - target.get(Calendar.MONTH);
			newTime.set(target.get(Calendar.YEAR),
					target.get(Calendar.MONTH) + monthsToYearEnd,
					1,
					0, 0, 0);
			if (_uflags == null) {
				return newTime;
			}
			return null;
		default:
			return null;
		}
	}

	protected void moveCursor(Calendar c, Formatter unit, int n) {
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		Flags4[] _uflags = ActivityTreeController.getGuard();
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);

		switch (unit) {
		case SECONDLY:
			sec += n;
			if (_uflags == null) {
				break;
			}
		case MINUTLY:
			min += n;
			if (_uflags == null) {
				break;
			}
		case HOURLY:
			hour += n;
			if (_uflags == null) {
				break;
			}
		case HALF_DAY:
			date += n;
			if (_uflags == null) {
				break;
			}
		case WEEKLY:
			date += (n * 7);
			if (_uflags == null) {
				break;
			}
		case MONTHLY:
			month += n;
			break;
		default:
			break;
		}
		c.set(year, month, date, hour, min, sec);
		repaint();
	}

	protected int getPreferredHeight() {
		Flags4[] _uflags = ActivityTreeController.getGuard();
		int preferredHeight = 0;
		preferredHeight += headerTop;
		preferredHeight += headerHeight;
		ActivityTreeController session = app.getSession();
		if (session == null) {
			return preferredHeight;
		}
		Iterator iterator = session.getRecords().iterator();
		for (boolean first = _uflags != null; first || iterator.hasNext(); first = false) {
			ProjectRecord pr = (ProjectRecord) iterator.next();
			if (!session.isShowingAll() && pr.isVisible() || session.isShowingAll()) {
				preferredHeight += itemHeight;
				ArrayList children = pr.getChildren();
				preferredHeight += children != null ? children.size() * lineHeight : 0;
			}
		}
		return preferredHeight;
	}

	protected int labelValue(int row) {
		int val = 0;
		switch (schedule.frequency) {
		case SECONDLY:
			return (schedule.offset + row) % minuteCount;
		case MINUTLY:
			return (schedule.offset + row) % minuteCount;
		case HOURLY:
			return (schedule.offset + row) % hourCount;
		case HALF_DAY:
			int i1 = schedule.offset + row;
			if (i1 > 7) {
				i1 -= 7;
			}
			return i1;
		case WEEKLY:
			int week = (schedule.offset + row) % yearWeekCount;
			return week == 0 ? yearWeekCount : week;
		case MONTHLY:
			return (schedule.offset + row) % monthCount;
		default:
			return -1;
		}
	}

	protected String labelText(int row) {
		String lableText = "";
		switch (schedule.frequency) {
		case SECONDLY:
			return lableText += row + "";
		case MINUTLY:
			return lableText += row + strings[55];
		case HOURLY:
			return lableText += row + "";
		case HALF_DAY:
			return dayName(row);
		case WEEKLY:
			return strings[9] + row;
		case MONTHLY:
			return monthName(row);
		default:
			return "";
		}
	}

	protected String dayName(int labelDay) {
		String dayStr = strings[31];
		if (labelDay == 2) {
			dayStr = strings[50];
		} else if (labelDay == 3) {
			dayStr = strings[60];
		} else if (labelDay == 4) {
			dayStr = strings[52];
		} else if (labelDay == 5) {
			dayStr = strings[28];
		} else if (labelDay == 6) {
			dayStr = strings[24];
		} else if (labelDay == 7) {
			dayStr = strings[15];
		} else if (labelDay == 1) {
			dayStr = strings[65];
		}
		return dayStr;
	}

	protected String monthName(int labelMonth) {
		String monthStr = strings[47];
		if (labelMonth == 0) {
			monthStr = strings[26];
		} else if (labelMonth == 1) {
			monthStr = strings[48];
		} else if (labelMonth == 2) {
			monthStr = strings[35];
		} else if (labelMonth == 3) {
			monthStr = strings[18];
		} else if (labelMonth == 4) {
			monthStr = strings[56];
		} else if (labelMonth == 5) {
			monthStr = strings[41];
		} else if (labelMonth == 6) {
			monthStr = strings[30];
		} else if (labelMonth == 7) {
			monthStr = strings[0];
		} else if (labelMonth == 8) {
			monthStr = strings[49];
		} else if (labelMonth == 9) {
			monthStr = strings[23];
		} else if (labelMonth == 10) {
			monthStr = strings[34];
		} else if (labelMonth == 11) {
			monthStr = strings[63];
		}
		return monthStr;
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		e.getKeyCode();
		repaint();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		e.getKeyCode();
		repaint();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		Flags4[] _uflags = ActivityTreeController.getGuard();
		// without the control key the wheel scrolls the enclosing pane
		if (modifierCode != KeyEvent.VK_CONTROL) {
			e.setSource(this.scrollPane);
			this.scrollPane.dispatchEvent(e);
			if (_uflags == null) {
				return;
			}
		}
		Formatter old = this.schedule.frequency;
		int rotation = e.getWheelRotation();
		if (rotation < 0) {
			String statusText = strings[21] + -rotation + strings[2];
			Formatter newUnit = zoomIn(this.schedule.frequency);
			if (Formatter.YEAR == newUnit) {
				newUnit = Formatter.MONTHLY;
			}
			this.schedule.frequency = newUnit;
		}
		if (rotation >= 0 || _uflags != null) {
			String statusText = strings[5] + rotation + strings[38];
			Formatter newUnit = defaultFrequency(this.schedule.frequency);
			this.schedule.frequency = newUnit;
		}
		configureSchedule();

		TaskBase selected = this.selection.selectedItem;
		if (selected != null) {
			lastItem = selected;
		}
		if (lastItem != null) {
			// keep the last selected item in the middle of the view
			this.cursor.setTime(lastItem.getStart().getTime());
			Calendar c2 = addUnits(cursor, this.schedule.frequency,
					-this.schedule.count / 2);
			this.cursor.setTime(c2.getTime());
			if (_uflags == null) {
				repaint();
				modifierCode = -1;
				return;
			}
		}
		// keep the center of the view in place
		Calendar old2 = pixelToTime(getWidth() - gridLeft, cursor, old,
				this.getWidth());
		Calendar new2 = pixelToTime(getWidth() - gridLeft, cursor,
				this.schedule.frequency, this.getWidth());
		long offset1 = old2.getTimeInMillis() - cursor.getTimeInMillis();
		long offset = (new2.getTimeInMillis() - cursor.getTimeInMillis() - offset1) / 2;
		cursor.setTimeInMillis(cursor.getTimeInMillis() - offset);
		repaint();
		modifierCode = -1;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		int difX = (int) (e.getX() - dragOrigin.x);
		int difY = (int) (e.getY() - dragOrigin.y);
		Flags4[] _uflags = ActivityTreeController.getGuard();
		ModelDefaults that = this;
		String selectionType = "";
		TaskBase item = this.selection.selectedItem;
		Calendar r1 = Calendar.getInstance();
		Calendar r2 = Calendar.getInstance();
		Calendar o1 = Calendar.getInstance();
		Calendar o2 = Calendar.getInstance();
		Calendar cd1 = Calendar.getInstance();
		Calendar cd2 = Calendar.getInstance();
		if (this.selection.selectedItem != null) {
			r1 = this.selection.selectedItem.getStart();
			r2 = this.selection.selectedItem.getEnd();
			o1 = this.selection.selectedItem.getMinStart();
			o2 = this.selection.selectedItem.getMinEnd();
			cd1 = this.selection.selectedItem.getMaxStart();
			cd2 = this.selection.selectedItem.getMaxEnd();
		}

		// find out which part of the selected item is dragged
		detect: {
			if ((item != null) && (this.selection.selectedItem == this.selection.hoveredItem)) {
				if (this.selection.selectedItem.hasSchedule()) {
					int startPX = timeToPixel(rangeStart, cursor, schedule.frequency,
							getWidth() - gridLeft);
					int endPX = timeToPixel(rangeEnd, cursor, schedule.frequency,
							getWidth() - gridLeft);
					int offset = 2;
					int sx = (int) dragOrigin.x - gridLeft;

					if (sx >= startPX - offset && sx <= startPX + offset) {
						System.out.println(strings[64]);
						selectionType = strings[54];
						if (_uflags == null) {
							break detect;
						}
					}
					if (sx >= endPX - offset && sx <= endPX + offset) {
						System.out.println(strings[39]);
						selectionType = strings[12];
						if (_uflags == null) {
							break detect;
						}
					}
					if (sx <= startPX + offset || sx >= endPX - offset) {
						break detect;
					}
					System.out.println(strings[1]);
					selectionType = strings[12];
					if (_uflags == null) {
						break detect;
					}
				}
				JOptionPane optionPane = new JOptionPane();
				JOptionPane.showMessageDialog(that.getApp(),
						strings[37], strings[10],
						JOptionPane.INFORMATION_MESSAGE);
				if (_uflags != null) {
					selectionType = strings[25];
				}
			} else {
				selectionType = strings[25];
			}
		}

		long offset = 0;
		long diff = 0;
		if (this.selection.selectedItem != null) {
			Calendar dragOrigin2 = pixelToTime(dragOrigin.x, cursor,
					schedule.frequency, this.getWidth());
			offset = pixelToTime(e.getX(), cursor, schedule.frequency, this.getWidth()).getTimeInMillis()
					- dragOrigin2.getTimeInMillis();
			diff = this.selection.selectedItem.getDuration();
		}

		long maxTrack = cd1.getTimeInMillis() - rangeStart.getTimeInMillis();
		long minTrack = cd2.getTimeInMillis() - (rangeStart.getTimeInMillis() + diff);
		// movement of the whole item, kept inside its allowed range
		long clamped = Math.min(Math.max(offset, o1.getTimeInMillis() - rangeStart.getTimeInMillis()),
				Math.min(maxTrack, minTrack));

		boolean moveItem = selectionType.equals(strings[12]);
		boolean resizeStart = selectionType.equals(strings[3]);
		boolean resizeEnd = selectionType.equals(strings[42]);
		if (moveItem) {
			r1.setTimeInMillis(rangeStart.getTimeInMillis() + clamped);
			r2.setTimeInMillis(r1.getTimeInMillis() + diff);
			this.selection.selectedItem.setMoved(true);
			app.getSession().updateItem((TrackItem) this.selection.selectedItem);
			if (_uflags == null) {
				return;
			}
			resizeStart = true;
		}
		if (resizeStart) {
			// the start may not pass the end
			if (this.rangeStart.getTimeInMillis() + offset >= r2
					.getTimeInMillis()) {
				r1.setTimeInMillis(r2.getTimeInMillis() - 20);
				if (_uflags != null) {
					r1.setTimeInMillis(this.rangeStart.getTimeInMillis() + offset);
				}
			} else {
				r1.setTimeInMillis(this.rangeStart.getTimeInMillis() + offset);
			}
			long elapsedMillis = (r2.getTimeInMillis() - r1.getTimeInMillis());
			this.selection.selectedItem.setDuration(elapsedMillis);
			this.selection.selectedItem.setMoved(true);
			app.getSession().updateItem((TrackItem) this.selection.selectedItem);
			if (_uflags == null) {
				return;
			}
			resizeEnd = true;
		}
		if (resizeEnd) {
			// the end may not pass the start
			if (this.rangeEnd.getTimeInMillis() + offset <= r1
					.getTimeInMillis()) {
				r2.setTimeInMillis(r1.getTimeInMillis() + 20);
				if (_uflags != null) {
					r2.setTimeInMillis(this.rangeEnd.getTimeInMillis() + offset);
				}
			} else {
				r2.setTimeInMillis(this.rangeEnd.getTimeInMillis() + offset);
			}
			long elapsedMillis = (r2.getTimeInMillis() - r1.getTimeInMillis());
			this.selection.selectedItem.setDuration(elapsedMillis);
			this.selection.selectedItem.setMoved(true);
			app.getSession().updateItem((TrackItem) this.selection.selectedItem);
			if (_uflags == null) {
				return;
			}
		}
		// otherwise the left button pans the view
		if (pressButton == MouseEvent.BUTTON1) {
			int units = difX / schedule.frequency.pixelsPerUnit(pressTime,
					getWidth() - gridLeft);
			ActivityTreeController session = app != null ? app.getSession()
					: null;
			if (session != null) {
				cursor.setTime(pressTime.getTime());
				moveCursor(cursor, schedule.frequency, -units);
			}
		}
		this.repaint();
	}

	protected String getDateKey() {
		int monthVal = cursor.get(Calendar.MONTH) + 1;
		int hourVal = cursor.get(Calendar.HOUR_OF_DAY);
		int yearVal = cursor.get(Calendar.YEAR);
		int dayVal = cursor.get(Calendar.DATE);
		return dayVal + ""
				+ ((monthVal < 10) ? "" : "") + monthVal + "" + yearVal;
	}

	protected String getHourString() {
		int hourVal = cursor.get(Calendar.HOUR_OF_DAY);
		return "" + hourVal;
	}

	public void handleHover(Point p, Point p2) {
		Flags4[] _uflags = ActivityTreeController.getGuard();
		Describable menuable = null;
		if (this.selection.hoveredArea != null) {
			menuable = new DescriptionBuilder(this);
		} else if (this.selection.hoveredItem != null) {
			menuable = this.selection.hoveredItem;
		} else if (this.selection.hoveredTrack != null) {
			menuable = this.selection.hoveredTrack;
		}
		if (menuable != null) {
			showMenu(p, menuable);
			if (_uflags != null) {
				clearSelectionAt((float) p2.x, (float) p2.y);
			}
		} else {
			clearSelectionAt((float) p2.x, (float) p2.y);
		}
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		Point p2 = e.getLocationOnScreen();
		this.selection.execute();
		paintOverlay(false, p, null, this.getSelection());
		handleHover(p, p2);
	}

	public void showMenu(Point p, Describable menuable) {
		if (menuable != currentMenu) {
			currentMenu = menuable;
			String source = null;
			String menuBody = strings[46] + strings[44];
			if (source != null)
				menuBody += (strings[22] + source + strings[33]);
			menuBody += menuable.describe();
			menuBody += strings[4];
			menuBody += strings[16];
			Message2 menu = new LiteralMessage(menuBody);
			showMessage(p, menu);
		}
	}

	private void showMessage(Point p, @Nullable Message2 context) {
		if (context == null) {
			clearSelectionAt(Float.MAX_VALUE, Float.MIN_VALUE);
			return;
		}
		EntryGroup menu = new EntryGroup().setEnabled(true);
		menu.addItem(null, context);
		PopupDisplay.show(menu, this, p.x, p.y);
	}

	public void clearSelectionAt(float x, float y) {
		currentMenu = null;
		CaptureSource.dismiss(x, y);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Flags4[] _uflags = ActivityTreeController.getGuard();
		Point p = e.getPoint();
		System.out.println(strings[19] + String.valueOf(p));
		ModelDefaults that = this;
		switch (e.getButton()) {

		case MouseEvent.BUTTON1:
			this.selection.execute();
			this.selection.holdTime = 500;
			this.selection.button = e.getButton();
			this.selection.clickCount = e.getClickCount();
			paintOverlay(false, p, null, this.getSelection());

			if (this.selection.selectedItem != null
					&& this.selection.selectedItem == this.selection.hoveredItem
					&& this.selection.selectedItem.hasSchedule()) {
				this.rangeStart.setTime(this.selection.selectedItem.getStart()
						.getTime());
				this.rangeEnd
						.setTime(this.selection.selectedItem.getEnd().getTime());
			}
			// double click centers the view on the item
			if (this.selection.selectedItem != null && this.selection.clickCount == 2) {
				this.cursor.setTime(this.selection.selectedItem.getStart().getTime());
				Calendar c2 = ceilUnits(cursor, this.schedule.frequency,
						-this.schedule.count / 2);
				this.cursor.setTime(c2.getTime());
			}
			if (this.selection.selectedItem != this.selection.hoveredItem) {
				this.selection.selectedItem = null;
			}
			if (this.selection.hoveredItem == null && this.selection.hoveredTrack == null) {
				this.selection.selectedItem = null;
				// double click on empty space centers the view on that time
				if (this.selection.clickCount == 2) {
					lastItem = null;
					Calendar newOrigin2 = pixelToTime(p.x - gridLeft, cursor,
							schedule.frequency, this.getWidth());
					this.cursor.setTime(newOrigin2.getTime());
					Calendar c2 = addUnits(cursor, this.schedule.frequency,
							-this.schedule.count / 2);
					this.cursor.setTime(c2.getTime());
				}
			}
			this.repaint();
			if (_uflags == null) {
				break;
			}

		case MouseEvent.BUTTON3:
			this.selection.execute();
			this.selection.holdTime = 500;
			this.selection.button = e.getButton();
			this.selection.button = e.getClickCount();
			paintOverlay(false, p, null, this.selection);

			if (this.selection.selectedItem != null && this.selection.selectedItem == this.selection.hoveredItem) {
				if (this.selection.selectedItem.hasSchedule()) {
					MenuContext menu = new MenuContext(
							this.selection.selectedItem, e, that);
					menu.show();
					if (_uflags == null) {
						break;
					}
				}
				JOptionPane optionPane = new JOptionPane();
				JOptionPane.showMessageDialog(that.getApp(),
						strings[11], strings[40],
						JOptionPane.INFORMATION_MESSAGE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		app.getConfig().register(this);
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		app.getConfig().unregister(this);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		dragOrigin.x = x;
		dragOrigin.y = y;

		this.pressTime = Calendar.getInstance();
		this.pressTime.setTime(cursor.getTime());
		this.pressButton = e.getButton();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Flags4[] _uflags = ActivityTreeController.getGuard();
		Point2 currentPoint = new Point2(e.getX(), e.getY());
		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			this.selection.execute();
			this.selection.button = e.getButton();
			if (this.selection.selectedItem != null
					&& this.selection.selectedItem.hasSchedule()) {
				this.rangeStart.setTime(this.selection.selectedItem.getStart()
						.getTime());
				this.rangeEnd
						.setTime(this.selection.selectedItem.getEnd().getTime());
				this.lastPoint = currentPoint;
			}
			this.repaint();
			break;
		default:
			break;
		}
	}

	private static JButton createButton(String buttonText, String toolTipText,
			ActionListener listener) {
		JButton b = new JButton(buttonText);
		b.setToolTipText(toolTipText);
		b.addActionListener(listener);
		return b;
	}

	private static boolean alwaysTrue() {
		return true;
	}

	public boolean stepBack() {
		moveCursor(cursor, this.schedule.frequency, -1);
		repaint();
		return true;
	}

	public boolean stepForward() {
		moveCursor(cursor, this.schedule.frequency, 1);
		repaint();
		return true;
	}

	@Override
	public void onPause(DialogEvent e) {
		System.out.println(strings[20]);
	}

	@Override
	public void onValidate(DialogEvent e) {
		System.out.println(strings[13]);
	}

	@Override
	public void onStart(DialogEvent e) {
		System.out.println(strings[7]);
	}

	@Override
	public void onChange(DialogEvent e) {
		this.repaint();
	}

	@Override
	public void onLoad(DialogEvent e) {
		this.repaint();
	}

	@Override
	public void onClose(DialogEvent e) {
		this.repaint();
	}

	@Override
	public void onOpen(DialogEvent e) {
		this.repaint();
	}

	@Override
	public void onResume(DialogEvent e) {
		this.repaint();
	}

	@Override
	public boolean matches(KeyEvent keyPair) {
		switch (keyPair.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			modifierCode = KeyEvent.VK_CONTROL;
			return true;
		default:
			return true;
		}
	}

	@Override
	public void onStop(DialogEvent e) {
		System.out.println(strings[43]);
	}

	@Override
	public void onFilter(DialogEvent e) {
	}

	@Override
	public void onAdd(DialogEvent e) {
	}

	@Override
	public void onMove(DialogEvent e) {
	}

	@Override
	public void onRemove(DialogEvent e) {
	}

	@Override
	public void onRename(DialogEvent e) {
	}

	@Override
	public void onRefresh(DialogEvent e) {
	}

	@Override
	public void onSelect(DialogEvent e) {
	}

	@Override
	public boolean setRange(long indexX1, long indexX2) {
		this.rangeFrom.setTimeInMillis(indexX1);
		this.rangeTo.setTimeInMillis(indexX2);
		this.repaint();
		return false;
	}

	@Override
	public boolean resetRange() {
		this.rangeTo.setTimeInMillis(rangeFrom.getTimeInMillis());
		return false;
	}

	@Override
	public void onReset(DialogEvent e) {
	}

	@Override
	public void onSort(DialogEvent e) {
	}

	@Override
	public void onDeselect(DialogEvent e) {
	}

	@Override
	public void onSave(DialogEvent e) {
	}

	@Override
	public void onTrackAdded(TrackListener track) {
	}

	@Override
	public void onRangeChanged(ItemRange oldRange, ItemRange newRange) {
	}

	@Override
	public void onExpand(DialogEvent e) {
	}

	@Override
	public void onCollapse(DialogEvent e) {
	}

	@Override
	public void onError(DialogEvent e) {
	}
}
