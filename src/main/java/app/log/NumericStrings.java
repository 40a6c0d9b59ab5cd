/*
 * Checks whether a string is an optional leading minus followed by at least one digit valid in the
 * given radix, using radix 10 by default.
 */
package app.log;

public abstract class NumericStrings
{

    public static boolean isInteger(String s) {
        return isIntegerInRadix (s,10);
    }

    public static boolean isIntegerInRadix(String s, int radix) {
        if(s.isEmpty()) return false;
        for(int i = 0; i < s.length(); i++) {
            if(i == 0 && s.charAt(i) == '-') {
                if(s.length() == 1) return false;
                else continue;
            }
            // There is no length check, so digit strings too long for an int or long still pass.
            if(Character.digit(s.charAt(i),radix) < 0) return false;
        }
        return true;
    }

}
