/*
 * Gives SystemStateSaver the second name StateTracker.
 */
package dralalio.launcher.util

typealias StateTracker = SystemStateSaver
