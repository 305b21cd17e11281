package com.renrivik.http.model;

/**
 * The "error" object of an API error body; message is the text meant for the user.
 */
public class ApiError {

    public String message;
}
