/*
 * Carries one error entry: the property it concerns, an id, and its messages held as a Gson
 * JsonArray rather than a list of Java strings.
 */
package com.alrelix.enquest.models;

import com.google.gson.JsonArray;

public class ErrorList {
    private String Property;
    private String Id;
    /**
     * JsonArray entries may be any JsonElement, so a reader needs getAsString or similar and must
     * expect entries that are not strings.
     */
    private JsonArray ErrorMessages;

    public String getProperty() {
        return Property;
    }

    public void setProperty(String property) {
        Property = property;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    /**
     * Returns the live array, so adding to the result changes this object.
     */
    public JsonArray getErrorMessages() {
        return ErrorMessages;
    }

    public void setErrorMessages(JsonArray errorMessages) {
        ErrorMessages = errorMessages;
    }

    @Override
    public String toString() {
        // JsonArray renders itself as JSON text, so the messages print with brackets and quotes,
        // e.g. ["Required"].
        return "ErrorList{" +
                "Property='" + Property + '\'' +
                ", Id='" + Id + '\'' +
                ", ErrorMessages=" + ErrorMessages +
                '}';
    }
}
