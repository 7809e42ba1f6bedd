/*
 * Supplies coordinates and address details from three sources: the live fix held by AppDelegate, a
 * Geocoder lookup of that fix, and a geolocation response fetched over HTTP. requestLocation
 * starts that fetch, and saveLocation stores such a response both whole and as separate latitude
 * and longitude strings. getCurrentLocation prefers the live fix and uses the stored response when
 * the fix has no address or there is no fix. It ends at 0,0 when neither source can be read.
 */
package com.torberio.bagibagi.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.util.AppLogger;
import com.torberio.bagibagi.util.LogLevel;
import com.torberio.requestlib.ScoopRequestManager;
import com.torberio.requestlib.callback.RequestCallback;
import com.torberio.requestlib.model.RequestModel;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that read the location held by AppDelegate and the geolocation response cached in
 * the "com.torberio.pulsa" preferences.
 */
public class LocationUtils {

	public static String countryKey = "country";
	public static String countryCodeKey = "code_alpha2";

	public static List<Address> getAddressList(double latitude, double longitude, Context ctx) {
		Geocoder gcd = new Geocoder(ctx);
        List<Address> addresses = null;
		try {
			// Asks for at most one result; an IOException leaves the list null, so callers get
			// null, an empty list or one address.
			addresses = gcd.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return addresses;
	}
	
	public static double getLatitude(Context context) {
		AppDelegate globalVariable = (AppDelegate) context.getApplicationContext();
		// A missing fix reads as 0, which looks the same as a real zero coordinate; hasLocation
		// tells the two apart.
		return globalVariable.getLocation() == null ? 0 : globalVariable.getLocation().getLatitude();
	}
	
	public static double getLongitude(Context context) {
		AppDelegate globalVariable = (AppDelegate) context.getApplicationContext();
		return globalVariable.getLocation() == null ? 0 :globalVariable.getLocation().getLongitude();
	}

	public static String getPostalCode(List<Address> addresses) {
		// Only the first address is used. Null or empty input gives an empty string, while a
		// present address can still return null for a missing postal code.
		if (addresses != null && (addresses.isEmpty() == false)) {
			return addresses.get(0).getPostalCode();
		}
		return "";
	}

	public static String getAddressLine(List<Address> addresses) {
		if (addresses != null && (addresses.isEmpty() == false)) {
			return addresses.get(0).getAddressLine(0);
		}
		return "";
	}
	

	public static Location getCurrentLocation(){
		double lat = 0;
		double lng = 0;
		// once the stored latitude is read, a missing longitude keeps it
		boolean latitudeRead = false;
		
		try{
			if(hasLocation(AppDelegate.getContext())){
				lat = getLatitude(AppDelegate.getContext());
				lng = getLongitude(AppDelegate.getContext());
				
				Log.d("getHeaders","GPS--> :"+lat+","+lng);

				List<Address> addresses = getAddressList(lat, lng, AppDelegate.getContext());
				// A fix with no address is replaced by the cached coordinates. If they cannot be
				// read, the catch below keeps the live values.
				if( addresses == null || addresses.isEmpty()){
			        SharedPreferences sharedPrefs = AppDelegate.getContext().getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
			        // With nothing stored, the default "ID" is not a JSON object, so parsing
			        // throws.
			        String savedLocation = sharedPrefs.getString("pref.pulsa.json.location", "ID");
			        JSONObject jObject = new JSONObject(savedLocation);
			        
			        JSONObject location = jObject.getJSONObject("location");
			        lat = location.getDouble("latitude");
			        latitudeRead = true;
			        lng = location.getDouble("longitude");
				}
			}else{
				// With no live fix, the stored response is the only source; the same "ID" default
				// leads into the catch below when nothing is stored.
				SharedPreferences sharedPrefs = AppDelegate.getContext().getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		        String savedLocation = sharedPrefs.getString("pref.pulsa.json.location", "ID");
		
		        JSONObject jObject = new JSONObject(savedLocation);
		        JSONObject location = jObject.getJSONObject("location");
		        lat = location.getDouble("latitude");
		        latitudeRead = true;
		        lng = location.getDouble("longitude");
			}
		}catch(JSONException e){
			e.printStackTrace();
			if (hasLocation(AppDelegate.getContext())) {
				// the live fix stands when its cached replacement cannot be read
				lat = getLatitude(AppDelegate.getContext());
				lng = getLongitude(AppDelegate.getContext());
			} else {
				if (!latitudeRead) {
					lat = 0;
				}
				lng = 0;
			}
		}
		// The provider name is empty, and the accuracy of 100 metres is set the same whichever
		// source supplied the coordinates.
		Location loc = new Location("");
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAccuracy(100);
		return loc;
	}

	
	public static boolean hasLocation(Context context) {
		AppDelegate globalVariable = (AppDelegate) context.getApplicationContext();
		return globalVariable.getLocation() != null;
	}

	public static void requestLocation(Context ctx, RequestCallback cb){
    	RequestModel model = new RequestModel();
    	model.setBaseUrl("http://geo-service.example/");
    	model.setEndPointUrl("scoopgs/geolocations/autodetect/");
    	// The response is not stored here; getCurrentLocation can use it only after it is passed
    	// to saveLocation.
    	ScoopRequestManager manager = new ScoopRequestManager("RETREIVE_LOCATION_TAG", ctx, model, cb);
    	manager.requestGET();
    }

	public static void saveLocation(JSONObject response, Context ctx){
    	AppLogger.logMessage(LogLevel.info, "scoopgs success", "pulsa scoopgs response: "+response.toString(), null);
        SharedPreferences sharedPrefs = ctx.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The full response is staged before parsing, so it is still saved when its location part
        // is missing or unreadable.
        editor.putString("pref.pulsa.json.location", response.toString());

        try {
	        JSONObject jObject = response.getJSONObject("location");
			String latitude = jObject.getString("latitude");
			String longitude = jObject.getString("longitude");
			
	        editor.putString("pref.pulsa.json.location.latitude", latitude);
	        editor.putString("pref.pulsa.json.location.longitude", longitude);
        } catch (JSONException e) {
			e.printStackTrace();
		}
        
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
	
}
