/*
 * Declares an empty generic interface over an input type and a result type.
 */
package app.core

interface Transform<T, R>
