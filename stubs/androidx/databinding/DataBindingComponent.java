// Stand-in for the data binding runtime's component interface (the runtime is not on Maven Central): a marker handed through to bindings.
package androidx.databinding;

/**
 * Carries binding adapters to generated bindings; this app's bindings use none.
 */
public interface DataBindingComponent {
}
