/*
 * Callable taking any number of non-null arguments and returning a nullable R.
 */
package app.core

interface VarargFunction<R> {
	operator fun invoke(vararg args: Any): R?
}
