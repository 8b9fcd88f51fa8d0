/*
 * Each builder call ignores its argument, and init registers nothing.
 */
package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the push-notification service (see README): no server can be had here, so the app
 * is registered with nothing.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit( Context context ) {
        return new Builder();
    }

    public static class Builder {
        public Builder inFocusDisplaying( OSInFocusDisplayOption option ) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled( boolean unsubscribe ) {
            return this;
        }

        public void init() {}
    }
}
