/*
 * Declares FeedListener, a marker interface with no members to implement.
 */
package app.core

interface FeedListener
