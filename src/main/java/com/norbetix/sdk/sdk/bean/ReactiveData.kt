package com.norbetix.sdk.sdk.bean

import java.io.Serializable

/**
 * Holds one nullable value. Each set notifies subscribers synchronously, in the order they
 * subscribed.
 */
class ReactiveData<T> : Serializable {
  private var data: T? = null
  // Subscribers are not serialized: a deserialized copy holds the value and no subscribers.
  @Transient private val listeners = mutableListOf<(T) -> Unit>()
  fun clear() {
    data = null
    // Clearing removes subscribers as well as the value.
    listeners.clear()
  }
  fun get(): T? {
    return data
  }
  fun set(newData: T?) {
    data = newData
    // listeners are only notified of non-null values
    listeners.forEach { it(newData ?: return@forEach) }
  }
  /**
   * A listener added twice is called twice on each set.
   */
  fun subscribe(listener: (T) -> Unit) {
    listeners.add(listener)
  }
  private fun readResolve(): Any = ReactiveData<T>().also { it.data = data }
}
