/*
 * Stand-in for androidx.databinding.ObservableField: the data-binding runtime is not served here.
 * A value holder that tells its callbacks when the value changes, as the generated bindings need.
 */
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public class ObservableField<T> {
    private T mValue;
    private final List<OnPropertyChangedCallback> mCallbacks = new ArrayList<>();

    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value == mValue || (value != null && value.equals(mValue))) {
            return;
        }
        mValue = value;
        for (OnPropertyChangedCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPropertyChanged(this, 0);
        }
    }

    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        mCallbacks.add(callback);
    }

    public abstract static class OnPropertyChangedCallback {
        public abstract void onPropertyChanged(ObservableField<?> sender, int propertyId);
    }
}
