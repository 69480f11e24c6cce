/*
 * Pairs a label with a Kind2, rejecting a null for either at construction.
 */
package unnamed;

import annotations.NotNull;

import java.util.Objects;

record LabeledKind(@NotNull String label, @NotNull Kind2 kind) {

    LabeledKind{
        Objects.requireNonNull(kind); Objects.requireNonNull(label);
    }
}
