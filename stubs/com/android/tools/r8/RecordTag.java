// Stand-in for R8's desugared-record marker class (a compiler artifact, not a served library).
package com.android.tools.r8;

public abstract class RecordTag {
}
