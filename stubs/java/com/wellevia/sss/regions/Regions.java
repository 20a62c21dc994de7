/*
 * Stand-in for com.amazonaws.regions.Regions as renamed in the project's fork of the AWS Android
 * S3 SDK (can't be had). The fork's list of region names is not known, so any name is taken as it
 * is.
 */
package com.wellevia.sss.regions;

public final class Regions {
    private final String name;

    private Regions(String name) {
        this.name = name;
    }

    public static Regions fromName(String regionName) {
        return new Regions(regionName);
    }

    public String getName() {
        return name;
    }
}
