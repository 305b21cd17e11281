/*
 * Base record for one sync result, holding its kind plus the response code, message, response type
 * and error flag; subclasses such as UserSyncResponse set type in their constructors.
 */
package com.renrivik.http.model;

public class SyncItem {

    public Type type;
    public int responseCode;
    public String responseMessage;
    public String responseType;
    public boolean error;

    @Override
    public String toString() {
        return "SyncItem{" +
                "type=" + type +
                ", responseCode=" + responseCode +
                ", responseMessage='" + responseMessage + '\'' +
                ", responseType='" + responseType + '\'' +
                ", error=" + error +
                '}';
    }

    /**
     * Each kind pairs with a lowercase code string that code() returns.
     */
    public enum Type {
        ROOM("room"),
        USER("user");

        String code;
        Type(String code) { this.code = code; }
        public String code(){ return code; }
    }
}
