package com.quavevel.common;

/**
 * Generator of unique ids, created once by APITSConnection.
 */
public class UUIDGenerator {
}
