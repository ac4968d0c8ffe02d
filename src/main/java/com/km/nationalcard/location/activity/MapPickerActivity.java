/*
 * Finds a position once: a saved GPS fix, else a saved network fix, else the first live GPS fix,
 * and each fix passes through onLocationChanged, which stores it, builds the street text and shows
 * it. The send button reads the stored location and street when tapped, and ChatActivity turns the
 * returned extras into a location message.
 */
package com.km.nationalcard.location.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.km.nationalcard.application.JGApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Where I am, to send in a chat: the device's position (last known, or the next fix) and its
 * street from the geocoder. No map is drawn. "发送位置" returns result 25 with latitude, longitude,
 * the zoom ("mapview"), the street and the snapshot path ("path", none here).
 */
public class MapPickerActivity extends Activity implements LocationListener {
    private static final int ZOOM = 16;
    private LocationManager manager;
    private Location location;
    private String street = "";

    /**
     * Lint's permission check is silenced; ChatActivity opens this screen only after
     * ACCESS_FINE_LOCATION is granted.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.km.nationalcard.R.layout.activity_map_picker);
        findViewById(com.km.nationalcard.R.id.btnSendLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(JGApplication.Companion.getRESULT_CODE_SEND_LOCATION(), new Intent().putExtra("latitude", location.getLatitude()).putExtra("longitude", location.getLongitude())
                        .putExtra("mapview", ZOOM).putExtra("street", street).putExtra("path", ""));
                finish();
            }
        });
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null) last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Without a saved fix, GPS updates are requested with no minimum time or distance, so
        // every new fix runs onLocationChanged again until onDestroy removes the listener.
        if (last != null) onLocationChanged(last);
        else manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location l) {
        location = l;
        // Coordinates first, as the fallback street text; Locale.US keeps a dot as the decimal
        // mark, so 31.2304, 121.4737 gives "31.23040, 121.47370".
        street = String.format(Locale.US, "%.5f, %.5f", l.getLatitude(), l.getLongitude());
        // The geocoder's first address line replaces the coordinates only when it exists; a failed
        // or empty lookup keeps the coordinate text.
        try {
            List<Address> found = new Geocoder(this).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) street = found.get(0).getAddressLine(0);
        } catch (IOException | RuntimeException ignored) {
        }
        ((TextView) findViewById(com.km.nationalcard.R.id.tvAddress)).setText(street);
        // The send button is switched on only after a position has been stored.
        findViewById(com.km.nationalcard.R.id.btnSendLocation).setEnabled(true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        manager.removeUpdates(this);
        super.onDestroy();
    }
}
