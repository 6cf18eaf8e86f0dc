/*
 * Hosts a Huawei MapView inside a fragment and hands the ready map to a HuaweiMapWidget. onCreate
 * keeps the saved bundle. onCreateView initializes the maps SDK, inflates a layout looked up by
 * resource name and creates the MapView with that bundle. onActivityCreated then requests the map
 * asynchronously. setKonyMap must be called before the activity is created, because without a
 * widget the fragment removes itself. The other lifecycle callbacks forward to mapView, so they
 * depend on onCreateView having run.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyHuaweiMapView;

import java.lang.reflect.Method;

public class HuaweiMapFragment extends Fragment {
    public MapView mapView;
    private HuaweiMap huaweiMap;
    private Bundle savedState;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            // MapsInitializer is looked up by reflection so the fragment works without a hard dependency on it
            Class initializerClass = Class.forName("com.huawei.hms.maps.MapsInitializer");
            Method initialize = initializerClass.getMethod("initialize", new Class[]{Context.class});
            // The receiver argument is ignored for a static method; if the call fails, the error
            // is only logged and view creation continues.
            initialize.invoke(initializerClass, new Object[]{getActivity()});
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyHuaweiMapFragment", Log.getStackTraceString(e));
        }
        // The layout and the view id are resolved by name at run time from the app context's
        // package; getIdentifier returns 0 when a name is absent.
        int layoutResId = KonyMain.getAppContext().getResources().getIdentifier("huaweimap", "layout", KonyMain.getAppContext().getPackageName());
        View rootView = layoutInflater.inflate(layoutResId, viewGroup, false);
        int mapViewResId = KonyMain.getAppContext().getResources().getIdentifier("huaweimapview", "id", KonyMain.getAppContext().getPackageName());
        this.mapView = (MapView) rootView.findViewById(mapViewResId);
        // -1 is MATCH_PARENT for both width and height, so the map fills its RelativeLayout
        // parent.
        this.mapView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.mapView.onCreate(this.savedState);
        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stored because onCreate runs before onCreateView, which passes this bundle to
        // mapView.onCreate.
        this.savedState = bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mapView.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (this.konyMap == null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } else {
            this.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(HuaweiMap huaweiMap) {
                    HuaweiMapFragment.this.huaweiMap = huaweiMap;
                    ((KonyHuaweiMapView) HuaweiMapFragment.this.mapView).setKonyMap(HuaweiMapFragment.this.konyMap);
                    HuaweiMapFragment.this.konyMap.onMapReady(HuaweiMapFragment.this.huaweiMap);
                }
            });
        }
    }

    private com.solvavo.api.ui.HuaweiMapWidget konyMap = null;

    public void setKonyMap(com.solvavo.api.ui.HuaweiMapWidget map) {
        this.konyMap = map;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Adds a fixed entry so the bundle is never empty when the superclass saves state.
        bundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(bundle);
    }
}
