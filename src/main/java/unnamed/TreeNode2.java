/*
 * A generic tree node contract: nodes link to an optional parent and hold a collection of
 * children, with lookup, removal and traversal.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.Collection;
import java.util.function.Consumer;

public interface TreeNode2 <N>
{
    @Nullable
    TreeNode2<N> getParent();

    boolean addChild(@Nullable TreeNode2<N> newChild);

    @NotNull
    Collection<TreeNode2<N>> getChildren();

    boolean removeChild(@NotNull TreeNode2<N> child);

    boolean hasChild(@NotNull TreeNode2<N> child);

    void forEachDescendant(@Nullable Consumer<TreeNode2<N>> processNode);

    /**
     * A null consumer does nothing; otherwise each child in getChildren is visited once.
     */
    default void forEachChild(@Nullable Consumer<TreeNode2<N>> processNode)
    {
        if (processNode != null)
            getChildren().forEach(processNode);
    };

    String getName();
}
