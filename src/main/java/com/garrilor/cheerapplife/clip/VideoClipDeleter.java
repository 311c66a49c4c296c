/*
 * Deletes a video clip on the server and, after the server confirms, removes the matching local
 * Realm row and then tells the listener. delete sends a DELETE request with this object as the
 * callback, and then either onSuccess or onError runs. The clip id is kept in a field between the
 * request and the callback, so one deleter should handle only one deletion at a time.
 */
package com.garrilor.cheerapplife.clip;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import app.util.ErrorMessages;

import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoClip;

import io.realm.Realm;

import org.json.JSONObject;

public class VideoClipDeleter implements JsonRequest.JsonListener {

    private int clipId;
    private DeleteListener listener;

    public interface DeleteListener {
        void onDeleted();
        void onError(String errorMessage);
    }

    public VideoClipDeleter(DeleteListener listener) {
        this.listener = listener;
    }

    // 두개의 함수는 기존 비디오 클립을 삭제하는 함수들
    public void delete(int clipId) {
        this.clipId = clipId;

        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
        params.setMethod("DELETE");
        // The id is added after the base URL and followed by a slash, so id 42 gives the base URL
        // plus "42/".
        params.setUrl(String.format("%s%s/", "https://app.example/api/video_clips/", clipId));
        params.setTokenProvider(UserProfile.getCurrent());

        new JsonRequest(this).execute(params);
    }

    // 해당 함수는 delete가 정상적으로 실행되었을때는 성공
    @Override
    public void onSuccess(JsonRequest request, JSONObject response) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        VideoClip.findById(clipId).deleteFromRealm();
        realm.commitTransaction();
        realm.close();

        listener.onDeleted();
    }

    //Json으로 responseCode로 던져진 에러들 처리
    @Override
    public void onError(JsonRequest request, int responseCode, JSONObject response) {
        String errorMessage = ErrorMessages.getErrorMessageForCode(responseCode);
        listener.onError(errorMessage);
    }
}
