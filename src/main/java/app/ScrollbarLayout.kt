/*
 * Exposes app.core.ListController in package app as ScrollbarLayout.
 */
package app

typealias ScrollbarLayout = app.core.ListController
