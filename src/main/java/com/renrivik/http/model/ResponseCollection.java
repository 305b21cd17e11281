/*
 * Generic wrapper for responses that list their results under items.
 */
package com.renrivik.http.model;

import java.util.List;

public class ResponseCollection<T> {

    public List<T> items;
}
