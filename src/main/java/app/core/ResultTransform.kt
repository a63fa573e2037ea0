/*
 * Joins Transform and ResultProvider under one shared result type R.
 */
package app.core

interface ResultTransform<T, R>:Transform<T, R>,ResultProvider<R>
