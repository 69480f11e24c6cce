package unnamed;

import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Vector2;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class TransformPanel extends JPanel implements KeyMatcher{

	private JPopupMenu popupMenu;
	private Component anchor;
	private BoundingBox2 transform = new BoundingBox2();
	private final List<Consumer<BoundingBox2>> listeners = new CopyOnWriteArrayList<>();
	private static final String[] strings;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = '\u001b';
		int position = -1;
		int salt = 21;
		boolean secondPart = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 27;
					break;
				case 4:
					mask = 66;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 51;
					break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = '\u000f';
			position = -1;
			salt = 119;
			secondPart = true;
		}
		strings = decoded;
	}

	/**
	 * Create the panel.
	 */
	public TransformPanel(Component anchor, BoundingBox2 transform, boolean autoCull) {
		this(anchor, strings[8], transform, autoCull);
	}
	
	public TransformPanel(Component anchor, String title, BoundingBox2 transform, boolean autoCull) {
		this.anchor = anchor;
		if(transform == null){
			this.transform.includePoint(-1, -1, -1);
			this.transform.includePoint(1, 1, 1);
		}
		else
			setTransform(transform);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), title));
		setLayout(new MigLayout("", strings[3], strings[10]));
		
		Vector3Editor vectorEditor = new Vector3Editor(strings[9]);
		vectorEditor.setValue(this.transform.getCenter());
		vectorEditor.addListener(this::setBlended);
		add(vectorEditor, strings[1]);
		
		Vector3Editor vectorEditor_1 = new Vector3Editor(strings[7], false);
		vectorEditor_1.addListener(this::setOffset);
		vectorEditor_1.setValue(this.transform.getSizes());
		add(vectorEditor_1, strings[5]);
		
		JCheckBox chckbxSquare = new JCheckBox(strings[2]);
		chckbxSquare.setEnabled(false);
		add(chckbxSquare, strings[0]);
		
		checkBox = new JCheckBox(strings[11], autoCull);
		add(checkBox, strings[4]);
		
		textField = new JTextField();
		textField.setText(strings[6]);
		add(textField, strings[12]);
		textField.setColumns(10);
		
		checkBox.addActionListener(this::onCheckToggled);
	}
	
	private JCheckBox checkBox;
	private JTextField textField;

	public static void main(String[] args) {
		EventQueue.invokeLater(new AppLauncher());
	}

	private synchronized void setTransform(BoundingBox2 transform) {
		this.transform = transform;
		notifyListeners();
	}
	
	private void onCheckToggled(ActionEvent e){
		notifyListeners();
	}
	
	private void notifyListeners(){
		for(Consumer<BoundingBox2> c : listeners)
			c.accept(transform.copy());
	}
	
	public boolean addListener(Consumer<BoundingBox2> c){
		return listeners.add(c);
	}
	
	public boolean removeListener(Consumer<BoundingBox2> c){
		return listeners.remove(c);
	}
	
	private void setBlended(DoublePoint3 point){
		BoundingBox2 b = new BoundingBox2();
		DoubleVector3 v = Distances.difference((Coordinate) point, (Coordinate) transform.getCenter());
		DoublePoint3 d = transform.getOpposite();
		b.include(Distances.translate((Coordinate) transform.getCorner(), (Vector2) v));
		b.include(Distances.translate((Coordinate) d, (Vector2) v));
		setTransform(b);
	}
	
	private void setOffset(DoublePoint3 point){
		BoundingBox2 b = new BoundingBox2();
		DoublePoint3 o = transform.getCenter();
		DoubleVector3 v = new DoubleVector3(point);
		v.scale(.5d);
		DoublePoint3
			p1 = Distances.translate((Coordinate) o, (Vector2) v),
			p0 = Distances.difference((Coordinate) o, (Vector2) v);
		b.include(p0);
		b.include(p1);
		setTransform(b);
	}
	
	public boolean isChecked(){
		return checkBox.isSelected();
	}
	
	@Override
	public void setVisible(boolean visible) {
		AppContext3 ac = AppContext3.current();
		if(visible){
			if(ac != null)
				ac.register(this);
			if(anchor != null && anchor.isVisible()){
				Point p = anchor.getLocationOnScreen();
				popupMenu = new JPopupMenu();
				popupMenu.add(this);
				popupMenu.show(anchor, p.x + 5, p.y + 5);
				popupMenu.addPopupMenuListener(new PopupCloser(this));
			}
		}
		else{
			if(ac != null)
				ac.unregister(this);
			if(popupMenu != null)
				popupMenu.setVisible(false);
		}
	}

	@Override
	public boolean matches(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			return false;
		default:
			return true;
		}
	}

}
