/*
 * Keeps one shared record of the component that owns focus and of a separately set pending-focus
 * component. focusGained passes the event's component through CollectionUtils.a with
 * AppContext2.class and makes the result the new owner. On each change of owner, the old owner is
 * handed to app.b when it is a KeyMatcher and the new one to app.a. Any AppContext2 on either side
 * has its keyboard actions reset.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class FocusTracker2 implements FocusListener {
    @NotNull
    private final static FocusTracker2 INSTANCE = new FocusTracker2();

    @NotNull
    public static FocusTracker2 getInstance() {
        return INSTANCE;
    }


    @Nullable
    protected Component focusOwner = null;

    @Nullable
    protected Component pendingFocus = null;

    protected FocusTracker2() {

    }

    @Override
    public void focusGained(FocusEvent e) {
       setFocusOwner((AppContext2) CollectionUtils.a(e.getComponent(), AppContext2.class));
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Nullable
    public Component getFocusOwner() {
        return focusOwner;
    }

    @Nullable
    public Component getPendingFocus() {
        return pendingFocus;
    }
    public void setPendingFocus(@NotNull final Component pendingFocus) {
        this.pendingFocus = pendingFocus;
    }
    public boolean clearPendingFocus(@Nullable final Component pendingFocus) {
        // The comparison is by identity, so only the component that is currently pending can clear
        // it; passing null succeeds only when nothing is pending.
        if (this.pendingFocus != pendingFocus) return false;
        this.pendingFocus = null;
        return true;
    }

    public void setFocusOwner(@NotNull final Component focusOwner) {
        // Setting the same owner again returns early, so no hooks run twice for it.
        if (getFocusOwner() == focusOwner) return;
        final App2 app = App2.ba();
        if(app != null && getFocusOwner() instanceof KeyMatcher) {
            app.b((KeyMatcher) getFocusOwner());
        }
        if(getFocusOwner() instanceof AppContext2) {
            final AppContext2 context = (AppContext2) getFocusOwner();
            context.resetKeyboardActions();
        }
        // The old owner's hooks must run before this assignment, because getFocusOwner() reads the
        // field; the checks after it then apply to the new owner.
        this.focusOwner = focusOwner;
        if(app != null && getFocusOwner() instanceof KeyMatcher) {
            app.a((KeyMatcher) getFocusOwner());
        }
        if(getFocusOwner() instanceof AppContext2) {
            final AppContext2 context = (AppContext2) getFocusOwner();
            context.resetKeyboardActions();
        }
    }

    /**
     * Returns null when there is no owner or the owner is not an AppContext2.
     */
    public AppContext2 getFocusedKeyboardTarget() {
        if(getFocusOwner() instanceof AppContext2) {
            return (AppContext2) getFocusOwner();
        }
        return null;
    }

}
