package dralalio.launcher.util

/** A list of items being gathered. */
typealias ItemList<T> = ArrayList<T>
