package org.garlebex.hms.media;

/**
 * Device type passed to the ad requests.
 */
public class DeviceType {
    public static final int PHONE = 4;
}
