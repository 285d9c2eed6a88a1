/*
 * Lazily fetches a value from a binding on the first get and reuses it afterwards, using
 * double-checked locking on a volatile field.
 */
package app.inject;

import dagger.Lazy;
import dagger.internal.LazyBinding;

public class LazyInstance implements Lazy {
    public final LazyBinding binding;
    public volatile Object value;

    public LazyInstance(LazyBinding binding) {
        this.binding = binding;
        value = LazyBinding.a;
    }

    @Override
    public Object get() {
        Object temp_value = value;
        Object uninitialized = LazyBinding.a;
        if (temp_value == uninitialized) {
            synchronized (this) {
                // Checked again under the lock so that threads racing past the first test fetch
                // the value only once.
                if (value == uninitialized) {
                    value = binding.d.get();
                }
            }
        }
        return value;
    }
}
