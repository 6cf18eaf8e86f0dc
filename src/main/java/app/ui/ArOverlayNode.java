/*
 * Builds a Sceneform ViewRenderable around an ImageView, fills it with the overlay's picture, and
 * attaches it to an anchor at the center of a tracked ARCore augmented image. The constructor
 * starts the asynchronous renderable build, and its completion callback loads the picture, stores
 * the renderable and then calls placeOverlayNode. placeOverlayNode sizes the view from the image's
 * extent and the overlay scale. It relies on imageView and overlayRenderable already being set, so
 * it runs only from that callback.
 */
package app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.solvavo.android.KonyMain;

class ArOverlayNode extends AnchorNode {

    private ImageView imageView;

    private static ViewRenderable overlayRenderable;

    /**
     * ViewRenderable.build returns a CompletableFuture, and thenAccept on it needs API level N;
     * nothing is anchored or shown until that future completes.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    ArOverlayNode(Context context, AugmentedImage image, ArOverlay overlay) {
        ImageView  arPlaceholderimageView = new ImageView(context);
        ViewRenderable.builder()
                .setView(context, arPlaceholderimageView)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .build()
                .thenAccept(viewRenderable -> {
                    imageView = (ImageView) viewRenderable.getView();
                    // App type 3 decodes a file named by the overlay from the raw directory of
                    // AppConfigStreams; every other type looks up a raw resource of that name in
                    // the app's own package.
                    if(KonyMain.getAppType() != 3){
                        int resID = context.getResources().getIdentifier(overlay.getImageName(), "raw",
                                context.getPackageName());
                        imageView.setImageResource(resID);
                    }
                    else{
                        String rawDir = "";
                        String mPath="";
                        rawDir = AppConfigStreams.getInstance().getRawDirectory();
                        mPath = rawDir +"/"+ overlay.getImageName();
                        imageView.setImageBitmap(BitmapFactory.decodeFile(mPath));
                    }
                    overlayRenderable = viewRenderable;
                    placeOverlayNode(image, context, overlay.getScale());
                });
    }

    private void placeOverlayNode(final AugmentedImage image, final Context context, final double scale ) {
        setAnchor(image.createAnchor(image.getCenterPose()));
        Node imageNode = new Node(); ;
        Pose t = Pose.makeTranslation(0.0f,0.0f,0.0f);
        imageNode.setParent(this);
        float scaleValue = (float) scale;
        Quaternion rotation = Quaternion.axisAngle(new Vector3(1f, 0f, 0f), 270f);
        float density = context.getResources().getDisplayMetrics().density;
        // Pixel size is ceil(extent × 250 × scale × density + 0.5). For example, an extent of 0.2
        // with scale 1 and density 2 gives 100 + 0.5 = 100.5, which rounds up to 101.
        int height_ = (int) Math.ceil((image.getExtentZ() * 250.0F * scaleValue * density) + 0.5f);
        int width_ = (int) Math.ceil((image.getExtentX() * 250.0F * scaleValue * density) + 0.5f);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height_;
        params.width = width_;
        imageNode.setLocalPosition(new Vector3(t.tx(), t.ty(), t.tz()));
        imageNode.setLocalRotation(rotation);
        imageView.setLayoutParams(params);
        imageNode.setRenderable(overlayRenderable);
    }
}
