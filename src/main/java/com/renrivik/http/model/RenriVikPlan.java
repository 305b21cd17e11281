/*
 * Gson model of a billing plan: a numeric id and a type enum bound from the type key.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class RenriVikPlan {

    /**
     * Maps lowercase JSON strings to constants; with Gson's enum handling, a string not listed
     * here deserializes to null rather than UNKNOWN.
     */
    public enum RenriVikPlanType {
        @SerializedName("unknown") UNKNOWN,
        @SerializedName("free") FREE,
        @SerializedName("trial") TRIAL,
        @SerializedName("plus") PLUS,
        @SerializedName("premium") PREMIUM,
        @SerializedName("non_profit") NONPROFIT

    }

    int id;

    @SerializedName("type")
    RenriVikPlanType planType;

    public RenriVikPlanType getPlanType() {
        return planType;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RenriVikPlan{" +
                "id=" + id +
                ", planType=" + planType +
                '}';
    }
}
