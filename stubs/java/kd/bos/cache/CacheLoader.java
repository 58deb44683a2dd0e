/*
 * Stand-in for the host platform's cache loader: makes the value of a missing cache entry.
 */
package kd.bos.cache;

public interface CacheLoader<T> {

    T load();
}
