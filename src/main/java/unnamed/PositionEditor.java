/*
 * Lets the user build a route of waypoints by picking a scene node, reading its current position
 * and rotation, and appending the change since the previously recorded pose as a waypoint with a
 * duration, direction and name. The constructor wires every component and lambda. Choosing a node
 * in the combo box sets the baseline pose in lastPosition and lastRotation. The add button
 * compares the node's current pose with that baseline, appends a waypoint and a table row, then
 * advances the baseline. OK or Cancel passes the per-node settings captured at construction to
 * applyTransforms, and OK also renames, rebuilds and saves the route.
 */
package unnamed;

import geom.DoubleVector3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Matrix42;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class PositionEditor extends JFrame implements KeyMatcher, MouseListener {

	private JPanel mainPanel;
	private JTextField amountField;
	JTable table;
	ChoiceSource scene=null;
	private DefaultTableModel tableModel;
	Actor refresher;
	private List<SceneNode3> objects;
	/**
	 * Baseline pose holding the translation and rotation angles of the last selected or last added
	 * node; each new waypoint stores its offset from these.
	 */
	private FloatVector3 lastPosition= new FloatVector3();
	private double[] lastRotation= new double[3];
	/**
	 * Filled in the constructor from the scene nodes, so when two nodes share a name the later one
	 * wins here while both names still appear in the combo box.
	 */
	HashMap<String,SceneNode3> objectsByName= new HashMap<String,SceneNode3>();
	/**
	 * Each node's Settings3 as returned at construction, keyed by name; applyTransforms reads them
	 * back when the window closes.
	 */
	private HashMap<String, Settings3> transformsByName= new HashMap<String, Settings3>();
	HashMap<String, Route> nodesByName= new HashMap<String, Route>();
	private JTextField nameField;

	public static void main(String[] args) {
		// Schedules the launcher on the Swing event dispatch thread, where Swing components must
		// be built.
		EventQueue.invokeLater(new AppLauncher4());
	}
	

	public ChoiceSource getScene() {
		return scene;
	}


	public void setScene(ChoiceSource scene) {
		this.scene = scene;
	}


	public HashMap<String, SceneNode3> getObjectsByName() {
		return objectsByName;
	}


	public HashMap<String, Route> getNodesByName() {
		return nodesByName;
	}

	/**
	 * Both route getters delegate to the scene, so they throw NullPointerException when no scene
	 * is set.
	 */
	public List<Route> getRoutes() {
		return scene.getRoutes();
	}

	public List<Route> getAllRoutes() {
		return scene.getRoutes();
	}

	/**
	 * The constructor replaces a null argument with a fresh route from the scene, so after
	 * construction this is non-null.
	 */
	Route route= null;


	/**
	 * Create the frame.
	 */
	public PositionEditor(ChoiceSource scene, final Route route) {
		super();
		String[] spa=RouteViewer.getPendingStrings();
		
		setTitle(strings[29]);
		setScene(scene);
		this.route=route;
		// When no route is passed, scene must be non-null, or createRoute throws
		// NullPointerException.
		if(this.route==null)
			this.route=scene.createRoute();

		
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		mainPanel = new JPanel();
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(mainPanel);
		mainPanel.setLayout(new MigLayout("", strings[17], strings[19]));

		addWindowFocusListener(new PositionEditorFocusRegistrar(this, scene));

		JPanel panel = new JPanel();
		mainPanel.add(panel, strings[5]);
		panel.setLayout(new MigLayout("", strings[1], strings[44]));

		// Without a scene, objects stays null, the combo box starts empty and applyTransforms
		// cannot iterate.
		objects= null;
		if(this.scene!=null) {
			objects= this.scene.getNodes();
		}

		final JComboBox box;
		panel.add(new JLabel(strings[39]), strings[47]);

		JTextField routeNameField = new JTextField();
		routeNameField.setText(this.route.getName());
		routeNameField.setColumns(10);
		panel.add(routeNameField, strings[30]);

		String[] select=null;
		
		// One pass over the scene nodes, in scene order, fills the combo entries and both name
		// maps.
		if(objects!=null) {
			int i=0;
			
			select= new String[objects.size()]; 
			for(;i<objects.size() || (spa==null && i==0);i++) {
			
				SceneNode3 node= objects.get(i);
				select[i]= node.getName();
				objectsByName.put(node.getName(), node);
				transformsByName.put(node.getName(), node.getSettings());
			}
		}
		// The box is filled only when there are names and pending strings are present; otherwise
		// it starts empty.
		if(select!=null && select.length>0 && spa!=null) {
			box=new JComboBox(
					select);
		}else {
			box= new JComboBox();
		}
		// Choosing a node resets the baseline, so the next waypoint is measured from the pose at
		// selection time. For a Document3 the position comes from getTransform and the angles from
		// its model matrix, and this result stands when pending strings are present; otherwise the
		// local transform overwrites it, with the translation read from m03, m13 and m23.
		box.addActionListener(
					(e)->{
					String[] sp=RouteViewer.getPendingStrings();
					String nom= (String)box.getSelectedItem();
					SceneNode3 no= objectsByName.get(nom);
					if(no instanceof Document3) {
						lastRotation= computeAngles(no, lastPosition);
						if(sp!=null)
							return;
					}
					Matrix42 mat= no.getLocalTransform();
					lastPosition.set(mat.m03, mat.m13, mat.m23);
					lastRotation= Transforms.extractAngles(new Matrix4(mat));
				});
		
		panel.add(new JLabel(strings[52]), strings[7]);
		

		panel.add(box, strings[35]);
		JButton button = new JButton(strings[2]);
		button.addActionListener((e)->{
			String nom= (String)box.getSelectedItem();
			SceneNode3 no= objectsByName.get(nom);
			AppContext2.handleEvent(no);
		});
		panel.add(button, strings[3]);

		JButton btnNewButton_1 = new JButton(strings[34]);
		btnNewButton_1.addActionListener(
				(e)->showPositionDialog(box));
		panel.add(btnNewButton_1, strings[37]);

		panel.add(new JLabel(strings[57]), strings[9]);

		final JComboBox<String> unitBox;
		unitBox = new JComboBox<String>(
				new String[] { "", "", "" });
		panel.add(unitBox, strings[53]);
		

		panel.add(new JLabel(strings[11]), strings[4]);

		amountField = new JTextField();
		panel.add(amountField, strings[0]);
		amountField.setColumns(10);
		amountField.setText("");


		final JComboBox<TimeUnit> unitBox_1 = new JComboBox<TimeUnit>(TimeUnit.values());
		panel.add(unitBox_1, strings[14]);

		panel.add(new JLabel(strings[50]), strings[32]);

		nameField = new JTextField();
		panel.add(nameField, strings[40]);
		nameField.setColumns(10);

		final JButton addButton = new JButton(strings[20]);
		// Appends one waypoint whose position is the node's displacement since the baseline, e.g.
		// baseline (1, 2, 3) and current (4, 2, 3) give delta (3, 0, 0). The row index equals the
		// current row count, so ids follow table order.
		addButton.addActionListener((e)-> {
				int ro=tableModel.getRowCount();
				String nom=(String) box.getSelectedItem();
				String[] sp=RouteViewer.getPendingStrings();
				SceneNode3 no= objectsByName.get(nom);
				
				double[] ang= null;
				boolean done=false;
				FloatVector3 pos=new FloatVector3();
				if(no instanceof Document3) {
					ang= computeAngles(no, pos);
					done= sp!=null;
				}
				if(!done) {
				Matrix42 mat= no.getLocalTransform();
				pos.set(mat.m03, mat.m13, mat.m23);
				ang= Transforms.extractAngles(new Matrix4(mat));
				}
				// A non-numeric amount makes parseDouble throw NumberFormatException, so no
				// waypoint is added and the baseline is unchanged.
				double dist= Double.parseDouble(amountField.getText());
				TimeUnit unit= (TimeUnit) unitBox_1.getSelectedItem();
				dist=TimeUnit.convert(dist, unit);
				// The cast drops any fraction of the converted duration, e.g. 2.7 becomes 2.
				long duration= (long) dist;
				String nom2=nameField.getText();
				String dir= (String) unitBox.getSelectedItem();
				float angleChange=0;
				boolean matched=false;
				// The angle change is the difference between one rotation component and the
				// baseline, chosen by the direction text; when pending strings are present, a
				// match stops later branches from overriding it.
				if(dir.equalsIgnoreCase(
						"")) {
					angleChange= (float) ((float) ang[0]- lastRotation[0]);
					matched= sp!=null;
				}				
				if(!matched && dir.equalsIgnoreCase(
						"")) {
					angleChange= (float) ((float) ang[1]- lastRotation[1]);
					matched= sp!=null;
				}				
				if(!matched && dir.equalsIgnoreCase(
						"")) {
					angleChange= (float) ((float) ang[2]- lastRotation[2]);
				}
				FloatVector3 delta=new FloatVector3();
				delta.set(pos.x-lastPosition.x, pos.y-lastPosition.y, pos.z-lastPosition.z);
				
				Waypoint wa= this.route.addWaypoint(ro, delta, angleChange, dir, duration, nom2);
				double newX=(double) wa.getPosition().x;
				double newY=(double) wa.getPosition().y;
				double newZ=(double) wa.getPosition().z;
				// The table shows the angle change in degrees, e.g. 0.3 radians as about 17.19,
				// while the waypoint receives the radian value.
				Object row[]= new Object[] {ro, newX, newY, newZ, (angleChange*180f)/Math.PI, dir, TimeUtil.formatDuration(duration), nom2};
				tableModel.addRow(row);
				// Advancing the baseline after the row is added makes each waypoint relative to
				// the previous one.
				lastPosition.set(pos);
				lastRotation= ang;
			});
		panel.add(addButton, strings[21]);

		JScrollPane scrollPane = new JScrollPane();
		mainPanel.add(scrollPane, strings[22]);

		Object[] columnObj= {strings[51],strings[8],strings[45],strings[26],strings[49],strings[33],strings[6],strings[41]};
		tableModel = new RouteTableModel(this,null,columnObj);

		// Waypoints already on the route become rows before the table is built, each with its own
		// id, position, angle, direction, formatted duration and name.
		if(this.route.getWaypoints().size()>0) {
			Iterator<Waypoint> it= this.route.getWaypoints().iterator();
			boolean first=true;
			for(;(spa==null && first) || it.hasNext();first=false) {
				Waypoint cra= (Waypoint)it.next();
				double newX=(double) cra.getPosition().x;
				double newY=(double) cra.getPosition().y;
				double newZ=(double) cra.getPosition().z;
				double an= (double) cra.getAngle();
				String dir=cra.getDirection();
				long duration=cra.getDuration();
				String name=cra.getName();
				Object row[]= new Object[] {cra.getId(), newX, newY, newZ, an, dir, TimeUtil.formatDuration(duration), name};
				tableModel.addRow(row);
			}
		}
		table = new PositionTable(this, tableModel );
		scrollPane.setViewportView(table);
		table.addMouseListener(new TableClickListener(this));
		JPanel buttonPane = new JPanel();
		mainPanel.add(buttonPane, strings[38]);

		JButton okButton = new JButton(strings[12]);
		okButton.addActionListener((e)->{
			String[] sp=RouteViewer.getPendingStrings();
			this.route.setName(routeNameField.getText());
			this.route.rebuild();

			// This checks the constructor argument, not this.route. A route created here is added
			// to the scene before being saved, while a route passed in is only saved again.
			// rebuild runs first, so the saved route carries the new name and rebuilt state.
			if(route==null) {
				if(getAllRoutes()!=null) {
					scene.addRoute(this.route);
					if(sp==null)
						this.scene.saveRoute(this.route);
				}
			} else {
				this.scene.saveRoute(this.route);
			}
			// Both OK and Cancel restore node settings and hide the frame rather than disposing
			// it.
			applyTransforms();
			setVisible(false);
		} );
		buttonPane.setLayout(new MigLayout("", strings[43], strings[36]));
		buttonPane.add(okButton, strings[18]);

		JButton cancelButton = new JButton(strings[27]);
		cancelButton.addActionListener(
				(e)-> {
						applyTransforms();
						setVisible(false);
				} );
		buttonPane.add(cancelButton, strings[23]);
		
		// Unless Flags4 is enabled, RouteViewer's pending strings are replaced by a five-element
		// array of nulls once the frame is built.
		if(!Flags4.isEnabled())
			RouteViewer.setPendingStrings(new String[5]);
	}


	/**
	 * Stores the node's translation in the given vector and returns the rotation
	 * angles of its model matrix.
	 */
	private double[] computeAngles(SceneNode3 node, FloatVector3 lastPosition) {
		// The parameter shadows the field of the same name, so writes go to whichever vector the
		// caller passes: the field from the combo box, a fresh vector from the add button and the
		// dialog. Every caller checks instanceof Document3 before calling, so the cast holds.
		Document3 doc= (Document3)node;
		Matrix42 modelMat= doc.getModel().getMatrix();
		Matrix42 mat= node.getTransform();
		lastPosition.set(mat.m03, mat.m13, mat.m23);
		return Transforms.extractAngles(new Matrix4(modelMat));
	}


	/**
	 * Opens a window showing the position and rotation (in degrees) of the
	 * object selected in the given box.
	 */
	private void showPositionDialog(JComboBox box) {
		// Unlike the add button, the non-document path reads getTransform rather than
		// getLocalTransform.
		String[] sp=RouteViewer.getPendingStrings();
		String nom=(String) box.getSelectedItem();
		SceneNode3 no= objectsByName.get(nom);

		Matrix42 mat;
		double ang[]= null;
		boolean done=false;
		FloatVector3 pos=new FloatVector3();
		if(no instanceof Document3) {
			ang=computeAngles(no, pos);
			done= sp!=null;
		}
		if(!done) {
		mat= no.getTransform();
		pos.set(mat.m03, mat.m13, mat.m23);
		ang= Transforms.extractAngles(new Matrix4(mat));
		}
		
		// The displayed position is the vector returned by createLeftDirection for the
		// translation, not the raw translation.
		DoubleVector3 leftDir= TransformUtils.createLeftDirection(pos.x, pos.y, pos.z);
		// Each click opens a separate frame, disposed on close; its fields are filled once and
		// nothing reads them back.
		JFrame dialog;
		dialog = new JFrame(strings[31]);
		dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		dialog.getContentPane().setLayout(new MigLayout("", strings[10], strings[46]));
		JPanel positionPanel = new JPanel();
		positionPanel.setLayout(new MigLayout("", strings[10], strings[16]));
		positionPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED,
				Color.DARK_GRAY, null), 
				strings[31],
				TitledBorder.CENTER, TitledBorder.TOP, null, null));
		dialog.getContentPane().add(positionPanel, strings[24]);
		positionPanel.add(new JLabel(strings[54]), strings[24]);

		JTextField textField_X = new JTextField();
		textField_X.setText(""+TimeUtil.truncateToThousandths(leftDir.x));
		textField_X.setColumns(10);
		positionPanel.add(textField_X, strings[15]);

		JTextField textField_Y = new JTextField();
		textField_Y.setText(""+TimeUtil.truncateToThousandths(leftDir.y));
		textField_Y.setColumns(10);
		positionPanel.add(textField_Y, strings[55]);

		JTextField textField_Z = new JTextField();
		textField_Z.setText(""+TimeUtil.truncateToThousandths(leftDir.z));
		textField_Z.setColumns(10);
		positionPanel.add(textField_Z, strings[56]);

		positionPanel.add(new JLabel(strings[25]), strings[13]);

		JTextField angTextField_X= new JTextField();
		// Angles are converted from radians to degrees before truncation, e.g. 1.5708 becomes
		// about 90.0.
		angTextField_X.setText(""+TimeUtil.truncateToThousandths(ang[0]*180d/Math.PI));
		angTextField_X.setColumns(10);
		positionPanel.add(angTextField_X, strings[48]);

		JTextField angTextField_Y= new JTextField();
		angTextField_Y.setText(""+TimeUtil.truncateToThousandths(ang[1]*180d/Math.PI));
		angTextField_Y.setColumns(10);
		positionPanel.add(angTextField_Y, strings[42]);

		JTextField angTextField_Z= new JTextField();
		angTextField_Z.setText(""+TimeUtil.truncateToThousandths(ang[2]*180d/Math.PI));

		angTextField_Z.setColumns(10);
		positionPanel.add(angTextField_Z, strings[28]);
		
		dialog.pack();
		dialog.setVisible(true);
	}


	/**
	 * Restores every object to its stored settings with an identity transform.
	 */
	private void applyTransforms() {
		// Requires objects to be non-null, so a scene must have been given at construction.
		// Settings are looked up by name, so nodes sharing a name all receive the settings stored
		// last under it.
		String[] spa=RouteViewer.getPendingStrings();
		for(int ind=0;ind<objects.size() || (spa==null && ind==0);ind++) {
			SceneNode3 doc= objects.get(ind);
			Settings3 sett= transformsByName.get(doc.getName());
			Matrix4 identity= new Matrix4();
			identity.setIdentity();
			doc.applyTransform(identity, sett, true, true, true);
		}
	}

	@Override
	public boolean matches(KeyEvent e) {
		// Every key code yields true, so this matcher accepts any key event.
		switch(e.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			return true;
		}
		return true;
	}
	/**
	 * The mouse callbacks have empty bodies; clicks on the table go to TableClickListener instead.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}
	@Override
	public void mousePressed(MouseEvent e) {
	}
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Titles, labels, button texts and MigLayout constraints all index into this 58-entry array,
	 * so any index used must stay below 58.
	 */
	private static final String strings[];

	// Decodes two tables of length-prefixed segments, each with its own key.
	static {
		String[] decoded= new String[58];
		// count is shared across both tables, so the second table's entries continue after the
		// first's.
		int count=0;
		String[] tables= {"", ""};
		int[] keys= {75, 115};
		int[] mask= {63, 67, 3, 111, 100, 105, 42};
		for(int t=0;t<tables.length;t++) {
			String table=tables[t];
			// The first segment has a fixed length of 14, and each later segment's length is the
			// character just before it: the first segment spans 0 to 13, the length character sits
			// at 14 and the next segment starts at 15.
			int length=14;
			int pos=-1;
			while(!table.isEmpty()) { // the table is empty: the strings stay unset
				pos++;
				char[] chars= table.substring(pos, pos+length).toCharArray();
				int k=0;
				do {
					// Each character is XORed with the table's key combined with a mask entry
					// chosen by the character's position modulo 7.
					chars[k]= (char) (chars[k] ^ (keys[t] ^ mask[k%7]));
					k++;
				} while(k<chars.length);
				decoded[count++]= new String(chars).intern();
				pos+=length;
				if(pos>=table.length())
					break;
				length= table.charAt(pos);
			}
		}
		strings= decoded;
	}
	
	
}
