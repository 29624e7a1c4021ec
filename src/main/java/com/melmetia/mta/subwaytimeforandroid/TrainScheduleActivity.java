/*
 * Shows a list of nearby subway stations and their train activity, fetched through an IMTAService
 * built from a fixed list of GTFS feed URLs. LoadSubwayService, an AsyncTask, runs each full load:
 * it checks connectivity, builds the service once and picks the last known location or a fixed
 * default. It then queries the nearest stations and either fills the list or shows a blocking
 * dialog. Loads start from onResume while location permission is held, from the swipe-to-refresh
 * gesture and from the refresh menu item. A location finder started by getLocationAndShowResults
 * feeds oneShotLastLocationUpdateListener, which requeries in the background and refills the
 * adapter a load created. Both paths share serviceStatus, subwayService, resultsAdapter and
 * lastKnownLocation, and location and screen events are reported to Mixpanel.
 */
package com.melmetia.mta.subwaytimeforandroid;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melmetia.mta.data.exception.MtaConnectionFailedException;
import com.melmetia.mta.data.exception.StreamReadException;
import com.melmetia.mta.model.StationActivityDetails;
import com.melmetia.mta.service.IMTAService;
import com.melmetia.mta.service.MTAService;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.radioactiveyak.location_best_practices.utils.PlatformSpecificImplementationFactory;
import com.radioactiveyak.location_best_practices.utils.base.ILastLocationFinder;
import com.radioactiveyak.location_best_practices.utils.constants.LocationConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainScheduleActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Number of stations requested per query, used by both the full load and the location
     * listener.
     */
    private static final int NUMBER_OF_STATIONS = 20;

    /**
     * Handed to MTAService only when the service is first built; the entries differ only in
     * feed_id.
     */
    private static final String[] GTFS_URL_LIST =   {
            "http://datamine.mta.info/mta_esi.php?key=YOUR_MTA_API_KEY&feed_id=1",
            "http://datamine.mta.info/mta_esi.php?key=YOUR_MTA_API_KEY&feed_id=26", "http://datamine.mta.info/mta_esi.php?key=YOUR_MTA_API_KEY&feed_id=16",
            "http://datamine.mta.info/mta_esi.php?key=YOUR_MTA_API_KEY&feed_id=21", "http://datamine.mta.info/mta_esi.php?key=YOUR_MTA_API_KEY&feed_id=2"
    };
    private static final String TAG = TrainScheduleActivity.class.getCanonicalName();
    /**
     * Reference point for the listener's minimum-distance check, written only by the listener
     * after a query attempt while the service is ready.
     */
    private Location lastKnownLocation = null;
    /**
     * Created by LoadSubwayService.onPostExecute on a successful load; the listener only refills
     * it and logs an error while it is still null.
     */
    private TrainScheduleResultsAdapter resultsAdapter = null;
    private ListView resultsList;
    private SwipeRefreshLayout listSwipeRefreshLayout;
    /**
     * Reset to UNAVAILABLE at the start of every load and set on the background thread; read by
     * the load's onPostExecute and by the listener, which queries only when it is SERVICE_READY.
     */
    private MtaServiceInitializationResult serviceStatus = MtaServiceInitializationResult.UNAVAILABLE;
    /**
     * Built lazily by setupService and then reused by every later load and by the listener.
     */
    private IMTAService subwayService;
    /**
     * Stays null until getLocationAndShowResults runs, which happens only once location permission
     * is held.
     */
    private ILastLocationFinder lastLocationFinder;
    /**
     * Kept in a field so the dialog's exit button can dismiss it.
     */
    AlertDialog alertDialog;

    /**
     * Wires the list and swipe-to-refresh, then starts the location finder if permission is
     * already held; the data itself is loaded by onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_schedule);
        setSupportActionBar((Toolbar)findViewById(R.id.appbar));


        resultsList = ((ListView) findViewById(R.id.results_list));
        listSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        listSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                MixpanelAPI.getInstance(TrainScheduleActivity.this.getApplicationContext(), TrainScheduleActivity.this.getString(R.string.mixpanel_api_key)).track("User asked to refresh from swipe");

                // The spinner is cleared only in the SERVICE_READY branch of
                // LoadSubwayService.onPostExecute; on failure a dialog is shown instead.
                listSwipeRefreshLayout.setRefreshing(true);
                new LoadSubwayService().execute();
            }
        });


        LocationRequester requester = new LocationRequester(this);
        // Without permission nothing starts here; the finder is started later by
        // onRequestPermissionsResult or onResume once permission exists.
        if ( requester.checkLocationPermission() ) {
            MixpanelAPI.getInstance(this, getString(R.string.mixpanel_api_key)).track("TrainScheduleActivity - Location Permission Granted");
            getLocationAndShowResults();
        } else {
            MixpanelAPI.getInstance(this, getString(R.string.mixpanel_api_key)).track("TrainScheduleActivity - Location Permission Denied");
        }
    }

    /**
     * Cancels the location finder only when the activity is really finishing, so an ordinary pause
     * leaves location updates registered.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (isFinishing()){
            if (lastLocationFinder != null) {
                lastLocationFinder.cancel();
            }
            MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_api_key)).track("Finished viewing - User has left");
        }
    }

    /**
     * Gets a platform-specific finder and registers the listener on it; later location changes
     * then arrive at oneShotLastLocationUpdateListener.
     */
    private void getLocationAndShowResults() {
        lastLocationFinder = PlatformSpecificImplementationFactory.getLastLocationFinder(this);
        lastLocationFinder.setChangedLocationListener(oneShotLastLocationUpdateListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
        // A granted result is checked again against ACCESS_FINE_LOCATION before the finder starts;
        // an empty or denied result shows the request dialog again, so each refusal leads to
        // another prompt.
        switch (requestCode) {
            // Only the location request is handled; results for any other code are ignored.
            case LocationRequester.REQUEST_CODE: {
                //if located permission asked and user responded
                if ( grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ){

                    //check if the permission is granted - if it is, get the locations, otherwise do nothing and
                    //hope the user eventually agrees
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){

                        MixpanelAPI.getInstance(this, getString(R.string.mixpanel_api_key)).track("TrainScheduleActivity - user agreed to location permission");
                        getLocationAndShowResults();
                    }
                }
                else {
                    MixpanelAPI.getInstance(this, getString(R.string.mixpanel_api_key)).track("TrainScheduleActivity - user declined location permission, asking again");

                    LocationRequester.showRequestLocationPermissionDialog(this);
                }

                return;
            }

        }
    }

    /**
     * Builds the service only when none exists; if construction throws, the field stays null and
     * the next load tries again, while the exception reaches LoadSubwayService, which records
     * FAILED_EXCEPTION.
     */
    private void setupService() throws StreamReadException, MtaConnectionFailedException {
        if ( subwayService == null ) {
            subwayService = new MTAService(this, GTFS_URL_LIST );
        }
    }

    /**
     * Only onLocationChanged does work; status and provider callbacks are intentionally empty.
     */
    protected LocationListener oneShotLastLocationUpdateListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}




        /**
         * this finds relevant info based on the new location and updates the UI.
         * Called when location changes.
         *
         * @param location new location received
         */
        @Override
        public void onLocationChanged(final Location location) {
            // The station query runs off the UI thread because it can fail on the connection;
            // results are applied to the adapter on the UI thread in onPostExecute.
            new AsyncTask<Void, Void, List<StationActivityDetails>>() {
                @Override
                protected List<StationActivityDetails> doInBackground(Void... params) {
                    List<StationActivityDetails> retVal = null;

                    //don't do anything if the new location is closer than LOCATION_CHECK_MIN_DISTANCE
                    //to the last known location
                    if ( lastKnownLocation != null
                            && location.distanceTo(lastKnownLocation) < LocationConstants.LOCATION_CHECK_MIN_DISTANCE){
                        Log.i(TAG, "New location not a significant improvment on last known location, not updating");
                    }
                    else if ( serviceStatus == MtaServiceInitializationResult.SERVICE_READY ) {

                        try{
                            retVal = subwayService.getStationsActivitiesByLocation(location.getLatitude(), location.getLongitude(), NUMBER_OF_STATIONS);
                        }
                        catch (MtaConnectionFailedException ex){
                            Log.e(TAG, "New location received when trying to update, got an exception:", ex);
                        }

                        // Recorded even when the query threw, so the same spot is not queried
                        // again until the user moves at least LOCATION_CHECK_MIN_DISTANCE away.
                        lastKnownLocation = location;
                    }
                    else {
                        Log.w(TAG, "Can't update - service not yet ready. Got new location ([lat:" + location.getLatitude() + ", lon:" + location.getLongitude() + "] Accuracy:" + location.getAccuracy() + ")" );

                    }

                    // Every received fix is reported, whichever branch ran above.
                    postLocToMixpanel("UPDATED", location.getLatitude(), location.getLongitude(), location.getAccuracy());

                    return retVal;
                }

                @Override
                protected void onPostExecute(List<StationActivityDetails> result) {
                    super.onPostExecute(result);
                    // A null result means the fix was skipped, the service wasn't ready or the
                    // query failed; the list then keeps its current rows.
                    if (result != null ) {
                        if(resultsAdapter != null) {
                            resultsAdapter.clear();
                            // The bulk addAll is used only where SUPPORTS_HONEYCOMB says the
                            // platform has it; otherwise rows are added one by one.
                            if (LocationConstants.SUPPORTS_HONEYCOMB) {
                                resultsAdapter.addAll(result);
                            }
                            else {
                                for (StationActivityDetails details : result) {
                                    resultsAdapter.add(details);
                                }
                            }

                            Log.i(TAG, "Got new location ([lat:" + location.getLatitude() + ", lon:" + location.getLongitude() + "] Accuracy:" + location.getAccuracy() + "), notifying the UI that the data set has changed" );

                        }
                        else{
                            Log.e(TAG, "Results adapter was null, could not update.");
                        }
                    }
                    else {
                        Log.i(TAG, "No new results found");
                    }
                }
            }.execute();
        }
    };

    /**
     * One full load: UI switches to the loading section, the background work sets serviceStatus
     * and picks coordinates, and onPostExecute acts on the final status.
     */
    private class LoadSubwayService extends AsyncTask<Void, Void, List<StationActivityDetails>> {
        /**
         * Set only when no location fix was available, so onPostExecute can tell the user the
         * default spot was used.
         */
        private boolean noLocationFound;
        /**
         * Coordinates chosen in doInBackground; they stay at 0 when there is no network or setup
         * fails, and are still posted to analytics then.
         */
        private double lastKnownLat;
        private double lastKnownLon;
        private float lastKnownAccuray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.results_list).setVisibility(View.GONE);
            findViewById(R.id.loadingSection).setVisibility(View.VISIBLE);

            // Clears any earlier SERVICE_READY so the listener does not query while this load is
            // rebuilding state.
            serviceStatus = MtaServiceInitializationResult.UNAVAILABLE;
        }

        @Override
        protected List<StationActivityDetails> doInBackground(Void... params) {

            if ( isNetworkConnected() ) {
                try {
                    setupService();
                    serviceStatus = MtaServiceInitializationResult.SERVICE_READY;
                    // lastLocationFinder is only assigned by getLocationAndShowResults; until then
                    // (no permission yet) there is no fix. The second argument is a cutoff
                    // timestamp: now minus MAX_TIME.
                    Location location = lastLocationFinder == null ? null : lastLocationFinder.getLastBestLocation(LocationConstants.MAX_DISTANCE,
                            System.currentTimeMillis() - LocationConstants.MAX_TIME);
                    // Falls back to fixed default coordinates; an accuracy of -1 marks them as not
                    // coming from a real fix.
                    if (location == null) {
                        Log.i(TAG, "Last known location was null, setting to default");
                        // default location used when no location is known
                        lastKnownLat = 40.771084;
                        lastKnownLon = -73.97447;
                        lastKnownAccuray = -1;
                        noLocationFound = true;
                    } else {
                        lastKnownLat = location.getLatitude();
                        lastKnownLon = location.getLongitude();
                        lastKnownAccuray = location.getAccuracy();
                        Log.i(TAG, "Got Last Known Location ([lat:" + lastKnownLat + ", lon:" + lastKnownLon + "] Accuracy:" + lastKnownAccuray + "), Attaching adapter");
                    }
                } catch (StreamReadException ex) {
                    Log.e(TAG, "MTA Stream was not readable", ex);
                    serviceStatus = MtaServiceInitializationResult.FAILED_EXCEPTION;
                } catch (MtaConnectionFailedException ex) {
                    Log.e(TAG, "MTA connection was not available (pre)", ex);
                    serviceStatus = MtaServiceInitializationResult.FAILED_EXCEPTION;
                }
            }
            else {
                serviceStatus = MtaServiceInitializationResult.FAILED_NO_CONNECTION;
            }

            List<StationActivityDetails> retVal = null;

            // Queries only after setup succeeded; a failed query turns the status into
            // FAILED_EXCEPTION so the host-unavailable dialog appears and the result stays null.
            if ( serviceStatus == MtaServiceInitializationResult.SERVICE_READY ){

                try{
                    retVal = subwayService.getStationsActivitiesByLocation(lastKnownLat, lastKnownLon, NUMBER_OF_STATIONS);
                }
                catch (MtaConnectionFailedException ex){
                    Log.e(TAG, "MTA connection was not available (dib)", ex);
                    serviceStatus = MtaServiceInitializationResult.FAILED_EXCEPTION;
                }
            }

            postLocToMixpanel("LastKnown", lastKnownLat, lastKnownLon, lastKnownAccuray);

            return retVal;
        }

        @Override
        protected void onPostExecute(List<StationActivityDetails> result) {
            super.onPostExecute(result);

            // doInBackground replaces UNAVAILABLE with one of the other three values, and each of
            // those has its own branch here.
            switch ( serviceStatus ){
                case FAILED_NO_CONNECTION:
                    showNoConnectionMessage();
                    break;
                case FAILED_EXCEPTION:
                    showHostUnavailbleMessage();
                    break;
                case SERVICE_READY:

                    if ( noLocationFound ) {
                        Toast.makeText(TrainScheduleActivity.this, getResources().getString(R.string.cant_get_location), Toast.LENGTH_LONG).show();
                    }

                    // Each successful load makes a fresh adapter, which replaces the one the
                    // listener was refilling.
                    resultsAdapter = new TrainScheduleResultsAdapter(TrainScheduleActivity.this, result);
                    resultsList.setAdapter(resultsAdapter);
                    findViewById(R.id.results_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.loadingSection).setVisibility(View.GONE);
                    ((SwipeRefreshLayout) findViewById(R.id.swiperefresh)).setRefreshing(false);


                    MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_api_key)).track("Finished Loading - User can see results");

                    break;
            }
        }
    }

    /**
     * Sends one tracked event whose properties hold the coordinates, accuracy and a type tag:
     * "UPDATED" from the listener, "LastKnown" from a full load.
     */
    private void postLocToMixpanel(String type, double lat, double lon, float accuracy) {
        try {
            JSONObject props = new JSONObject();
            props.put("locationLat", lat);
            props.put("locationLon", lon);
            props.put("locationAccuracy", accuracy);
            props.put("locationType", type);

            MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_api_key)).track("SimpleMtaWebviewActivity - onCreate called", props);

        } catch (JSONException e) {
            Log.e(TAG, "MIXPANEL: Unable to add properties to JSONObject", e);
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, so each resume with permission
     * triggers a full reload.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)  != PackageManager.PERMISSION_GRANTED) ){
            Log.e(TAG, "NO LOCATION PERMISSION");

            MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_api_key)).track("TrainScheduleActivity: Location Permission Denied in onResume");
        }
        else{
            MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_api_key)).track("TrainScheduleActivity: Location Permission Agreed in onResume, about to show results");

            // Runs a full reload every time the activity resumes while it holds the location
            // permission; the location finder starts here when the permission came from settings.
            if (lastLocationFinder == null) {
                getLocationAndShowResults();
            }
            new LoadSubwayService().execute();
        }
    }


    /**
     * Skipped when the activity is finishing; the dialog can't be cancelled and its only button
     * closes the activity, so any load failure ends this screen.
     */
    private void showAlertDialog(int titleId, int bodyId) {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(titleId); // title of the dialog
            alertDialogBuilder.setMessage(bodyId).setCancelable(false).
                    setPositiveButton(R.string.alert_dialog_exit_app_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog.dismiss();
                            TrainScheduleActivity.this.finish();
                        }
                    });
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private void showHostUnavailbleMessage() {
        MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_api_key)).track("User saw HOST UNAVAILABLE dialog");

        showAlertDialog(R.string.host_unavailble_dialog_title, R.string.host_unavailble_dialog_body);
    }

    private void showNoConnectionMessage() {
        MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_api_key)).track("User saw NO CONNECTION dialog");
        showAlertDialog(R.string.no_data_connection_dialog_title, R.string.no_data_connection_dialog_body);
    }

    /**
     * Counts any active network as connected without checking whether it is actually connected; a
     * null NetworkInfo means no active network.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        return true;
    }

    /**
     * The switch item is relabelled with the "old view" string; selecting it opens
     * SimpleMtaWebviewActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        menu.findItem(R.id.menu_switch).setTitle(R.string.menu_switch_old);


        return true;

    }
    /**
     * Returns true for every item, including ids not handled by the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId()){
            case R.id.menu_refresh:
                MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_api_key)).track("User asked to refresh from menu");
                new LoadSubwayService().execute();
                break;
            case R.id.menu_report:
                SharedUtils.reportIssue(getApplicationContext());
                break;
            case R.id.menu_switch:
                MixpanelAPI.getInstance(getApplicationContext(), getString(R.string.mixpanel_api_key)).track("User tried out old view");
                Intent i = new Intent(this, SimpleMtaWebviewActivity.class);
                startActivity(i);
                break;
        }
        return true;
    }

    /**
     * Result of the latest full load; UNAVAILABLE covers both a load still running and no load
     * yet.
     */
    private enum MtaServiceInitializationResult{
        SERVICE_READY, FAILED_NO_CONNECTION, FAILED_EXCEPTION, UNAVAILABLE;
    }
}
