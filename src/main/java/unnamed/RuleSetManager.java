package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class RuleSetManager 
{
	@Nullable
	protected RuleParser ruleSet = null;
	
	private Reporter3 reporter = new TimedLogger(true);
	
	protected boolean enabled = true;
	
	boolean hasRuleSet()
	{
		if (ruleSet == null)
			return false;
		
		if (ruleSet.getContext() == null)
			return false;
		
		return true;
	}
	
	@NotNull
	public ContainerNode getRules()
	{
		if (hasRuleSet())
			return ruleSet.getContext().getRootContainer();
		
		return new EmptyRuleList();
	}

	public void setRuleSet(RuleParser ruleSet)
	{
		this.ruleSet = ruleSet;
	}
	
	@Nullable
	public File getFile()
	{
		return getDocument() == null ? null : getDocument().getSourceFile();
	}

	@Nullable
	public ParseContext getDocument()
	{
		return getRuleSet() == null ? null : getRuleSet().getContext();
	}
	
	@Nullable
	public RuleParser getRuleSet()
	{
		return this.ruleSet;
	}

	@NotNull
	public Stream<Property> getItems()
	{
		RuleParser ruleParser = this.getRuleSet();
		return ruleParser == null ? Stream.empty() : ruleParser.streamEntries();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/** @see #isEnabled() */
	public boolean getEnabled()
	{
		return isEnabled();
	}

	@NotNull
	public Reporter3 getReporter()
	{
		return reporter;
	}

	private List<ActionListener> listeners = new ArrayList<ActionListener>();

	public static final String keyName;

	private static final String[] strings;

	// decodes the string table
	static
	{
		String[] decoded = new String[14];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0004';
		int pos = -1;
		if (sourceLength == 0) { strings = decoded; keyName = Resources.R.get(RuleSetManager.strings[0], false); } else
		outer: while (true)
		{
			int key = 108;
			pos++;
			String chunk = source.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true)
			{
				int currentStage = stage;
				int stageCopy = stage;
				char[] chunkChars = chunk.toCharArray();
				int charCount = chunkChars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chunkChars;
				int chunkKey = key;
				int checkLimit;
				if (charCount <= 1)
				{
					checkLimit = 0;
				}
				else
				{
					checkLimit = 1;
				}
				while (true)
				{
					if (checkLimit != 0)
					{
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyCopy = chunkKey;
						limit = limitCopy;
						if (limitCopy <= index)
						{
							String value = new String(buffer).intern();
							int finalLimit = limit;
							switch (currentStage)
							{
								case 0:
									decoded[count++] = value;
									if ((pos += chunkLength) < sourceLength)
									{
										chunkLength = source.charAt(pos);
										break;
									}
									strings = decoded;
									keyName = Resources.R.get(RuleSetManager.strings[0], false);
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += chunkLength) < sourceLength)
									{
										chunkLength = source.charAt(pos);
										continue outer;
									}
									source = "";
									sourceLength = ""
											.length();
									chunkLength = '\u001c';
									pos = -1;
									break;
							}
							key = 51;
							pos++;
							chunk = source.substring(pos, pos + chunkLength);
							stage = 0;
							break;
						}
						checkLimit = 0;
						continue;
					}
					int mixKey = chunkKey;
					char[] target = buffer;
					int targetIndex = index;
					while (true)
					{
						char[] out = target;
						int outIndex = targetIndex;
						int outKey = mixKey;
						char original = target[targetIndex];
						int salt;
						switch (index % 7)
						{
							case 0:
								salt = 45;
								break;
							case 1:
								salt = 124;
								break;
							case 2:
								salt = 7;
								break;
							case 3:
								salt = 57;
								break;
							case 4:
								salt = 47;
								break;
							case 5:
								salt = 51;
								break;
							default:
								salt = 31;
								break;
						}
						out[outIndex] = (char) (original ^ (outKey ^ salt));
						index++;
						if (chunkKey != 0)
						{
							checkLimit = 1;
							break;
						}
						mixKey = chunkKey;
						target = buffer;
						targetIndex = chunkKey;
					}
				}
			}
		}
	}

	public void addActionListener(ActionListener listener)
	{
		if (listener != null)
			this.listeners.add(listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		if (!this.listeners.isEmpty())
		{
			if (this.listeners.contains(listener))
			{
				this.listeners.remove(listener);
			}
		}
	}

	public void setEnabled(boolean enable)
	{
		enabled = enable;
		if (!enable)
		{
			reset();
			return;
		}
		
		loadRules((File) null);
	}

	public RuleSetManager()
	{
		super();
	}
	
	public boolean consumeRules(@NotNull Consumer<ContainerNode> consumer, @Nullable EvalContext ctx)
	{
		if (consumer == null)
			return false;
		
		return getRules().forEachChild(consumer, ctx);
	}
	
	@NotNull
	public static RuleSetManager getInstance()
	{
		if (instance == null)
			instance = new RuleSetManager();
		return instance;
	}
	
	private static RuleSetManager instance;
	
	public PropertyKey resolveItem(@Nullable String itemName, @NotNull EvalContext ctx)
	{
		PropertyKey result = PropertyKey.resolve(itemName, ctx);
		if (result == null)
		{
			Log.logger.debug(strings[7], itemName, ctx.getDescriptor());
		}
		return result;
	}
	
	public boolean loadRules(@Nullable File path)
	{
		if (!Feature2.CUSTOM_RULES.isEnabled() || !enabled)
		{
			getReporter().warn(strings[12]);
			return false;
		}

		reset();
		
		if (path == null && hasRuleSet())
			path = getDocument().getSourceFile();
		
		if (path == null)
		{
			getReporter().error(strings[5]);
			return false;
		}
		
		if (!path.exists())
		{
			getReporter().warn(strings[2] + path);
			return false;
		}
		
		RuleParser parser = RuleParser.parsePath(path, getReporter());
		if (parser == null)
		{
			Log.logger.error(strings[13] + path);
			return false;
		}
			
		setRuleSet(parser);
		if (parser.isFinished())
		{
			if (!parser.hasErrors())
				getReporter().warn(strings[8] + path);
		}
		
		ParseContext context = parser.getContext();
		if (context == null)
		{
			return false;
		}
		
		boolean result = context.isValid();
		if (!result)
		{
			context.setLog((GroupedLog) null);
			parser.clearEntries();
		}
		else
		{
			getReporter().info(strings[11]);
		}
		
		if (result)
		{
			// notify the listeners
			ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, strings[3]);
			for (ActionListener l : this.listeners)
			{
				l.actionPerformed(actionEvent);
			}
		}
		
		return result;
	}
	
	public int getRevision()
	{
		return ruleSet == null ? 1 : ruleSet.verbosity;
	}

	@Nullable
	public static RuleResult createPmResult(@NotNull EntityNode node, @NotNull EvalContext ctx)
	{
		if (node.getType() != ActionType3.OUT_PM)
			return null;
		
		List<Node2> list = node.getArguments();
		if (list.isEmpty())
			return null;
			
		String evaluated = list.get(0).getValue();
		RuleResult result = new RuleResult();
		result.value = RuleSetManager.getInstance().resolveItem(evaluated, ctx);
		
		if (result.value == null)
		{
			Log.logger.error(strings[10] + evaluated);
			return null;
		}
		
		if (list.size() > 1)
		{
			Log.logger.debug(strings[4] + list.get(1));
		}
	
		Object v = ctx.getValue(result.value);
		if (v != null)
			result.text = v.toString();
	
		return result;
	}
	
	@Nullable
	public static RuleResult createBubbleResult(@NotNull EntityNode node, @NotNull EvalContext ctx, @NotNull Reporter3 log)
	{
		if (node.getType() != ActionType3.OUT_BUBBLE)
			return null;
		
		RuleResult result = new RuleResult();
		List<Node2> list = node.getData().getList();
		if (list.isEmpty())
			return null;
		
		String pmStr = list.get(0).getValue();
		result.value = RuleSetManager.getInstance().resolveItem(pmStr, ctx);
		if (result.value == null)
			return null;
		
		if (result.value == PropertyKey.EMPTY)
		{
			result.collapsed = true;
			return result;
		}
		
		if (result.value instanceof Property)
		{
			Property pi = (Property) result.value;
			if (pi.getVisibility() == BubbleState.HIDE)
			{
				log.warn(strings[6] + pi.name());
				return null;
			}
		
			result.collapsed = ((Property) result.value).getVisibility() == BubbleState.COLLAPSED;
		}
		
		if (list.size() > 1)
		{
			result.text = RuleParser.evaluate(list.get(1), ctx).getString();
		}
		else
		{
			Object v = ctx.getValue(result.value);
			result.text = v == null ? "" : v.toString();
		}
		
		
		return shouldShowBubble(result.text) ? result : null;
	}

	public static boolean shouldShowBubble(@Nullable String text)
	{
		return shouldShow(text, DisplayOption.SHOW_EMPTY_BUBBLES);
	}
	
	public static boolean shouldShowPm(@Nullable String text)
	{
		return shouldShow(text, DisplayOption.SHOW_EMPTY_PM);
	}

	public static boolean shouldShow(@Nullable String text, @NotNull DisplayOption option)
	{
		if (CollectionUtil.isNullOrEmpty(text))
		{
			String s = RuleParser.lookupSymbol(option.name());
			if (!strings[9].equals(s))
				return false;
		}
		
		return true;
	}
	
	@Nullable
	public static RuleResult createSetFlagResult(@NotNull EntityNode node)
	{
		if (node.getType() != ActionType3.SET_FLAG)
			return null;
		
		RuleResult result = new RuleResult();
		List<Node2> list = node.getData().getList();
		if (list.size() < 2)
			return null;
		
		String name = list.get(0).getValue();
		if (CollectionUtil.isNullOrEmpty(name))
			return null;
		
		String val = list.get(1).getValue();
		if (val == null)
			val = "";
		
		RuleParser.registerSymbol(name, val);
		result.text = val;
		
		return result;
	}
	
	public void reset()
	{
		getReporter().clear();
		RuleParser rs = getRuleSet();
		if (rs != null)
		{
			rs.clearState();
			getReporter().info(strings[1]);
		}
	}
}
