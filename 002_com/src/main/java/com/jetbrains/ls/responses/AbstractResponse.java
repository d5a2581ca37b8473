package com.jetbrains.ls.responses;

/**
 * A licence server response: its code and its one text field (the XML reader takes the tag names from these
 * two fields, so there is one field of each type).
 */
public abstract class AbstractResponse {
    private ResponseCode responseCode;
    private String message;

    public ResponseCode getResponseCode() { return responseCode; }

    public String getMessage() { return message; }
}
