package com.bumptech.glide.c;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.b.h;
import com.bumptech.glide.load.b.s;
import com.bumptech.glide.load.d.f.g;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cache from a (data, resource, transcode) class triple to s. One lookup key object is recycled
 * between calls.
 */
public class c {
  /**
   * Sentinel stored when a null path is put. It lets a cached "no path" be told apart from a
   * missing entry, where get returns null.
   */
  private static final s<?, ?, ?> a =
      new s(
          Object.class,
          Object.class,
          Object.class,
          Collections.singletonList(
              new h(
                  Object.class,
                  Object.class,
                  Object.class,
                  Collections.emptyList(),
                  new g(),
                  null)),
          null);
  private final android.support.v4.d.a_2<com.bumptech.glide.util.h, s<?, ?, ?>> b =
      new android.support.v4.d.a_2();
  private final AtomicReference<com.bumptech.glide.util.h> c = new AtomicReference();

  /**
   * True only for the sentinel, meaning the triple was cached as having no path.
   */
  public boolean a(@Nullable s<?, ?, ?> path) {
    return a.equals(path);
  }

  @Nullable
  public <Data, TResource, Transcode> s<Data, TResource, Transcode> a(Class<Data> dataClass,
      Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
    // The key is reused from a one-slot pool and returned after the read. This avoids allocating
    // one per lookup.
    com.bumptech.glide.util.h key = b(dataClass, resourceClass, transcodeClass);
    s<Data, TResource, Transcode> result;
    synchronized (b) {
      result = (s<Data, TResource, Transcode>) b.get(key);
    }
    c.set(key);
    return result;
  }

  public void a(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass,
      @Nullable s<?, ?, ?> loadPath) {
    synchronized (b) {
      b.put(
          new com.bumptech.glide.util.h(dataClass, resourceClass, transcodeClass),
          loadPath != null ? loadPath : a);
    }
  }

  private com.bumptech.glide.util.h b(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass) {
    // getAndSet(null) hands the pooled key to one thread only. Concurrent callers get a new key
    // instead.
    com.bumptech.glide.util.h key = c.getAndSet(null);
    if (key == null) {
      key = new com.bumptech.glide.util.h();
    }
    key.a(dataClass, resourceClass, transcodeClass);
    return key;
  }
}
