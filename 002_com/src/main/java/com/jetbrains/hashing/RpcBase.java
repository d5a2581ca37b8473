package com.jetbrains.hashing;

/** The base of the licence-server calls ({@link TicketRequests}). */
public abstract class RpcBase {
}
