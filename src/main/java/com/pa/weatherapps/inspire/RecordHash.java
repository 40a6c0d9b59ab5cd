/*
 * Computes 31 times Arrays.hashCode of the values, plus the class's hash code.
 */
package com.pa.weatherapps.inspire;

import java.util.Arrays;

public abstract class RecordHash {

    public static int combineHash(Class<?> baseClass, Object[] values) {
        int result = Arrays.hashCode(values);
        result = 31 * result + baseClass.hashCode();
        return result;
    }
}
