/*
 * Runtime exception that carries a Context2 and an optional cause, and whose getMessage puts a
 * class-wide prefix before the stored message; the prefix is built once, when the class loads.
 */
package unnamed;

import annotations.Nullable;

public class ContextException extends RuntimeException{
        /**
         * Set once by the constructor and returned unchanged by getContext.
         */
        private final Context2 context;
        private static final String prefix;
        public ContextException(String message, Context2 context){
            // Delegates with a null cause.
            this(message,context,null);
        }

        public ContextException(String message, Context2 context,@Nullable Throwable cause){
            super(message,cause);
            this.context=context;}

        public Context2 getContext() {
            return context;
        }

        @Override
        public String getMessage() {
            String message = super.getMessage();
            // String concatenation turns a null message into the text null after the prefix.
            return (prefix + message);
        }

        // decodes the message prefix
        static {
            char[] chars = "".toCharArray();
            int index = 0;
            // Each character is XORed with 67 combined with a mask chosen by its index modulo 7,
            // so the masks repeat every seven characters.
            if (chars.length > 0) do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (67 ^ mask));
                index++;
            } while (index < chars.length);
            // Interned, so the prefix shares the string pool copy of any equal literal.
            prefix = new String(chars).intern();
        }

}
