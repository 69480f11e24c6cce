/*
 * A byte buffer tied to a Node8 owner that sorts by the number of bytes written, largest first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

class SortableBuffer extends ByteArrayOutputStream implements Comparable<SortableBuffer> {
    final Node8 owner;
    SortableBuffer(Node8 owner) {
        this.owner = owner;
    }

    @Override
    public int compareTo(SortableBuffer rhs) {
        Integer right = rhs.count;
        Integer left = this.count;
        // The arguments are swapped, so a larger count sorts earlier: 5 against 3 gives compare(3,
        // 5), which is negative.
        return right.compare(right, left);
    }

    public int getCount() {
        return count;
    }

    public Node8 getOwner() {
        return owner;
    }
}
