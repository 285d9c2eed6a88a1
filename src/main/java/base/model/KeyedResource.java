package base.model;

import io.reactivex.Observable;

/**
 * Base type that keeps a key next to the content type of its parent.
 * @param <K> key type
 * @param <T> content type
 */
public abstract class KeyedResource<K, T> extends Observable<T> {
    /**
     * Fixed at construction; nothing here rejects a null key.
     */
    public final K key;

    public KeyedResource(K key) {
        this.key = key;
    }
}
