/*
 * Requests a single location fix and saves it through MySharedPrefsMgr as "latitude" and
 * "longitude" strings. location() checks permissions, builds a helper and calls startLocation.
 * startLocation subscribes one shared listener to every provider. The first fix from any provider
 * stores the coordinates and unsubscribes that listener from all providers at once.
 */
package com.obrefen.dace.utils;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationHelper {

    private LocationManager locationManager=null;

    public LocationHelper(Context ctx){
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    private void startLocation(){
        List<String> matchingProviders = locationManager.getAllProviders();
        for (String provider: matchingProviders) {
            // Asks for at least 25 seconds and 10 meters between updates. Because every provider
            // reports to the same listener, one removeUpdates call cancels them all.
            locationManager.requestLocationUpdates(provider, 25000, 10, networkListener);
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * startLocation is called.
     */
    private LocationListener networkListener = new LocationListener() {
        public void onProviderDisabled(String provider){
            DaceLog.i("LocationHelper","Provider " + provider + " disabled.");
        }
        public void onProviderEnabled(String provider){
            DaceLog.i("LocationHelper", "Provider " + provider + " enabled.");
        }
        public void onStatusChanged(String provider, int status, Bundle extras){
            DaceLog.i("LocationHelper", "Provider " + provider + " status changed.");
        }
        public void onLocationChanged(Location location){
            try {
                double geoLat = location.getLatitude();
                double geoLng = location.getLongitude();
                MySharedPrefsMgr.setString("latitude", Double.toString(geoLat));
                MySharedPrefsMgr.setString("longitude", Double.toString(geoLng));
            } catch(Throwable e) {
                DaceLog.e("LocationHelper",e.getMessage(),e);
            }finally{
                // Placed in finally so the subscription ends even if saving fails, which makes
                // each helper one-shot.
                locationManager.removeUpdates(this);
            }
        }
    };

    public static void location(Context ctx) {
        try {
            // The gate checks the two Wi-Fi permissions. Any exception from the location service,
            // such as a SecurityException, is caught below and only logged.
            if(CommonUtils.checkPermissions(ctx, Manifest.permission.ACCESS_WIFI_STATE)&&
                    CommonUtils.checkPermissions(ctx, Manifest.permission.CHANGE_WIFI_STATE)) {
                LocationHelper helper = new LocationHelper(ctx);
                helper.startLocation();
            } else {
                DaceLog.i("LocationHelper","lost----> "+Manifest.permission.ACCESS_WIFI_STATE+"or"+Manifest.permission.CHANGE_WIFI_STATE+"or"+Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }catch(Throwable t) {
            DaceLog.e("LocationHelper", t.getMessage(), t);
        }
    }
}
