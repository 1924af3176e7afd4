/*
 * Fragment that hosts one map view and exposes it through static methods. A static field points at
 * the current instance. open creates the fragment and adds it with the map type and
 * location-button flag as arguments, and close removes it. onCreateView inflates the layout, wraps
 * the map view in a MapComponent and applies those arguments. After that, the static setters
 * forward position, marker, polyline and overlay calls to that component. Calls made while no
 * instance or component exists are dropped without error.
 */
package com.tortetec.map;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.abs.IMapStyleResource;
import com.pelveren.map.util.Tag;
import com.pelveren.map.view.XMapView;
import com.tortetec.hfk.R;

import java.util.List;

public class BasicMapFragment extends Fragment {

    private static final String TAG = "BasicMapFragment";

    private View view = null;
    private MapComponent mapComponent = null;
    private ImageView locationView = null;
    private Messenger messenger = null;
    private boolean showLocation = false;
    /**
     * Set by open or by a recreated instance, and cleared by close or onDestroy.
     */
    private static BasicMapFragment mapFragment = null;

    /**
     * Handed to MapComponent in onCreateView so that its ready notification reaches the caller.
     */
    MapComponent.MapReadyCall call;

    /**
     * Used by the framework when it recreates the fragment from saved state; such an instance has
     * no ready callback.
     */
    public BasicMapFragment() {

    }

    public BasicMapFragment(MapComponent.MapReadyCall call) {
        this.call = call;
    }

    public static void setStyleResource(IMapStyleResource styleResource){
        if (mapFragment != null){
            mapFragment.setStyleResourceI(styleResource);
        }
    }

    /**
     * 设置地图样式
     * @param styleResource
     */
    private void setStyleResourceI(IMapStyleResource styleResource){
        if (mapComponent != null){
            mapComponent.setStyleResource(styleResource);
        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance registers itself only when no other instance is registered, so it
        // never replaces one created by open.
        if (savedInstanceState != null && mapFragment == null) {
            mapFragment = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        view = LayoutInflater.from(getContext())
            .inflate(R.layout.view_map_component, container, false);
        XMapView mapView = view.findViewById(R.id.xmv_component);
        mapComponent = new MapComponent(mapView);
        locationView = view.findViewById(R.id.location);
        locationView.setOnClickListener(onLocationClickListener);
        // Set before processBundle calls setupMap, which initializes the map view.
        mapComponent.setMapReadyCall(call);
        // Runs last because it uses both mapComponent and locationView.
        processBundle(getArguments());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapComponent != null) {
            mapComponent.onDestroy(this);
        }
        mapComponent = null;
        // Cleared only if the field still points here, so destroying an older instance leaves a
        // newer one registered.
        if (mapFragment == this) {
            mapFragment = null;
        }
    }

    private void sendMessage(int event) {
        // Without a messenger in the arguments, the click event is dropped.
        if (messenger == null) {
            return;
        }
        Message message = new Message();
        message.what = event;
        try {
            messenger.send(message);
        }
        catch (RemoteException e) {
            // The event is logged and lost when the receiving side can no longer be reached.
            Logger.t(Tag.TAG).e("process event catch an exception: " + e);
        }
    }

    /**
     * Bundle keys for the fragment arguments; each constant's name string is the key.
     */
    private enum Extra {
        MESSENGER("_messenger"),
        MAP_TYPE("_map_type"),
        SHOW_LOCATION("_show_location"),;

        public final String name;

        Extra(String name) {
            this.name = name;
        }
    }

    private void processBundle(Bundle bundle) {
        // With no arguments, zoom, setupMap and location visibility are all skipped, so every
        // later overlay call is ignored.
        if (bundle == null) {
            Logger.t(Tag.TAG).e("null arguments not allowed");
            return;
        }
        messenger = bundle.getParcelable(Extra.MESSENGER.name);
        // A missing key reads as 0.
        int mapType = bundle.getInt(Extra.MAP_TYPE.name);
        showLocation = bundle.getBoolean(Extra.SHOW_LOCATION.name, false);
        // Example: map type 0 gives zoom 17 and any other type gives 15. The zoom is set before
        // setupMap runs.
        mapComponent.setZoom(mapType ==0 ? 17 : 15);
        mapComponent.setupMap(mapType, this);
        // INVISIBLE hides the button but keeps its space in the layout.
        locationView.setVisibility(showLocation? View.VISIBLE: View.INVISIBLE);
    }

    public static void open(FragmentActivity activity, int mapType, boolean showLocation, int containerId, MapComponent.MapReadyCall call) {
        // A second open while an instance is registered does nothing; close has to run first.
        if (activity != null && mapFragment == null) {
            // Registered before the asynchronous commit runs, so static setters called in between
            // find a null mapComponent and are dropped.
            mapFragment = new BasicMapFragment(call);
            Bundle arguments = new Bundle();
            arguments.putInt(Extra.MAP_TYPE.name, mapType);
            arguments.putBoolean(Extra.SHOW_LOCATION.name, showLocation);
            mapFragment.setArguments(arguments);
            activity.getSupportFragmentManager()
                .beginTransaction()
                .add(containerId, mapFragment)
                .commit();
        }
    }

    public static void setMapStatus(Double lng, Double lat){
        // Both checks are needed, because the fragment is registered before onCreateView builds
        // its component.
        if (mapFragment != null && mapFragment.mapComponent != null){
            mapFragment.mapComponent.setMapStatusI(lng, lat);
        }
    }

    public static void addOrUpdateMark(int overlayId, Double lng, Double lat, int iconrid) {
        if (mapFragment != null && mapFragment.mapComponent != null) {
            mapFragment.mapComponent.addOrUpdateMarkI(overlayId, lng, lat, iconrid);
        }
    }

    public static void drawOrUpdatePolyline(int overlayId, List<Double> lngList, List<Double> latList, int color, int width) {
        if (mapFragment != null && mapFragment.mapComponent != null) {
            mapFragment.mapComponent.drawOrUpdatePolylineI(overlayId, lngList, latList, color, width);
        }
    }

    public static void removeOverlay(int overlayId) {
        if (mapFragment != null && mapFragment.mapComponent != null) {
            mapFragment.mapComponent.removeOverlayI(overlayId);
        }
    }

    public static void close(FragmentActivity activity) {
        if (activity != null && mapFragment != null) {
            // commit throws IllegalStateException after the activity has saved its state; the
            // static reference is cleared either way.
            try {
                activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(mapFragment)
                    .commit();
            }
            catch (Exception e) {
                Logger.t("").e("close component catch an exception: " + e);
            }
            mapFragment = null;
        }
    }

    /**
     * The lambda parameter shadows the view field and is not used.
     */
    private final View.OnClickListener onLocationClickListener = view -> sendMessage(MapComponentEvent.EVENT_ON_LOCATION_CLICKED);
}
