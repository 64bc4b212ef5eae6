// Stand-in for the Facebook Login SDK (com.facebook, not served here).
package com.facebook;

public enum LoggingBehavior {
    REQUESTS, INCLUDE_ACCESS_TOKENS, APP_EVENTS
}
