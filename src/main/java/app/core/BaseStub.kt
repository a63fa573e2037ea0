/*
 * Internal open subclass of Base that adds no members of its own.
 */
package app.core

internal open class BaseStub : Base()
