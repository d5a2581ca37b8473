package com.jetbrains.ls.requests;

/** Asks the licence server for a ticket for a client of an API version, or to reserve one. */
public final class ObtainTicketRequest extends AbstractRequest {
    private final String appClientId;
    private final int appClientApiVersion;
    private final int currentApiVersion;
    private final boolean reserve;

    public ObtainTicketRequest(long timestamp, String appClientId, int appClientApiVersion, int currentApiVersion,
                               boolean reserve, String first, String second, String third, String fourth) {
        super(timestamp, first, second, third, fourth);
        this.appClientId = appClientId;
        this.appClientApiVersion = appClientApiVersion;
        this.currentApiVersion = currentApiVersion;
        this.reserve = reserve;
    }
}
