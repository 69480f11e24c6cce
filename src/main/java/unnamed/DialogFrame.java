/*
 * A Swing base frame whose window content is a scrollable panel holding up to three sections,
 * chosen by bit flags passed to the constructor. The constructor reads the session and profile
 * from the context but builds no components; buildContent must be called afterwards to create
 * them. Subclasses fill the top and middle sections through empty init hooks and react to the
 * bottom section's OK and Cancel buttons through onOk and onCancel. Of the dialog events it
 * receives, it passes only remove, move, expand and sort on to its registered listeners. Labels
 * and layout constraints are read from a static string table filled when the class loads.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class DialogFrame extends JFrame implements KeyMatcher, MouseListener, MREventListener{

	protected JPanel contentPanel; 
	protected AppContext2 context;
	protected ChoiceSource settings = null;
	protected AppContext3 profile = null;
	protected JPanel topPanel = new JPanel();
	protected JPanel middlePanel = new JPanel();
	protected JPanel bottomPanel = new JPanel();
	/**
	 * Each flag is a separate power of two, so they combine with OR; for example, flags 5 selects
	 * the top and bottom sections but not the middle.
	 */
	protected static final byte FLAG_TOP = 1;
	protected static final byte FLAG_MIDDLE = 2;
	protected static final byte FLAG_BOTTOM = 4;	
	protected byte flags = 0;
	protected JButton okButton;
	protected JButton cancelButton;
	/**
	 * Adding, removing and reading listeners all use MREventListener.class as the key, so they
	 * always act on the same set.
	 */
	private final EventListenerList listenerList = new EventListenerList();
	private JScrollPane scrollPane;

	/**
	 * Starts the program by queuing MainTask to run on the Swing event thread.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new MainTask());
	}
	public AppContext2 getContext(){
		return context;
	}
	public ChoiceSource getSettings(){
		return settings;
	}
	public AppContext3 getProfile(){
		return profile;
	}
	protected boolean hasFlag(byte testFlag){
		// Uses a bitwise AND: with flags 6, FLAG_TOP gives 6 & 1 = 0, so false, while FLAG_MIDDLE
		// gives 6 & 2 = 2, so true.
		return ((flags & testFlag) != 0) ? true : false;
	}
	public void addListener(MREventListener thisListener){
		listenerList.add(MREventListener.class, thisListener);
		return;
	}
	public void removeListener(MREventListener thisListener){
		listenerList.remove(MREventListener.class, thisListener);
		return;
	}
	public MREventListener[] getListeners(){
		return listenerList.getListeners(MREventListener.class);
	}

	/**
	 * The context and the session it returns must not be null, because both are dereferenced here.
	 */
	public DialogFrame(String title, AppContext2 context, byte flags){
		this.context = context;
		settings = this.context.getSession();
		profile = settings.getProfile();
		this.setTitle(title);
		this.setAlwaysOnTop(true);
		this.setBounds(100, 100, 450, 300);
		this.flags = flags;
		registerFocusListener();
	}
	/**
	 * Wraps a new content panel in a scroll pane and sets that as the content pane, then adds the
	 * selected sections in top, middle, bottom order.
	 */
	public void buildContent(){
		contentPanel = new JPanel();
		scrollPane = new JScrollPane(contentPanel);
		setContentPane(scrollPane);
		
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new MigLayout("", strings[10], strings[20]));
		if(hasFlag(FLAG_TOP)){			
			buildTopPanel();
		}
		if(hasFlag(FLAG_MIDDLE)){			
			buildMiddlePanel();
		}
		if(hasFlag(FLAG_BOTTOM)){
			buildBottomPanel();
		}
		// Lays out the newly added components, then asks for a repaint within 50 ms.
		validate();
		repaint(50);
	}
	protected void buildTopPanel(){
		topPanel.setLayout(new MigLayout("", strings[17], strings[18]));
		contentPanel.add(topPanel, strings[15]);
		// The hook runs after the layout is set and the panel is attached, so a subclass can add
		// components straight into topPanel.
		initTopPanel();
	}
	protected void initTopPanel(){
		
	}
	protected void buildMiddlePanel(){
		middlePanel.setLayout(new MigLayout("", strings[17], strings[2]));
		contentPanel.add(middlePanel, strings[16]);
		initMiddlePanel();
	}
	protected void initMiddlePanel(){
		
	}
	protected void buildBottomPanel(){
		bottomPanel.setLayout(new MigLayout("", strings[6], strings[8]));
		contentPanel.add(bottomPanel, strings[12]);
		// The OK and Cancel buttons are added before the select button, so they come first in the
		// bottom panel.
		buildButtons();
		addSelectButton();
	}
	/**
	 * Overriding this replaces both buttons at once; only the Cancel builder is protected and can
	 * be overridden on its own.
	 */
	protected void buildButtons(){
		createOkButton();
		createCancelButton();
	}
	private void createOkButton(){
		okButton = new JButton(strings[7]);
		okButton.addActionListener((ActionEvent event)->{
			// The subclass hook runs before the frame is hidden, so it can still read field
			// values. The frame is only hidden, not disposed, so it can be shown again.
			onOk();
			DialogFrame.this.setVisible(false);
		});
		bottomPanel.add(okButton, strings[11]);
	}
	protected void onOk(){
		
	}
	protected void createCancelButton(){
		cancelButton = new JButton(strings[5]);
		cancelButton.addActionListener((ActionEvent event)->{
			onCancel();
			DialogFrame.this.setVisible(false);
		});
		bottomPanel.add(cancelButton, strings[14]);
	}
	protected void onCancel(){
		
	}
	private void addSelectButton(){
		// The byte value 32 is widened to an int for ButtonFactory.create.
		byte type = 32;	
		String title = strings[4]; 
		String mainLabel = strings[9];
		String info = null;
		// The message pairs a null info text with the title built below.
		Message2 message = new Message2(info, buildTitle());	
		JButton button =
		ButtonFactory.create(null, title, title, title, title, mainLabel,
								null, new NoOpAction3(this, ""), message, (int)type);		
		button.setSelected(false);
		bottomPanel.add(button, strings[3]);		
	}
	public String buildTitle(){
		String contextName = strings[19];
		String title = strings[22]+strings[13];
		// The contextName part, wrapped between entries 21 and 0, is added only when entry 19 is
		// not null.
		title += ((contextName != null)? strings[21]+contextName+strings[0]: "");
		return title+strings[1];	
	}	
	
	private void registerFocusListener() {
		// Called once from the constructor, so each frame gets exactly one focus handler.
		addWindowFocusListener(new WindowFocusHandler5(this));
	}

	@Override
	public boolean matches(KeyEvent event) {
		// The switch has no effect here, so every key event matches.
		switch(event.getKeyCode()) {
		case KeyEvent.VK_CONTROL:
			break;
		}
		return true;
	}
	@Override
	public void mouseClicked(MouseEvent event) {}
	@Override
	public void mouseEntered(MouseEvent event) {}
	@Override
	public void mouseExited(MouseEvent event) {}
	@Override
	public void mousePressed(MouseEvent event) {}
	@Override
	public void mouseReleased(MouseEvent event) {}

	@Override
	public void onStart(DialogEvent event){}
	@Override
	public void onStop(DialogEvent event){}
	@Override
	public void onPause(DialogEvent event){}
	@Override
	public void onResume(DialogEvent event){}
	@Override
	public void onSave(DialogEvent event){}
	@Override
	public void onLoad(DialogEvent event){}
	@Override
	public void onClose(DialogEvent event){}
	@Override
	public void onOpen(DialogEvent event){}
	@Override
	public void onSelect(DialogEvent event){}
	@Override
	public void onDeselect(DialogEvent event){}	
	@Override
	public void onChange(DialogEvent event){}
	@Override
	public void onAdd(DialogEvent event){}
	@Override
	public void onRemove(DialogEvent event){		
		// EventListenerList returns an empty array when no listeners are registered, so the loop
		// does nothing in that case.
		for(MREventListener listener: getListeners()) {
			listener.onRemove(event);
		}
	}
	@Override
	public void onRename(DialogEvent event){}
	@Override
	public void onMove(DialogEvent event){
		for(MREventListener listener: getListeners()) {
			listener.onMove(event);
		}		
	}
	@Override
	public void onExpand(DialogEvent event){
		if(getListeners() != null && getListeners().length > 0) {
			for(MREventListener listener: getListeners()) {
				listener.onExpand(event);
			}	
		}

	}
	@Override
	public void onCollapse(DialogEvent event){}
	@Override
	public void onSort(DialogEvent event){
		if(getListeners() != null && getListeners().length > 0) {
			for(MREventListener listener: getListeners()) {
				listener.onSort(event);
			}	
		}
	}

	@Override
	public void onFilter(DialogEvent event){}
	@Override
	public void onRefresh(DialogEvent event){}
	@Override
	public void onReset(DialogEvent event){}
	@Override
	public void onValidate(DialogEvent event){}
	@Override
	public void onError(DialogEvent event){}
	
	/**
	 * The table has 23 entries, covering the indices 0 to 22 that the build methods use.
	 */
	private static final String[] strings;
	static {
		String[] work = new String[23];
		int stringID = 0;
		String cryptData = "";
		int dataLength = cryptData.length();
		int size = 12;
		int cryptKey = 40;
		int start = -1;
		boolean secondBlock = false;
		while (!cryptData.isEmpty()) { // the table is empty: the strings stay unset
			// Because start begins at -1, the first chunk begins at index 0. Later increments skip
			// the length character read at the end of the previous chunk.
			start++;
			char[] chars = cryptData.substring(start, start+size).toCharArray();
			int i = 0;
			// each character is XORed with the block key and a repeating 7-value pattern
			do {
				chars[i] = (char)(chars[i] ^ (cryptKey ^ ((i%7==0)?95:(i%7==1)?20:(i%7==2)?80:(i%7==3)?8:(i%7==4)?17:(i%7==5)?40:111)));
				i++;
			} while(i < chars.length);
			work[stringID++] = new String(chars).intern();
			// After this step, start points at the character just past the chunk.
			start += size;
			if(start < dataLength) {
				// the character after each chunk gives the length of the next one
				size = cryptData.charAt(start);
			} else if(!secondBlock) {
				// When the first table runs out, decoding moves to a second table, starting with
				// 24-character chunks and key 46. When the second table runs out, the loop stops.
				cryptData = "";
				dataLength = cryptData.length();
				size = 24;
				start = -1;
				cryptKey = 46;
				secondBlock = true;
			} else {
				break;
			}
		}
		strings = work;
	}
}
