// Stands in for OneSignal SDK 3.x's OSNotificationPayload (com.onesignal): the push's custom data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /** Null when the push carries no data. */
    public JSONObject additionalData;
}
