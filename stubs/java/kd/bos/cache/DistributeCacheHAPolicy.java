/*
 * Stand-in for the host platform's distributed cache availability policy; the in-memory cache has
 * no replicas, so the policy changes nothing.
 */
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    public DistributeCacheHAPolicy(boolean readFromBackup, boolean writeToBackup) {
    }
}
