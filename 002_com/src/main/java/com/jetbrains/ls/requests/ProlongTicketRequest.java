package com.jetbrains.ls.requests;

/** Asks the licence server to prolong the ticket of a code, with the stored auth token. */
public final class ProlongTicketRequest extends AbstractRequest {
    private final String code;
    private final String authToken;

    public ProlongTicketRequest(long timestamp, String code, String authToken, String first, String second, String third,
                                String fourth) {
        super(timestamp, first, second, third, fourth);
        this.code = code;
        this.authToken = authToken;
    }
}
