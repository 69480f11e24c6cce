package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class NodeTree2 implements DialogEventListener {

	private PropertyBag model = new PropertyBag();

	public PropertyBag getModel() {
		return model;
	}

	private final EventListenerList listeners;

	protected TreeNode10 root;

	protected AppContext3 host;
	public AppContext3 getHost()
	{
		return host;
	}


	protected ChoiceSource session;


	// rebuilds the tree from the event's node list and fires onInsert()
	@Override
	public void onStart(DialogEvent args)
	{
		ChoiceSource selected = ((ChoiceSource) args.get(keys[5]));


		// rebuild the tree
		ArrayList<SceneNode3> nodes = (ArrayList<SceneNode3>) args.get(keys[3]);

		if (nodes == null)
		{
			return;
		}
		buildTree(nodes);


		if ((getListeners() == null) || (getListeners().length <= 0))
		{
			return;
		}


		// fire onInsert

		TreeEvent onInsertArgs = new TreeEvent();


		// add data
		onInsertArgs.put(keys[2], this);
		onInsertArgs.put(keys[5], selected);


		// dispatch event
		for (TreeListener4 listener : getListeners())
		{
			listener.onInsert(onInsertArgs);
		}
	}


	// rebuilds the tree from the event's node list and fires onInsert()
	@Override
	public void onStop(DialogEvent args)
	{
		ChoiceSource selected = ((ChoiceSource) args.get(keys[5]));


		// rebuild the tree
		ArrayList<SceneNode3> nodes = (ArrayList<SceneNode3>) args.get(keys[7]);

		if (nodes == null)
		{
			return;
		}
		buildTree(nodes);


		if ((getListeners() == null) || (getListeners().length <= 0))
		{
			return;
		}


		// fire onInsert()

		TreeEvent onDeleteArgs = new TreeEvent();


		// add data
		onDeleteArgs.put(keys[2], this);
		onDeleteArgs.put(keys[5], selected);


		// dispatch event
		for (TreeListener4 listener : getListeners())
		{
			listener.onInsert(onDeleteArgs);
		}

	}


	@Override
	public void onAdd(DialogEvent args) {

	}

	@Override
	public void onSave(DialogEvent args) {

	}

	@Override
	public void onLoad(DialogEvent args) {

	}

	@Override
	public void onOpen(DialogEvent args) {

	}

	@Override
	public void onClose(DialogEvent args) {

	}

	@Override
	public void onRemove(DialogEvent args) {

	}

	@Override
	public void onRename(DialogEvent args) {

	}

	@Override
	public void onMove(DialogEvent args) {

	}

	@Override
	public void onChange(DialogEvent args) {

	}

	@Override
	public void onUpdate(DialogEvent args) {

	}

	@Override
	public void onSelect(DialogEvent args) {

	}

	@Override
	public void onError(DialogEvent args)
	{
		ChoiceSource selected = ((ChoiceSource) args.get(keys[5]));


		if ((getListeners() == null) || (getListeners().length <= 0))
		{
			return;
		}


		// fire onReplace 

		TreeEvent onUpdate = new TreeEvent();


		// add data
		onUpdate.put(keys[2], this);
		onUpdate.put(keys[5], selected);


		// dispatch event
		for (TreeListener4 listener : getListeners())
		{
			listener.onReplace(onUpdate);
		}
	}


	// removes the event's node from the tree and fires onDelete()
	@Override
	public void onSort(DialogEvent args)
	{
		ChoiceSource selected = ((ChoiceSource) args.get(keys[5]));

		SceneNode3 node = (SceneNode3) args.get(keys[4]);
		if (node == null)
		{
			return;
		}

		root.removeNode(node);


		if ((getListeners() == null) || (getListeners().length <= 0))
		{
			return;
		}


		// fire onDelete()

		TreeEvent onDeleteArgs = new TreeEvent();


		// add data
		onDeleteArgs.put(keys[2], this);
		onDeleteArgs.put(keys[5], selected);
		onDeleteArgs.put(keys[4], args.get(keys[4]));


		// dispatch event
		for (TreeListener4 listener : getListeners())
		{
			listener.onDelete(onDeleteArgs);
		}
	}


	// adds the event's node to the root and fires onUpdate()
	@Override
	public void onExpand(DialogEvent args)
	{
		ChoiceSource selected = ((ChoiceSource) args.get(keys[5]));

		SceneNode3 node = (SceneNode3) args.get(keys[4]);
		if (node == null)
		{
			return;
		}

		root.addChild(node);


		if ((getListeners() == null) || (getListeners().length <= 0))
		{
			return;
		}


		// fire onUpdate

		TreeEvent onUpdateArgs = new TreeEvent();


		// add data
		onUpdateArgs.put(keys[2], this);
		onUpdateArgs.put(keys[5], selected);
		onUpdateArgs.put(keys[4], args.get(keys[4]));


		// dispatch event
		for (TreeListener4 listener : getListeners())
		{
			listener.onUpdate(onUpdateArgs);
		}
	}


	@Override
	public void onCollapse(DialogEvent args)
	{
		ChoiceSource selected = ((ChoiceSource) args.get(keys[5]));


		if ((getListeners() == null) || (getListeners().length <= 0))
		{
			return;
		}


		// fire onQuery

		TreeEvent onQueryArgs = new TreeEvent();


		// add data
		onQueryArgs.put(keys[1], this);
		onQueryArgs.put(keys[5], selected);
		onQueryArgs.put(keys[0], args.get(keys[4]));


		// dispatch event
		for (TreeListener4 listener : getListeners())
		{
			listener.onQuery(onQueryArgs);
		}
	}


	@Override
	public void onFilter(DialogEvent args) {

	}

	@Override
	public void onReset(DialogEvent args) {

	}

	@Override
	public void onRefresh(DialogEvent args) {

	}

	@Override
	public void onValidate(DialogEvent args)
	{
		ChoiceSource selected = ((ChoiceSource) args.get(keys[5]));


		if ((getListeners() == null) || (getListeners().length <= 0))
		{
			return;
		}


		// fire onInsert 

		TreeEvent onUpdate = new TreeEvent();


		// add data
		onUpdate.put(keys[2], this);
		onUpdate.put(keys[5], selected);


		// dispatch event
		for (TreeListener4 listener : getListeners())
		{
			listener.onInsert(onUpdate);
		}
	}


	@Override
	public void onPause(DialogEvent args)
	{
		ChoiceSource selected = ((ChoiceSource) args.get(keys[5]));

	}


	@Override
	public void onResume(DialogEvent args)
	{
		ChoiceSource selected = ((ChoiceSource) args.get(keys[6]));

	}


	public ChoiceSource getSession() {
		return session;
	}


	public NodeTree2(ChoiceSource session, AppContext3 context, List<SceneNode3> nodes) {

		Flags4[] flags = getGuards();
		this.listeners = new EventListenerList();
		this.session = session;
		this.host = context;


		// create the root node

		buildTree(nodes);
		if (flags != null)
		{
			Flags4.setEnabled(!Flags4.isEnabled());
		}
	}


	public void addListener(TreeListener4 l) {

		// ignore a listener that is already registered
		TreeListener4[] existingListeners = listeners.getListeners(TreeListener4.class);


		for (TreeListener4 listener : existingListeners)
		{
			if (listener == l)
			{
				return;
			}
		}
		listeners.add(TreeListener4.class, l);

	}


	public void removeListener(TreeListener4 l) {
		listeners.remove(TreeListener4.class, l);

	}


	public TreeListener4[] getListeners() {
		return listeners.getListeners(TreeListener4.class);
	}


	// build a SceneNode hierarchy mimicing the Tree structure.
	public SceneNode createRoot() {
		return root.toSnapshot(true);
	}


	public void buildTree(List<SceneNode3> nodes) {

		this.root = new TreeNode10(this);
		root.setData(null);
		if (nodes == null)
		{
			return;
		}

		for (SceneNode3 node : nodes)
		{
			TreeNode10 element = new TreeNode10(this);
			element.setData(node);
			root.addChildNode(element);
		}
	}


	private static final String[] keys;
	static {
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u000f';
		int pos = -1;
		setGuards((Flags4[]) null);
		outer:
		while (true) {
		    if (encoded.isEmpty()) { keys = decoded; break; } // the table is empty: the strings stay unset
			int seed = 59;
			pos++;
			String part = encoded.substring(pos, pos + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				// the first character is decoded before the length is checked
				do {
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 41;
							break;
						case 1:
							mask = 36;
							break;
						case 2:
							mask = 101;
							break;
						case 3:
							mask = 100;
							break;
						case 4:
							mask = 65;
							break;
						case 5:
							mask = 82;
							break;
						default:
							mask = 114;
							break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ mask));
					index++;
				} while (index < charCount);
				String value = new String(chars).intern();
				switch (mode)
				{
					case 0:
						decoded[count++] = value;
						if ((pos += partLength) < encodedLength)
						{
							partLength = encoded.charAt(pos);
							break;
						}
						keys = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += partLength) < encodedLength)
						{
							partLength = encoded.charAt(pos);
							continue outer;
						}
						// continue with the second encoded table
						encoded = "";
						encodedLength = encoded.length();
						partLength = '\b';
						pos = -1;
						break;
				}
				seed = 112;
				pos++;
				part = encoded.substring(pos, pos + partLength);
				mode = 0;
			}
		}

	}


	private static Flags4[] guards;
	public static void setGuards(Flags4[] __flags)
	{
		guards=__flags;
	}
	public static Flags4[] getGuards()
	{
		return guards;
	}


}
