/*
 * Holds two callback interfaces that read from or produce a JSONObject and may throw
 * JSONException.
 */
package app.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallbacks {

    public interface JsonConsumer {
        void accept(JSONObject source) throws JSONException;
    }

    public interface JsonSupplier {
        JSONObject get() throws JSONException;
    }
}
