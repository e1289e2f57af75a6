// Stand-in for the Audience Network ads SDK, which no registry serves in a form a JVM runs.
package com.facebook.ads;

/** What a load caches ahead of the show; the stand-in's ads have no media to cache. */
public enum CacheFlag {
    ALL
}
