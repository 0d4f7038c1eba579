/*
 * Fills a two-entry LruCache and reads "a" so that adding "c" evicts "b". It then checks
 * containsKey, tryGet with an out array, and get, which throws StorageException for the missing
 * key.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LruCacheTest
{
  @Test
  void evictsTheLeastRecentlyUsed() throws Exception
  {
    LruCache<String, Integer> cache = new LruCache<String, Integer>(2);
    cache.put("a", 1);
    cache.put("b", 2);
    assertEquals(1, cache.get("a"));
    cache.put("c", 3);
    assertFalse(cache.containsKey("b"));
    Integer[] out = new Integer[1];
    assertTrue(cache.tryGet("a", out));
    assertEquals(1, out[0]);
    assertFalse(cache.tryGet("b", out));
    assertThrows(StorageException.class, () -> cache.get("b"));
  }
}
