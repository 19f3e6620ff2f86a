package com.symezo.subjectone.net.exception;

/** The device has no network. */
public class NetException extends Exception {
    public NetException() {
        super("网络不可用");
    }
}
