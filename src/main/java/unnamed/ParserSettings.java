package unnamed;

import annotations.Nullable;

import geom.Matrix4;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One parse of a model source file into a node tree: the component parser with the campaign it is read for, its
 * encoding, the transform of the campaign, the colours of its parts and the id counter of the elements made from it.
 * After the parse, {@link #submit} resolves the rules of every node in the background.
 * <p>
 * The static members are the switches the parsers read: the run-state guards (0 while the usual path is taken) and
 * the tree options (wrap the root, pull an only child up, strip a common name prefix).
 */
public class ParserSettings extends ComponentParser {
	/**
	 * All six guard getters read this one field, so they always agree.
	 */
	private static volatile int guard;

	/** Whether the parsed root is wrapped in a new root node named after the component. */
	public static boolean wrapRootNode;
	/** Whether a node with a single child is replaced by that child. */
	public static boolean pullUpOnlyChild;
	/** Whether a prefix that all children's names share is moved onto the root. */
	public static boolean stripCommonPrefix;

	/** The application the parse runs for. */
	public AppContext3 context;
	/** The id counter of the elements built from the parsed tree. */
	public final int[] bounds = new int[1];

	private final Campaign campaign;
	private final boolean strict;
	private final boolean keepEmpty;
	private final boolean resolveRules;
	private Charset charset = StandardCharsets.UTF_8;
	private Matrix4 transform;
	private Swatches swatches;
	/**
	 * Atomic because the submitted task counts on an executor thread while getFailedCount may be
	 * read from another.
	 */
	private final AtomicInteger failedRules = new AtomicInteger();

	/**
	 * @param context      the application
	 * @param campaign     the campaign the file is read for
	 * @param strict       whether a rule that cannot be resolved fails the parse
	 * @param keepEmpty    whether nodes without children or content are kept
	 * @param resolveRules whether {@link #submit} resolves the rules of the nodes
	 * @param log          where the parse reports
	 */
	public ParserSettings(AppContext3 context, Campaign campaign, boolean strict, boolean keepEmpty,
			boolean resolveRules, @Nullable ParserSettings2 log) {
		// The log may be null.
		super(log);
		this.context = context;
		this.campaign = campaign;
		this.strict = strict;
		this.keepEmpty = keepEmpty;
		this.resolveRules = resolveRules;
	}

	// ---- run-state guards: 0 while the parsers take their usual path

	public static int controlFlag() {
		return guard;
	}

	public static int branchFlag() {
		return guard;
	}

	public static int primaryFlag() {
		return guard;
	}

	public static int secondaryFlag() {
		return guard;
	}

	public static int getParallelMode() {
		return guard;
	}

	public static int getDiscriminant() {
		return guard;
	}

	/** The node name a name token stands for: without the blanks and quotes around it. */
	public static String tokPI(String token) {
		// A null token is the empty name.
		if (token == null) {
			return "";
		}
		String name = token.trim();
		// At least two characters, so a lone quote is kept as it is. Example: ' " Door A " ' gives
		// "Door A".
		if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
			name = name.substring(1, name.length() - 1).trim();
		}
		return name;
	}

	// ---- the parse

	public Campaign getCampaign() {
		return campaign;
	}

	public void setEncoding(String encoding) {
		// Null falls back to UTF-8; a name Java does not know throws from Charset.forName.
		this.charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
	}

	@Override
	protected Charset getCharset() {
		return charset;
	}

	public void setTransform(Matrix4 transform) {
		this.transform = transform;
	}

	public Matrix4 getTransform() {
		return transform;
	}

	public void setSwatches(Swatches swatches) {
		this.swatches = swatches;
	}

	/** Parses the file at the given path. */
	public void load(String file) throws IOException {
		// A relative path is taken from the working directory.
		parse(new File(file));
	}

	/** The root of the parsed tree. */
	public Node3 getRoot() {
		return getRootNode();
	}

	/**
	 * Resolves the rules of every node under root in the background, colouring the named nodes that have no colour
	 * of their own, and drops empty leaves unless they are kept.
	 *
	 * @return true once every rule resolved (in a strict parse), or once all were tried
	 */
	public Future<Boolean> submit(Node3 root, ExecutorService executor) {
		// The whole walk runs on the executor; the caller waits on the Future.
		return executor.submit(() -> {
			if (root == null) {
				// No root gives false, even in a parse that is not strict.
				return false;
			}
			root.forEachNode(node -> {
				// A node with a colour of its own keeps it.
				if (swatches != null && node.getAttribute("color") == null) {
					// The mask drops alpha and toHexString drops leading zeros: RGB 0xFF00FF00
					// gives "ff00".
					node.putStyle("color", Integer.toHexString(swatches.colorFor(node.getName()).getRGB() & 0xFFFFFF));
				}
				List<Node7> rules = node.getRules();
				// Colouring happens even when rules are not resolved.
				if (!resolveRules || rules == null) {
					return;
				}
				for (Node7 rule : rules) {
					try {
						rule.resolve();
					} catch (RuntimeException e) {
						failedRules.incrementAndGet();
						// Without an error handler a failure is only counted.
						if (getErrorHandler() != null) {
							getErrorHandler().reportException(e);
						}
					}
				}
			});
			// The nodes are collected first and only then removed.
			if (!keepEmpty) {
				for (Node3 node : root.collectNodes(false)) {
					if (!node.hasChildren() && node.getRules() == null && node.getTextContent() == null
							&& node.getParent() != null) {
						node.getParent().removeChild(node);
					}
				}
			}
			// Not strict: always true. Strict: true only with no failure counted, and the count is
			// never reset, so failures of an earlier submit also count.
			return !strict || failedRules.get() == 0;
		});
	}

	/** The sections that failed to parse and the rules that failed to resolve. */
	@Override
	public int getFailedCount() {
		// Counts the rules failed so far, even while a submit is still running.
		return super.getFailedCount() + failedRules.get();
	}
}
