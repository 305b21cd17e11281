/*
 * Gson model of a chat message. Custom adapters decode the sender and the date, and nested models
 * hold files, link previews and replacement info. The date is stored as microseconds since the
 * epoch instead of as a Date.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.renrivik.http.adapter.ISO8601WithMicroSecondsDateAdapter;
import com.renrivik.http.model.adapter.MessageUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class Message {

    /**
     * The from object goes through MessageUserAdapter rather than Gson's default reflection.
     */
    @SerializedName("from")
    @JsonAdapter(MessageUserAdapter.class)
    public User fromUser;

    @SerializedName("id")
    public String mid;

    /**
     * Gson builds the object with its no-arg constructor, so this stays "text" when the JSON has
     * no message_format.
     */
    @SerializedName("message_format")
    public String messageFormat = "text";

    public String message;

    public List<User> mentions;

    public MessageFile file;

    @SerializedName("authenticated_file")
    public AuthenticatedMessageFile authenticatedFile;

    public String color;

    /**
     * ISO8601WithMicroSecondsDateAdapter turns the date string into epoch microseconds, keeping
     * sub-millisecond digits that a Date would drop.
     */
    @SerializedName("date")
    @JsonAdapter(ISO8601WithMicroSecondsDateAdapter.class)
    public long microsEpoch;

    /**
     * Link-preview entries, each of which MessageMetaData can flatten into a snake_case argument
     * map.
     */
    @SerializedName("message_links")
    public ArrayList<MessageMetaData> metaDatas;

    public String card;

    public String type;

    @SerializedName("replace")
    public MessageReplacement replaceInfo;

    /**
     * card is not printed; the other fields are.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Message{");
        sb.append("color='").append(color).append('\'');
        sb.append(", fromUser=").append(fromUser);
        sb.append(", mid='").append(mid).append('\'');
        sb.append(", messageFormat='").append(messageFormat).append('\'');
        sb.append(", message='").append(message).append('\'');
        sb.append(", mentions=").append(mentions);
        sb.append(", file=").append(file);
        sb.append(", authenticatedFile=").append(authenticatedFile);
        sb.append(", time=").append(microsEpoch);
        sb.append(", metaDatas=").append(metaDatas);
        sb.append(", type='").append(type).append('\'');
        sb.append(", replaceInfo=").append(replaceInfo);

        sb.append('}');
        return sb.toString();
    }
}
