package com.renrivik.hipstor.model;

import android.content.ContentValues;

/**
 * A subclass's keys must be the same column names its MAP reads back.
 */
public abstract class BaseData {

    /**
     * Convert from the Java object into ContentValues that can be inserted into the database.
     * @return the values representing the object
     */
    public abstract ContentValues toValues();
}
