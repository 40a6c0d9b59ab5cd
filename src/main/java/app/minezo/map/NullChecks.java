package app.minezo.map;

public abstract class NullChecks {
    /**
     * Passes silently for null and throws ClassCastException for any non-null object.
     */
    public static void checkIsNull(final Object object) {
        if (object != null) {
            throw new ClassCastException();
        }
    }
}
