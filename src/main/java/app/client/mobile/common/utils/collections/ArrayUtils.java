/*
 * Linear search using Objects.equals, so a null value matches a null element; a null array throws.
 */
package app.client.mobile.common.utils.collections;

import java.util.Objects;

public final class ArrayUtils {

    public static <T> boolean contains(T value, T[] array) {
        for (T item : array) {
            if (Objects.equals(item, value)) {
                return true;
            }
        }
        return false;
    }
}
