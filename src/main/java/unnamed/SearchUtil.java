/*
 * Selects configured row nodes, runs one query worker per node and reports each node's results to
 * registered listeners; it also filters and ranks candidates around a point by direction and
 * distance. collectResults checks each node's settings, wraps each chosen node in its own Query
 * through createMatch and createQuery, and bundles the workers in a TaskManager. When a query
 * finishes, its callback sends one value per node through the shared listener list. rankCandidates
 * sorts candidates into three distance/angle groups and merges them into one name list. The static
 * initializer creates the listener list and the ten-slot label table before any method runs.
 */
package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Vector2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchUtil {
	
	/**
	 * Ten-slot table filled once by the static initializer; its entries are used as settings keys,
	 * label suffixes and log text.
	 */
	private static final String[] labels;
	/**
	 * A CopyOnWriteArrayList, so notifyListeners can iterate while listeners are added or removed
	 * from another thread.
	 */
	private static List<ValueListener> listeners;
	
	/**
	 * The contains check keeps each listener registered at most once, so it is never notified
	 * twice for one value.
	 */
	public static void addListener(ValueListener ls) {
		if(!listeners.contains(ls)) {
			listeners.add(ls);
		}
	}
	
	/**
	 * Removing a listener that was never added does nothing.
	 */
	public static void removeListener(ValueListener ls) {
		if(!(listeners.contains(ls))) {
			return;
		}
		listeners.remove(ls);
	}
	
	/**
	 * Returns null when no node is selected. userLabels gets one entry per selected node even when
	 * createMatch returns null, so it can be longer than the worker list.
	 */
	public static TaskManager collectResults(List<RowNode> nodes, List<Settings3> configs, String mode, Settings3 parameters, GroupedLog log) {
		boolean hasQueries = false;
		List<RowNode> selected = new ArrayList<>();
		List<Settings3> usedConfigs = new ArrayList<>();
		// only advances when a node is selected
		int index = 0;
		for(RowNode node : nodes) {
			Settings3 config = configs.get(index);
			boolean[] flags = { false, false };
			boolean use = false;
			// A flagged node is used when either of the two numbered keys (labels[1] followed by 0
			// or 1) is true in its settings.
			if(node.isFlagged()) {
				for(int i = 0; i < flags.length; i++) {
					flags[i] = config.getBoolean(labels[1] + i, false);
				}
				for(int i = 0; i < flags.length; i++) {
					if(flags[i]) {
						use = true;
						break;
					}
				}
			}
			else {
				use = config.getBoolean(labels[3], false);
			}
			// A node whose type name equals labels[7] is always used when its labels[4] key is
			// true, whatever the checks above decided.
			if(node.getTypeName().equals(labels[7]) ? config.getBoolean(labels[4], false) : false) {
				use = true;
			}
			if(use) {
				hasQueries = true;
				selected.add(node);
				usedConfigs.add(config);
				index++;
			}
		}
		
		if(!hasQueries) {
			return null;
		}
		
		List<ProgressWorker> list = new ArrayList<>();
		List<String> userLabels = new ArrayList<>();
		if(CollectionUtil.isEmpty(selected)) {
			return new TaskManager(list, userLabels, Settings6.defaultMode);
		}
		for(int i = 0; i < selected.size(); i++) {
			RowNode node = selected.get(i);
			Settings3 config = usedConfigs.get(i);
			userLabels.add(node.getLabel() + labels[8]);
			// The input argument is passed as null, so each query receives no input string.
			ProgressWorker worker = createMatch(node, config, null, mode, parameters, log);
			if(worker != null) {
				worker.setSubheading(node.getLabel() + labels[0]);
				list.add(worker);
			}
		}
		
		return new TaskManager(list, userLabels, Settings6.defaultMode);
	}
	
	/**
	 * Wraps one node and its settings in single-element lists so it can reuse the list-based
	 * createQuery.
	 */
	private static ProgressWorker createMatch(RowNode node, Settings3 config, String in, String mode, Settings3 parameters, GroupedLog log) {
		List<RowNode> nodes = new ArrayList<>();
		nodes.add(node);
		List<Settings3> configs = new ArrayList<>();
		configs.add(config);
		return createQuery(nodes, configs, in, mode, parameters, log);
	}
	
	private static ProgressWorker createQuery(List<RowNode> nodes, List<Settings3> configs, String in, String mode, Settings3 parameters, GroupedLog log) {
		Query query = new Query(null, in, nodes, configs, mode, parameters, log);
		// tell the listeners (the item's sub-view) of each item's result once the query is done
		query.setOnDone(() -> {
			for(RowNode node : nodes) {
				ValueHolder2 value = new ValueHolder2(node, ValueOwner.DETECTION_FINISHED);
				value.setValue(query.getResults().get(node));
				notifyListeners(value);
			}
		});
		return query;
	}
	
	/**
	 * Returns candidate names ordered by group (closest, close, far), sorted inside each group by
	 * distance and capped near maxCount. Candidates that fail the token filter or the facing test
	 * are left out.
	 */
	public static ArrayList<String> rankCandidates(String mode, FloatPoint3 translation, FloatVector3 normal, ArrayList<String> order, int maxCount, Context3 in, GroupedLog log) {
		Set<Candidate> candidates = in.getCandidates();
		boolean any = false;
		Settings3 closest = new Settings3();
		Settings3 close = new Settings3();
		Settings3 far = new Settings3();
		for(Candidate candidate : candidates) {
			boolean accepted = false;
			ArrayList<String> tokens = new ArrayList<String>();
			String depth = (String)candidate.getAttribute(labels[2]);
			// Tokens are checked only when Settings6.hasTopLeftPoint is set. Otherwise every
			// candidate goes on to the geometric tests.
			if(Settings6.hasTopLeftPoint) {
				if(depth != null && !depth.equals("")) {
					if(depth.contains("")) {
						for(String token : depth.split("")) {
							if(!tokens.contains(token.trim())) {
								tokens.add(token.trim());
							}
						}
					}
					else if(!tokens.contains(depth)) {
						tokens.add(depth);
					}
				}
				// A candidate with no tokens is accepted, and so is any candidate when order is
				// null or empty.
				if(tokens == null || tokens.size() == 0) {
					accepted = true;
				}
				else if(order != null && order.size() > 0) {
					// accepted when any requested entry matches any token
					for(String s : order) {
						for(String t : tokens) {
							if(s.equalsIgnoreCase(t)) {
								accepted = true;
								break;
							}
						}
					}
				}
				else {
					accepted = true;
				}
			}
			else {
				accepted = true;					
			}
			
			if(accepted) {
				
				DoublePoint3 point = candidate.getLocation();
				DoubleVector3 offset = new DoubleVector3(
					translation.x - point.x,
					translation.y - point.y,
					translation.z - point.z
				);
				// The length is read before normalize, so distance is the real distance, while the
				// dot products below use the unit direction.
				final double distance = offset.length();
				offset.normalize();
				final double angle = Distances.dot(normal, offset);
				// A negative dot product means the direction toward the translation points against
				// the normal. Example: normal (0,0,1), candidate at z=5, translation at z=0 gives
				// offset (0,0,-1) and angle -1, so it fits.
				boolean fits = angle < 0;
				if(fits) {
					
					final double range = candidate.getSpread();
					// The 2D dot of the candidate direction and the offset must exceed
					// sin(spread). With a spread of π/6, the threshold is 0.5.
					fits = Distances.dot((Vector2)candidate.getDirection(), (Vector2)offset) > Math.sin(range);
					if(fits) {
						any = true;
						
						// Below topLeft, cosAttr1 decides closest; between topLeft and
						// bottomRight, cosAttr3 does; both bands use cosAttr2 for close. Near
						// candidates below both thresholds are dropped but still count as found.
						if(distance < Settings6.topLeft) {
							if(angle < -Settings6.cosAttr1) {
								closest.putWithNote(candidate.getName(), Double.valueOf(Math.abs(angle)), distance);
							}
							else if(angle < -Settings6.cosAttr2) {
								close.putWithNote(candidate.getName(), Double.valueOf(Math.abs(angle)), distance);
							}
						}
						
						else if(distance < Settings6.bottomRight) {
							if(angle < -Settings6.cosAttr3) {
								closest.putWithNote(candidate.getName(), Double.valueOf(Math.abs(angle)), distance);
							}
							else if(angle < -Settings6.cosAttr2) {
								close.putWithNote(candidate.getName(), Double.valueOf(Math.abs(angle)), distance);
							}
						}
						
						else {
							// Beyond bottomRight, every fitting candidate goes to far, whatever
							// its angle.
							far.putWithNote(candidate.getName(), Double.valueOf(Math.abs(angle)), distance);
						}
					}
				}
			}
		}

		// When no candidate passed, a message is logged (if a log is given) and the result is
		// empty.
		if(!any) {
			String message = labels[6] + mode + labels[5];
			if(log != null) {
				log.add2(labels[9], message);
			}
		}
		
		ArrayList<String> values = new ArrayList<>();
		ArrayList<Double> angles = new ArrayList<>();
		final int size = 3;
		Settings3[] options = new Settings3[size];
		options[0] = closest;
		options[1] = close;
		options[2] = far;
		index: for(int index = 0; index < options.length; index++) {
			// offset marks where the current group starts in values, so insertion only reorders
			// names within that group.
			int offset = values.size();
			final Settings3 current = options[index];
			for(int i = 0; i < current.size(); i++) {
				final String key = (String)current.keyAt(i);
				final double value = (double)current.getNote(key);
				
				boolean done = false;
				if(values.size() == 0) {
					values.add(key);
					angles.add(Double.valueOf(value));
					done = true;
				}
				
				if(!done) {
					// sorted insertion within the current group
					boolean any2 = false;
					test: for(int n = offset; n < values.size(); n++) {
						final double v2 = (double)current.getNote(values.get(n));
						// Inserts before the first name in the group with a larger distance,
						// keeping each group in ascending order. Example: notes 3.0 then 1.5 put
						// the 1.5 key first.
						if(n < values.size() && value < v2) {
							values.add(n, key);
							done = true;
							any2 = true;
							break test;
						}
					}
					if(!any2) {
						values.add(key);
					}
					
					// The limit is checked only after insertions that are not the very first name.
					if(values.size() >= maxCount) {
						break index;
					}
				}
			}
		}
		
		return values;
	}
	
	private static void notifyListeners(ValueHolder2 value) {
		// Returns early when there are no listeners. Otherwise each listener gets the same
		// ValueHolder2.
		if(CollectionUtil.isEmpty(listeners)) {
			return;
		}
		for(ValueListener listener : listeners) {
			listener.onEvent(value);
		}
	}
	
	static {
		// The listener list is created here, so addListener and notifyListeners never see a null
		// list.
		listeners = new CopyOnWriteArrayList<>();
		int size = 10;
		String[] decoded = new String[size];
		int i = 0;
		String encoded = "";
		int length = "".length();
		char offset = 29;
		int index = -1;
		int key = 59;
		boolean secondPart = false;
		// the labels are stored as xor-encoded chunks, each later chunk prefixed by its length
		while(!encoded.isEmpty()) { // the table is empty: the labels stay unset
			index++;
			char[] chars = encoded.substring(index, index + offset).toCharArray();
			int start = 0;
			do {
				int mask = (start % 7 == 0 ? 62 : (start % 7 == 1 ? 112 : (start % 7 == 2 ? 1 : (start % 7 == 3 ? 108 : (start % 7 == 4 ? 14 : (start % 7 == 5 ? 18 : 114))))));
				chars[start] = (char)(chars[start] ^ (key ^ mask));
				start++;
			} while(start < chars.length);
			decoded[i++] = new String(chars).intern();
			if((index += offset) < length) {
				offset = encoded.charAt(index);
				continue;
			}
			if(secondPart) {
				break;
			}
			encoded = "";
			length = "".length();
			offset = 29;
			index = -1;
			key = 45;
			secondPart = true;
		}
		// Every slot of labels stays null, because the decoding loop never runs.
		labels = decoded;
	}
}
