/*
 * Request body wrapping a single message string that describes a shared file.
 */
package com.renrivik.http.model;

public class FileShareDescription {

    final String message;

    public FileShareDescription(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "FileShareDescription{" +
                "message='" + message + '\'' +
                '}';
    }
}
