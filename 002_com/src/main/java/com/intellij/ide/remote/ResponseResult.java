package com.intellij.ide.remote;

/** What a licence-server answer comes to for the user: a title and a message (the key is the caller's obfuscation key). */
public class ResponseResult {
    private final String title;
    private final String message;

    public ResponseResult(short keyHigh, short keyMiddle, String title, String message, int keyLow) {
        this.title = title;
        this.message = message;
    }
}
