package com.evdenor.xnappsalesng.activities;

import java.io.File;
import java.io.FileFilter;

/**
 * The customer profile photos in their folder: files named "routeKey_customerCode.jpg".
 */
public final class ProfileImageFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".jpg");
    }
}
