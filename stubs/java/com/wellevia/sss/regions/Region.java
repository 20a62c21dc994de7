/*
 * Stand-in for com.amazonaws.regions.Region as renamed in the project's fork of the AWS Android S3
 * SDK (can't be had): the region a client talks to.
 */
package com.wellevia.sss.regions;

public final class Region {
    private final Regions regions;

    private Region(Regions regions) {
        this.regions = regions;
    }

    public static Region getRegion(Regions regions) {
        return new Region(regions);
    }

    public String getName() {
        return regions.getName();
    }
}
