/*
 * Builds the context-menu entries for one RowNode, and refreshes the model when store events refer
 * to that node. buildItems first tries to hand the whole menu to a hook reached through the
 * model's target. Failing that, it assembles groups of actions for the node, its parent and
 * editing. With the feature flag on it also adds inspection, source-type and check-state entries;
 * with it off it adds a title row. The three non-empty lifecycle callbacks each read a
 * ProgressWorker from the context store and refresh only when the worker's params name this node.
 * Every label and key comes from the static string table filled when the class loads.
 */
package unnamed;

import annotations.Exported;

import java.util.ArrayList;
import java.util.List;

@Exported
public class ActionsProvider
implements ContextListener, ActionHandler, Evaluator, ItemProvider, TreeElement
{
    /**
     * Set only by the constructor; node may be null, and the accessors and buildItems check for
     * that before using it.
     */
    private ModelSource model;

    private RowNode node;

    public ModelSource getModel() { return model; }

    public RowNode getNode() { return node; }

    public boolean isAvailable() { return true; }

    @Exported
    public Object resolve(String expr)
    {
        // Without a node the lookup is skipped and null is returned; otherwise Cache.lookup
        // resolves the expression against the node.
        if (node == null) return null;
        return Cache.lookup(expr, node);
    }

    public Object resolveString(String expr)
    {
        Object result = resolve(expr);
        // A null resolution becomes an empty string, so callers of this method never receive null.
        if (result == null) return new String("");
        return result.toString();
    }

    public Object getProperty(String key)
    {
        // Both the node and its settings must be present before a key is read; if either is
        // missing the result is null.
        if (node == null) return null;
        if (node.getSettings() == null) return null;
        return node.getSetting(key);
    }

    public String getPropertyString(String key)
    {
        // Same checks as getProperty, but a missing node or settings yields an empty string
        // instead of null.
        if (node == null) return "";
        if (node.getSettings() == null) return "";
        return node.getStringValue(key);
    }

    public ActionsProvider(ModelSource model, RowNode node)
    {
        this.model = model;
        this.node = node;
    }

    private static final String EMPTY = "";

    @Override
    public List<MenuEntry> buildItems(MenuContext cont)
    {
        // Read once per build; its presence later decides which check-state label is shown.
        String flowToken = FlowGuard.token();

        // delegates to the target's own item hook when it offers one
        Cache hook = new Cache(ActionsProvider.decodedStrings[30], model.getTarget());
        // Delegation needs three things: the target exposes the first hook, that hook returns a
        // non-null object, and the object exposes the second hook for this context. Only then is
        // the hook's list returned, with the context carrying this provider. If any step fails,
        // the built menu below is used.
        if (hook.find(model.getTarget()) != null)
        {
            Object delegate = hook.invoke();
            if (delegate != null)
            {
                Cache delegateHook = new Cache(ActionsProvider.decodedStrings[2], delegate);
                if (delegateHook.findFor(delegate, cont) != null)
                    return (List<MenuEntry>) delegateHook.invokeWith(cont.withProvider(this));
            }
        }

        List<MenuEntry> items = new ArrayList<MenuEntry>();
        // With no node an empty list is returned, but only after delegation has been tried.
        if (node == null) return items;
        RowNode parent = NodeTree.parentOf(node);
        final AppContext3 app = node.getAppContext();
        // The scene view is captured at build time, so the show actions use the view that existed
        // when the menu was built.
        SceneView view = app.getSceneView();

        String select_title = ActionsProvider.decodedStrings[1];

        {
            new Settings3().put(ActionsProvider.decodedStrings[3], node);

            Runnable r = () -> app.zoomTo(node, null, false, RenderSettings.DEFAULT);
            String lbl = ActionsProvider.decodedStrings[12];
            ActionProperty a = new ActionProperty(new Message(lbl), select_title, r);

            items.add(a);

            EntryBuilder.addRenderAction(node, false, items);
        }

        String show_title = ActionsProvider.decodedStrings[16];

        // Show-in-scene is offered only when the app is ready and a scene view exists; a separator
        // then closes the node group.
        if (app.isReady() && view != null)
        {
            Runnable r = () -> app.showInScene(node, view, null);

            String lbl = ActionsProvider.decodedStrings[31];
            ActionProperty a = new ActionProperty(new Message(lbl), show_title, r);
            items.add(a);
            items.add(new SeparatorProperty());
        }//end if

        String title_focus = EMPTY;

        // The parent group repeats the select, zoom-plus-render and show actions for the parent.
        // Each label gets the parent's name as a message argument, and a separator closes the
        // group.
        if (parent != null)
        {
            {
                Runnable r = () -> Session.current().select(parent);

                String lbl = ActionsProvider.decodedStrings[8];
                ActionProperty a = new ActionProperty(new Message(lbl, parent.getName()), title_focus, r);
                items.add(a);
            }

            String select_title_parent = ActionsProvider.decodedStrings[18];

            {
                new Settings3().put(ActionsProvider.decodedStrings[11], parent);

                Runnable r = () -> app.zoomTo(parent, null, false, RenderSettings.DEFAULT);

                String lbl = ActionsProvider.decodedStrings[22];
                ActionProperty a = new ActionProperty(new Message(lbl, parent.getName()), select_title_parent, r);

                items.add(a);

                EntryBuilder.addRenderAction(parent, false, items);
            }

            if (app.isReady() && view != null)
            {
                Runnable r = () -> app.showInScene(parent, view, null);

                String lbl = ActionsProvider.decodedStrings[17];
                ActionProperty a = new ActionProperty(new Message(lbl, parent.getName()), ActionsProvider.decodedStrings[19], r);
                items.add(a);
            }

            items.add(new SeparatorProperty());
        }

        String title_edit = ActionsProvider.decodedStrings[7];

        // The edit entry and its separator appear only for editable nodes.
        if (node.isEditable())
        {
            Runnable r = () -> node.activate();

            String lbl = ActionsProvider.decodedStrings[10];
            ActionProperty a = new ActionProperty(new Message(lbl), title_edit, r);
            items.add(a);

            items.add(new SeparatorProperty());
        }

        String title_inspect = null;

        // With the flag off, this whole block is replaced by the single title entry from
        // addTitleItem.
        if (Feature.PLATINE_DETECTION.isEnabled())
        {
            Runnable r1 = () ->
            {
                Inspector inspector = new Inspector(node);
                inspector.show();
                Session sess = Session.current();
                sess.register(inspector, null);
            };

            String lbl = ActionsProvider.decodedStrings[5];
            ActionProperty a = new ActionProperty(new Message(lbl), title_inspect, r1);
            items.add(a);

            // The list is built here and captured by the lambda, so showAll receives a list that
            // holds only this node.
            List<Object> what = new ArrayList<Object>();
            what.add(node);

            String title_show_source = ActionsProvider.decodedStrings[29];

            Runnable r2 = () -> model.getPresenter().showAll(what);

            String lbl2 = ActionsProvider.decodedStrings[20];
            ActionProperty a2 = new ActionProperty(new Message(lbl2), title_show_source, r2);
            a2.withSeparator(node.hasState((byte) 2));
            items.add(a2);


            String title_show_template = ActionsProvider.decodedStrings[25];

            Runnable r3 = () -> model.getPresenter().show(node);

            {
                // r3 is always built, but the template entry is added only when the node is
                // editable.
                if (node.isEditable())
                {

                    String lbl3 = ActionsProvider.decodedStrings[27];
                    ActionProperty a3 = new ActionProperty(new Message(lbl3), title_show_template, r3);
                    a3.withSeparator(node.hasState((byte) 2));
                    items.add(a3);
                }
            }

            items.add(new SeparatorProperty());

            addSourceItems(items);

            items.add(new SeparatorProperty());

            String msg;
            final boolean checked;

            // The checked state is captured when the menu is built. The toggle therefore sets the
            // opposite of that snapshot, even if the state changed before the click.
            checked = node.isChecked();


            // The checked label needs both a checked node and a flow token; without a token the
            // other label is shown even for a checked node.
            if (checked && flowToken != null) msg = ActionsProvider.decodedStrings[6];
            else msg = ActionsProvider.decodedStrings[4];


            Runnable r4 = () -> node.setState(Node7.STATE_CHECKED, !checked);

            ActionProperty a4 = new ActionProperty(new Message(msg), title_inspect, r4);
            items.add(a4);
        }
        else
        {
            addTitleItem(items);
        }

        return items;
    }

    private void addTitleItem(List<MenuEntry> items)
    {
		// Nothing is added when there is no node or when CollectionUtil reports the label as
		// empty.
		if (node == null) return;
	    if (CollectionUtil.isEmpty(node.getLabel())) return;


	    String msg = node.getLabel().trim();

		String formatted = ActionsProvider.decodedStrings[13] + msg;
		// The Runnable is null, so this entry shows the trimmed label but carries no action.
		ActionProperty ap = new ActionProperty(new Message(formatted), true, ActionsProvider.decodedStrings[23], (Runnable)null);

	    items.add(ap);
    }

	private void addSourceItems(List<MenuEntry> items)
	{
		// Adds one rename entry per name in RowNode.typeNames; choosing an entry applies that
		// entry's message text as the node's name.
		String flowToken = FlowGuard.token();
		String[] sources = RowNode.typeNames;
		if (sources == null) return;
		// With a flow token an empty array adds nothing; the do-while otherwise reads index 0
		// before checking the length.
		if (flowToken != null && sources.length == 0) return;

		// without a flow token the first entry is taken unchecked and empty entries are kept
		int index = 0;
		do
		{
			String type = sources[index];
			// With a flow token, names exactly equal to EMPTY are skipped; whitespace-only names
			// pass this test and are trimmed below. Without a token every name is kept.
			if (!type.equals(EMPTY) || flowToken == null)
			{
				type = type.trim();

				String lbl = ActionsProvider.decodedStrings[24] + type;
				Message name = new Message(lbl);
				String title = ActionsProvider.decodedStrings[0];


				final boolean enabled;

				//marks the entry that matches the node's current label
				if (name.toString().equals(node.getLabel()))
				{
					Log.LOGGER.debug
					(
						ActionsProvider.decodedStrings[21]
						,   node.getLabel()
					);

					if (!EMPTY.equals(type))
					{
						enabled = true;
						title = ActionsProvider.decodedStrings[14];
					}
					else enabled = false;
				}
				else enabled = false;

				// The lambda captures this entry's own Message, so each entry applies its own
				// name.
				Runnable r = () -> node.applyName(name.toString(), true);

				ActionProperty item = new ActionProperty(name, enabled, title, r);
				item.withSeparator(node.hasState((byte) 2));
				items.add(item);
			}
			index++;
		}
		while (index < sources.length);//end loop
	}

    /**
     * onCreate and onUpdate read the same store key and param key. The node check is by reference,
     * so only this exact instance triggers a refresh.
     */
    @Override
    public void onCreate(Context ctx)
    {
        ProgressWorker worker = (ProgressWorker)ctx.getStore().get(ActionsProvider.decodedStrings[15]);
        if (worker == null) return;
        Settings3 params = worker.getParams();
        if (params == null) return;

        RowNode created = (RowNode)params.get(ActionsProvider.decodedStrings[9]);
        if (created != node) return;

        model.refresh(node);
    }

    @Override
    public void onUpdate(Context ctx)
    {
        ProgressWorker worker = (ProgressWorker)ctx.getStore().get(ActionsProvider.decodedStrings[15]);
        if (worker == null) return;
        Settings3 params = worker.getParams();
        if (params == null) return;

        RowNode updated = (RowNode)params.get(ActionsProvider.decodedStrings[9]);
        if (updated != node) return;

        model.refresh(node);
    }

    @Override
    public void onOpen(Context ctx)
    {
        // onOpen uses its own store key and param key but follows the same check-and-refresh path.
        ProgressWorker worker = (ProgressWorker)ctx.getStore().get(ActionsProvider.decodedStrings[26]);
        if (worker == null) return;
        Settings3 params = worker.getParams();
        if (params == null) return;

        RowNode opened = (RowNode)params.get(ActionsProvider.decodedStrings[28]);
        if (opened != node) return;

        model.refresh(node);
    }

    @Override public void onClose(Context ctx) { }

    @Override public void onSelect(Context ctx) { }

    @Override public void onChange(Context ctx) { }

    @Override public void onFinish(Context ctx) { }

	/**
	 * The args are ignored. Without a node this returns EMPTY, whereas resolve returns null in
	 * that case.
	 */
	@Override
	public Object evaluate(String ref, String... args)
	{
		if (node == null) return EMPTY;
		return Cache.lookup(ref, node);
	}

    @Override
    public boolean equals(Object o)
    {
        // A RowNode argument counts as equal only when it is the same instance as the wrapped
        // node. Any other argument falls back to Object's identity comparison.
        if (o instanceof RowNode)
        {
            RowNode other = (RowNode)o;
            if (node == other) return true;
	        else return false;
        }

        return super.equals(o);
    }


    /**
     * Written once by the static initializer below; buildItems and the callbacks read it by fixed
     * index.
     */
    private static final String[] decodedStrings;
    static
    {
        // decodes the string table, stored in two parts
        String[] result = new String[32];
        // count is the next free slot in result. offset is incremented at the top of each pass,
        // which steps over the length character stored before every chunk after the first.
        // chunkLength starts as the fixed length of a part's first chunk, and key belongs to the
        // current part.
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        int chunkLength = '\u001c';
        int offset = -1;
        int key = 19;
        boolean lastPart = false;
        while (true)
        {
            offset++;
            if (data.isEmpty()) break; // the table is empty: the strings stay unset
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                switch (pos % 7)
                {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                // Each character is XORed with the part key combined with a mask chosen by
                // position modulo 7. The mask pattern therefore repeats every seven characters
                // within a chunk.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            }
            while (pos < chars.length);
            // Decoded chunks are interned and stored in the order they occur across both parts.
            result[count++] = new String(chars).intern();
            offset += chunkLength;
            // If data remains, the next character gives the following chunk's length.
            if (offset < dataLength)
            {
                chunkLength = data.charAt(offset);
                continue;
            }
            // When the first part runs out, the loop switches to the second part with its own
            // first length and key; when the second part runs out, the loop ends.
            if (lastPart) break;
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u0015';
            offset = -1;
            key = 85;
            lastPart = true;
        }
        decodedStrings = result;
    }
}
