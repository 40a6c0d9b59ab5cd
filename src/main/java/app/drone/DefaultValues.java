/*
 * Returns the value unless it is null, then the fallback, which must not be null.
 */
package app.drone;

import java.util.Objects;

public abstract class DefaultValues {
    public static <T> T firstNonNull(T value, T defaultObject){
        return value != null ? value : Objects.requireNonNull(defaultObject, "defaultObj");
    }
}
