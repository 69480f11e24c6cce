package unnamed;

/**
 * 
 * Object that holds a key, its owner and an associated value
 * 
 */
public class ValueHolder2 {
	
	private RowNode key;
	private Object value = null;
	private ValueOwner owner;
	
	public ValueHolder2(RowNode key, ValueOwner owner) {
		this.key = key;
		this.owner = owner;
	}
	
	/*
	 * Returns the key
	 */
	public RowNode getKey(){
		return key;
	}
	
	/*
	 * Returns the value that is associated with the key
	 */
	public Object getValue() { 
		return value; 
	}
	
	public void setValue(Object v) {
		value = v;
	}

	public ValueOwner getOwner() {
		return owner;
	}


}
