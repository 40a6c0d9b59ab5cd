package app.minezo.map;

public abstract class NullChecks {
    /**
     * Passes for any non-null object and throws NullPointerException for null.
     */
    public static void checkIsNull(final Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }
}
