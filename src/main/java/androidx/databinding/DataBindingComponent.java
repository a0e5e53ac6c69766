package androidx.databinding;

/**
 * The component binding classes take for instance binding adapters. All of this app's binding
 * adapters are static, so it has no getters.
 */
public interface DataBindingComponent {
}
