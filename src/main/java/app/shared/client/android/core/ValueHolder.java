package app.shared.client.android.core;

/** A value that code in a callback can change. */
public class ValueHolder<T> {
    public T value;

    public ValueHolder(T value) {
        this.value = value;
    }
}
