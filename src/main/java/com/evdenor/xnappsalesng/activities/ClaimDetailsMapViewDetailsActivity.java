/*
 * Plots either a whole round or a single customer visit on a Google map. onCreate picks the mode
 * from IsMapButtonClick: true reads the whole visit list under CustomerClaimDetails, false reads
 * one Report under claimDetails. It then asks the map fragment for the map asynchronously.
 * onMapReady keeps the map and either draws at once or first requests fine-location permission; in
 * that case onRequestPermissionsResult draws once the permission is granted. showLocations adds
 * start and end markers, centres the camera between the start and end points at zoom 5, and makes
 * a tap on a marker's info window open a dialog with its title and snippet.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.model2.Report;
import com.google.android.gms.maps.CameraUpdateFactory;
import app.util.CommonUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public class ClaimDetailsMapViewDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady. showLocations is reached only after that, through onMapReady or
     * through the permission result.
     */
    public GoogleMap googleMap;
    /**
     * Only one of roundDetails and claimDetail is filled, chosen by isMapButtonClick, and
     * showLocations reads the same one using the same flag.
     */
    public ArrayList<Report> roundDetails;
    public Report claimDetail;
    public boolean isMapButtonClick;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        try{
            if (getIntent() != null) {
                isMapButtonClick = getIntent().getBooleanExtra("IsMapButtonClick",false);
                if(isMapButtonClick){
                    // Unchecked cast back to the ArrayList<Report> that
                    // ClaimDetailsMapViewActivity puts under this key.
                    roundDetails = (ArrayList<Report>) getIntent().getSerializableExtra("CustomerClaimDetails");
                } else
                    claimDetail = (Report)getIntent().getSerializableExtra("claimDetails");
            }
        }catch (Exception e) {
            AppLogger.logException("initVariable", e, getClass().getSimpleName(), true);
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        try{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is the value onRequestPermissionsResult tests for. Nothing is
                // drawn until the user answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }else {
                showLocations();
            }
        } catch (Exception e){
            AppLogger.logException("onMapReady", e, getClass().getSimpleName(), true);
        }
    }

    public final void showLocations() {
        try {
            LatLng point;
            // Report fields follow the mapping set in ClaimDetailsMapViewActivity.loadMapData.
            // rate/tax are the visit start X/Y and fee/minX the visit end X/Y, with X passed as
            // latitude and Y as longitude.
            if(!isMapButtonClick) {
                // Creating a marker
                MarkerOptions markerOptions = new MarkerOptions();
                point = new LatLng(claimDetail.rate, claimDetail.tax);

                markerOptions.position(point);
                markerOptions.title("Customer Start Point");
                // Both markers of a visit carry the same snippet: the customer name and the visit
                // start time as dd/MM/yyyy HH:mm:ss.
                markerOptions.snippet(claimDetail.countryCode + "\n" + CommonUtils.convertDateFormat(claimDetail.countryName,"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy HH:mm:ss"));
                googleMap.addMarker(markerOptions);

                markerOptions = new MarkerOptions();
                point = new LatLng(claimDetail.fee, claimDetail.minX);

                // Setting the position for the marker
                markerOptions.position(point);
                markerOptions.title("Customer End Point");
                markerOptions.snippet(claimDetail.countryCode + "\n" + CommonUtils.convertDateFormat(claimDetail.countryName,"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy HH:mm:ss"));
                googleMap.addMarker(markerOptions);

                // The camera centres on the midpoint of start and end: start (10, 20) and end (12,
                // 24) give (11, 22).
                point = new LatLng((claimDetail.rate + claimDetail.fee)/2,(claimDetail.tax+claimDetail.minX )/2);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point,5));
            }
            else{
                // Creating a marker
                MarkerOptions markerOptions = new MarkerOptions();
                // The round start and end points come from the first element alone, since every
                // row repeats the round's values.
                point = new LatLng(roundDetails.get(0).minY, roundDetails.get(0).maxX);

                // Setting the position for the marker
                markerOptions.position(point);
                markerOptions.title("Round Start Point");
                markerOptions.snippet("Round Start Day \n" + CommonUtils.convertDateFormat(roundDetails.get(0).regionCode,"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy HH:mm:ss"));
                googleMap.addMarker(markerOptions);

                markerOptions = new MarkerOptions();
                point = new LatLng(roundDetails.get(0).maxY, roundDetails.get(0).zoom);

                // Setting the position for the marker
                markerOptions.position(point);
                markerOptions.title("Round End Point");
                markerOptions.snippet("Round End Day \n" + CommonUtils.convertDateFormat(roundDetails.get(0).regionName,"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy HH:mm:ss"));
                googleMap.addMarker(markerOptions);

                // Each visit adds two markers, so a round of n visits shows 2n + 2 markers in all.
                for (Report customerClaim : roundDetails) {
                    markerOptions = new MarkerOptions();
                    point = new LatLng(customerClaim.rate, customerClaim.tax);
                    // Setting the position for the marker
                    markerOptions.position(point);
                    markerOptions.title("Customer Start Point");
                    markerOptions.snippet(customerClaim.countryCode + "\n" + CommonUtils.convertDateFormat(customerClaim.countryName,"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy HH:mm:ss"));
                    googleMap.addMarker(markerOptions);

                    markerOptions = new MarkerOptions();
                    point = new LatLng(customerClaim.fee, customerClaim.minX);
                    // Setting the position for the marker
                    markerOptions.position(point);
                    markerOptions.title("Customer End Point");
                    markerOptions.snippet(customerClaim.countryCode + "\n" + CommonUtils.convertDateFormat(customerClaim.countryName,"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy HH:mm:ss"));
                    this.googleMap.addMarker(markerOptions);
                }

                // Centres on the midpoint of the round's start and end points, not of the customer
                // visits.
                point = new LatLng((roundDetails.get(0).minY + roundDetails.get(0).maxY)/2,(roundDetails.get(0).maxX+roundDetails.get(0).zoom)/2);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point,5));
            }
            // Registered after the markers. No marker added here gets a tag, so every info-window
            // tap opens the dialog.
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(final Marker marker) {

                    try {
                        // Show the marker details in a dialog when it has no tag
                        if(marker.getTag() == null || marker.getTag().toString().isEmpty()) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ClaimDetailsMapViewDetailsActivity.this);
                            dialog.setTitle(marker.getTitle());
                            dialog.setMessage(marker.getSnippet());
                            dialog.show();

                        }
                    } catch (NumberFormatException nfe) {
                        AppLogger.logException("onMarkerClick", nfe, getClass().getSimpleName(), true);
                    }
                }
            });
        } catch(Exception e){
            AppLogger.logException("showLocations", e, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the answer to the request made in onMapReady is handled.
        if (requestCode == 1) {
            // grantResults can be empty when the request is cancelled, which counts as a denial;
            // on denial no markers are drawn.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                showLocations();
            } else {
                // Permission denied
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
