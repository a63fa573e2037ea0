/*
 * Declares an empty generic interface whose type parameter is R.
 */
package app.core

interface ResultProvider<R>
