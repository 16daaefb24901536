// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DynamicOps: reads and builds one data format (plain, written from the callers).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Maps are keyed by strings: JSON objects and NBT compounds are the only formats here. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    /** The map keeps its iteration order. */
    T createMap(Map<String, T> map);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** A copy of the entries of a map value, in order. */
    DataResult<Map<String, T>> getMap(T input);
}
