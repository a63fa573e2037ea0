package app.core;

/**
 * A handle on a remote object (see RemoteProxy).
 */
interface RemoteHandle {
}
