/*
 * Request body naming, by numeric id, the flag to dismiss.
 */
package com.renrivik.http.model;

public class FlagDismissRequest {
    public int id;

    public FlagDismissRequest (int id) {
        this.id = id;
    }
}
