// Stand-in of DataFixerUpper's Codec (not served here): turns a value into one of the stand-in's
// plain tag values (CompoundTag, String, Integer, Long, Float, Double, Boolean) and back.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Object encode(A value);

    /** Throws a RuntimeException when the tag does not hold an A. */
    A decode(Object tag);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object tag) {
                return decoder.apply(tag);
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> this.encode(from.apply(value)), tag -> to.apply(this.decode(tag)));
    }
}
