/*
 * Open subclass of CatstronautBase that adds no members.
 */
package app.core

internal open class PlaceholderBase :
        CatstronautBase()
