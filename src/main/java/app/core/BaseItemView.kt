package app.core

/** Base of FallbackItemView, which adds nothing to it. */
open class BaseItemView
