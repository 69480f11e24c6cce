/*
 * Logs one fixed error message through the shared logger each time the action fires, ignoring the
 * event.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ErrorLogAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	private static final String message;
	
	static {
		char[] c;
		int i,
			l,
			e;
		String name = "";
		c = name.toCharArray();
		l = c.length;
		e = 47;
		i = 0;
		// The message is built once at class load: each character is XORed with 47 combined with a
		// key picked by its position modulo 7, and the result is interned.
		while (i < l) {
			c[i] = (char)(c[i] ^ (e ^ (i % 7 == 0 ? 43 :
																i % 7 == 1 ? 102 :
																i % 7 == 2 ? 113 :
																i % 7 == 3 ? 25 :
																i % 7 == 4 ? 54 :
																i % 7 == 5 ? 126 :
																	120)));
			i++;
		}
		
    String msg = new String(c).intern();
    
    message = msg;
	}

	ErrorLogAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Log.LOGGER.error(message);
	}

}
