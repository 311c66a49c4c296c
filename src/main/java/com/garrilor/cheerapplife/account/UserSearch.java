/*
 * Searches users by name with an authorized GET whose query string carries the URL-encoded text
 * and an is_public flag. The JSON results array is turned into SearchResult objects for the
 * listener. Parsing is all-or-nothing: one bad entry drops the whole list and reports an error
 * instead. Server errors and parse errors both go through reportError, which maps a code to a
 * message.
 */
package com.garrilor.cheerapplife.account;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;
import app.util.DateFormatter;
import app.util.ErrorMessages;

import com.garrilor.cheerapplife.model.UserProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearch implements JsonRequest.JsonListener {
    private Listener listener;

    public UserSearch(Listener listener) {
        this.listener = listener;
    }

    /**
     * Searches for users with specified query
     * @param query - search query
     * @param publicOnly - value sent as is_public
     */
    public void search(String query, boolean publicOnly) {
        // The boolean is written into the query as the literal text true or false.
        String visible = publicOnly ? "true" : "false";

        // A null query is passed on unencoded, and String.format then writes it as the text null.
        String encodedQuery = query;
        if(query != null) {
            try {
                // Encoding keeps spaces and symbols from breaking the query: "ann lee" becomes
                // ann+lee and "a&b" becomes a%26b.
                encodedQuery = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard charset on every Java platform, so this branch leaves
                // encodedQuery as the raw query only in theory.
                e.printStackTrace();
            }
        }

        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("GET");
        opts.setUrl(String.format("https://backend.example/api/search_user?username=%s&is_public=%s", encodedQuery, visible));
        opts.setTokenProvider(UserProfile.getCurrent());

        JsonRequest req = new JsonRequest(this);
        req.execute(opts);
    }

    /**
     * Both error paths share this method. The int is looked up as a code, so callers pass either
     * an HTTP status or an ErrorCode ordinal.
     */
    private void reportError(int httpStatusCode) {
        String errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
        listener.onError(errorMessage);
    }

    /* JsonRequest.JsonListener */

    @Override
    public void onSuccess(JsonRequest responder, JSONObject result) {
        List<SearchResult> results = new ArrayList<>();
        try {
            // A missing results key or a value that is not an array ends parsing at once.
            JSONArray array = result.getJSONArray("results");

            for(int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                // Every field except birth_date is required, so a missing key in any single entry
                // aborts the whole search.
                String guid = obj.getString("guid");
                int id = obj.getInt("id");
                String username = obj.getString("username");
                String firstName = obj.getString("first_name");
                String description = obj.getString("description");
                String imageUrl = obj.getString("image");

                // birth_date may be JSON null, in which case the result keeps a null Date.
                Date birthDate = null;
                if(!obj.isNull("birth_date"))
                    birthDate = DateFormatter.parseDate(obj.getString("birth_date"));

                SearchResult res = new SearchResult(guid, id, username, firstName, description, birthDate, imageUrl);
                results.add(res);
            }
        } catch (JSONException e) {
            // A parse error reports the DATABASE code and delivers no partial results.
            reportError(ErrorMessages.ErrorCode.DATABASE.ordinal());
            return;
        }

        // An empty array gives an empty list, which is still delivered through onResults rather
        // than as an error.
        listener.onResults(results);
    }

    @Override
    public void onError(JsonRequest responder, int httpStatusCode, JSONObject errorResult) {
        reportError(httpStatusCode);
    }

    public interface Listener {
        void onResults(List<SearchResult> results);
        void onError(String errorMessage);
    }

    /** Container class for users returned from search results */
    public static class SearchResult {
        private String guid;
        private int userId;
        private String username;
        private String firstName;
        private String description;
        private Date birthDate;
        private String image;

        /**
         * Arguments are stored as given, with no setters afterwards. birthDate may be null.
         */
        public SearchResult(String guid, int userId, String username, String firstName,
                            String description, Date birthDate, String image) {
            this.guid = guid;
            this.userId = userId;
            this.username = username;
            this.firstName = firstName;
            this.description = description;
            this.birthDate = birthDate;
            this.image = image;
        }

        public int getUserId() { return userId; }
        public String getGuid() { return guid; }
        public String getDescription() { return description; }
        public Date getBirthDate() { return birthDate; }
        public String getUsername() { return username; }
        public String getFirstName() { return firstName; }
        public String getImage() { return image; }
    }
}
