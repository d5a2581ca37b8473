package com.jetbrains.ls.responses;

/** The licence server's answer code (read from the response's code tag). */
public enum ResponseCode {
    OK
}
