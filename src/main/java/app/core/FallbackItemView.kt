/*
 * Open private subclass of BaseItemView that adds no members of its own.
 */
package app.core

private open class FallbackItemView : BaseItemView()
