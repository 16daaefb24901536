// Stand-in for Mojang DataFixerUpper's com.mojang.datafixers.Products: the field groups of a RecordCodecBuilder (plain, written from the callers).
package com.mojang.datafixers;

import com.mojang.datafixers.util.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Pn holds n fields of records O; and(...) adds a field and may narrow O to a subtype (fields of a base class first). */
@SuppressWarnings("unchecked")
public final class Products {
    private Products() {
    }

    public record P1<O, T1>(RecordCodecBuilder<? super O, T1> t1) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function<T1, O> function) {
            // The instance argument is ignored here, while DataFixerUpper's apply combines the
            // fields through that Applicative instance.
            return RecordCodecBuilder.combine(List.of(t1), a -> function.apply((T1) a[0]));
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, BiFunction<T1, T2, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2), a -> function.apply((T1) a[0], (T2) a[1]));
        }
    }

    public record P3<O, T1, T2, T3>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function3<T1, T2, T3, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
    }

    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function4<T1, T2, T3, T4, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function5<T1, T2, T3, T4, T5, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }

        /**
         * DataFixerUpper's Products carry a functor type rather than a record type, and their and
         * takes an App of that functor with no narrowing; here only P5 has an and, and it lets the
         * record type become a subtype P.
         */
        public <P extends O, T6> P6<P, T1, T2, T3, T4, T5, T6> and(RecordCodecBuilder<P, T6> t6) {
            return new P6<>(t1, t2, t3, t4, t5, t6);
        }
    }

    public record P6<O, T1, T2, T3, T4, T5, T6>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function6<T1, T2, T3, T4, T5, T6, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }

    public record P7<O, T1, T2, T3, T4, T5, T6, T7>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6, RecordCodecBuilder<? super O, T7> t7) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6, t7), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }
    }

    public record P13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6, RecordCodecBuilder<? super O, T7> t7, RecordCodecBuilder<? super O, T8> t8, RecordCodecBuilder<? super O, T9> t9, RecordCodecBuilder<? super O, T10> t10, RecordCodecBuilder<? super O, T11> t11, RecordCodecBuilder<? super O, T12> t12, RecordCodecBuilder<? super O, T13> t13) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12]));
        }
    }
}
