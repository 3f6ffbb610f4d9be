/*
 * Static helpers for a location-aware task app. They show toasts, reverse-geocode a point into one
 * address string, read the device's last known position and check for a connected network.
 * Positions move between Location doubles in degrees and GeoPoint ints in microdegrees by scaling
 * with 1E6. Several methods show toasts as a side effect, so they need a Context that can display
 * them.
 */
package ca.fenvato.android.todonearby.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import ca.fenvato.android.todonearby.R;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Util
{

	/**
	 * Coordinates in microdegrees, as GeoPoint expects.
	 */
	public static final GeoPoint OTTAWA_GEO_POINT = new GeoPoint( 45424419, -75697861 );

	public static void toast( Context ctx, CharSequence text )
	{
		Toast toast = Toast.makeText( ctx, text, Toast.LENGTH_LONG );
		toast.show();
	}

	public static String getStrAddressByLocation( Context ctx, Location location )
	{
		GeoPoint geoPoint = getGeoPointByLatLng( location.getLatitude(), location.getLongitude() );
		return getStrAddressByGeoPoint( ctx, geoPoint );
	}

	/**
	 * Returns null if the geocoder throws IOException, and an empty string if it finds no address.
	 * Otherwise it returns every line of the first match, each followed by a space. For example,
	 * lines "1 Main St" and "City" give "1 Main St City ".
	 */
	public static String getStrAddressByGeoPoint( Context ctx, GeoPoint geoPoint )
	{
		String strAddress = null;
		Address address;
		Geocoder gc = new Geocoder( ctx, Locale.getDefault() );

		try
		{
			// Divides the E6 ints by 1E6 to get the degree values the Geocoder takes, and asks for
			// at most one result.
			List<Address> addresse_list = gc.getFromLocation( geoPoint.getLatitudeE6() / 1E6,
					geoPoint.getLongitudeE6() / 1E6, 1 );
			strAddress = "";
			if ( addresse_list.size() > 0 )
			{
				address = addresse_list.get( 0 );

				for ( int i = 0; i <= address.getMaxAddressLineIndex(); i++ )
				{
					strAddress += address.getAddressLine( i ) + " ";
				}
			}
			Toast.makeText( ctx, strAddress, Toast.LENGTH_SHORT ).show();

		} catch ( IOException e )
		{
			e.printStackTrace();
		}

		return strAddress;
	}

	@Deprecated
	public static Location getLastKnownLocation( LocationManager locationManager )
	{
		Criteria criteria = new Criteria();
		criteria.setAccuracy( Criteria.ACCURACY_FINE );
		criteria.setAltitudeRequired( false );
		criteria.setBearingRequired( false );
		criteria.setCostAllowed( true );
		criteria.setPowerRequirement( Criteria.POWER_LOW );
		// The true argument limits the choice to enabled providers, so this returns null when none
		// of them qualifies.
		String provider = locationManager.getBestProvider( criteria, true );
		if ( provider == null )
		{
			return null;
		}
		return locationManager.getLastKnownLocation( provider );
	}

	public static GeoPoint getLastKnownGeoPoint( Context ctx, LocationManager locationManager )
	{
		GeoPoint geoPoint;
		String str_best_provider;

		Criteria criteria = new Criteria();
		criteria.setAccuracy( Criteria.ACCURACY_FINE );
		criteria.setPowerRequirement( Criteria.POWER_LOW );
		str_best_provider = locationManager.getBestProvider( criteria, true );

		if ( str_best_provider == null )
		{
			// With no matching enabled provider, it still asks for GPS's cached fix. That fix may
			// be null, which the else branch below handles.
			str_best_provider = LocationManager.GPS_PROVIDER;
		}

		Location location = locationManager.getLastKnownLocation( str_best_provider );
		if ( location != null )
		{
			// intValue truncates toward zero: 45.4244193 × 1E6 = 45424419.3 becomes 45424419.
			Double geoLat = location.getLatitude() * 1E6;
			Double geoLng = location.getLongitude() * 1E6;
			geoPoint = new GeoPoint( geoLat.intValue(), geoLng.intValue() );

			// Tells the user which kind of source produced the fix. Other providers get no
			// message.
			if ( location.getProvider().equalsIgnoreCase( LocationManager.GPS_PROVIDER ) )
			{
				Util.toast( ctx, ctx.getString( R.string.msg_info_gps_is_used ) );
			}
			else if ( location.getProvider().equalsIgnoreCase( LocationManager.NETWORK_PROVIDER ) )
			{
				Util.toast( ctx, ctx.getString( R.string.msg_info_wireless_network_is_used ) );
			}
		}
		else
		{
			geoPoint = null;
			Util.toast( ctx,
					ctx.getString( R.string.msg_err_gps_your_current_location_is_temporarily_unavailable ) );
		}

		return geoPoint;
	}

	private static GeoPoint getGeoPointByLatLng( double latitude, double longitude )
	{

		GeoPoint geoPoint;

		// The cast truncates toward zero, so -75.6978615 becomes -75697861, not -75697862.
		int latitude_int = (int) ( latitude * 1E6 );
		int longitude_int = (int) ( longitude * 1E6 );

		geoPoint = new GeoPoint( latitude_int, longitude_int );

		return geoPoint;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the service is
	 * missing, the list is null, or nothing is connected.
	 */
	public static boolean isNetworkAvailable( Context ctx )
	{
		ConnectivityManager cMgr = (ConnectivityManager) ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
		if ( cMgr == null )
		{
			Log.w( "tag", "couldn't get connectivity manager" );
		}
		else
		{
			NetworkInfo[] info = cMgr.getAllNetworkInfo();
			if ( info != null )
			{
				for ( int i = 0; i < info.length; i++ )
				{
					if ( info[i].getState() == NetworkInfo.State.CONNECTED )
					{
						return true;
					}
				}
			}
		}
		return false;
	}
}
