package com.amap.api.location;

/**
 * Stand-in for the location SDK's fix (a device can't be had here): a city and its province.
 */
public class AMapLocation {
    private final String city;
    private final String province;

    public AMapLocation(String city, String province) {
        this.city = city;
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
