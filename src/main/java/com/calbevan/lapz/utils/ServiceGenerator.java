package com.calbevan.lapz.utils;

import com.calbevan.lapz.constants.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit service on Constants.BASE_URL. The scalars converter comes first so the
 * plain-text reply is read as a String; Gson writes the request bodies.
 */
public class ServiceGenerator {

    public static NetworkRequestManager getRestWebService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(NetworkRequestManager.class);
    }
}
