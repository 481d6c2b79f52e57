/*
 * Caches LoadPath lookups keyed by the data, resource and transcode class triple, in a map guarded
 * by synchronizing on the map itself. When the put method is given null, it stores a shared
 * sentinel path instead. That lets "known to have no path" be cached and told apart from "never
 * looked up", which is a null from get. The boolean method tells callers whether a returned path
 * is that sentinel. Lookups borrow one reusable MultiClassKey from an atomic slot and hand it back
 * afterwards, while puts always store a fresh key.
 */
package com.bumptech.glide.c;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class c {
  /**
   * Sentinel stored in place of a null path; it is built over Object.class with one no-op decode
   * path, and callers compare against it rather than use it.
   */
  private static final LoadPath<?, ?, ?> a =
      new LoadPath(
          Object.class,
          Object.class,
          Object.class,
          Collections.singletonList(
              new DecodePath(
                  Object.class,
                  Object.class,
                  Object.class,
                  Collections.emptyList(),
                  new UnitTranscoder(),
                  null)),
          null);
  private final android.support.v4.util.ArrayMap<com.bumptech.glide.util.MultiClassKey, LoadPath<?, ?, ?>> b =
      new android.support.v4.util.ArrayMap();
  /**
   * Holds a spare key between lookups; it is empty while a lookup has borrowed it.
   */
  private final AtomicReference<com.bumptech.glide.util.MultiClassKey> c = new AtomicReference();

  public boolean a(@Nullable LoadPath<?, ?, ?> path) {
    return a.equals(path);
  }

  @Nullable
  public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> a(Class<Data> dataClass,
      Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
    com.bumptech.glide.util.MultiClassKey key = b(dataClass, resourceClass, transcodeClass);
    LoadPath<Data, TResource, Transcode> result;
    synchronized (b) {
      result = (LoadPath<Data, TResource, Transcode>) b.get(key);
    }
    // Returns the key for reuse; if lookups overlap, the last one to finish leaves its key in the
    // slot.
    c.set(key);
    return result;
  }

  public void a(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass,
      @Nullable LoadPath<?, ?, ?> loadPath) {
    synchronized (b) {
      // A new key is required here because the borrowed key is overwritten by the next lookup and
      // would corrupt this map entry.
      b.put(
          new com.bumptech.glide.util.MultiClassKey(dataClass, resourceClass, transcodeClass),
          loadPath != null ? loadPath : a);
    }
  }

  private com.bumptech.glide.util.MultiClassKey b(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass) {
    // Taking the key out with getAndSet(null) means two threads never mutate the same instance; a
    // thread that finds the slot empty builds its own.
    com.bumptech.glide.util.MultiClassKey key = c.getAndSet(null);
    if (key == null) {
      key = new com.bumptech.glide.util.MultiClassKey();
    }
    key.set(dataClass, resourceClass, transcodeClass);
    return key;
  }
}
