package unnamed;

import annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.function.Predicate;

/**
 * a static class which defines methods for searching TreeNode structures
 */
public class TreeSearch {

	private TreeSearch() {

	}

	private static final String debugPrefix;

	static {
		// decodes the prefix with a position-dependent XOR mask
		char[] array = "".toCharArray();
		for (int i = 0; i < array.length; i++) {
			int mask;
			switch (i % 7) {
			case 0: mask = 48; break;
			case 1: mask = 78; break;
			case 2: mask = 64; break;
			case 3: mask = 127; break;
			case 4: mask = 8; break;
			case 5: mask = 90; break;
			default: mask = 84;
			}
			array[i] = (char)(array[i] ^ (124 ^ mask));
		}
		debugPrefix = new String(array).intern();
	}

	/**
	 * Performs breadth-first search starting at root
	 * and returns the first node matching the predicate.
	 * @param condition
	 * @return null if no nodes match the test
	 */
	@Nullable
	public static TreeNode2<?> findFirst(TreeNode2<?> root, 
			Predicate<TreeNode2<?>> condition) {
		Deque<TreeNode2<?>> toExplore = new ArrayDeque<TreeNode2<?>>();
		toExplore.add(root);
		while(true) { 
			if(toExplore.isEmpty()) return null;

			TreeNode2<?> node = toExplore.pollFirst();
			if(condition.test(node)) return node;
			toExplore.addAll(node.getChildren());
		}
	}

	/**
	 * Performs breadth-first search starting at root, logging each visited node,
	 * and returns the first node matching the predicate.
	 * @param condition
	 * @return null if no nodes match the test
	 */
	@Nullable
	public static TreeNode2<?> findWithTrace(TreeNode2<?> root, 
			Predicate<TreeNode2<?>> condition) {
		/*
		 * Prepare a set so we don't recheck nodes.
		 * */
		HashSet<Object> visited = new HashSet<Object>();
		Deque<TreeNode2<?>> toExplore = new ArrayDeque<TreeNode2<?>>();
		visited.add(root);
		toExplore.add(root);
		while(true) { 
			/*
			 * If the Deque is empty, all nodes have been explored.
			 * This means that nodes which match the condition didn't exist.
			 */
			if(toExplore.isEmpty()) return null;

			//left to right breadth-first search to find matching child
			TreeNode2<?> node = toExplore.pollFirst();
			Log.logger.debug(debugPrefix + node.getName());
			if(condition.test(node)) return node;

			//mark the children as visited and queue those not yet visited
			for(TreeNode2<?> child : node.getChildren()) {
				if(visited.contains(child)) continue;
				visited.add(child);
				toExplore.addLast(child);
			}
		}
	}
}
