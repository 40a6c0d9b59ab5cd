// Stand-in for the old support library's SparseArrayCompat (served by no registry): AndroidX's under the old name.
package android.support.v4.util;

/**
 * No initial-capacity constructor here, unlike the support library's class.
 */
public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
