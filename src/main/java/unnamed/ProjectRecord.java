/*
 * Represents a project row in a schedule view as a DataSection whose children are its pages.
 * layout stacks the children beneath a header line. paint and paintBackground draw the header box,
 * the separator and the name, then pass the same call to each child. describe builds a tooltip
 * text. Fixed text such as the font name, the tooltip fragments and the kind value is read from a
 * string table filled once in a static initializer. Both paint methods draw at the top value that
 * layout stores.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Calendar;

import geom.Point2;
import geom.Point3;

public class ProjectRecord extends DataSection implements Describable {
	
	private String label = "";
	public String getLabel() {
		return label;
	}
	public void setLabel(String newLabel) {
		label = newLabel;
	}
	
	/**
	 * Indexed by paint, describe and getKind; its 14 slots are filled by the two decode calls in
	 * order, the second starting at the index the first one returns.
	 */
	private static final String[] STRINGS;

	static {
		String[] table = new String[14];
		int count = decode("", '\u001d', 61, table, 0);
		decode("", '\u0018', 100, table, count);
		STRINGS = table;
	}

	/** Decodes the length-prefixed segments of the given data into the table, starting at the given index. */
	private static int decode(String data, int length, int seed, String[] out, int count) {
		// Each segment of length chars is XORed char by char with seed ^ mask, where the mask
		// cycles through seven values by position; the result is interned into out.
		int pos = 0;
		while (true) {
		    if (data.isEmpty()) return count; // the table is empty: the strings stay unset
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 29;
					break;
				default:
					mask = 70;
					break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
				i++;
			} while (i < chars.length);
			// The returned count is the next free slot, so a second call can append after the
			// first.
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			// The char right after a segment gives the next segment's length, so pos steps past it
			// before the next substring.
			length = data.charAt(pos);
			pos++;
		}
	}
	
	ProjectRecord() {
		super();
	}
	
	ProjectRecord(String name) {
		super();
		this.name = name;
	}
	
	ProjectRecord( 
    		String[] browserOptions,
    		String _name,
    		ArrayList<String> tags,
    		String _content,
    		String _sourceUrl,
    		String _textContent,
    		Calendar _created,
    		Calendar _lastModified,
    		Calendar _lastAccess,
    		Calendar _expires,
    		Calendar _publishedTime,
    		Calendar _modifiedTime,
    		String _keywords,
    		String _description) {
		// The "" + _sourceUrl concatenation always passes a String, which is the text "null" when
		// _sourceUrl is null.
		super( browserOptions, _name, tags, _content, "" + _sourceUrl, _textContent, _created,
				_lastModified, _lastAccess, _expires, _publishedTime,_modifiedTime, _keywords, _description );
	}

	/**
	 * Stores top and places the children one line height below it, each lineDistance further down.
	 * For example, top 10, lineHeight 20 and lineDistance 15 put three children at 30, 45 and 60.
	 * The method always returns true.
	 */
	@Override
	public boolean layout(int top) {
		this.top = top;
		int nextHeight = this.top+this.getCounters().lineHeight;
		for(DataSection page : this.children) {
			page.layout(nextHeight);
			nextHeight += this.getCounters().lineDistance;
		}
		return true;
	}
	
	/**
	 * Returns true when drawBox or any child returns true, and on a drawBox true sets
	 * state.project to this record; with isPaint false the separator and name are skipped, but
	 * drawBox and the child calls still run.
	 */
	@Override
	public boolean paint(boolean isPaint, 
			Point3 viewPort, 
			Graphics2D g,
			Calendar viewTime,
			Schedule activeSchedule,
			SessionState state,
			int pageWidth) {
		boolean ret = false;
		// Returns false without drawing when Source is disabled, unless autoSave is set.
		if(!Source.isEnabled() && !this.autoSave)
			return ret;

		Color clr = new Color(100,100,100);
		Stroke stroke = null;
		Stroke strokeRect = new BasicStroke(0.5f);
		Composite composite = null;

		AffineTransform saveAF = new AffineTransform();
		saveAF.setToIdentity();

		// paint the project line
		Counters counts = this.getCounters();
		int lineHeight = counts.lineHeight;
		int lineDistance = counts.lineDistance;
		// The box spans the header plus one lineDistance per child: lineHeight 20, lineDistance 15
		// and 3 children give 20 + 45 = 65.
		lineDistance = lineDistance * this.children.size();
		int lineWidth = counts.lineWidth;

		FillMode fillMode = FillMode.FILLED;
		Color fillColor = new Color(255,255,255);
                boolean draw = FeatureFlags2.drawBox(isPaint, viewPort, g 
					, new Point2( 0.0, this.top ) 
					, lineWidth 
					, lineDistance + lineHeight
					, fillMode
					, fillColor
					, clr
					, stroke
					, strokeRect
					, composite
					, composite
                );
		if(draw) {
			ret = true;
			state.project = this;
		}
		if(isPaint) {
			// paint the separator line
			FeatureFlags2.drawLine(g, new Point2(0.0, top), new Point2(pageWidth, top), clr, strokeRect, composite);
		}
		
		// draw the task name
		String caption = ""+this.name ;
		if( isPaint ) {
			Font font = new Font(STRINGS[5], Font.PLAIN,16);
			float width = FeatureFlags2.measureText(g, caption, font);
			// The text y is top + lineHeight/2 + width/2; for example, top 10, lineHeight 20 and a
			// measured width of 40 give 40.
			FeatureFlags2.drawText(g, caption, new Point2( 0.0, this.top + lineHeight*0.5+width*0.5), font, false, new Color(0,0,0), new Color(0, 0, 0), 2.0f, 0.0f, saveAF);

		}
		
		// Every child is painted even after one returns true, so the result is true if any call
		// returned true.
		for(DataSection page : this.children) {
			if(page.paint(isPaint,
					viewPort,
					g,
					viewTime,
					activeSchedule,
					state,
					pageWidth)) {
				ret = true;
			}
		}
		return ret;
	};
	
	
	/**
	 * Uses the same enabled/autoSave gate as paint, draws only the separator at top across
	 * pageWidth, then returns true if any child's background pass did.
	 */
	@Override
	public boolean paintBackground(boolean isPaint, 
			Point3 viewPort, 
			Graphics2D g,
			Calendar viewTime,
			Schedule activeSchedule,
			SessionState state,
			int pageWidth) {
		boolean ret = false;
		
		if(!Source.isEnabled() && !this.autoSave)
			return ret;
		Color clr = new Color(100,100,100);
		Stroke strokeEmpty = null;
		Stroke strokeRect = new BasicStroke(0.5f);
		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
		Composite composite = null;

		AffineTransform saveAF = new AffineTransform();
		saveAF.setToIdentity();
		
		Counters counts = this.getCounters();
		int lineHeight = counts.lineHeight;
		int lineDistance = counts.lineDistance;
		int lineWidth = counts.lineWidth;
		
		// paint the separator line
		if( isPaint ) {
			FeatureFlags2.drawLine(g, new Point2( 0.0,this.top ), new Point2(pageWidth, top),clr, strokeRect, composite);
		}
		
		for(DataSection page : this.children) {
			if(page.paintBackground(isPaint,
					viewPort,
					g,
					viewTime,
					activeSchedule,
					state,
					pageWidth)) {
				ret = true;
			}
		}
		return ret;		
	};

	/**
	 * Every child must be an ActivityItem, or the cast throws ClassCastException. The loop stops
	 * at the first child that rejects n, and the method returns true when there are no children.
	 */
	@Override
	public boolean accept(Node7 n) { 
		for( DataSection page : children )
			if(!((ActivityItem) page).accept(n))
				return false;
		return true;
	}

	/**
	 * Joins table entries with the name, the start and end dates (each formatted with its own
	 * table pattern) and the duration as a double. Only when tags is non-empty does it add each
	 * tag between two entries.
	 */
	@Override
	public String describe() {
		String toolTip = STRINGS[12];
		toolTip += this.name;
		toolTip += STRINGS[3];
		toolTip += STRINGS[0];
		toolTip += STRINGS[1];
		toolTip += DateUtils.formatDateWith(this.getStartDate().getTime(), STRINGS[11]);
		toolTip += STRINGS[2];
		toolTip += DateUtils.formatDateWith(this.getEndDate().getTime(), STRINGS[13])
		 			+ STRINGS[7]
		 			+ STRINGS[9];
		toolTip += (double)this.getDuration();
		toolTip += STRINGS[4]; 
		if(this.tags!=null && this.tags.size()>0) {
			toolTip += STRINGS[8];
			for(String tag : this.getTags()) {
				toolTip += STRINGS[10]+ tag +STRINGS[4];
			}
		}
		return toolTip;
	}
	
	/**
	 * The kind is the same fixed table entry for every instance.
	 */
	@Override
	public String getKind() {
		return STRINGS[6];
	}
}
