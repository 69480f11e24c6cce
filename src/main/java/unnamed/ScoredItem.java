package unnamed;

/** An item with two values attached to it, typically a score and a rank or tag; ordered by nothing. */
public class ScoredItem<A, B, C> {
	private A first;
	private B second;
	private C third;

	public ScoredItem(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() {
		return first;
	}

	/**
	 * getItem and getKey return the same field as getFirst, getScore the second, getTag the third.
	 */
	public A getItem() {
		return first;
	}

	public A getKey() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public B getScore() {
		return second;
	}

	public C getThird() {
		return third;
	}

	public C getTag() {
		return third;
	}

	public void setFirst(A first) {
		this.first = first;
	}

	public void setSecond(B second) {
		this.second = second;
	}

	public void setThird(C third) {
		this.third = third;
	}

	@Override
	public String toString() {
		// Written as a tuple, for example "(a, 3, x)".
		return "(" + first + ", " + second + ", " + third + ")";
	}
}
