package com.km.nationalcard.pickerimage.utils;

import java.util.UUID;

public class StringUtil {
    /** A random name: 32 hex digits. */
    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
