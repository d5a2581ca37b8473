package com.jetbrains.ls.requests;

/** A request to the licence server: its time stamp and the four client values the sender reads (machine and user data). */
public abstract class AbstractRequest {
    private long timestamp;
    private final String[] clientValues;
    private String buildNumber;

    protected AbstractRequest() {
        this.clientValues = new String[0];
    }

    protected AbstractRequest(long timestamp, String... clientValues) {
        this.timestamp = timestamp;
        this.clientValues = clientValues;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }
}
