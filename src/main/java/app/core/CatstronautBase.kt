package app.core

/** Base of PlaceholderBase, which adds nothing to it. */
open class CatstronautBase
