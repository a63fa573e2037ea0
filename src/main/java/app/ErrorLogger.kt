/*
 * Exposes app.core.ErrorLogger in package app as ErrorLogger.
 */
package app

typealias ErrorLogger = app.core.ErrorLogger
