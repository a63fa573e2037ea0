/*
 * Exposes app.core.HomeFeature in package app as ReplyView.
 */
package app

typealias ReplyView = app.core.HomeFeature
