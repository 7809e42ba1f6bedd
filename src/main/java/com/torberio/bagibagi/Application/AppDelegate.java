/*
 * Application subclass that publishes itself as a static context, installs MultiDex before startup
 * continues, and, when fine-location permission is already granted at launch, asks the location
 * service for updates and keeps a current fix. Location state lives in two instance fields.
 * startLocationUpdates seeds location from the last known GPS fix, falling back to network, and
 * onLocationChanged replaces it with the first non-null fix delivered and then unregisters, so
 * each start yields one live update. getTracker lazily builds analytics trackers into a
 * caller-supplied map keyed by tracker type.
 */
package com.torberio.bagibagi.Application;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.PermissionHelper;
import com.torberio.bagibagi.manager.analytics.TrackerType;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AppDelegate extends Application implements LocationListener {

    /**
     * Assigned in onCreate, so it is null until the Application has been created; static callers
     * must not read it earlier.
     */
    public static Context context;

    public static Context getContext() {
        return context;
    }

    private LocationManager locationManager;
    private Location location;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // Without the permission no updates are requested and location stays null unless
        // startLocationUpdates is called later.
        boolean hasPermission = PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission)
            startLocationUpdates();

    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the secondary dex files are installed before
        // onCreate and the classes it loads run.
        MultiDex.install(this);
    }

    /**
     * Synchronized on the class, so concurrent first requests for one type build a single tracker.
     * The map belongs to the caller and is filled once per type. APP_TRACKER is built from a
     * literal property ID and every other type from the analytics XML config. Each new tracker has
     * advertising-ID collection enabled.
     */
    synchronized public static Tracker getTracker(TrackerType trackerId, HashMap<TrackerType, Tracker> trackers) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker tracker;
            if (trackerId == TrackerType.APP_TRACKER) {
                tracker = analytics.newTracker("UA-XXXXXXXX-X");
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.analytics);
            } else {
                tracker = analytics.newTracker(R.xml.analytics);
            }
            tracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, tracker);

        }
        return trackers.get(trackerId);
    }



    /**
     * May be null when permission was missing at launch, no cached fix existed, or no update has
     * arrived yet.
     */
    public Location getLocation(){
        return location;
    }


    public void startLocationUpdates() {
         locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // if GPS Enabled get lat/long using GPS Services
        if(isGPSEnabled){

            // A minimum time and distance of zero ask for every update; this one listener serves
            // both providers.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0,
                    0,
                    this);

        }
        if (isNetworkEnabled) {

            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0,

                    this);
        }


            // Runs whichever providers are enabled. The cached GPS fix is preferred, and the
            // network fix is read only when GPS has none.
            location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(location == null){
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
    }


    @Override
    public void onLocationChanged(Location location) {
        Log.i("","Location:" + location.getLatitude());
        // The first fix from either provider is kept, and removeUpdates drops this listener from
        // both providers, so later fixes are not delivered.
        if(location != null){
            this.location = location;
            locationManager.removeUpdates(this);
        }
    }

    /**
     * This callback and the two below only log; none of them changes the stored location.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("","Location: onStatusChanged" + extras.toString());

    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("","Location: onProviderEnabled" + provider);

    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i("","Location: onProviderDisabled" + provider);

    }
}
