/*
 * Shows the store's substores as markers on a Google map, read from the cached GeneralObject, plus
 * a detail popup for a tapped marker. onCreateView builds the slide animations, binds the views,
 * loads the cached data and adds one marker per substore. It records each marker's substore in
 * markersHash and zooms to the substore saved in store_prefs. onResume reloads the stored User:
 * with none, the substore list is shown; with one, the list is hidden and marker taps open
 * showSubstorePopup. The fragment forwards its onCreate, onResume, onPause and onDestroy calls to
 * the MapView, which needs them to run.
 */
package fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quick.and.easy.demo.R;

import java.util.HashMap;

import list.adapters.SubstoresAdapter;

import me.grantland.widget.AutofitTextView;

import objects.GeneralObject;
import objects.SubStore;
import objects.User;

import utilities.Tools;

public class Map extends Fragment implements OnItemClickListener, OnMarkerClickListener {

    private Context context;
    private View mapView;
    private GeneralObject gObject = new GeneralObject();
    private MapView mMapView;
    private AutofitTextView storeDescription;
    GoogleMap gmap;
    /**
     * Filled once per substore in onCreateView and read in onMarkerClick to find the substore
     * behind a tapped marker.
     */
    HashMap<Marker, SubStore> markersHash;
    Animation toDown, toUp;
    LinearLayout substoreLayout;
    TextView substoreTitle, substoreDescription, substoreAddress, substoreTelephone;
    ListView subSToreList;
    ImageView substoreCall, substoreHide;
    /**
     * Null means no user is stored; this decides whether the list or the marker popup is offered.
     */
    private User user = null;
    View separator1, separator2;
    SharedPreferences storePrefs;

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh map per created view keeps markers from an earlier view out of the lookup.
        markersHash = new HashMap<>();
        try {
            user = (User) Tools.loadObj(context, "User");
        } catch (Exception e) {
            Log.e("Exception", "error load user class order" + e);
        }
        toUp = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        toUp.setInterpolator(new DecelerateInterpolator());
        toUp.setDuration(400);

        toDown = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        toDown.setInterpolator(new DecelerateInterpolator());
        toDown.setDuration(400);

        mapView = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = (MapView) mapView.findViewById(R.id.gmap);
        subSToreList = (ListView) mapView.findViewById(R.id.substores);
        substoreTitle = (TextView) mapView.findViewById(R.id.substore_title);
        substoreDescription = (TextView) mapView.findViewById(R.id.substore_description);
        substoreAddress = (TextView) mapView.findViewById(R.id.substore_address);
        substoreTelephone = (TextView) mapView.findViewById(R.id.substore_telephone);
        substoreCall = (ImageView) mapView.findViewById(R.id.substore_call);
        substoreHide = (ImageView) mapView.findViewById(R.id.substore_hide);
        substoreLayout = (LinearLayout) mapView.findViewById(R.id.substore_layout);
        separator1 = mapView.findViewById(R.id.separator1);
        separator2 = mapView.findViewById(R.id.separator2);
        // Private preferences file read below for the last chosen substore_id.
        storePrefs = getActivity().getSharedPreferences("store_prefs", Context.MODE_PRIVATE);
        substoreHide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide-down animation is started and the panel is then set GONE.
                substoreLayout.startAnimation(toDown);
                substoreLayout.setVisibility(View.GONE);
            }
        });

        // The MapView must receive onCreate before its map is fetched and used; the marker
        // listener is registered on the returned GoogleMap.
        mMapView.onCreate(savedInstanceState);
        gmap = mMapView.getMap();
        gmap.setOnMarkerClickListener(this);

        try {
            context = mapView.getContext();
        } catch (InflateException e) {
        }
        // When offline, a toast is shown and the view is returned without markers or a store
        // description.
        if (!Tools.isOnline(context)) {
            Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
            return mapView;
        }
        storeDescription = (AutofitTextView) mapView.findViewById(R.id.description);
        storeDescription.setSizeToFit();
        try {
            gObject = (GeneralObject) Tools.loadObj(context, "generalObject");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each pass builds one marker from the substore's latitude and longitude, titled with
            // its name and address on two lines.
            for (int i = 0; i < gObject.getStartObj().getSubStores().size(); i++) {

                MarkerOptions marker = new MarkerOptions()
                        .position(new LatLng(gObject.getStartObj().getSubStores().get(i).getLatitude(), gObject.getStartObj().getSubStores().get(i).getLongitude()));

                marker.title(gObject.getStartObj().getSubStores().get(i).getTitle() + "\n" + gObject.getStartObj().getSubStores().get(i).getAddress());
                markersHash.put(gmap.addMarker(marker), gObject.getStartObj().getSubStores().get(i));
                // Zoom to the substore the user last selected
                if (gObject.getStartObj().getSubStores().get(i).getSubstore_id() == storePrefs.getInt("substore_id", -1)) {
                    // When no substore_id is saved, the default -1 is compared instead, so no
                    // camera move is expected.
                    LatLng substoreLocation = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    // Moves the camera to that substore at zoom level 12.
                    gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(substoreLocation, 12f));
                }                                                                                           
            }
            storeDescription.setText(gObject.getStartObj().getStore().getDescription());
        } catch (Exception e) {
            // Any exception in the loop, such as missing start data, stops the remaining markers
            // and the description from being set and is only logged.
            Log.e("Map", "Map exception install Gmap v2" + e);
        }
        return mapView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // Called before super.onCreate so map factories such as CameraUpdateFactory are ready
            // before onCreateView uses them; a failure is only printed.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        try {
            // The user is reloaded on every resume, so a login or logout since the view was built
            // changes what is shown.
            user = (User) Tools.loadObj(context, "User");
        } catch (Exception e) {
            Log.e("Exception", "error load user class order" + e);
        }

        if (user == null) {
            subSToreList.setVisibility(View.VISIBLE);
            separator1.setVisibility(View.VISIBLE);
            separator2.setVisibility(View.VISIBLE);
            try {
                // The list adapter is given the MapView as well as the substores; any exception
                // only leaves the list without an adapter.
                SubstoresAdapter adapter = new SubstoresAdapter(gObject.getStartObj().getSubStores(), getActivity(), mMapView);
                subSToreList.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            subSToreList.setVisibility(View.GONE);
            separator1.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
        }

        // The MapView must get onResume, and later onPause and onDestroy, in step with the
        // fragment for the map to keep working.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap, so the map's default camera move and title window are
        // skipped; returning false with no user lets that default show the marker title instead.
        if (user != null) {
            showSubstorePopup(markersHash.get(marker));
            return true;
        } else
            return false;
    }

    /**
     * Fills the panel texts and sets a dial button that captures this substore's phone number.
     */
    public void showSubstorePopup(final SubStore substore) {
        substoreTitle.setText(substore.getTitle());
        substoreDescription.setText(substore.getDescription());
        substoreAddress.setText(substore.getAddress());
        substoreTelephone.setText(substore.getTelephone());
        substoreCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number already entered and does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + substore.getTelephone()));
                getActivity().startActivity(intent);
            }
        });

        // Slides the panel up from below the parent and makes it visible.
        substoreLayout.startAnimation(toUp);
        substoreLayout.setVisibility(View.VISIBLE);
    }
}
