/*
 * Makes app.core's ErrorLogger usable under the same name here.
 */
package common

typealias ErrorLogger = app.core.ErrorLogger
