package com.renrivik.http.model;

/**
 * Values for the expansion query parameter.
 * CREATED_ENTITY asks for the entity affected by the endpoint to be included in the response.
 */
public enum ResponseExpansion {

    CREATED_ENTITY("entity");

    private final String value;

    ResponseExpansion(String value) {
        this.value = value;
    }

    /**
     * Returns the query value "entity"; name() returns "CREATED_ENTITY".
     */
    public String value() {
        return value;
    }
}
