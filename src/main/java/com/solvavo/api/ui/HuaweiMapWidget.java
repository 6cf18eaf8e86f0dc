/*
 * Drives an Android map widget built on the Huawei Mobile Services map. It places pins from three
 * lists, draws polylines, polygons and circles kept by id, and shows pin callouts in one of two
 * ways: as an info window or fallback dialog, or, in multiple-callout mode, as a bitmap drawn into
 * the marker icon. createView adds a HuaweiMapFragment under a computed tag, and onMapReady stores
 * the map and calls initMap. initMap registers the listeners and replays the settings, pins,
 * pending camera target and saved bounds that were recorded while the map was still null. On each
 * camera idle the camera state is saved into a MapViewState, which getMapBounds and
 * restoreMapBounds read.
 */
package com.solvavo.api.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.Projection;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polygon;
import com.huawei.hms.maps.model.PolygonOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;
import com.huawei.hms.maps.model.VisibleRegion;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import app.ui.AppConfigStreams;
import app.ui.AutomationManager;
import app.ui.Base64Codec;
import app.ui.BitmapLoader;
import app.ui.CircleGeometry;
import app.ui.ColorParser;
import app.ui.FlexLayout;
import app.ui.HuaweiMapFragment;
import app.ui.ImageWrapper;
import app.ui.PermissionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is itself the map's click, marker click, info window click and camera idle listener.
 * initMap registers this instance for all four, so those callbacks and the public setters work on
 * the same fields below.
 */
public class HuaweiMapWidget extends MapWidgetBase implements HuaweiMap.OnMapClickListener,HuaweiMap.OnMarkerClickListener,HuaweiMap.OnInfoWindowClickListener,HuaweiMap.OnCameraIdleListener {
    private static String logTag = "KonyHuaweiMap";
    public static int logCounter = 0;

    /**
     * Stays null until onMapReady and becomes null again when destroyMapFragment removes the
     * fragment. Most methods check it: they either do nothing or only record the request in a
     * field that initMap applies later.
     */
    HuaweiMap huaweiMap = null;
    /**
     * Set by createView, either to the fragment found under the current tag or to a newly added
     * one. moveToBounds and moveToCamera cast it to HuaweiMapFragment to reach its mapView.
     */
    Fragment mapFragment;
    /**
     * Zoom used by initMap and moveCameraToPin. setZoomLevel writes it, and getZoomLevel
     * overwrites it with the live camera zoom whenever the map exists.
     */
    float zoomLevel = 1.0f;
    /**
     * Created lazily by the info window adapter the first time a pin has no callout view, then
     * reused for later pins. clearMap dismisses it if it is showing.
     */
    private CalloutDialog calloutDialog = null;
    /**
     * Remembered so initMap can reapply it once the map exists, and read again inside the
     * permission callback.
     */
    private boolean myLocationEnabled = false;
    /**
     * When true, pins that have an id show their callout inside the marker icon instead of in an
     * info window. Many methods branch on this together with pin.id != null.
     */
    private boolean multipleCallouts = false;
    /**
     * When true, the info window adapter animates the camera to the pin and onMarkerClick returns
     * false. When false, onMarkerClick opens the info window itself and returns true.
     */
    private boolean autoCenterPin = true;
    private boolean toolbarEnabled = true;
    /**
     * Set by setRestoreState. It only takes effect through isRestoringBounds and restoreMapBounds,
     * which also need a stateStore holding "mapBounds".
     */
    public boolean restoringBounds = false;

    /**
     * Timestamp suffix that makes each map fragment tag distinct. destroyMapFragment resets it to
     * null so the next createView picks a new one.
     */
    String fragmentTagSuffix = null;
    /**
     * Captures fragmentTagBase the first time createView runs, so later calls rebuild the tag as
     * root plus suffix instead of appending to an already suffixed value. Example: root "7" and
     * suffix "123" give "7123" on every call, not "7123123".
     */
    private String fragmentTagRoot = null;
    /**
     * Snapshot written by saveMapBounds on each camera idle. It stays null until the first idle,
     * and until then getMapBounds returns an empty table.
     */
    MapViewState mapViewState = null;
    /**
     * The point that onMarkerClick tests against the pin and callout rectangles when multiple
     * callouts are on.
     */
    LatLng lastLatLng = null;
    /**
     * The three shape tables are keyed by the caller's id. Adding a shape with an existing id
     * removes the previous shape from the map. Hashtable rejects null keys, so the remove methods
     * need a non-null id.
     */
    Hashtable<String, Polyline> polylines = new Hashtable<String, Polyline>();
    Hashtable<String, Polygon> polygons = new Hashtable<String, Polygon>();
    Hashtable<String, Circle> circles = new Hashtable<String, Circle>();
    /**
     * Pin behind the last marker click, or the pin chosen by selectPin with a callout. The
     * dialog's right button and the automation records read it.
     */
    private PinItem selectedPin = null;
    /**
     * Target saved by moveCameraToPin while the map is null. initMap moves to it unless bounds are
     * being restored, and any later moveCameraToPin with a live map clears it.
     */
    private PinItem pendingPin = null;

