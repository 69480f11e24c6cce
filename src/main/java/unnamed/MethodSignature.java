package unnamed;

class MethodSignature {
    final String className;
    final String methodName;
    final String[] paramNames;
    final boolean prefixed;
    private final String signature;
    boolean cached ;
    private static final String[] constants;

    MethodSignature(Class<?> prefixClass, String methodName, boolean prefixed, Class<?>[] paramTypes) {
        this(prefixClass.getCanonicalName(), methodName, prefixed, paramTypes);
    }

    public void release() {
        this.cached = false ;
        if (Cache.released.size() < 100){
            Cache.released.add(this) ;
        }
    }
    public void acquire(){
        this.cached = true ;
        if (Cache.acquired.size() < 100) {
            Cache.acquired.add(this) ;
        }
    }

    MethodSignature(String prefixClassName, String methodName, boolean prefixed, Class<?>[] paramTypes) {
        cached = false ;
        this.className = prefixClassName;
        this.methodName = methodName;
        this.prefixed = prefixed;
        StringBuilder signatureBuilder = new StringBuilder(200);
        this.paramNames = new String[paramTypes.length];

        for(int i = 0; i < paramTypes.length; i++) {
            Class<?> param = paramTypes[i];
            this.paramNames[i] = param.getSimpleName();
        }

        String prefix = prefixed ? constants[0] : "";
        signatureBuilder.append(prefix).append(this.className).append("").append(methodName).append("");
        signatureBuilder.append(String.join(constants[1] == null ? "" : constants[1], this.paramNames)); // the table is empty: no separator
        signatureBuilder.append("");
        this.signature = signatureBuilder.toString();
        if (!Flags4.isEnabled()){
            Settings3.setStrings(new String[1]);
        }
    }

    @Override
    public String toString() {
        return this.signature;
    }

    public String getSignature() {
        return this.signature;
    }

    @Override
    public int hashCode() {
        return this.signature.hashCode();
    }

    public boolean sameSignature(MethodSignature other) {
        return this.signature.equals(other.signature);
    }

    public boolean matchesSignature(String signature) {
        return this.signature.equals(signature);
    }
    
    static {
        // the string table is stored as a blob of length-prefixed, XOR-masked chunks
        String[] decoded = new String[2];
        int count = 0;
        int[] masks = {58, 47, 79, 4, 38, 106, 112};
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = '\u0003';
        int pos = -1;
        while (!blob.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (96 ^ masks[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= blobLength) {
                break;
            }
            chunkLength = blob.charAt(pos);
        }
        constants = decoded;
    }
}
