/*
 * Carries one photo string, given to the constructor or through setPhoto; the empty constructor
 * leaves it null.
 */
package com.renrivik.http.model;

public class UserPhotoUpdateRequest {

    String photo;

    public UserPhotoUpdateRequest() {
    }

    public UserPhotoUpdateRequest(String photo) {
        this.photo = photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
