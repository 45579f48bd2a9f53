/*
 * Retrofit interface that posts a device-token registration as JSON to "registerDeviceToken" and
 * reads the reply body as plain text.
 */
package com.calbevan.lapz.utils;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface NetworkRequestManager {
    @Headers({"Content-Type: application/json",
            "Accept: text/plain"})
    @POST(value = "registerDeviceToken")
    Call<String> sendFirebaseToken(@Body RegisterUserForNotificationModel params);
}
