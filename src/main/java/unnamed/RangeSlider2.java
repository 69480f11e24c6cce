package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RangeSlider2 extends JPanel implements MouseListener, MouseMotionListener, ChangeListener {
	private static final long serialVersionUID = 1L;
	private int trackWidth;	
	private int leftMargin = 5;
	private int rightMargin = 10;
	private int thumbOffset = 5;
	private int minimum = 0;	
	private int maximum = 0;	
	private int lowValue;		
	private int value;			
	private Color fillColor = new Color(145,168,172,125);  
	static Point lastPoint;		
	private int button = 0;		
	private boolean rangeMode = false;
	private boolean showLabels = true;
	private boolean showLowValue = false;
	private int step = 1;
	
	public RangeSlider2(int minimum, int maximum, int step, boolean rangeMode, boolean showLowValue, boolean showLabels) {			
		addFocusListener(new SliderFocusHandler(this));
		this.minimum = minimum;
		this.maximum = maximum;
		this.step = step;
		this.rangeMode = rangeMode;		
		this.value = maximum;
		this.setPreferredSize(new Dimension(200,20));
		setFocusable(true);	
		addMouseListener(this);
		addMouseMotionListener(this);
		setBorder(null);
		setFont(new Font(fontName, Font.PLAIN, 9));
		
		setLayout(null);
		trackWidth = this.getWidth() - (leftMargin  + rightMargin);
	}		
	
	public boolean hasFocus(){
		return super.hasFocus();
	}
    @Override
	protected void paintComponent(Graphics g) {		
		super.paintComponent(g);	   
	    Graphics2D g2 = (Graphics2D) g;				
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);	
		trackWidth = this.getWidth() - (leftMargin + rightMargin);				
		int vp = (value * 100 / maximum);		
		int px = leftMargin + vp * trackWidth / 100;		
		int lp = (lowValue * 100 / maximum);		
		int pxl = leftMargin + lp * trackWidth / 100;
		g2.setColor(Color.LIGHT_GRAY);
		g2.drawRect(leftMargin - thumbOffset, 4, trackWidth, this.getHeight() - 10);				
		g2.setColor(Color.DARK_GRAY);
		g2.drawRect(leftMargin - thumbOffset, 4, px - pxl, this.getHeight() - 10);				
		g2.setColor(Color.white);
		g2.fillRect(leftMargin + 1, 5, trackWidth - 1, this.getHeight() - 11);		
		g2.setColor(fillColor);
		g2.fillRect(pxl,4,px-pxl,this.getHeight() - 9);		
		int radius = 12;
		Stroke orig = g2.getStroke();
		g2.setColor(Color.WHITE);
		g2.fillOval(leftMargin + px - pxl - 5, this.getHeight()/2-radius/2 - 1, radius, radius);
		g2.setStroke(new BasicStroke(2.0f));		
		if(hasFocus()){
			g2.setPaint(Color.DARK_GRAY);
		}else{
			g2.setPaint(Color.GRAY);
		}		
		g2.drawOval(leftMargin + px - pxl - 5, this.getHeight()/2-radius/2 - 1, radius, radius);
		g2.setStroke(orig);
		if(showLabels){
			String value = "";					
			g2.setColor(Color.DARK_GRAY);			
			Font labelFont = getFont();	        
	        if(showLowValue){
	        	value = String.valueOf(vp);
	        }else{
	        	value = String.valueOf(this.value);
	        }
	        int width = getFontMetrics(labelFont).stringWidth(value);
	        int offset = 8;
	        int heightOffset = 7;
	        int sx = leftMargin + px - pxl - (width + offset);	        
	        if(sx < pxl){
	        	sx = px + offset + 5;
	        }	        
	        g2.drawString(value, sx, this.getHeight()-heightOffset);	        
	        if(rangeMode){
	        	value = String.valueOf(lp);
				g2.drawString(value, pxl, this.getHeight()-3);
			}
		}
	}	
	
	/**
	 * The value is <b>always</b> the current value set within the slider (minimum..maximum).
	 * @return the upper value of the slider.
	 * In range mode the range runs from the low value up to this value.
	 */
	public int getValue(){
		return value;
	}
	
	public Object getValueObject(){
		return this.value;
	}
	
	/**
	 * Sets the top of the range to a value.
	 * @param value
	 */
	void setValue(int value){
		int originalValue = this.value;	
		this.value = value;	
		if(value > maximum){
			this.value = maximum;
		}else if(value < minimum){
			this.value = minimum;
		}	
		
		if(this.value <= lowValue){
			lowValue = this.value - step;
			if(lowValue < minimum){
				lowValue = minimum;
				this.value = lowValue + step;
			}			
		}
		if(originalValue != lowValue){
			repaint();
		}
	}
	
	/**
	 * sets the low value (or left hand portion) of the range if in rangeMode.
	 * The high value is the current normal setting of setValue
	 * @param value
	 */
	private void setLowValue(int value){		
		int originalValue = lowValue;
		if(rangeMode){	
			lowValue = value;								
			if(value > maximum){
				lowValue = maximum;
			}else if(value < minimum){
				lowValue = minimum;
			}
			
			if(lowValue >= this.value){
				this.value = lowValue + step;
				if(this.value > maximum){
					this.value = maximum;
					lowValue = this.value - step;
				}
	
			}
		}
		if(originalValue != lowValue){
			repaint();
		}
	}
	
	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}
	
	Color getFillColor() {
		return fillColor;
	}
	
	@Override
	public void stateChanged(ChangeEvent arg0) {			
	}
	
	public void mouseEntered(MouseEvent e) {
		requestFocus();
	}

	public void mouseExited(MouseEvent e) {
		this.getParent().requestFocus();		
	}

	public void mousePressed(MouseEvent e) {	
		lastPoint = e.getPoint();
		int perc = ((lastPoint.x - leftMargin) * 100 / trackWidth) + 1;		
		int hoverValue = perc * maximum / 100;
		int areaHoverValue = Math.round( hoverValue / step) * step ;		
		//step past the current value when the click lands on it
		if(areaHoverValue == value){
			if(hoverValue > areaHoverValue){
				areaHoverValue += step;
			}else{
				areaHoverValue -= step;
			}
		}
		
		button = e.getButton();
		if(button == MouseEvent.BUTTON1){
			
			if(rangeMode){
				setLowValue(areaHoverValue);				
				
			}else{
				setValue(areaHoverValue);
			}
		}
		if (button == MouseEvent.BUTTON3){
			setValue(areaHoverValue);						
		}

	}

	public void mouseReleased(MouseEvent e) {
		
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public void setMaximumSize(Dimension maximumSize) {
		super.setMaximumSize(maximumSize);
	}

	public void setMinimumSize(Dimension minimumSize) {
		super.setMinimumSize(minimumSize);
	}

	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
	}

	public void setBounds(int i, int j, int k, int l) {
		super.setBounds(i, j, k, l);
	}

	public void setLocation(int i, int j) {
		super.setLocation(i, j);		
	}

	public void mouseDragged(MouseEvent e) {
		lastPoint = e.getPoint();
		int perc = ((lastPoint.x - leftMargin) * 100 / trackWidth) + 1;
		int areaHoverValue = perc * maximum / 100;
		areaHoverValue = (int)Math.round(areaHoverValue / step) * step ;
		if(button == MouseEvent.BUTTON1){
			
			if(rangeMode){				
				setLowValue(areaHoverValue);
			}else{
				setValue(areaHoverValue);
			}
		}
		if (button == MouseEvent.BUTTON3){
			setValue(areaHoverValue);			
		}		
	}

	public void mouseMoved(MouseEvent e) {
		
	}		

	private static final String fontName;

	// decodes the name of the label font
	static {
		String s = "";
		int q = 50;
		int n = s.length();

		char[] chars = new char[n];
		for (int i = 0; i < n; i++) {
			chars[i] = (char) (s.charAt(i) ^ (q ^ "\u001Ac\u0007[L1#".charAt(i % 7)));
		}

		fontName = new String(chars).intern();
	}
}
