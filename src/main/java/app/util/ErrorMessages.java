/*
 * Turns HTTP status codes and ErrorCode values into user-facing strings from the app resources.
 * init must run first, since both lookups read appContext and would throw NullPointerException
 * while it is null.
 */
package app.util;

import android.content.Context;

import com.garrilor.cheerapplife.R;

import java.net.HttpURLConnection;

/**
 * Manage error messages for the app.
 */
public class ErrorMessages {
    /**
     * init writes it at most once; volatile makes that write visible to readers on other threads.
     */
    static volatile Context appContext;

    /**
     * Init the app context.
     */
    public static synchronized void init(Context context) {
        // Later calls are ignored once a context is stored, so the first caller decides it; the
        // application context is preferred because it outlives a single screen.
        if (appContext == null) {
            if (context == null) {
                throw new IllegalArgumentException("Non-null context required.");
            }

            if (context.getApplicationContext() != null) {
                appContext = context.getApplicationContext();
            } else {
                appContext = context;
            }
        }
    }

    /**
     * Get error message for HTTP response codes, or for an error type ordinal.
     */
    public static String getErrorMessageForCode(final int httpCode) {
        switch (httpCode) {
            case HttpURLConnection.HTTP_FORBIDDEN: {
                return getErrorMessageForType(ErrorCode.FORBIDDEN);
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED: {
                return getErrorMessageForType(ErrorCode.UNAUTHORIZED);
            }
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                return getErrorMessageForType(ErrorCode.SERVER_INTERNAL);
            default: {
                // Any other code is read as an ErrorCode ordinal: 2 gives UNAUTHORIZED and 7 gives
                // DATABASE, while 200 or any value of 8 or more gives the general message, and a
                // negative value throws ArrayIndexOutOfBoundsException. Reordering the enum
                // changes this mapping.
                if (ErrorCode.values().length <= httpCode) {
                    return appContext.getString(R.string.global_error_server_general);
                }
                return getErrorMessageForType(ErrorCode.values()[httpCode]);
            }
        }
    }

    /**
     * Get error message by error type definition.
     */
    public static String getErrorMessageForType(final ErrorCode errorCode) {
        // A null errorCode throws NullPointerException at the switch; GENERAL and any constant not
        // listed fall to the general message.
        switch (errorCode) {
            case CONNECTION: {
                return appContext.getString(R.string.global_error_connection);
            }
            case JSON: {
                return appContext.getString(R.string.global_error_json);
            }
            case UNAUTHORIZED: {
                return appContext.getString(R.string.global_error_unauthorized);
            }
            case FORBIDDEN: {
                return appContext.getString(R.string.global_error_forbidden);
            }
            case STOPPED: {
                return appContext.getString(R.string.global_error_stopped);
            }
            case SERVER_INTERNAL: {
                return appContext.getString(R.string.global_error_server_internal);
            }
            case DATABASE: {
                return appContext.getString(R.string.global_error_server_database);
            }
            case GENERAL:
            default: {
                return appContext.getString(R.string.global_error_server_general);
            }
        }
    }

    public enum ErrorCode {
        CONNECTION,
        JSON,
        UNAUTHORIZED,
        FORBIDDEN,
        STOPPED,
        SERVER_INTERNAL,
        GENERAL,
        DATABASE
    }
}
