package app.net.request;

import android.net.Uri;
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
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Parts are added in the order keys() returns them.
        Iterator<String> iter = object.keys();
        while(iter.hasNext()){
            String key = iter.next();
            try {
                Object value = object.get(key);
                if(value instanceof File){
                    File file = (File) value;
                    // The path is given as an encoded URL, so spaces and other characters keep its
                    // extension readable.
                    String fileMime = mimeTypeOf(Uri.fromFile(file).toString());
                    // A file whose type cannot be found from its extension is sent as plain bytes.
                    if(fileMime == null){
                        fileMime = "application/octet-stream";
                    }
                    RequestBody body = RequestBody.create(MediaType.parse(fileMime),file);
                    builder.addFormDataPart(key, file.getName(), body);
                } else {
                    // Values that are not files become text parts; JSONObject.NULL becomes the
                    // text "null".
                    builder.addFormDataPart(key, String.valueOf(value));
                }
            } catch (JSONException ignored) {

            }
        }
        return builder.build();
    }

    private static String mimeTypeOf(String fileUrl){
        // The extension is taken as a URL, so the path must be encoded as one.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        if(extension != null){
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            return null;
        }
    }

}
