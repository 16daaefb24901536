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
            return RecordCodecBuilder.combine(List.of(t1), a -> function.apply((T1) a[0]));
        }

        public <P extends O, T2> P2<P, T1, T2> and(RecordCodecBuilder<P, T2> t2) {
            return new P2<>(t1, t2);
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, BiFunction<T1, T2, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2), a -> function.apply((T1) a[0], (T2) a[1]));
        }

        public <P extends O, T3> P3<P, T1, T2, T3> and(RecordCodecBuilder<P, T3> t3) {
            return new P3<>(t1, t2, t3);
        }
    }

    public record P3<O, T1, T2, T3>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function3<T1, T2, T3, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }

        public <P extends O, T4> P4<P, T1, T2, T3, T4> and(RecordCodecBuilder<P, T4> t4) {
            return new P4<>(t1, t2, t3, t4);
        }
    }

    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function4<T1, T2, T3, T4, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }

        public <P extends O, T5> P5<P, T1, T2, T3, T4, T5> and(RecordCodecBuilder<P, T5> t5) {
            return new P5<>(t1, t2, t3, t4, t5);
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function5<T1, T2, T3, T4, T5, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }

        public <P extends O, T6> P6<P, T1, T2, T3, T4, T5, T6> and(RecordCodecBuilder<P, T6> t6) {
            return new P6<>(t1, t2, t3, t4, t5, t6);
        }
    }

    public record P6<O, T1, T2, T3, T4, T5, T6>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function6<T1, T2, T3, T4, T5, T6, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }

        public <P extends O, T7> P7<P, T1, T2, T3, T4, T5, T6, T7> and(RecordCodecBuilder<P, T7> t7) {
            return new P7<>(t1, t2, t3, t4, t5, t6, t7);
        }
    }

    public record P7<O, T1, T2, T3, T4, T5, T6, T7>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6, RecordCodecBuilder<? super O, T7> t7) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6, t7), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }

        public <P extends O, T8> P8<P, T1, T2, T3, T4, T5, T6, T7, T8> and(RecordCodecBuilder<P, T8> t8) {
            return new P8<>(t1, t2, t3, t4, t5, t6, t7, t8);
        }
    }

    public record P8<O, T1, T2, T3, T4, T5, T6, T7, T8>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6, RecordCodecBuilder<? super O, T7> t7, RecordCodecBuilder<? super O, T8> t8) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7]));
        }

        public <P extends O, T9> P9<P, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(RecordCodecBuilder<P, T9> t9) {
            return new P9<>(t1, t2, t3, t4, t5, t6, t7, t8, t9);
        }
    }

    public record P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6, RecordCodecBuilder<? super O, T7> t7, RecordCodecBuilder<? super O, T8> t8, RecordCodecBuilder<? super O, T9> t9) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8]));
        }

        public <P extends O, T10> P10<P, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(RecordCodecBuilder<P, T10> t10) {
            return new P10<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10);
        }
    }

    public record P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6, RecordCodecBuilder<? super O, T7> t7, RecordCodecBuilder<? super O, T8> t8, RecordCodecBuilder<? super O, T9> t9, RecordCodecBuilder<? super O, T10> t10) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9]));
        }

        public <P extends O, T11> P11<P, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(RecordCodecBuilder<P, T11> t11) {
            return new P11<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11);
        }
    }

    public record P11<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6, RecordCodecBuilder<? super O, T7> t7, RecordCodecBuilder<? super O, T8> t8, RecordCodecBuilder<? super O, T9> t9, RecordCodecBuilder<? super O, T10> t10, RecordCodecBuilder<? super O, T11> t11) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10]));
        }

        public <P extends O, T12> P12<P, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(RecordCodecBuilder<P, T12> t12) {
            return new P12<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12);
        }
    }

    public record P12<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6, RecordCodecBuilder<? super O, T7> t7, RecordCodecBuilder<? super O, T8> t8, RecordCodecBuilder<? super O, T9> t9, RecordCodecBuilder<? super O, T10> t10, RecordCodecBuilder<? super O, T11> t11, RecordCodecBuilder<? super O, T12> t12) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11]));
        }

        public <P extends O, T13> P13<P, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(RecordCodecBuilder<P, T13> t13) {
            return new P13<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13);
        }
    }

    public record P13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13>(RecordCodecBuilder<? super O, T1> t1, RecordCodecBuilder<? super O, T2> t2, RecordCodecBuilder<? super O, T3> t3, RecordCodecBuilder<? super O, T4> t4, RecordCodecBuilder<? super O, T5> t5, RecordCodecBuilder<? super O, T6> t6, RecordCodecBuilder<? super O, T7> t7, RecordCodecBuilder<? super O, T8> t8, RecordCodecBuilder<? super O, T9> t9, RecordCodecBuilder<? super O, T10> t10, RecordCodecBuilder<? super O, T11> t11, RecordCodecBuilder<? super O, T12> t12, RecordCodecBuilder<? super O, T13> t13) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance instance, Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, O> function) {
            return RecordCodecBuilder.combine(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13), a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12]));
        }
    }
}
