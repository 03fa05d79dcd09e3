/*
 * Plain holder of a cache key with its creation and expiry times.
 */
package unnamed;

public class CacheEntry {
	public String key;
	public long createdTime;
	public long expiresAt;
}
