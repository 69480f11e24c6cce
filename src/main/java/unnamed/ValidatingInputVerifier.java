/*
 * Input verifier that runs the owner dialog's validateInputs() on each check and always returns
 * true, so it never holds focus back.
 */
package unnamed;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class ValidatingInputVerifier extends InputVerifier {
    final ImageDialog owner;
    ValidatingInputVerifier(ImageDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean verify(JComponent input) {
        owner.validateInputs();
        return true;
    }
}
