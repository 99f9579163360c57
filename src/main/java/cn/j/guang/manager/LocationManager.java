package cn.j.guang.manager;

import android.content.Context;
import android.location.Location;

import java.util.Date;

import cn.j.guang.DailyNew;
import cn.j.guang.library.util.PrefUtil;

/**
 * Keeps the user's last known position for location-based content. It reads the newest position
 * the system already has (no fix is requested) and stores it with the time of the check, which
 * the home feed reads to check at most every 30 minutes.
 */
public class LocationManager {

    public static void update() {
        android.location.LocationManager manager = (android.location.LocationManager) DailyNew.appContext
                .getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                Location location;
                try {
                    location = manager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    // No location permission: this provider tells nothing.
                    continue;
                }
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        if (best != null) {
            PrefUtil.put("Location_Latitude", String.valueOf(best.getLatitude()));
            PrefUtil.put("Location_Longitude", String.valueOf(best.getLongitude()));
        }
        PrefUtil.put("Member-lbs-time", new Date().getTime());
    }
}
