package com.jetbrains.ls.requests;

/** Hands a ticket back to the licence server. */
public final class ReleaseTicketRequest extends AbstractRequest {
    private final String authToken;
    private final String ticketId;

    public ReleaseTicketRequest(long timestamp, String authToken, String ticketId, String first, String second, String third,
                                String fourth) {
        super(timestamp, first, second, third, fourth);
        this.authToken = authToken;
        this.ticketId = ticketId;
    }
}
