/*
 * Pool contract: fill seeds items, acquire takes one, release returns one.
 */
package app.core;

interface ObjectPool<T> {

  void fill(T[] items, int fillSize);

  T acquire();

  boolean release(T instance);
}
