package app.net.request;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a JSONObject as multipart/form-data, turning File values into file parts.
 */
public class MultipartFormRequest extends JsonRequest {

    public MultipartFormRequest(JsonListener listener) {
        super(listener);
    }

    /**
     * Build body for multipart form
     */
    @Override
    public RequestBody buildBody(Object object){
        // Any other content throws here, inside execute(), before the call is enqueued.
        if(object instanceof JSONObject){
            return buildMultipart((JSONObject) object);
        } else {
            throw new UnsupportedOperationException("MultipartFormHandler must receive a JSON with key - value pairs");
        }
    }

    private MultipartBody buildMultipart(JSONObject object){
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Parts are added in the order keys() returns them.
        Iterator<String> iter = object.keys();
        while(iter.hasNext()){
            String key = iter.next();
            try {
                Object value = object.get(key);
                if(value instanceof File){
                    File file = (File) value;
                    String fileMime = mimeTypeOf(file.getAbsolutePath());
                    // A file whose type cannot be found from its extension is left out of the
                    // form, with no error.
                    if(fileMime != null){
                        RequestBody body = RequestBody.create(MediaType.parse(fileMime),file);
                        requestBody.addFormDataPart(key, file.getName(), body);
                    }
                } else {
                    // Values that are not files become text parts; JSONObject.NULL becomes the
                    // text "null".
                    String stringValue = String.valueOf(value);
                    requestBody.addFormDataPart(key, stringValue);
                }
            } catch (JSONException ignored) {

            }
        }
        return requestBody.build();
    }

    private static String mimeTypeOf(String filename){
        // The extension is taken as a URL, so a path containing spaces or other characters not
        // valid in a URL can give an empty extension.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filename);
        if(extension != null){
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            return null;
        }
    }

}
