/*
 * Shows the owner's password in clear text while the mouse button is held down, and masks it again
 * with a bullet echo character when the button is released.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PasswordRevealListener extends MouseAdapter {
	final  PasswordDialog owner;
	
	PasswordRevealListener(PasswordDialog owner) {
		this.owner = owner;
	}
	@Override
	public void mousePressed(MouseEvent e) {
		owner.passwordField.setEchoChar((char)0);
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		owner.passwordField.setEchoChar((char)0x2022);
	}
}
