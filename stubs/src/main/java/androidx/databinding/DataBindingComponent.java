// Stands in for the androidx data-binding runtime's DataBindingComponent (not served). The app's
// binding adapters are static, so a component carries nothing; it is passed through as given.
package androidx.databinding;

public interface DataBindingComponent {
}
