/*
 * Caches a list of classes per model class and resource class pair, with access to the map
 * synchronized on the map itself. Lookups reuse one MultiClassKey taken from an atomic slot and
 * returned after the read. Stores always use a new key, since the reused one is overwritten by the
 * next lookup.
 */
package com.bumptech.glide.c;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class d {
  private final AtomicReference<MultiClassKey> a = new AtomicReference();
  private final android.support.v4.util.ArrayMap<MultiClassKey, List<Class<?>>> b =
      new android.support.v4.util.ArrayMap();

  @Nullable
  public List<Class<?>> a(
      @NonNull Class<?> modelClass, @NonNull Class<?> resourceClass) {
    MultiClassKey key = a.getAndSet(null);
    if (key == null) {
      key = new MultiClassKey(modelClass, resourceClass);
    } else {
      key.set(modelClass, resourceClass);
    }
    List<Class<?>> result;
    synchronized (b) {
      result = b.get(key);
    }
    a.set(key);
    return result;
  }

  public void a(
      @NonNull Class<?> modelClass,
      @NonNull Class<?> resourceClass,
      @NonNull List<Class<?>> resourceClasses) {
    synchronized (b) {
      b.put(new MultiClassKey(modelClass, resourceClass), resourceClasses);
    }
  }
}
