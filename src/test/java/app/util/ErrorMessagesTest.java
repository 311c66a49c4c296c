/*
 * Checks how ErrorMessages maps an int code to a localized string. A code can be an HTTP status or
 * the ordinal of an ErrorCode, and the tests pin down which meaning wins. Each expected text is
 * read from the same string resources, so the tests don't depend on any language.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garrilor.cheerapplife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the application context whose string resources both the test and
 * ErrorMessages read.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // ErrorMessages resolves its strings through the context given to init, so init has to run
        // before any lookup.
        ErrorMessages.init(context);
    }

    @Test
    public void httpCodesAreCheckedBeforeOrdinals() {
        // 401 and 403 are read as HTTP statuses, not as ordinals. 404 and 500 both give the
        // internal server error text.
        assertEquals(context.getString(R.string.global_error_forbidden), ErrorMessages.getErrorMessageForCode(403));
        assertEquals(context.getString(R.string.global_error_unauthorized), ErrorMessages.getErrorMessageForCode(401));
        assertEquals(context.getString(R.string.global_error_server_internal), ErrorMessages.getErrorMessageForCode(404));
        assertEquals(context.getString(R.string.global_error_server_internal), ErrorMessages.getErrorMessageForCode(500));
    }

    @Test
    public void otherCodesAreErrorCodeOrdinals() {
        // Codes 0, 2, 7 and 8 are ErrorCode ordinals: connection, unauthorized, server database
        // and server general.
        assertEquals(context.getString(R.string.global_error_connection), ErrorMessages.getErrorMessageForCode(0));
        assertEquals(context.getString(R.string.global_error_unauthorized), ErrorMessages.getErrorMessageForCode(2));
        assertEquals(context.getString(R.string.global_error_server_database), ErrorMessages.getErrorMessageForCode(7));
        assertEquals(context.getString(R.string.global_error_server_general), ErrorMessages.getErrorMessageForCode(8));
        // 422 gives the same general server text as ordinal 8.
        assertEquals(context.getString(R.string.global_error_server_general), ErrorMessages.getErrorMessageForCode(422));
    }
}
