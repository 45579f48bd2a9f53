package com.calbevan.lapz.utils;

/**
 * JSON body of the push-token registration: {"token", "userName"}. Gson writes the field names,
 * so they must not be renamed.
 */
public class RegisterUserForNotificationModel {

    private String token;
    private String userName;

    public RegisterUserForNotificationModel(String token, String userName) {
        this.token = token;
        this.userName = userName;
    }
}
