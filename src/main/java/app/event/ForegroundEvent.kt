package app.event

/**
 * Posted by AppForegroundTracker when the app comes back to the foreground; carries no fields.
 */
class ForegroundEvent
