package com.renrolix.sdk.callback;

import org.json.JSONObject;

/**
 * Callbacks of an SDK request. onStart runs on the caller's thread, the others on the main thread.
 */
public interface Yx3xSDKCallback {

    void onStart();

    void onSuccess(JSONObject response);

    void onFailure(JSONObject response);
}
