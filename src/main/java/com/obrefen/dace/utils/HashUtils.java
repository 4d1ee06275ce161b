package com.obrefen.dace.utils;

import java.nio.charset.StandardCharsets;

public class HashUtils {
    private static final long FNV_OFFSET_BASIS = 0xcbf29ce484222325L;
    private static final long FNV_PRIME = 0x100000001b3L;

    /**
     * 64-bit FNV-1a of the text's UTF-8 bytes, as 16 lowercase hex digits.
     */
    public static String hash64Hex(String text) {
        long hash = FNV_OFFSET_BASIS;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hash ^= (b & 0xff);
            hash *= FNV_PRIME;
        }
        return String.format("%016x", hash);
    }
}
