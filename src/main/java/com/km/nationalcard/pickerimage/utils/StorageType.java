package com.km.nationalcard.pickerimage.utils;

/**
 * Kinds of files the app writes, each in its own folder under the storage root.
 */
public enum StorageType {
    /** Short-lived files, such as a photo being taken before it is sent. */
    TYPE_TEMP("temp/");

    private final String storageDirectoryPath;

    StorageType(String storageDirectoryPath) {
        this.storageDirectoryPath = storageDirectoryPath;
    }

    String getStoragePath() {
        return storageDirectoryPath;
    }
}
