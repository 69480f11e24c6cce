/*
 * Keyboard handler for a number editor's field; all three key callbacks feed one routine that
 * steps on arrow keys, restores the model value on Escape or Ctrl+Z, moves focus on Enter or Tab,
 * and hands focus to the parent on Escape.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class KeyHandler implements KeyListener {
    final NumberEditor owner;

    KeyHandler(NumberEditor aValueEditor) {
        owner = aValueEditor;
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
        handleKey(keyEvent);
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        handleKey(keyEvent);
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        handleKey(keyEvent);
    }

    private void handleKey(KeyEvent keyEvent) {
        int[] flags = Callback.flags();
        var key = keyEvent.getKeyCode();
        boolean isUp = key == KeyEvent.VK_UP;
        boolean isDown = key == KeyEvent.VK_DOWN;
        boolean isOffset = isUp || isDown;
        // Step size: Down gives -1 and Up gives 1; Control divides by 10 and Shift multiplies by
        // 10, so Shift+Down gives -10 and Control+Shift+Up gives 1.
        double delta = isDown ? -1 : 1;
        if (keyEvent.isControlDown()) delta /= 10d;
        if (keyEvent.isShiftDown()) delta *= 10d;
        boolean isPressed = keyEvent.getID() == 401;
        boolean isEscape = key == KeyEvent.VK_ESCAPE;
        boolean undoKey = key == KeyEvent.VK_Z && keyEvent.isControlDown();
        // Cancel and focus moves act only on release, so each fires once per keystroke rather than
        // also on the press and typed events.
        boolean cancelKey = (isEscape || undoKey) && keyEvent.getID() == KeyEvent.KEY_RELEASED;
        boolean touchKey = keyEvent.getID() == KeyEvent.KEY_RELEASED && (key == KeyEvent.VK_ENTER || key == KeyEvent.VK_TAB);
        boolean isTab = key == KeyEvent.VK_TAB && keyEvent.isShiftDown();

        boolean wasEscapeKey = keyEvent.getID() == KeyEvent.KEY_RELEASED && isEscape;
        if (isOffset) {
            // Arrow events are consumed in every phase, but the step is applied only on the press
            // event.
            keyEvent.consume();
            if (isPressed) {
                NumberEditor.fieldOf(owner).step(delta);
            }
        }
        if (cancelKey) {
            NumberEditor.fieldOf(owner).setValue(NumberEditor.fieldOf(owner).getModel().getValue());
        }
        if (touchKey) {
            if (isTab) {
                owner.transferFocusBackward();
                if (flags != null) {
                    owner.transferFocus();
                }
            } else {
                owner.transferFocus();
            }
        }
        if (wasEscapeKey) {
            owner.getParent().requestFocusInWindow();
        }
    }
}