    //Map Initialization.
    private void initMap(){
        // Settings applied through setters before the map existed were only stored in fields, so
        // they are replayed here. Pins are drawn with a camera move only when no saved bounds are
        // being restored, and restoreMapBounds runs last, so a restored camera wins over both the
        // pending pin and the first pin.
        if( huaweiMap != null) {
            KonyApplication.getLogger().log(0, logTag, "HuaweiMap Initialized");
            huaweiMap.setOnMapClickListener(this);
            huaweiMap.setOnMarkerClickListener(this);
            // Applies whatever zoom was last set through setZoomLevel, or the initial 1.0.
            huaweiMap.animateCamera(CameraUpdateFactory.zoomTo(this.zoomLevel));
            setMapDisplayMode(mapDisplayMode);
            setZoomControlsEnabled2(zoomControlsEnabled);
            setToolbarEnabled(toolbarEnabled);
            // The adapter must be in place before any marker opens an info window; it supplies
            // callout views or the fallback dialog.
            huaweiMap.setInfoWindowAdapter(new PinInfoWindowAdapter());
            huaweiMap.setOnInfoWindowClickListener(this);
            huaweiMap.setOnCameraIdleListener(this);

            // Skips the move to the first pin while restoring, so the saved camera is not
            // replaced.
            this.refreshPins(!isRestoringBounds() ? true : false);
            this.refreshTertiaryPins();
            this.refreshSecondaryPins();

            setPinsEnabled(!isRestoringBounds() ? true : false);

            // The init callback runs after all three pin lists have markers, so it can rely on
            // pins already being on the map.
            if(mapInitListener != null) {
                ((MapCallbacks.MapInitCallback)mapInitListener).onMapInit();
            }

            // The loaded callback is forwarded only if one was registered. moveToBounds and
            // moveToCamera also call setOnMapLoadedCallback while the map view is not shown.
            huaweiMap.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if(mapLoadedCallback != null){
                        ((MapCallbacks.MapLoadedCallback)mapLoadedCallback).onMapLoaded();
                    }
                }
            });

            // Runs the permission flow again for the stored flag now that the map can accept it.
            setMyLocationEnabled(myLocationEnabled);

            // A pin saved before the map was ready gets its camera move now, unless restoring
            // takes priority.
            if(pendingPin != null && !isRestoringBounds()) {
                moveCameraToPin(pendingPin);
            }

            restoreMapBounds();
        }
    }

    //Pin Icon
    private Object getPinIcon(PinItem pin, boolean returnDescripter) {
        // Picks the pin icon source in this order: the pin's own image, the pin's imageConfig, the
        // widget's defaultPinSource, then defaultPinConfig, and finally a bundled resource name. A
        // config's "sourceType" must be a Double for the cast. A config whose "source" is nil
        // makes loadPinImage return null without any default.
        if(pin == null) {
            return null;
        }

        Object pinSource = null;
        int pinSourceType = 0;

        BitmapDescriptor pinImage = null;
        if(pin.image != null) {
            pinSource = pin.image;
        } else {
            if(pin.imageConfig != null) {
                pinSource = pin.imageConfig.getTable("source");				// Check if any override image is present in pin data
                pinSourceType = ((Double)pin.imageConfig.getTable("sourceType")).intValue();
            } else {
                if(this.defaultPinSource != null) {
                    pinSource = this.defaultPinSource;	// Use global default pin image
                } else {
                    if(defaultPinConfig != null) {
                        pinSource = defaultPinConfig.getTable("source");		// Use global default pin image config
                        pinSourceType = ((Double)defaultPinConfig.getTable("sourceType")).intValue();
                    }
                }
            }
        }

        if(pinSource == null) {
            pinSource = "ic_map_marker_icon.png";
        }

        return loadPinImage(pinSource, pinSourceType, true, returnDescripter);
    }

    //Pin Image
    private Object getPinImage(PinItem pin, boolean returnDescripter) {
        // Picks the image drawn under a rendered callout: calloutPinImage first, then
        // calloutPinImageConfig. When neither gives a source, it returns exactly what getPinIcon
        // returns for the same pin, so a pin without callout images shows its normal icon under
        // the callout.
        if(pin == null) {
            return null;
        }

        Object pinSource = null;
        int pinSourceType = 0;

        BitmapDescriptor pinImage = null;
        if(pin.calloutPinImage != null) {
            pinSource = pin.calloutPinImage;
        } else {
            if(pin.calloutPinImageConfig != null) {
                pinSource = pin.calloutPinImageConfig.getTable("source");				// Check if any override image is present in pin data
                pinSourceType = ((Double)pin.calloutPinImageConfig.getTable("sourceType")).intValue();
            } else {
                // Use same as pin icon
                return getPinIcon(pin,returnDescripter);
            }
        }

        if(pinSource == null) {
            // Use same as pin icon
            return getPinIcon(pin,returnDescripter);
        }

        // Failed loads fall back to the default marker because useDefaultMarkerOnFailure is true.
        return loadPinImage(pinSource, pinSourceType, true, returnDescripter);
    }

    /**
     * Source type 0 is an app resource, 1 a file path, 2 a base64 string and 3 a ImageWrapper; any
     * other type goes straight to the default. A null or nil source returns null without any
     * fallback.
     */
    private Object loadPinImage(Object pinSource, int pinSourceType, boolean useDefaultMarkerOnFailure, boolean returnDescripter) {
        // The return type depends on returnDescripter. False gives a Drawable, which
        // refreshPinMarker and showPinCallout cast to BitmapDrawable. True gives a
        // BitmapDescriptor, which addOrUpdatePinMarker and refreshPinMarker's fallback cast.
        if(pinSource == null || pinSource == LuaNil.nil) {
            return null;
        }

        Object pinImage = null;
        // For resources, when the app type is 3 the raw directory on disk is tried first.
        // Otherwise, or if no file exists there, the name is looked up as a drawable, where an id
        // of 0 means no such drawable. This branch does not call getDefaultPinImage; a miss goes
        // straight to the final fallback below.
        if(pinSourceType == 0) {
            // Using pin image from resources
            if(KonyMain.getAppType() == 3) {
                String projPath = AppConfigStreams.getInstance().getRawDirectory();
                String imagePath = projPath + "/" + pinSource.toString();

                File pinImgPath = new File(imagePath);
                if(pinImgPath.exists() == true) {
                    // A Drawable result returns at once. A descriptor result is kept in pinImage
                    // so the shared fallback at the end can still replace a null.
                    if(returnDescripter == false) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                        return drawable;
                    }
                    else {
                        pinImage = BitmapDescriptorFactory.fromPath(imagePath);
                    }
                }
            }

            if (pinImage == null) {
                int pinResID = 0;
                pinResID = KonyMain.getActContext().getDrawableId(pinSource.toString());
                if (pinResID != 0) {
                    if(returnDescripter == false) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), pinResID);
                        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                        return drawable;
                    }
                    else {
                        pinImage = BitmapDescriptorFactory.fromResource(pinResID);
                    }
                }
            }
        } else if(pinSourceType == 1) {
            // Using pin image from file system
            File pinImgPath = new File(pinSource.toString());
            // A missing file is logged, and with useDefaultMarkerOnFailure the default pin chain
            // is tried instead.
            if(pinImgPath.exists() == true) {
                if(returnDescripter == false) {
                    Bitmap bitmap = BitmapFactory.decodeFile(pinSource.toString());
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    return drawable;
                }
                else {
                    pinImage = BitmapDescriptorFactory.fromPath(pinSource.toString());
                }
            }
            else {
                KonyApplication.getLogger().log(0, logTag, "Pin image not found for given file path");
            }
            // getDefaultPinImage calls loadPinImage with useDefaultMarkerOnFailure false, so a
            // broken default goes to the final fallback instead of recursing again.
            if(pinImage == null) {
                if(useDefaultMarkerOnFailure == true) {
                    pinImage = getDefaultPinImage(returnDescripter);
                }
            }
        } else if (pinSourceType == 2) {
            // Using base64 encoded pin image
            try {
                // The cast requires a String source. A bad encoding or failed decode is caught and
                // logged, and pinImage stays null for the fallback below.
                byte buff[] = Base64Codec.decode((String) pinSource);
                ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                Bitmap bmp = BitmapFactory.decodeStream(bais);

                // prepareBitmap gets both the raw bytes and the decoded bitmap. It runs only when
                // decoding produced a bitmap and the SDK level is at least Honeycomb.
                if(KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB && bmp != null ){
                    bmp = BitmapLoader.prepareBitmap(buff,bmp);
                }
                // The byte stream is closed only when no exception is thrown; a thrown decode goes
                // to the catch.
                bais.close();
                if(bmp != null) {
                    if(returnDescripter == false) {
                        return new BitmapDrawable(getResources(), bmp);
                    }
                    else {
                        pinImage = BitmapDescriptorFactory.fromBitmap(bmp);
                    }
                }

            } catch (Exception e) {
                KonyApplication.getLogger().log(0, logTag, ""+e.getMessage());
            }
            if(pinImage == null) {
                if(useDefaultMarkerOnFailure == true) {
                    pinImage = getDefaultPinImage(returnDescripter);
                }
            }
        } else if (pinSourceType == 3) {
            try {
                // Only an ImageWrapper is accepted. Other objects, or a wrapper whose bitmap is
                // null, fall to the default.
                if(pinSource instanceof ImageWrapper) {
                    ImageWrapper kImage = (ImageWrapper) pinSource;
                    Bitmap bmp = kImage.getBitmap();
                    if(bmp != null) {
                        if(returnDescripter == false) {
                            return new BitmapDrawable(getResources(), bmp);
                        }
                        else {
                            pinImage = BitmapDescriptorFactory.fromBitmap(bmp);
                        }
                    }
                }
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, logTag, Log.getStackTraceString(e));
            }
            if(pinImage == null) {
                if(useDefaultMarkerOnFailure == true) {
                    pinImage = getDefaultPinImage(returnDescripter);
                }
            }
        } else {
            // Any sourceType outside 0 to 3 ignores the source and uses the default chain.
            if(useDefaultMarkerOnFailure == true) {
                pinImage = getDefaultPinImage(returnDescripter);
            }
        }

        // If reached here, returning default marker image
        if(pinImage == null) {
            // Last resort. A descriptor request gets the library's default marker at hue 210. A
            // Drawable request uses a drawable named custom_map_marker_icon if the app has one; if
            // not, null is returned.
            if(returnDescripter == true) {
                pinImage = BitmapDescriptorFactory.defaultMarker(210.0f);
            }
            else {
                String appName = KonyMain.getAppContext().getPackageName();
                int pinResID = KonyMain.getAppContext().getResources().getIdentifier("custom_map_marker_icon", "drawable", appName);
                if(pinResID != 0) { // If user provides a custom_map_marker_icon, use it.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), pinResID);
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    return drawable;
                }
            }
        }
        return pinImage;
    }

    // Load Default Pin Image
    private Object getDefaultPinImage(boolean returnDescripter) {
        // Same source order as getPinIcon without the pin-level sources: defaultPinSource, then
        // defaultPinConfig, then the bundled name with type 0. Passing false for
        // useDefaultMarkerOnFailure keeps the chain one level deep.
        Object pinSource = null;
        int pinSourceType = 0;

        if(this.defaultPinSource != null) {
            pinSource = this.defaultPinSource;	// Use global default pin image
        } else {
            if(defaultPinConfig != null) {
                pinSource = defaultPinConfig.getTable("source");		// Use global default pin image config
                pinSourceType = ((Double)defaultPinConfig.getTable("sourceType")).intValue();
            } else {
                pinSource = "ic_map_marker_icon.png";
            }
        }
        return loadPinImage(pinSource, pinSourceType, false, returnDescripter);
    }

    //PinAnchor
    private float[] getPinAnchor(PinItem pin) {
        // Turns an anchor code 0 to 8 into the marker anchor fractions, where {0,0} is the icon's
        // top left and {1,1} its bottom right. Example: code 6 gives {0.5, 1}, which puts the
        // bottom middle of the icon on the pin's coordinate. The code comes from the pin's
        // imageConfig, or from defaultPinConfig only when the pin has no direct image.
        if(pin == null) {
            return null;
        }

        float[] anchor = null;
        Object object = null;
        int anchorValue = -1;

        if(pin.imageConfig != null) {
            object = pin.imageConfig.getTable("anchor");
        } else {
            if(pin.image == null && this.defaultPinConfig != null) {
                object = this.defaultPinConfig.getTable("anchor");
            }
        }

        if(object != null) {
            if(object != LuaNil.nil) {
                // The value is converted and then cast to Double. A nil or unconvertible value
                // leaves -1, which matches no branch, so null is returned and the marker keeps its
                // current anchor.
                object =  CommonUtil.convertType(object, 1);
                if(object != null) {
                    anchorValue = ((Double)object).intValue();
                }
            }

            if(anchorValue == 0) {
                // Top Left
                anchor = new float[] {0, 0};
            } else if(anchorValue == 1) {
                // Top Right
                anchor = new float[] {1, 0};
            } else if(anchorValue == 2) {
                // Top Center
                anchor = new float[] {0.5f, 0};
            } else if(anchorValue == 3) {
                // Center
                anchor = new float[] {0.5f, 0.5f};
            } else if(anchorValue == 4) {
                // Bottom Left
                anchor = new float[] {0, 1};
            } else if(anchorValue == 5) {
                // Bottom Right
                anchor = new float[] {1, 1};
            } else if(anchorValue == 6) {
                // Bottom Center
                anchor = new float[] {0.5f, 1};
            } else if(anchorValue == 7) {
                // Center Left
                anchor = new float[] {0, 0.5f};
            } else if(anchorValue == 8) {
                // Center Right
                anchor = new float[] {1, 0.5f};
            }
        }
        return anchor;
    }

    // Sends the result to the given callback.
    private void sendCallbackResult(Object callback, Object res, boolean isSuccess) {
        // Posts the result to the UI handler as message what = 1, with the callback as obj. key0
        // holds success and key1 the style name when it was a String, otherwise nil. The two extra
        // flags go in the same bundle. A null callback sends nothing.
        if(callback != null) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle(3);
            bundle.putSerializable("key0", new Boolean(isSuccess));
            if(res instanceof String) {
                bundle.putSerializable("key1", (String)res);
            } else {
                bundle.putSerializable("key1", LuaNil.nil);
            }
            bundle.putSerializable("hideProgress", true);
            bundle.putSerializable("keepVKBOpen", true);
            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getUiHandler().sendMessage(msg);
        }
    }

    // Moves or animates the camera to the given bounds
    private synchronized void moveToBounds(final LatLngBounds bounds, final boolean animate) {
        // newLatLngBounds needs the map view's size. So when the view is not shown, the move waits
        // for the map loaded callback; otherwise moveNowOrAfterLayout runs it at once or after the
        // next layout. Both paths use a padding of 50 and check huaweiMap again, because
        // destroyMapFragment may clear it before the deferred move runs. If the view tree observer
        // is not alive, no move is made.
        if(mapFragment == null || huaweiMap == null) {
            return;
        }
        final View mapView = ((HuaweiMapFragment)mapFragment).mapView;
        if (!mapView.isShown()) {
            huaweiMap.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if(huaweiMap != null) {
                        if(animate == true) {
                            huaweiMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        }
                        else {
                            huaweiMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        }
                    }
                }
            });
        } else {
            if(mapView.getViewTreeObserver().isAlive()) {
                moveNowOrAfterLayout(mapView, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so each bounds request moves the
                        // camera only once however many layout passes follow.
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if(huaweiMap != null) {
                            if(animate == true) {
                                huaweiMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            }
                            else {
                                huaweiMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Gives one corner of the pin's screen rectangle for the anchor. getPinAnchorPointBelow gives
     * the opposite corner. Example: marker at (100,200), pin view 40x60, anchor 6. This method
     * gives (120,140) and the other gives (80,200), so the box spans x 80 to 120 and y 140 to 200:
     * the pin drawn with its bottom centre on the marker point.
     */
    private Point getPinAnchorPoint(Point markerPoint, View pinView, int anchor) {
        int markerNorth = markerPoint.y;
        int markerHalf = markerPoint.y - pinView.getMeasuredHeight()/2;
        int markerSouth = markerPoint.y - pinView.getMeasuredHeight();
        int markerWest = markerPoint.x + pinView.getMeasuredWidth();
        int markerHalf1 = markerPoint.x + pinView.getMeasuredWidth()/2;
        int markerEast = markerPoint.x;
        return getAnchorPoint(anchor,markerWest,markerHalf1,markerEast,markerNorth,markerHalf,markerSouth);
    }

    /**
     * Opposite corner to getPinAnchorPoint for the same anchor. Example: marker (100,200), pin
     * 40x60, anchor 0. Here the result is (100,260) and getPinAnchorPoint gives (140,200), so the
     * box spans x 100 to 140 and y 200 to 260, with its top left on the marker.
     */
    private Point getPinAnchorPointBelow(Point markerPoint, View pinView, int anchor) {
        int markerNorth = markerPoint.y + pinView.getMeasuredHeight();
        int markerHalf = markerPoint.y + pinView.getMeasuredHeight()/2;
        int markerSouth = markerPoint.y;
        int markerWest = markerPoint.x;
        int markerHalf1 = markerPoint.x - pinView.getMeasuredWidth()/2;
        int markerEast = markerPoint.x - pinView.getMeasuredWidth();
        return getAnchorPoint(anchor,markerWest, markerHalf1, markerEast, markerNorth, markerHalf,markerSouth);
    }

    /**
     * One corner of the callout's screen rectangle above the pin, paired with
     * getCalloutAnchorPointBelow. Example: marker (100,200), pin 40x60, callout 120x80, anchor 6.
     * This gives (160,60) and the other gives (40,140), so the callout box spans x 40 to 160 and y
     * 60 to 140, directly above the pin's 60-pixel height.
     */
    private Point getCalloutAnchorPoint(Point markerPoint, View pinView, View calloutview, int anchor) {
        int markerNorth = markerPoint.y - calloutview.getMeasuredHeight();
        int markerHalf = markerPoint.y - pinView.getMeasuredHeight()/2 - calloutview.getMeasuredHeight();
        int markerSouth = markerPoint.y - pinView.getMeasuredHeight() - calloutview.getMeasuredHeight();
        int markerWest = markerPoint.x + (pinView.getMeasuredWidth()/2 + calloutview.getMeasuredWidth()/2);
        int markerHalf1 = markerPoint.x + calloutview.getMeasuredWidth()/2;
        int markerEast = markerPoint.x + (calloutview.getMeasuredWidth() - pinView.getMeasuredWidth())/2;
        return getAnchorPoint(anchor,markerWest,markerHalf1,markerEast,markerNorth,markerHalf,markerSouth);
    }

    /**
     * Counterpart of getCalloutAnchorPoint. In the anchor 6 example it returns (markerX - 60,
     * markerY - 60), the lower-left end of the callout rectangle.
     */
    private Point getCalloutAnchorPointBelow(Point markerPoint, View pinView, View calloutview, int anchor) {
        int markerNorth = markerPoint.y;
        int markerHalf = markerPoint.y - pinView.getMeasuredHeight()/2;
        int markerSouth = markerPoint.y - pinView.getMeasuredHeight();
        int markerWest = markerPoint.x - (calloutview.getMeasuredWidth() - pinView.getMeasuredWidth())/2;
        int markerHalf1 = markerPoint.x - calloutview.getMeasuredWidth()/2;
        int markerEast = markerPoint.x - (calloutview.getMeasuredWidth() - pinView.getMeasuredWidth())/2 - pinView.getMeasuredWidth();
        return getAnchorPoint(anchor,markerWest,markerHalf1,markerEast,markerNorth,markerHalf,markerSouth);
    }

    /**
     * Redraws a marker as the plain pin icon, for example after its callout is hidden. The icon is
     * drawn into an ImageView, measured with UNSPECIFIED specs so it takes its own size, and
     * captured through the drawing cache. The ImageView is kept as the pin view, because
     * onMarkerClick reads its measured size for hit tests.
     */
    private void refreshPinMarker ( PinItem pin ) {
        final ImageView imageView = new ImageView(KonyMain.getActContext());
        BitmapDrawable image = (BitmapDrawable)getPinIcon(pin, false);
        imageView.setBackground(image);
        pin.setPinView(imageView);
        // Layout must follow measure so the view has a size before its drawing cache can be built.
        // An unmeasured view would give a zero-size cache.
        imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache(true);

        Bitmap bitmap = imageView.getDrawingCache(true);
        final Marker marker = (Marker) pin.getMarker();
        if (bitmap != null) {
            // The descriptor is built on the calling thread, while setIcon runs on the main
            // thread. The cache is destroyed only after setIcon inside the same runnable, so the
            // bitmap stays alive until the marker has taken it.
            final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            final float[] anchorPos = getPinAnchor(pin);
            KonyMain.postToMainThread(new Runnable() {
                public void run() {
                    marker.setIcon(bitmapDescriptor);
                    if (anchorPos != null) {
                        marker.setMarkerAnchor(anchorPos[0], anchorPos[1]);
                    }
                    imageView.destroyDrawingCache();
                }
            });
        } else {
            // Without a cached bitmap the pin view is cleared, so onMarkerClick's rendered-callout
            // branch skips this pin. The icon comes from the descriptor path instead, and a
            // failing setIcon is only logged.
            imageView.destroyDrawingCache();

            pin.setPinView(null);
            final BitmapDescriptor pinImage = (BitmapDescriptor)getPinIcon(pin, true);
            final float[] anchorPos = getPinAnchor(pin);
            KonyMain.postToMainThread(new Runnable() {
                public void run() {
                    if (pinImage != null) {
                        try {
                            marker.setIcon(pinImage);
                        } catch(Exception e) {
                            KonyApplication.getLogger().log(0, logTag, "Exception in marker.setIcon. Setting default marker");
                        }
                    }
                    if (anchorPos != null) {
                        marker.setMarkerAnchor(anchorPos[0], anchorPos[1]);
                    }
                }
            });
        }
    }

    /**
     * Renders the callout view stacked above the pin image as one bitmap and makes it the marker
     * icon. The anchor from getCalloutAnchorPosition keeps the pin part, not the whole image, on
     * the coordinate. The callout view and pin view are stored on the pin so onMarkerClick can
     * tell callout taps from pin taps. The callout view should already be measured.
     */
    private void showPinCallout (  PinItem pin , View calloutView ) {
        final LinearLayout containerView = new LinearLayout(KonyMain.getActContext());
        containerView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerView.setLayoutParams(containerViewLayoutParams);

        // The callout is sized from its current measured size. An unmeasured view reads 0 here and
        // gets a zero-size slot in the container.
        int CalloutWidth = calloutView.getMeasuredWidth();
        int CalloutHeight = calloutView.getMeasuredHeight();
        // A FlexLayout gets flex params fixed to the measured width and height as well, so its own
        // layout keeps that size inside the container.
        if (calloutView instanceof FlexLayout) {
            FlexLayout.FlexLayoutParams param = new FlexLayout.FlexLayoutParams(
                    CalloutWidth, CalloutHeight);
            param.widthSpec = FlexLayout.SizeSpec.toSizeSpec(new Integer(
                    CalloutWidth), 805306368L);
            param.heightSpec = FlexLayout.SizeSpec.toSizeSpec(new Integer(
                    CalloutHeight), 805306368L);
            ((FlexLayout) calloutView).setFlexParams(param);
            containerView.addView(calloutView, param);

        } else {
            containerView.addView(calloutView, new LinearLayout.LayoutParams(
                    CalloutWidth, CalloutHeight));
        }

        // Create ImageView with pin image
        ImageView pinView = new ImageView(KonyMain.getActContext());
        BitmapDrawable image = (BitmapDrawable)getPinImage(pin, false);
        pinView.setBackground(image);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The pin sits centred under the callout, which is what the leftX, centerX and rightX
        // maths in getCalloutAnchorPosition expects.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerView.addView(pinView, layoutParams);

        // Render callout view to bitmap
        containerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measure and layout with UNSPECIFIED give the container the callout's height plus the
        // pin's height before capture.
        containerView.layout(0, 0, containerView.getMeasuredWidth(), containerView.getMeasuredHeight());
        containerView.setDrawingCacheEnabled(true);
        Bitmap calloutViewBitmap = containerView.getDrawingCache(true);

        if (calloutViewBitmap != null) {
            // Set new callout and pin views
            pin.setCalloutView(calloutView);
            pin.setPinView(pinView);

            // Convert to BitmapDescriptor
            final BitmapDescriptor calloutViewDescriptor = BitmapDescriptorFactory.fromBitmap(calloutViewBitmap);

            // Update marker
            final Marker marker = (Marker) pin.getMarker();
            // The anchor is worked out from the callout and pin sizes, so a taller callout keeps
            // the pin tip on the coordinate.
            final float[] anchorPos = getCalloutAnchorPosition(calloutView, pinView, pin);
            KonyMain.postToMainThread(new Runnable() {
                public void run() {
                    marker.setIcon(calloutViewDescriptor);
                    if (anchorPos != null) {
                        marker.setMarkerAnchor(anchorPos[0], anchorPos[1]);
                    }
                    containerView.destroyDrawingCache();
                }
            });
        } else {
            // If capture fails, the callout is marked as not shown, so a later call can try again
            // instead of returning early.
            pin.setCalloutView((View)null);
            pin.setCalloutShown(false);
            containerView.destroyDrawingCache();
        }
    }

    /**
     * Showing happens only when visibility is true and the pin has showCallout. Otherwise the hide
     * branch runs, so visibility true with showCallout false hides the callout. Both branches
     * return early when the callout is already in the requested state, so repeat calls do no work.
     */
    private void setPinCalloutVisible ( boolean visibility , PinItem pin ) {
        if(visibility == true && pin.showCallout) {

            if(pin.isCalloutShown()) {
                return;         // Callout is already visible. Just returning
            }

            // The provider must be set, since it is cast and called directly. A null view means no
            // callout, so the pin's calloutVisibilityState is reset to false and the plain icon is
            // drawn.
            CalloutViewProvider calloutViewProvider = this.calloutViewProvider;
            View calloutView = ((MapCallbacks.CalloutViewCallback)calloutViewProvider).getCalloutView(pin.calloutData);
            if(calloutView != null) {
                pin.setCalloutShown(true);
                showPinCallout(pin, calloutView);
            }
            else {
                pin.getPinTable().setTable("calloutVisibilityState", false);
                refreshPinMarker(pin);
            }
        }
        else {
            // Hide callout
            if(pin.isCalloutShown() == false) {
                return;	// Callout is already hidden. Just returning
            }
            pin.setCalloutShown(false);
            refreshPinMarker(pin);
        }
    }

    //Pin Anchor
    private int getPinAnchorValue(PinItem pin) {
        // Raw anchor code taken from the same source as getPinAnchor, but a missing, nil or
        // unconvertible value gives 6 instead of null. onMarkerClick uses it for its hit
        // rectangles, so their default matches the bottom-centre anchor.
        int anchorValue = 6;

        if(pin == null) {
            return anchorValue;
        }

        float[] anchor = null;
        Object object = null;

        if(pin.imageConfig != null) {
            object = pin.imageConfig.getTable("anchor");
        } else {
            if(pin.image == null && this.defaultPinConfig != null) {
                object = this.defaultPinConfig.getTable("anchor");
            }
        }

        if(object != null) {
            if(object != LuaNil.nil) {
                object =  CommonUtil.convertType(object, 1);
                if(object != null) {
                    anchorValue = ((Double)object).intValue();
                }
            }
        }
        return anchorValue;
    }

    /**
     * Works out anchor fractions on the combined callout-over-pin image, so the chosen point of
     * the pin, not of the whole image, sits on the coordinate. Example: callout 120x80, pin 40x60,
     * so totalHeight is 140. Then topY = 80/140 ≈ 0.571, centerY = 110/140 ≈ 0.786, leftX = 40/120
     * ≈ 0.333, centerX = 60/120 = 0.5, rightX = 80/120 ≈ 0.667. Anchor 6 gives {0.5, 1}.
     */
    private float[] getCalloutAnchorPosition(View calloutView, ImageView pinView, PinItem pin) {
        if(pin == null) {
            return null;
        }

        float[] anchor = null;
        Object object = null;
        int anchorValue = -1;

        if(pin.imageConfig != null) {
            object = pin.imageConfig.getTable("anchor");
        } else {
            if(pin.image == null && this.defaultPinConfig != null) {
                object = this.defaultPinConfig.getTable("anchor");
            }
        }

        if(object != null) {
            if(object != LuaNil.nil) {
                object =  CommonUtil.convertType(object, 1);
                if(object != null) {
                    anchorValue = ((Double)object).intValue();
                }
            }

            // Widths are taken relative to the callout width. The inner halvings use integer
            // division before the float cast, so odd pixel sizes round down.
            float calloutHeight = (float)calloutView.getMeasuredHeight();
            float calloutWidth = (float)calloutView.getMeasuredWidth();
            float pinHeight = (float)pinView.getMeasuredHeight();

            float totalHeight = calloutHeight + pinHeight;
            float totalWidth = calloutWidth;
            float topYAnchor = (float)calloutView.getMeasuredHeight() / totalHeight;
            float centerYAnchor = (float)(calloutView.getMeasuredHeight() + (pinView.getMeasuredHeight() / 2)) / totalHeight;
            float bottomYAnchor = 1;
            float leftXAnchor = (float)((calloutView.getMeasuredWidth() - pinView.getMeasuredWidth())/2) / totalWidth;
            float centerXAnchor = (float)(((calloutView.getMeasuredWidth() - pinView.getMeasuredWidth())/2 + pinView.getMeasuredWidth()/2)) / totalWidth;
            float rightXAnchor = (float)(((calloutView.getMeasuredWidth() - pinView.getMeasuredWidth())/2 + pinView.getMeasuredWidth())) / totalWidth;

            if(anchorValue == 0) {
                // Top Left
                anchor = new float[] {leftXAnchor, topYAnchor};
            } else if(anchorValue == 1) {
                // Top Right
                anchor = new float[] {rightXAnchor, topYAnchor};
            } else if(anchorValue == 2) {
                // Top Center
                anchor = new float[] {centerXAnchor, topYAnchor};
            } else if(anchorValue == 3) {
                // Center
                anchor = new float[] {centerXAnchor, centerYAnchor};
            } else if(anchorValue == 4) {
                // Bottom Left
                anchor = new float[] {leftXAnchor, bottomYAnchor};
            } else if(anchorValue == 5) {
                // Bottom Right
                anchor = new float[] {rightXAnchor, bottomYAnchor};
            } else if(anchorValue == 6) {
                // Bottom Center
                anchor = new float[] {centerXAnchor, bottomYAnchor};
            } else if(anchorValue == 7) {
                // Center Left
                anchor = new float[] {leftXAnchor, centerYAnchor};
            } else if(anchorValue == 8) {
                // Center Right
                anchor = new float[] {rightXAnchor, centerYAnchor};
            }
        }
        return anchor;
    }

    // Info window adapter showing pin callouts
    class PinInfoWindowAdapter implements HuaweiMap.InfoWindowAdapter {
        /**
         * Supplies the whole info window through getInfoWindow. getInfoContents always returns
         * null, so it never adds content of its own.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        /**
         * The marker tag must be the PinItem that addOrUpdatePinMarker stored. Multi-callout pins
         * with an id get no info window, because their callout is drawn in the icon.
         * calloutRequested, set by selectPin, is a one-shot flag cleared on use. Without a callout
         * view the dialog is shown only when the pin has a title or description, and null is
         * returned either way.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            if(huaweiMap == null) {
                return null;
            }

            PinItem pinData = (PinItem) marker.getTag();

            if(multipleCallouts && pinData.id != null) {
                return null;
            }

            if(autoCenterPin) {
                huaweiMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pinData.lat, pinData.lon)));
            }

            if(pinData.showCallout || pinData.calloutRequested) {
                pinData.calloutRequested = false;

                CalloutViewProvider calloutViewProvider = HuaweiMapWidget.this.calloutViewProvider;
                View calloutView = ((MapCallbacks.CalloutViewCallback)calloutViewProvider).getCalloutView(pinData.calloutData);

                if(calloutView != null) {
                    calloutView.setClickable(true);
                    return calloutView;
                } else {
                    if(calloutDialog == null) {

                        // Looks up the DeviceDefaultDialog style by name. An identifier of 0 means
                        // the app has none, and the dialog is built with the default theme.
                        int identifier = context.getResources().getIdentifier("DeviceDefaultDialog", "style", context.getPackageName());
                        if(identifier != 0) {
                            calloutDialog = new CalloutDialog(context, identifier);
                        }
                        else {
                            calloutDialog = new CalloutDialog(context);
                        }
                    }
                    calloutDialog.descriptionView.setText(pinData.description != null ? pinData.description: "");
                    if(pinData.title != null || pinData.description != null) {
                        calloutDialog.setTitle(pinData.title != null ? pinData.title: "");

                        // The dialog is reused, so a right button hidden here stays hidden for
                        // later pins.
                        if(HuaweiMapWidget.this.pinCalloutClickListener == null) {
                            calloutDialog.rightButton.setVisibility(View.GONE);
                        }

                        CommonUtil.applyDialogStyle(calloutDialog);
                        calloutDialog.show();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Fallback callout: description text on the left and a column with cancel and right buttons on
     * the right. Any button click dismisses it; the right button first passes selectedPin to the
     * callout click listener.
     */
    protected class CalloutDialog extends Dialog {

        public TextView captionView = null;
        public TextView descriptionView = null;
        private RelativeLayout contentLayout = null;
        public ImageView rightButton = null;
        private ImageView cancelButton = null;

        /**
         * Child views are built from the widget's context rather than the context argument, which
         * only goes to the Dialog superclass.
         */
        public CalloutDialog(Context context) {
            super(context);
            captionView = new TextView(HuaweiMapWidget.this.context);
            descriptionView = new TextView(HuaweiMapWidget.this.context);
            contentLayout = new RelativeLayout(HuaweiMapWidget.this.context);
            rightButton = new ImageView(HuaweiMapWidget.this.context);
            cancelButton = new ImageView(HuaweiMapWidget.this.context);
            setupViews();

        }
        public CalloutDialog(Context context,int style) {
            super(context,style);
            captionView = new TextView(HuaweiMapWidget.this.context);
            descriptionView = new TextView(HuaweiMapWidget.this.context);
            contentLayout = new RelativeLayout(HuaweiMapWidget.this.context);
            rightButton = new ImageView(HuaweiMapWidget.this.context);
            cancelButton = new ImageView(HuaweiMapWidget.this.context);
            setupViews();

        }

        /**
         * Outside taps and back both cancel. imgbox is pinned to the right, and the description
         * fills the space left of it.
         */
        private void setupViews() {
            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);
            captionView.setTextSize(10f);
            captionView.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
            captionView.setTextColor(0xFEFFFFFF);

            descriptionView.setTextSize(14);
            descriptionView.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
            descriptionView.setTextColor(0xFEFFFFFF);
            descriptionView.setGravity(Gravity.CENTER_VERTICAL);

            rightButton.setImageDrawable(Skin.getDrawable("ic_map_righticon.png"));
            cancelButton.setImageDrawable(Skin.getDrawable("ic_map_cancelicon.png"));

            int cancelimgPad = Skin.dpToPx(4);
            cancelButton.setPadding(cancelimgPad, cancelimgPad, cancelimgPad, cancelimgPad);
            int rightimgPad = Skin.dpToPx(4);
            rightButton.setPadding(rightimgPad, rightimgPad, rightimgPad, rightimgPad);

            rightButton.setClickable(true);
            cancelButton.setClickable(true);
            rightButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);

            int mDescBoxPad = Skin.dpToPx(4);
            contentLayout.setPadding(mDescBoxPad, mDescBoxPad, mDescBoxPad, mDescBoxPad);
            PaintDrawable contentShape = new PaintDrawable(Color.LTGRAY);
            contentShape.setCornerRadius(4);
            contentLayout.setBackgroundDrawable(contentShape);

            LinearLayout imgbox = new LinearLayout(HuaweiMapWidget.this.context);
            imgbox.setOrientation(LinearLayout.VERTICAL);
            imgbox.addView(cancelButton);
            imgbox.addView(rightButton);

            RelativeLayout.LayoutParams DescLayoutPara = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            DescLayoutPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // The id 1 is what the LEFT_OF rule on the description refers to, so it must stay in
            // step with that rule.
            imgbox.setId(1);
            RelativeLayout.LayoutParams TextLayoutPara = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextLayoutPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            TextLayoutPara.addRule(RelativeLayout.LEFT_OF,1);

            descriptionView.setLayoutParams(TextLayoutPara);
            imgbox.setLayoutParams(DescLayoutPara);

            contentLayout.addView(descriptionView);
            contentLayout.addView(imgbox);

            this.setContentView(contentLayout);
        }

        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * setupViews attaches it to both buttons.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == rightButton) {
                    if(HuaweiMapWidget.this.pinCalloutClickListener != null) {
                        ((MapCallbacks.PinCalloutClickCallback)(HuaweiMapWidget.this.pinCalloutClickListener)).onCalloutClick(HuaweiMapWidget.this.selectedPin);
                    }
                }

                CalloutDialog.this.dismiss();

                // The automation record reads selectedPin, so it reports the last pin selected
                // rather than anything stored in the dialog.
                if(KonyApplication.automationEnabled && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD) {
                    HashMap<String, Object> automationMetaData = new HashMap<String, Object>();
                    automationMetaData.put("widgetType", "map");
                    automationMetaData.put("ActionType", "dismissCallout");

                    JSONObject attribMap = new JSONObject();
                    try {
                        attribMap.put("lat", selectedPin.lat);
                        attribMap.put("lon", selectedPin.lon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    automationMetaData.put("pinData", attribMap);
                    ((MapCallbacks.AutomationRecorder)automationRecorder).record(automationMetaData, null);
                }
            }
        };
    }


    /**
     * True only when the availability check returns 0. Any exception, such as the HMS classes
     * being absent at runtime, is logged and gives false.
     */
    public static boolean isHuaweiServicesAvailable() {
        boolean enableHuaweiMap = false;
        try {
            enableHuaweiMap = (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(KonyMain.getAppContext())) == 0;
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, logTag, "HuaweiApiAvailability Class Not Available");
            return false;
        }
        return enableHuaweiMap;
    }

    // Called when the map is ready
    public void onMapReady(HuaweiMap mMap) {
        // Storing the map before initMap matters, because initMap and every method it calls test
        // huaweiMap first.
        this.huaweiMap = mMap;
        initMap();
    }

    public HuaweiMapWidget(Context context) {
        super(context);
        KonyApplication.getLogger().log(0, logTag, "creating KonyHuaweiMap");
        // FOCUS_AFTER_DESCENDANTS lets child views take focus before this container does.
        this.setDescendantFocusability(LinearLayout.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Returns boolean after checking restoringBounds and stateStore objects.
     */
    @Override
    public boolean isRestoringBounds() {
        // All three must hold: the restore flag is set, a stateStore exists, and it holds a
        // non-nil "mapBounds". The flag alone does nothing.
        return (restoringBounds && stateStore != null && stateStore.getState("mapBounds") != LuaNil.nil) ? true : false;
    }

    /**
     * The Boolean is unboxed into the field, so null is not accepted. Enabling checks permission
     * id 192, and a status of 50002 turns the layer on at once. Otherwise permission is requested,
     * and the callback reads the field again, so a disable made in the meantime still wins.
     * Disabling needs no permission. With a null map only the field changes, and initMap applies
     * it later.
     */
    @Override
    public void setMyLocationEnabled(Boolean myLocationEnabled) {
        this.myLocationEnabled = myLocationEnabled;
        if(myLocationEnabled == true) {
            int permissionIds = 192;
            int permissionStatus = PermissionManager.checkPermission( permissionIds );
            if(permissionStatus == 50002){
                if(huaweiMap != null) {
                    huaweiMap.setMyLocationEnabled(this.myLocationEnabled);
                }
            }
            else {
                PermissionManager.requestPermission( permissionIds, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onResult(int status) {
                        if (status == 50002) {
                            if(huaweiMap != null) {
                                huaweiMap.setMyLocationEnabled(HuaweiMapWidget.this.myLocationEnabled);
                            }
                        }
                        else {
                            KonyApplication.getLogger().log(0, logTag, "Insufficient permissions for setMyLocationEnabled API");
                        }
                    }
                });
            }
        }
        else {
            if(huaweiMap != null) {
                huaweiMap.setMyLocationEnabled(myLocationEnabled);
            }
        }
    }

    @Override
    public void setRestoreState ( boolean restoreFalg ) {
        this.restoringBounds = restoreFalg;
    }

    // Refreshes pin list.
    @Override
    public void refreshPins (Boolean moveCameraToFirstPin) {

        // Every pin gets a new marker through addOrUpdatePinMarker(null, ...), and existing
        // markers are not removed. setMultipleCallouts removes the old markers before calling
        // this. Only the first pin's navigateTo decides whether the camera moves. A null map or an
        // empty list does nothing.
        int locCount = this.pinLocations.size();

        if(this.huaweiMap != null && locCount > 0) {

            PinItem pin = null;
            for(int i = 0; i < locCount; i++) {
                pin = this.pinLocations.get(i);
                addOrUpdatePinMarker(null, pin);
            }

            if ( moveCameraToFirstPin == true )
            {
                if(this.pinLocations.get(0).navigateTo == true) {

                    moveCameraToPin(this.pinLocations.get(0));
                }
            }
        }
    }

    // Creates the map fragment if needed and returns this view.
    @Override
    public View createView()
    {
        // The current activity must be an AppCompatActivity. The tag is root plus suffix, so
        // repeated calls before destroyMapFragment find the same fragment and add nothing.
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        Activity activity = (Activity) KonyMain.getActContext();
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        FragmentManager FM = appCompatActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = FM.beginTransaction();

        // A timestamp suffix gives each widget lifetime between destroys its own tag, so a new
        // fragment does not find an old one.
        if(this.fragmentTagSuffix == null) {
            this.fragmentTagSuffix = "" + System.currentTimeMillis();
        }

        if(this.fragmentTagRoot == null) {
            this.fragmentTagRoot = String.valueOf(this.fragmentTagBase);
        }
        this.fragmentTagBase = this.fragmentTagRoot + this.fragmentTagSuffix;
        mapFragment = FM.findFragmentByTag(this.fragmentTagBase);

        // Map fragment doesn't exist, creating new fragment
        if(mapFragment == null)
        {

            mapFragment = new HuaweiMapFragment();
            ((HuaweiMapFragment)mapFragment).setKonyMap(this);

            // containerId is the parent view the fragment's map view is placed into.
            fragmentTransaction.add(this.containerId, mapFragment,this.fragmentTagBase);

            fragmentTransaction.commitAllowingStateLoss();
        }

        this.requestLayout();
        return this;
    }

    @Override
    public void setWeight(float ratio) {
        // A width of 0 with a weight lets the parent LinearLayout split the space by weight.
        // containerLayoutParams must already exist.
        LinearLayout.LayoutParams params = this.containerLayoutParams;
        params.width = 0;
        params.weight = ratio;
    }

    @Override
    public void setZoomLevel(float zlevel) {
        if(this.huaweiMap != null){
            this.huaweiMap.animateCamera(CameraUpdateFactory.zoomTo(zlevel));
        }
        zoomLevel = zlevel;
    }

    /**
     *Returns the current zoom level of map.
     */
    public float getZoomLevel() {
        // With a live map the field is refreshed from the camera, so later moveCameraToPin calls
        // use the zoom the user reached.
        if(this.huaweiMap != null) {
            zoomLevel = this.huaweiMap.getCameraPosition().zoom;
        }

        return zoomLevel;
    }


    @Override
    public void setMapStyle(Object mapStyleResource, Object callback) {
        if(huaweiMap == null) {
            return;
        }

        boolean returnValue = false;
        try {
            if(mapStyleResource instanceof String) {
                int stylesResId = getResources().getIdentifier((String) mapStyleResource, "raw", KonyMain.getAppContext().getPackageName());
                returnValue = huaweiMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(KonyMain.getAppContext(), stylesResId));
            } else {
                returnValue = huaweiMap.setMapStyle(null);
            }
        } catch (Resources.NotFoundException e) {
            KonyApplication.getLogger().log(0, logTag, "Resource Not Found" + e.getMessage());
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, logTag, e.getMessage());
        } finally {
            sendCallbackResult(callback, mapStyleResource, returnValue);
        }
    }


    @Override
    public void fitToBounds(LuaTable fitToBoundsData) {
        Object object = null;

        LuaTable locationList = null;
        if((object = fitToBoundsData.getTable("locations")) != LuaNil.nil) {
            locationList = (LuaTable) object;
        }

        boolean animate = true;
        if((object = fitToBoundsData.getTable("animate")) != LuaNil.nil) {
            animate = (boolean) object;
        }

        if(locationList == null || locationList.size() == 0) {
            return;
        } else {

            ArrayList<LatLng> routePointList = new ArrayList<LatLng>();
            Vector locations = locationList.list;
            int numPts = locations.size();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for(int i = 0; i < numPts; i++) {
                LuaTable coordinates = (LuaTable) locations.elementAt(i);
                double lat = 0.0, lon = 0.0;
                LatLng point = null;

                if(coordinates.getTable("lat") != LuaNil.nil &&
                        coordinates.getTable("lon") != LuaNil.nil) {
                    lat = Double.valueOf(coordinates.getTable("lat").toString());
                    lon = Double.valueOf(coordinates.getTable("lon").toString());
                    point = new LatLng(lat, lon);
                    routePointList.add(point);
                    builder.include(point);
                }
            }
            if(routePointList.size() > 0) {
                LatLngBounds bounds = builder.build();
                moveToBounds(bounds, animate);
            }
        }
    }

    //Restore map bounds

    public void restoreMapBounds() {
        // Turns the saved MapViewState into the table format moveToCamera reads: bearing becomes
        // orientation and tilt becomes viewingAngle. The stored "mapBounds" value must be a
        // MapViewState.
        if(restoringBounds && stateStore != null){
            MapViewState lastState = null;
            if (stateStore != null && stateStore.getState("mapBounds") != LuaNil.nil) {
                lastState = (MapViewState) stateStore.getState("mapBounds");
            }

            if(lastState != null) {
                LuaTable bounds = new LuaTable();
                LuaTable center = new LuaTable();
                center.setTable("lat", lastState.latitude);
                center.setTable("lon",lastState.longitude);
                bounds.setTable("center", center);
                bounds.setTable("zoom", lastState.zoom);
                bounds.setTable("orientation", lastState.bearing);
                bounds.setTable("viewingAngle", lastState.tilt);
                moveToCamera(bounds);
            }
        }
    }

    @Override
    public void moveToCamera(LuaTable bounds) {
        if(bounds == null || huaweiMap == null) {
            return;
        }

        final View mapView = ((HuaweiMapFragment)mapFragment).mapView;
        if (!mapView.isShown()) {

            huaweiMap.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    CameraPosition.Builder cmb = buildCameraPosition(bounds);
                    if(huaweiMap != null) {
                        huaweiMap.moveCamera(CameraUpdateFactory.newCameraPosition(cmb.build()));
                    }
                }
            });
        }
        else {

            if (mapView.getViewTreeObserver().isAlive()) {
                moveNowOrAfterLayout(mapView, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        CameraPosition.Builder cmb = buildCameraPosition(bounds);
                        if(huaweiMap != null) {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            huaweiMap.moveCamera(CameraUpdateFactory.newCameraPosition(cmb.build()));
                        }
                    }
                });
            }
        }
    }

    // A map view laid out already may get no further layout pass: the camera moves at once.
    private static void moveNowOrAfterLayout(View mapView, ViewTreeObserver.OnGlobalLayoutListener move) {
        // A view that is already laid out may get no further layout pass, so the move runs at
        // once. Otherwise it waits for the next global layout, and each listener passed in removes
        // itself when it runs.
        if(mapView.isLaidOut()) {
            move.onGlobalLayout();
        } else {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(move);
        }
    }

    /**
     * Every key is optional. Missing, nil or unconvertible values leave that part of the builder
     * unset, and center needs both lat and lon. Example: {center={lat=12.5, lon=77.6}, zoom=14}
     * sets target (12.5, 77.6) and zoom 14, and tilt and bearing keep the builder's defaults.
     */
    public CameraPosition.Builder buildCameraPosition(LuaTable bounds) {
        CameraPosition.Builder cmb = new CameraPosition.Builder();
        Object object = null;

        if((object = bounds.getTable("center")) != LuaNil.nil) {
            LuaTable center = (LuaTable) object;
            Object lat;
            Object lon;
            if((lat = center.getTable("lat")) != LuaNil.nil && (lon = center.getTable("lon")) != LuaNil.nil) {
                lat =  CommonUtil.convertType(lat, 1);
                lon =  CommonUtil.convertType(lon, 1);

                if((lat != null) && (lon != null) ) {
                    LatLng target = new LatLng((Double)lat, (Double)lon);
                    cmb.target(target);
                }
            }
        }

        if((object = bounds.getTable("zoom")) != LuaNil.nil) {
            object =  CommonUtil.convertType(object, 1);
            if(object != null) {
                float zoom = ((Double)object).floatValue();
                cmb.zoom(zoom);
            }
        }

        if((object = bounds.getTable("viewingAngle")) != LuaNil.nil) {
            object =  CommonUtil.convertType(object, 1);
            if(object != null) {
                float tilt = ((Double)object).floatValue();
                cmb.tilt(tilt);
            }
        }

        if((object = bounds.getTable("orientation")) != LuaNil.nil) {
            object =  CommonUtil.convertType(object, 1);
            if(object != null) {
                float bearing = ((Double)object).floatValue();
                cmb.bearing(bearing);
            }
        }
        return cmb;
    }

    @Override
    public synchronized LuaTable getMapBounds() {
        LuaTable bounds = new LuaTable();

        LuaTable center = new LuaTable();
        LuaTable northeast = new LuaTable();
        LuaTable southwest = new LuaTable();

        if(huaweiMap == null || this.mapViewState == null) {
            return bounds;
        }

        center.setTable("lat", this.mapViewState.latitude);
        center.setTable("lon", this.mapViewState.longitude);

        bounds.setTable("center", center);

        Projection projection = this.mapViewState.projection;

        VisibleRegion visRegion = projection.getVisibleRegion();

        LatLng ptNE = visRegion.latLngBounds.northeast;
        northeast.setTable("lat", ptNE.latitude);
        northeast.setTable("lon", ptNE.longitude);
        bounds.setTable("northeast", northeast);

        LatLng ptSW = visRegion.latLngBounds.southwest;
        southwest.setTable("lat", ptSW.latitude);
        southwest.setTable("lon", ptSW.longitude);
        bounds.setTable("southwest", southwest);

        bounds.setTable("latspan", Math.abs(ptNE.latitude - ptSW.latitude));
        bounds.setTable("lonspan", Math.abs(ptNE.longitude - ptSW.longitude));

        bounds.setTable("viewingAngle", this.mapViewState.tilt);
        bounds.setTable("orientation", this.mapViewState.bearing);
        bounds.setTable("zoom", this.mapViewState.zoom);

        return bounds;
    }

    //Save Map Bounds
    protected void saveMapBounds() {
        // Called from onCameraIdle. It reuses one MapViewState, reading the camera position once
        // for each field, and passes that same object to stateStore under "mapBounds", the key
        // isRestoringBounds and restoreMapBounds read.
        if(huaweiMap == null) {
            return;
        }
        //add lat long in memory
        if(mapViewState == null) {
            mapViewState = new MapViewState();
        }

        mapViewState.latitude = this.huaweiMap.getCameraPosition().target.latitude;
        mapViewState.longitude = this.huaweiMap.getCameraPosition().target.longitude;
        mapViewState.projection = this.huaweiMap.getProjection();
        mapViewState.bearing = this.huaweiMap.getCameraPosition().bearing;
        mapViewState.tilt = this.huaweiMap.getCameraPosition().tilt;
        mapViewState.zoom = this.huaweiMap.getCameraPosition().zoom;

        if(stateStore != null) {
            stateStore.updateState("mapBounds", mapViewState);
        }
    }

    /**
     * Camera values kept between idles: the target, the projection for getMapBounds, and zoom,
     * bearing and tilt for restoreMapBounds.
     */
    class MapViewState {
        double latitude, longitude;
        Projection projection;
        float zoom;
        float bearing, tilt;
    }

    @Override
    public void setMapDisplayMode ( int displayMode ) {

        this.mapDisplayMode = displayMode;
        if(this.huaweiMap != null ){
            if(6 != displayMode) {
                huaweiMap.setTrafficEnabled(false);
            }

            switch ( this.mapDisplayMode)

            {
                case 1:{
                    this.huaweiMap.setMapType(1);
                }
                break;
                case 2:{
                    this.huaweiMap.setMapType(2);
                }
                break;
                case 6:
                {
                    this.huaweiMap.setMapType(1);
                    this.huaweiMap.setTrafficEnabled(true);
                }
                break;
                case 7:
                {
                    this.huaweiMap.setMapType(3);
                }
                break;
                default:
                    break;
            }
        }

    }


    @Override
    public void setZoomControlsEnabled2 ( boolean zoomflag ) {
        this.zoomControlsEnabled = zoomflag;
        if(this.huaweiMap != null ){
            this.huaweiMap.getUiSettings().setZoomControlsEnabled(zoomflag);
        }
    }

    @Override
    public void setToolbarEnabled ( boolean enableToolBar ) {
        this.toolbarEnabled = enableToolBar;
        if(this.huaweiMap != null ){
            this.huaweiMap.getUiSettings().setMapToolbarEnabled(this.toolbarEnabled);
        }
    }

    @Override
    public void selectPin ( int index ,boolean showcallout  ) {

        int ipincount;
        ArrayList<PinItem> pinLocationsList;
        if ((pinLocationsList = this.pinLocations) == null) return;
        ipincount = pinLocationsList.size();

        if(huaweiMap != null && index >= 0 && index < ipincount) {
            PinItem pin = this.pinLocations.get(index);
            Marker selectedMarker = (Marker) pin.getMarker();

            if ( selectedMarker != null ) {
                if(showcallout == true){
                    pin.calloutRequested = showcallout;
                    selectedPin = pin;

                    boolean isVisble = selectedMarker.isVisible();
                    selectedMarker.setVisible(true);
                    selectedMarker.showInfoWindow();
                    selectedMarker.setVisible(isVisble);
                }
            }
            moveCameraToPin(pin);
        }
    }

    @Override
    public void clearMap(){
        if(huaweiMap != null){
            huaweiMap.clear();
        }
        if(calloutDialog != null && calloutDialog.isShowing()) {
            calloutDialog.dismiss();
        }
    }

    @Override
    public void removePolyline(String id) {
        Polyline pLine = (Polyline)polylines.remove(id);
        if(pLine != null) {
            pLine.remove();
        }
    }

    @Override
    public void addPolyline(LuaTable polyLineData, boolean toAnimate) {

        String id = null;
        LuaTable routeLocations = null;
        Object object = null;

        boolean zoom = true;

        if((object = polyLineData.getTable("id")) != LuaNil.nil) {
            id = object.toString();
        }

        if((object = polyLineData.getTable("locations")) != LuaNil.nil) {
            routeLocations = (LuaTable) object;
        }
        if((object = polyLineData.getTable("navigateAndZoom")) != LuaNil.nil) {
            zoom = (boolean) object;
        }
        // zIndex is optional. When it is absent or does not convert, the library's default order
        // is kept.
        Double zIndex = (Double)CommonUtil.convertType(polyLineData.getTable("zIndex"), 1);

        if(id == null || routeLocations == null) {
            return;
        }

        // Adding route to routeData collection
        routeData.put(id, polyLineData);

        if(huaweiMap == null) {
            // Map is not initialized. Just store the route data and return.
            return;
        }

        // Adding route to map
        LuaTable polylineConfig = null;
        if((object = polyLineData.getTable("polylineConfig")) != LuaNil.nil) {
            polylineConfig = (LuaTable) object;
        }

        if(polylineConfig != null) {
            if(polylineConfig.getTable("lineColor") == LuaNil.nil) {
                polylineConfig.setTable("lineColor", this.defaultLineColor);
            }
            if(polylineConfig.getTable("lineWidth") == LuaNil.nil) {
                polylineConfig.setTable("lineWidth", this.defaultLineWidth);
            }

        } else {
            polylineConfig= new LuaTable();
            polylineConfig.setTable("lineColor", this.defaultLineColor);
            polylineConfig.setTable("lineWidth", this.defaultLineWidth);
            polyLineData.setTable("polylineConfig", polylineConfig);
        }

        if(routeLocations.size() != 0) {
            ArrayList<LatLng> routePointList = new ArrayList<LatLng>();
            Vector locations = routeLocations.list;
            int numPts = locations.size();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for(int i = 0; i < numPts; i++) {
                LuaTable coordinates = (LuaTable) locations.elementAt(i);
                double lat = 0.0, lon = 0.0;
                LatLng point = null;

                if(coordinates.getTable("lat") != LuaNil.nil &&
                        coordinates.getTable("lon") != LuaNil.nil) {
                    lat = Double.valueOf(coordinates.getTable("lat").toString());
                    lon = Double.valueOf(coordinates.getTable("lon").toString());
                    point = new LatLng(lat, lon);
                    routePointList.add(point);
                    builder.include(point);
                }
            }

            // Apply line color
            int lColor = Color.RED;
            // A colour that does not parse falls back to red. The width is given in dp and becomes
            // pixels through Skin.dpToPx, with 3 dp when the value is missing.
            Integer lCol = ColorParser.toColor(polylineConfig.getTable("lineColor"));
            if(lCol != null) {
                lColor = lCol;
            }

            // Apply line width
            int lWidth = 3;
            object = polylineConfig.getTable("lineWidth");
            object =  CommonUtil.convertType(object,1);
            if(object != null) {
                lWidth = ((Double)object).intValue();
            }
            lWidth = Skin.dpToPx(lWidth);

            // Adding the polyline on huawei map
            Polyline pLine = huaweiMap.addPolyline(new PolylineOptions().addAll(routePointList).width(lWidth).color(lColor));
            if(zIndex != null) {
                pLine.setZIndex(zIndex.floatValue());
            }
            // The new line is added before the old one is removed, so a line with that id stays
            // visible throughout the replace.
            Polyline oldPLine = polylines.put(id, pLine);
            if(oldPLine != null) {
                oldPLine.remove();
            }

            if(zoom && toAnimate) {
                if(routePointList.size() > 0) {
                    LatLngBounds bounds = builder.build();
                    moveToBounds(bounds, false);
                }
            }
        }
    }

    @Override
    public void addPolygon(LuaTable polygonData, boolean toAnimate) {

        if(huaweiMap == null) {
            return;
        }
        String id = null;
        LuaTable polygonLocations = null;
        LuaTable holes = null;
        Object object = null;

        boolean zoom = true;

        if((object = polygonData.getTable("id")) != LuaNil.nil) {
            id = object.toString();
        }

        if((object = polygonData.getTable("locations")) != LuaNil.nil) {
            polygonLocations = (LuaTable) object;
        }

        if((object = polygonData.getTable("navigateAndZoom")) != LuaNil.nil) {
            zoom = (boolean) object;
        }
        Double zIndex = (Double)CommonUtil.convertType(polygonData.getTable("zIndex"), 1);

        if(id == null || polygonLocations == null) {
            return;
        }

        LuaTable polylineConfig = null;
        if((object = polygonData.getTable("polygonConfig")) != LuaNil.nil) {
            polylineConfig = (LuaTable) object;
        }

        if(polylineConfig != null) {
            if(polylineConfig.getTable("lineColor") == LuaNil.nil) {
                polylineConfig.setTable("lineColor", this.defaultLineColor);
            }
            if(polylineConfig.getTable("lineWidth") == LuaNil.nil) {
                polylineConfig.setTable("lineWidth", this.defaultLineWidth);
            }
            if((object = polylineConfig.getTable("innerPolygons")) != LuaNil.nil) { holes = object instanceof LuaTable?(LuaTable)object:null; }

        } else {
            polylineConfig= new LuaTable();
            polylineConfig.setTable("lineColor", this.defaultLineColor);
            polylineConfig.setTable("lineWidth", this.defaultLineWidth);
            polygonData.setTable("polygonConfig", polylineConfig);
        }

        if(polygonLocations.size() != 0) {
            ArrayList<LatLng> routePointList = new ArrayList<LatLng>();
            Vector locations = polygonLocations.list;
            int numPts = locations.size();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for(int i = 0; i < numPts; i++) {
                LuaTable coordinates = (LuaTable) locations.elementAt(i);
                double lat = 0.0, lon = 0.0;
                LatLng point = null;

                if(coordinates.getTable("lat") != LuaNil.nil &&
                        coordinates.getTable("lon") != LuaNil.nil) {
                    lat = Double.valueOf(coordinates.getTable("lat").toString());
                    lon = Double.valueOf(coordinates.getTable("lon").toString());
                    point = new LatLng(lat, lon);
                    routePointList.add(point);
                    builder.include(point);
                }
            }

            PolygonOptions polygonOpt = new PolygonOptions();

            // Each hole is a list of lat/lon tables. Entries that are not tables are skipped, as
            // are points missing lat or lon.
            if(holes != null && holes.size() > 0) {
                // Adding inner polygons (holes)
                int noOfPolygons = holes.size();
                Vector polygonList = holes.list;

                for(int i = 0; i < noOfPolygons; i++) {
                    Object pObj = polygonList.elementAt(i);
                    if(pObj != LuaNil.nil && pObj != null && pObj instanceof LuaTable) {
                        LuaTable polygon = (LuaTable)pObj;

                        ArrayList<LatLng> holePointsList = new ArrayList<LatLng>();
                        Vector holePts = polygon.list;

                        int holesCount = holePts.size();
                        for(int h=0; h<holesCount; h++) {
                            LuaTable coordinates = (LuaTable) holePts.elementAt(h);
                            double lat = 0.0, lon = 0.0;
                            LatLng point = null;

                            if(coordinates.getTable("lat") != LuaNil.nil &&
                                    coordinates.getTable("lon") != LuaNil.nil) {
                                lat = Double.valueOf(coordinates.getTable("lat").toString());
                                lon = Double.valueOf(coordinates.getTable("lon").toString());
                                point = new LatLng(lat, lon);
                                holePointsList.add(point);
                            }
                        }
                        polygonOpt.addHole(holePointsList);
                    }
                }
            }

            // Apply line color
            int lColor = Color.RED;
            Integer lCol = ColorParser.toColor(polylineConfig.getTable("lineColor"));
            if(lCol != null) {
                lColor = lCol;
            }

            // Apply line width
            int lWidth = 3;
            object = polylineConfig.getTable("lineWidth");
            object =  CommonUtil.convertType(object,1);
            if(object != null) {
                lWidth = ((Double)object).intValue();
            }
            lWidth = Skin.dpToPx(lWidth);

            // Applying fill color
            Integer fillColor = ColorParser.toColor(polylineConfig.getTable("fillColor"));
            if(fillColor != null) {
                polygonOpt.fillColor(fillColor);
            }

            // Adding the polygon on map
            polygonOpt.addAll(routePointList);
            polygonOpt.strokeWidth(lWidth);
            polygonOpt.strokeColor(lColor);
            if(zIndex != null) {
                polygonOpt.zIndex(zIndex.floatValue());
            }
            Polygon polygon = huaweiMap.addPolygon(polygonOpt);
            // Replacing an id adds the new polygon first and then removes the old one.
            Polygon oldPolygon = polygons.put(id, polygon);
            if(oldPolygon != null) {
                oldPolygon.remove();
            }

            if(zoom && toAnimate) {
                if(routePointList.size() > 0) {
                    LatLngBounds bounds = builder.build();
                    moveToBounds(bounds, false);
                }
            }
        }
    }

    @Override
    public void addCircle(LuaTable circleData, boolean toAnimate) {

        if(huaweiMap == null) {
            return;
        }
        String id = null;
        LuaTable centerLocation = null;
        Double radius = null;
        Object object = null;

        boolean zoom = true;

        if((object = circleData.getTable("id")) != LuaNil.nil) {
            id = object.toString();
        }

        if((object = circleData.getTable("centerLocation")) != LuaNil.nil) {
            centerLocation = object instanceof LuaTable?(LuaTable)object:null;
        }

        if((object = circleData.getTable("radius")) != LuaNil.nil) {
            radius = object instanceof Double?(Double)object:null;
        }

        if((object = circleData.getTable("navigateAndZoom")) != LuaNil.nil) {
            zoom = (boolean) object;
        }
        Double zIndex = (Double)CommonUtil.convertType(circleData.getTable("zIndex"), 1);

        if(id == null || centerLocation == null || radius == null) {
            return;
        }

        LuaTable polylineConfig = null;
        if((object = circleData.getTable("circleConfig")) != LuaNil.nil) {
            polylineConfig = (LuaTable) object;
        }

        if(polylineConfig != null) {
            if(polylineConfig.getTable("lineColor") == LuaNil.nil) {
                polylineConfig.setTable("lineColor", this.defaultLineColor);
            }
            if(polylineConfig.getTable("lineWidth") == LuaNil.nil) {
                polylineConfig.setTable("lineWidth", this.defaultLineWidth);
            }
        } else {
            polylineConfig= new LuaTable();
            polylineConfig.setTable("lineColor", this.defaultLineColor);
            polylineConfig.setTable("lineWidth", this.defaultLineWidth);
            circleData.setTable("circleConfig", polylineConfig);
        }

        double lat = 0.0, lon = 0.0;
        LatLng centerPt = null;

        lat = Double.valueOf(centerLocation.getTable("lat").toString());
        lon = Double.valueOf(centerLocation.getTable("lon").toString());
        centerPt = new LatLng(lat, lon);

        // Apply line color
        int lColor = Color.RED;
        Integer lCol = ColorParser.toColor(polylineConfig.getTable("lineColor"));
        if(lCol != null) {
            lColor = lCol;
        }

        // Apply line width
        int lWidth = 3;
        object = polylineConfig.getTable("lineWidth");
        object =  CommonUtil.convertType(object,1);
        if(object != null) {
            lWidth = ((Double)object).intValue();
        }
        lWidth = Skin.dpToPx(lWidth);

        CircleOptions circleOpt = new CircleOptions();
        circleOpt.center(centerPt);
        circleOpt.radius(radius);
        circleOpt.strokeColor(lColor);
        circleOpt.strokeWidth(lWidth);
        if(zIndex != null) {
            circleOpt.zIndex(zIndex.floatValue());
        }

        // Applying fill color
        Integer fillColor = ColorParser.toColor(polylineConfig.getTable("fillColor"));
        if(fillColor != null) {
            circleOpt.fillColor(fillColor);
        }

        Circle circle = huaweiMap.addCircle(circleOpt);
        // As with the other shapes, the new circle is added before the one with the same id is
        // removed.
        Circle oldCircle = circles.put(id, circle);
        if(oldCircle != null) {
            oldCircle.remove();
        }

        if(zoom && toAnimate) {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(CircleGeometry.computeOffset(centerPt, radius, 0.0))
                    .include(CircleGeometry.computeOffset(centerPt, radius, 90.0))
                    .include(CircleGeometry.computeOffset(centerPt, radius, 180.0))
                    .include(CircleGeometry.computeOffset(centerPt, radius, 270.0))
                    .build();
            moveToBounds(bounds, false);
        }
    }

    @Override
    public void removePolygon(String id) {
        Polygon polygon = (Polygon)polygons.remove(id);
        if(polygon != null) {
            polygon.remove();
        }
    }

    @Override
    public void removeCircle(String id) {
        Circle circle = (Circle)circles.remove(id);
        if(circle != null) {
            circle.remove();
        }
    }

    @Override
    public void showPinInfo(PinItem pinlocdata){
        if(pinlocdata!=null){
            hideInfoWindowAt(pinlocdata);
        }
        else{
            hideAllInfoWindows (null);
        }
    }

    @Override
    public void clearPrimaryPinMarkers() {
        ArrayList<PinItem> pinLocationsList;
        if( ( pinLocationsList = this.pinLocations ) != null) {
            for(PinItem pin : pinLocationsList) {
                Marker marker = (Marker)pin.getMarker();
                if(marker != null) {
                    marker.remove();
                }
            }
        }
    }

    @Override
    public void clearSecondaryPinMarkers(){
        ArrayList<PinItem> pinLocationsList;
        if( ( pinLocationsList = this.secondaryPins ) != null) {
            for(PinItem pin : pinLocationsList) {
                Marker marker = (Marker)pin.getMarker();
                if(marker != null) {
                    marker.remove();
                }
            }
        }
    }

    @Override
    public void clearTertiaryPinMarkers(){
        ArrayList<PinItem> pinLocationsList;
        if( ( pinLocationsList = this.tertiaryPins ) != null) {
            for(PinItem pin : pinLocationsList) {
                Marker marker = (Marker)pin.getMarker();
                if(marker != null) {
                    marker.remove();
                }
            }
        }
    }

    @Override
    public boolean hideAllInfoWindows (MotionEvent ev) {

        boolean ret = true;

        ArrayList<PinItem> allpinLocations= new ArrayList<PinItem>();
        allpinLocations.addAll(pinLocations);
        allpinLocations.addAll(secondaryPins);
        allpinLocations.addAll(tertiaryPins);

        for( PinItem pin : allpinLocations) {
            if(multipleCallouts && pin.id != null) {
                // Multiple callouts is on and pin have instant callout rendered. Skipping this pin
                continue;
            }
            Marker marker = (Marker)pin.getMarker();
            if ( marker != null ) {
                marker.hideInfoWindow();
            }
        }
        return ret;
    }

    /**
     * Matches by position, with the marker's coordinates narrowed to float before the compare. A
     * pin whose lat/lon came from loc matches exactly. Only the first match is closed, searching
     * primary, then secondary, then tertiary pins.
     */
    public void hideInfoWindowAt(PinItem loc) {

        ArrayList<PinItem> allpinLocations= new ArrayList<PinItem>();
        allpinLocations.addAll(pinLocations);
        allpinLocations.addAll(secondaryPins);
        allpinLocations.addAll(tertiaryPins);

        for( PinItem pin : allpinLocations) {
            Marker marker = (Marker)pin.getMarker();
            if ( marker == null ) {
                continue;
            }

            LatLng pos = marker.getPosition();
            if ( loc.lat == (float)pos.latitude && loc.lon == (float)pos.longitude ) {
                marker.hideInfoWindow();
                break;
            }
        }
    }

    /**
     * The callback gets a new table with the tapped lat and lon. Automation recording, when
     * active, stores the same point.
     */
    public void onMapClick(LatLng pt) {
        if ( mapClickCallback != null ) {
            LuaTable clickLoc = new LuaTable();
            clickLoc.setTable("lat", pt.latitude);
            clickLoc.setTable("lon", pt.longitude);
            ((MapCallbacks.MapClickCallback)mapClickCallback).onMapClick(clickLoc);
        }

        if(KonyApplication.automationEnabled && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD ) {
            HashMap<String, Object>  automationMetaData = new HashMap<String, Object>();
            automationMetaData.put("widgetType", "map");
            automationMetaData.put("ActionType", "click");
            JSONObject attribMap = new JSONObject();
            try {
                attribMap.put("lat", pt.latitude);
                attribMap.put("lon", pt.longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            automationMetaData.put("pinData", attribMap);
            ((MapCallbacks.AutomationRecorder)automationRecorder).record(automationMetaData, null);
        }
    }

    /**
     * With no map the event is consumed. For multi-callout pins that have an id and a rendered pin
     * view, the tap point is tested first against the pin's rectangle and then against the
     * callout's, each turned from screen corners into LatLngBounds. A hit on the pin fires pin
     * select and returns false at once, skipping the info window and automation steps below. Other
     * pins always fire pin select.
     */
    public boolean onMarkerClick(Marker marker) {
        if(huaweiMap == null) {
            return true;
        }

        PinItem pin = (PinItem)marker.getTag();
        selectedPin = pin;

        // pinView is set by refreshPinMarker and showPinCallout, and its measured size gives the
        // hit rectangle.
        if(multipleCallouts && pin.id != null && pin.getPinView() != null) {

            /*need to check whether user click on the callout or pin*/
            int anchorValue = getPinAnchorValue(selectedPin );
            //get calculated Point of markerSouth,markerEast,markerNorth,markerWest
            View pinView = selectedPin.getPinView();
            Projection projection = huaweiMap.getProjection();
            Point markerPoint = projection.toScreenLocation(marker.getPosition());

            //pinview
            Point northEastPoint = getPinAnchorPoint(markerPoint,pinView,anchorValue);
            // Two opposite corners are enough, because LatLngBounds built from them covers the
            // whole rectangle.
            LatLng northEastLatLng = huaweiMap.getProjection().fromScreenLocation(northEastPoint);
            Point southWestPoint = getPinAnchorPointBelow(markerPoint,pinView,anchorValue);
            LatLng southWestLatLng = huaweiMap.getProjection().fromScreenLocation(southWestPoint);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(northEastLatLng);
            builder.include(southWestLatLng);
            LatLngBounds markerBounds = builder.build();

            if (markerBounds.contains(lastLatLng)) {
                if(pinSelectListener != null) {
                    ((MapCallbacks.PinSelectCallback)pinSelectListener).onPinSelect(selectedPin);
                }
                return false;
            }

            // The callout rectangle exists only while the callout is drawn into the icon, so the
            // test is skipped otherwise.
            if(selectedPin.isCalloutShown() == true) {
                //get callout max height value and width
                View calloutview = selectedPin.getCalloutView();

                Point calloutviewNorthEastPoint = getCalloutAnchorPoint(markerPoint,pinView,calloutview,anchorValue);
                LatLng calloutviewNorthEastLatLng = huaweiMap.getProjection().fromScreenLocation(calloutviewNorthEastPoint);
                Point calloutviewSouthWestPoint = getCalloutAnchorPointBelow(markerPoint,pinView,calloutview,anchorValue);
                LatLng calloutviewSouthWestLatLng = huaweiMap.getProjection().fromScreenLocation(calloutviewSouthWestPoint);
                LatLngBounds.Builder calloutviewBuilder = new LatLngBounds.Builder();
                calloutviewBuilder.include(calloutviewNorthEastLatLng);
                calloutviewBuilder.include(calloutviewSouthWestLatLng);
                LatLngBounds calloutBounds = calloutviewBuilder.build();

                if(calloutBounds.contains(lastLatLng)) {
                    // The click falls inside the rendered callout
                    if(pinCalloutClickListener != null) {
                        ((MapCallbacks.PinCalloutClickCallback)pinCalloutClickListener).onCalloutClick(selectedPin);
                    }
                }
            }
        } else {
            if(pinSelectListener != null) {
                ((MapCallbacks.PinSelectCallback)pinSelectListener).onPinSelect(selectedPin);
            }
        }

        // With auto-centre off, this returns true below, which turns off the map's own handling,
        // so the info window is opened here.
        if(!autoCenterPin) {
            marker.showInfoWindow();
        }

        if(KonyApplication.automationEnabled && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD ) {
            HashMap<String, Object>  automationMetaData = new HashMap<String, Object>();
            automationMetaData.put("widgetType", "map");
            automationMetaData.put("ActionType", "clickOnPin");
            JSONObject metaData = new JSONObject();
            try
            {
                JSONObject attribMap = new JSONObject();
                attribMap.put("lat", selectedPin.lat);
                attribMap.put("lon", selectedPin.lon);
                attribMap.put("name", selectedPin.id);
                metaData.put("pinData", attribMap);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            automationMetaData.put("pinData", metaData);
            ((MapCallbacks.AutomationRecorder)automationRecorder).record(automationMetaData, null);
        }

        // False leaves the map's default marker handling to run, which opens the info window
        // through the adapter; true consumes the click.
        return (autoCenterPin == true)?false:true;
    }

    /**
     * Pairs one x and one y from the six values for the anchor. Anchor 6 returns (markerHalf1,
     * markerSouth). Codes outside 0 to 8 return null.
     */
    public Point getAnchorPoint(int anchor, int markerW, int markerHalf1,int markerEast, int markerNorth,int markerHalf, int markerSouth) {
        if(anchor == 0) {
            // Top Left
            return new Point(markerW, markerNorth);
        } else if(anchor == 1) {
            // Top Right
            return new Point(markerEast, markerNorth);
        } else if(anchor == 2) {
            // Top Center
            return new Point(markerHalf1, markerNorth);
        } else if(anchor == 3) {
            // Center
            return new Point(markerHalf1, markerHalf);
        } else if(anchor == 4) {
            // Bottom Left
            return new Point(markerW,markerSouth);
        } else if(anchor == 5) {
            // Bottom Right
            return new Point(markerEast,markerSouth);
        } else if(anchor == 6) {
            // Bottom Center
            return new Point(markerHalf1, markerSouth);
        } else if(anchor == 7) {
            // Center Left
            return new Point(markerW, markerHalf);
        } else if(anchor == 8) {
            // Center Right
            return new Point(markerEast, markerHalf);
        }
        else{
            return null;
        }
    }

    @Override
    public void moveCameraToPin(PinItem pin) {
        if(huaweiMap != null ){
            pendingPin = null;
            Double lat = (double)pin.lat;
            Double lon = (double)pin.lon;
            huaweiMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lon), this.zoomLevel));
        } else {
            // Map is not initialized. Keep the pin to move to once the map is ready.
            this.pendingPin = pin;
        }
    }

    /**
     * The listener gets the pin from the marker's tag. The automation record uses selectedPin,
     * which is the last pin clicked or selected with a callout.
     */
    public void onInfoWindowClick(Marker marker) {
        if(this.pinCalloutClickListener != null) {
            PinItem pin  = (PinItem)marker.getTag();
            ((MapCallbacks.PinCalloutClickCallback)pinCalloutClickListener).onCalloutClick(pin);
        }

        if(KonyApplication.automationEnabled && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD ) {
            HashMap<String, Object>  automationMetaData = new HashMap<String, Object>();
            automationMetaData.put("widgetType", "map");
            automationMetaData.put("ActionType", "clickOnPinCallout");
            JSONObject metaData = new JSONObject();
            try
            {
                JSONObject attribMap = new JSONObject();
                attribMap.put("lat", selectedPin.lat);
                attribMap.put("lon", selectedPin.lon);
                attribMap.put("name", selectedPin.id);
                metaData.put("pinData", attribMap);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            automationMetaData.put("pinData", metaData);
            ((MapCallbacks.AutomationRecorder)automationRecorder).record(automationMetaData, null);
        }
    }

    /**
     * saveMapBounds must run first so getMapBounds reports this idle's camera. The zoom saved last
     * also refreshes the zoomLevel field through getZoomLevel.
     */
    public void onCameraIdle() {
        saveMapBounds();
        if(this.mapIdleCallback != null) {
            LuaTable bounds = getMapBounds();
            ((MapCallbacks.MapIdleCallback)mapIdleCallback).onMapIdle(bounds);
        }

        if(stateStore != null) {
            stateStore.updateState("zoomLevel", (double)getZoomLevel());
        }
    }

    @Override
    public void destroyMapFragment() {
        if(KonyMain.getActContext() != null) {
            // Proceed only if context is not null
            Activity activity = (Activity) KonyMain.getActContext();
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            FragmentManager FM = appCompatActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = FM.beginTransaction();

            // Removing mapFragment from activityContent
            Fragment mMapFragment = FM.findFragmentByTag(this.fragmentTagBase);
            if(mMapFragment != null) {
                fragmentTransaction.remove(mMapFragment);
                fragmentTransaction.commitNowAllowingStateLoss();
                huaweiMap = null;
            }
        }

        // Resetting fragment tag suffix
        this.fragmentTagSuffix = null;
    }

    /**
     * With a null marker a new one is added, so huaweiMap must be live; callers check this first.
     * The marker's tag and the pin's marker reference point at each other, which the click
     * handlers and clear methods rely on. For multi-callout pins with an id, the callout or pin
     * bitmap is drawn in a later UI task, which replaces the descriptor icon set here.
     */
    public void addOrUpdatePinMarker(Marker marker, PinItem pin) {

        if(marker == null) {
            // Adding new pin marker to map
            MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(pin.lat, pin.lon));
            marker = huaweiMap.addMarker(markerOpt);
        } else {
            marker.setPosition(new LatLng(pin.lat, pin.lon));
        }

        // Setting marker anchor
        float[] anchorPos = getPinAnchor(pin);
        if(anchorPos != null) {
            marker.setMarkerAnchor(anchorPos[0], anchorPos[1]);
        }

        Double zIndexValue = pin.zIndex;
        if(zIndexValue != null) {
            marker.setZIndex(zIndexValue.floatValue());
        }

        // Updating marker visibility
        marker.setVisible(pin.visible);

        // Saving pin object in marker tag
        marker.setTag(pin);

        // Storing marker object back in pin object
        pin.setMarker(marker);

        // Setting pin icon
        BitmapDescriptor pinImage = (BitmapDescriptor)getPinIcon(pin, true);
        // A null descriptor leaves the library's default icon. A setIcon failure is only logged.
        if(pinImage != null) {
            try {
                marker.setIcon(pinImage);
            } catch(Exception e) {
                KonyApplication.getLogger().log(0, logTag, "Exception in marker.setIcon.");
            }
        }

        // Render multiple callouts, only if enabled
        if(multipleCallouts && pin.id != null) {
            Handler gUIHandler = KonyMain.getUiHandler();
            gUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callout is drawn only if it was requested visible, through
                    // setPinVisibility before the marker existed, and the pin allows callouts.
                    // Otherwise the icon is redrawn as a bitmap, so pinView is set for hit tests.
                    if(pin.isCalloutVisible() && pin.showCallout) {
                        CalloutViewProvider calloutViewProvider = HuaweiMapWidget.this.calloutViewProvider;
                        View calloutView = ((MapCallbacks.CalloutViewCallback)calloutViewProvider).getCalloutView(pin.calloutData);
                        if(calloutView != null) {
                            pin.setCalloutShown(true);
                            showPinCallout(pin, calloutView);
                        }
                        else {
                            pin.getPinTable().setTable("calloutVisibilityState", false);
                            refreshPinMarker(pin);
                        }
                    }
                    else {
                        refreshPinMarker(pin);
                    }
                }
            });
        }
    }

    @Override
    public void addPin(PinItem pin) {
        this.pinLocations.add(pin);

        if(this.huaweiMap != null) {
            // Adding pin directly to map
            addOrUpdatePinMarker(null, pin);
        }
    }

    @Override
    public void removePin(String name) {
        int size = this.pinLocations.size();
        for(int i = 0; i < size; i++) {
            PinItem pin = this.pinLocations.get(i);
            if(name.equals(pin.id)) {
                this.pinLocations.remove(pin);

                Marker marker = (Marker)pin.getMarker();
                if(marker != null) {
                    marker.remove();
                }
                break;
            }
        }
    }

    @Override
    public void replacePin(PinItem newPin) {
        int size = this.pinLocations.size();
        for(int i = 0; i < size; i++) {
            PinItem oldPin = this.pinLocations.get(i);
            String newPinId = newPin.id;
            String oldPinId = oldPin.id;

            if(newPinId.equals(oldPinId)) {
                this.pinLocations.remove(i);
                this.pinLocations.add(i, newPin);

                // Updating old marker with new pin data
                Marker marker = (Marker)oldPin.getMarker();
                if(marker != null) {
                    addOrUpdatePinMarker(marker, newPin);
                }
                break;
            }
        }
    }

    @Override
    public void setPinVisibility(boolean flag, String pinId) {
        if(!multipleCallouts) {
            return;
        }
        ArrayList<PinItem> allPins = new ArrayList<PinItem>();
        allPins.addAll(this.pinLocations);
        allPins.addAll(this.secondaryPins);
        allPins.addAll(this.tertiaryPins);

        int pinCount = allPins.size();
        for(int i = 0; i < pinCount; i++) {
            PinItem pin = (PinItem)allPins.get(i);
            if(pinId.equals(pin.id)) {
                if(pin.getMarker() != null) {
                    // Pin is already rendered on map. Setting visibility of pin.
                    setPinCalloutVisible(flag, pin);
                }
                else {
                    pin.setCalloutVisible(flag);
                }
                break;
            }
        }
    }

    @Override
    public void setMultipleCallouts(boolean flag) {
        if(this.multipleCallouts == flag) {
            return;
        }
        this.multipleCallouts = flag;

        ArrayList<PinItem> allPins = new ArrayList<PinItem>();
        allPins.addAll(this.pinLocations);
        allPins.addAll(this.secondaryPins);
        allPins.addAll(this.tertiaryPins);

        for(PinItem pin : allPins) {
            pin.setCalloutShown(false);
            pin.getPinTable().setTable("calloutVisibilityState", false);
            pin.setCalloutVisible(false);

            Marker marker = (Marker)pin.getMarker();
            if(marker != null) {
                marker.remove();
            }
        }

        // Re-rendering all pins
        this.refreshPins(false);
        this.refreshSecondaryPins();
        this.refreshTertiaryPins();
    }

    @Override
    public void setAutoCenterPin(boolean flag) {
        this.autoCenterPin = flag;
    }

    @Override
    public void addSecondaryPin(PinItem secondaryPin) {
        this.secondaryPins.add(secondaryPin);

        if(this.huaweiMap != null) {
            // Adding pin directly to map
            addOrUpdatePinMarker(null, secondaryPin);
        }
    }

    @Override
    public void removeSecondaryPin(PinItem secondaryPin) {
        this.secondaryPins.remove(secondaryPin);

        if(this.huaweiMap != null) {
            Marker marker = (Marker)secondaryPin.getMarker();
            if(marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void refreshSecondaryPins() {
        int locCount = this.secondaryPins.size();

        if(this.huaweiMap != null && locCount > 0) {

            PinItem pin = null;
            for(int i = 0; i < locCount; i++) {
                pin = this.secondaryPins.get(i);
                addOrUpdatePinMarker(null, pin);
            }
        }
    }

    @Override
    public void addTertiaryPin(PinItem tertiaryPin) {
        this.tertiaryPins.add(tertiaryPin);

        if(this.huaweiMap != null) {
            // Adding pin directly to map
            addOrUpdatePinMarker(null, tertiaryPin);
        }
    }

    @Override
    public void removeTertiaryPin(PinItem tertiaryPin) {
        this.tertiaryPins.remove(tertiaryPin);

        if(this.huaweiMap != null) {
            Marker marker = (Marker)tertiaryPin.getMarker();
            if(marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void refreshTertiaryPins() {
        int locCount = this.tertiaryPins.size();

        if(this.huaweiMap != null && locCount > 0) {

            PinItem pin = null;
            for(int i = 0; i < locCount; i++) {
                pin = this.tertiaryPins.get(i);
                addOrUpdatePinMarker(null, pin);
            }
        }
    }

    @Override
    public String getWidgetName() {
        return "KonyMapV2";
    }
}
