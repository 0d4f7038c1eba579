package FenraRel;

import java.util.Vector;

/**
 * Least Recently Used In-memory cache.
 */
public class LruCache<K, V> {
    private int capacity;
    private Vector<K> keys;
    private Vector<V> values;

    /**
     * Instantiates a new LRU cache holding up to 20 items.
     */
    public LruCache() {
        this(20);
    }

    /**
     * Instantiates a new LRU cache, with specified maximum items.
     *
     * @param capacity the maximum items to cache.
     */
    public LruCache(int capacity) {
        this.capacity = capacity;
        keys = new Vector<K>(capacity);
        values = new Vector<V>(capacity);
    }

    /**
     * Returns whether the requested item is cached or not.
     */
    public boolean containsKey(K key) {
        synchronized (keys) {
            return keys.contains(key);
        }
    }

    /**
     * Get a cache value by key.
     */
    public V get(K key) throws StorageException {
        synchronized (keys) {
            // An unknown key throws instead of returning null.
            int keyIndex = keys.indexOf(key);
            if (keyIndex < 0) {
                throw new StorageException("LRUCache", "Invalid key.");
            }

            V value = values.get(keyIndex);
            keys.remove(keyIndex);
            values.remove(keyIndex);

            keys.insertElementAt(key, 0);
            values.insertElementAt(value, 0);
            return value;
        }
    }

    /**
     * Add the item to the cache, and do LRU if cache is full.
     */
    public void put(K key, V value) {
        synchronized (keys) {
            int keyIndex = keys.indexOf(key);
            // Remove key if it exists in cache
            if (keyIndex >= 0) {
                keys.remove(keyIndex);
                values.remove(keyIndex);
            }
            // If cache is full then remove least recently used
            else if (keys.size() == capacity) {
                keys.remove(keys.size() - 1);
                values.remove(values.size() - 1);
            }
            keys.insertElementAt(key, 0);
            values.insertElementAt(value, 0);
        }
    }

    /**
     * Try to get the item from the cache. If the requested item does not
     * exist in the cache, the function will return false and the value will be
     * ignored.
     */
    public boolean tryGet(K key, V[] value) throws StorageException {
        if (value == null || value.length < 1)
            throw new StorageException("LRUCache",
                    "No space to return value.");

        // A first check without the lock, then a second check under it, because the key may be
        // evicted between the two.
        if (! containsKey(key))
            return false;

        synchronized (keys) {
            if (!containsKey(key))
                return false;
            value[0] = get(key);
            return true;
        }
    }
}
