/*
 * Holds a scale factor as a BigDecimal, with shared constants for the common factors.
 */
package app.core;

import java.math.BigDecimal;

public class ScaleFactor
{
    public static final ScaleFactor SCALE_108 = new ScaleFactor(108);
    public static final ScaleFactor SCALE_102 = new ScaleFactor(102);
    public static final ScaleFactor SCALE_96 = new ScaleFactor(96);
    public static final ScaleFactor SCALE_90_8333 = new ScaleFactor(90.8333);

    private final BigDecimal value;

    public ScaleFactor(double factor)
    {
        // BigDecimal.valueOf goes through Double.toString, so 90.8333 keeps exactly those digits
        // rather than the binary expansion of the double.
        this.value = BigDecimal.valueOf(factor);
    }

    public BigDecimal getValue()
    {
        return value;
    }
}
