/*
 * Marks a function type with six contravariant parameters that returns R.
 */
package app.core

public interface SixParamFunction<
    in T1, in T2, in T3,
    in T4, in T5, in T6, out R
> : Function<R>
