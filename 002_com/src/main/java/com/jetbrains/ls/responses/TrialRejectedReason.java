package com.jetbrains.ls.responses;

/** Why the licence server refused a trial (the reasons come from the server; none is named in the client). */
public enum TrialRejectedReason {
}
