/*
 * Extends BasePoint with an arbitrary user object that copies carry along. The copy constructor
 * takes it only from UserDataPoint sources.
 */
package unnamed;

public class UserDataPoint extends BasePoint {

    protected Object userData;

    public UserDataPoint() {
        super();
        this.userData = null;
    }

    public UserDataPoint(PointState pNew) {
        super(pNew);
        // Other PointState sources leave the user data null.
        if (pNew instanceof UserDataPoint) {
            UserDataPoint upNew = (UserDataPoint) pNew;
            setUserData(upNew.getUserData());
        }
    }

    public UserDataPoint(PointState pNew, Object userData) {
        super(pNew);
        setUserData(userData);
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    @Override
    public Object getUserData() {
        return userData;
    }

    @Override
    public PointState copyModified() {
        // The copy shares the same user object, not a copy of it, and only the copy's position is
        // then transformed.
        UserDataPoint pNew = new UserDataPoint(this, getUserData());
        TransformUtils.applyRightPoint(pNew.p);
        return pNew;
    }

    @Override
    public PointState copyAdjusted() {
        UserDataPoint pNew = new UserDataPoint(this, getUserData());
        TransformUtils.applyLeftPoint(pNew.p);
        return pNew;
    }

}
