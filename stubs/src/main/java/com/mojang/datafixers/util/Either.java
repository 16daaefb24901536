// Stand-in for Mojang DataFixerUpper's com.mojang.datafixers.util.Either: a left or a right value (plain, written from the callers).
package com.mojang.datafixers.util;

import java.util.function.Function;

public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, false);
    }

    public <T> T map(Function<? super L, ? extends T> leftMap, Function<? super R, ? extends T> rightMap) {
        return isLeft ? leftMap.apply(left) : rightMap.apply(right);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Either<?, ?> e && e.isLeft == isLeft && java.util.Objects.equals(e.left, left)
                && java.util.Objects.equals(e.right, right);
    }

    @Override
    public int hashCode() {
        // The hash includes which side is set, unlike DataFixerUpper, whose Left and Right hash
        // only their value.
        return java.util.Objects.hash(left, right, isLeft);
    }

    @Override
    public String toString() {
        return isLeft ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
