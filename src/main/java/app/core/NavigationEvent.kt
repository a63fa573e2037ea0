package app.core

/** A one-time navigation request, sent through NavigationEventLiveData. */
class NavigationEvent
