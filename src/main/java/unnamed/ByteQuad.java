package unnamed;

/** Immutable holder of four byte values */
class ByteQuad {
	
	/** must be less than twice the size */
	public final byte offset; 
	
	/** must be less than the size */
	public final byte start; 
	
	/** at most 128 */
	public final byte size; 
	
	public final byte flags;
	
	
	static final boolean ASSERTIONS_DISABLED = !GlowRingNode.class.desiredAssertionStatus();

	public ByteQuad(byte rval, byte rI, byte r2, byte flags) {
		if(!ASSERTIONS_DISABLED && r2 > 128) throw new AssertionError();
		if(!ASSERTIONS_DISABLED && rI >= r2) throw new AssertionError();
		if(!ASSERTIONS_DISABLED && rval >= (r2 * 2)) throw new AssertionError();
		this.start = rI;
		this.offset = rval;
		this.size = r2;
		this.flags = flags;
	}
	
	public ByteQuad(int rval, int rI, int r2, int flags) {
		if(!ASSERTIONS_DISABLED && r2 > 128) throw new AssertionError();
		if(!ASSERTIONS_DISABLED && rI >= r2) throw new AssertionError();
		if(!ASSERTIONS_DISABLED && rval >= (r2 * 2)) throw new AssertionError();
		if(!ASSERTIONS_DISABLED && flags > 256) throw new AssertionError();
		this.start = (byte)rI;
		this.offset = (byte)rval;
		this.size = (byte)r2;
		this.flags = (byte)flags;
	}
	
	public boolean matches(ByteQuad u) {
		if(u.start != this.start) return false;
		if(u.offset != this.offset) return false;
		if(u.flags != this.flags) return false;
		if(u.size != this.size) return false;
		return true;
	}
	
	/** Equal quads are the same key of a cache (see {@link #hashCode()}). */
	@Override
	public boolean equals(Object o) {
		return o instanceof ByteQuad && matches((ByteQuad) o);
	}

	@Override
	public int hashCode() {
		return flags << 24 | size << 16 | offset << 8 | start;
	}
}
