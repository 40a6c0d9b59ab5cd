// Stand-in for the R8 compiler's record marker class: the base a desugared record extends.
package com.android.tools.r8;

public abstract class RecordTag {
}
