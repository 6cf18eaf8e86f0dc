/*
 * Plays a looping video on a flat model that is anchored to a tracked AR image. The constructor
 * opens the video either as a packaged raw resource or as a file in the configured raw directory,
 * depending on the app type. It then builds the model from the matching source and, once loading
 * finishes, binds the video texture and calls placeVideo. The node's player can then be paused,
 * resumed and finally released, after which pause and resume do nothing.
 */
package app.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ExternalTexture;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

class AugmentedVideoOverlayNode extends AnchorNode {

    /**
     * Per instance, so each node keeps the model bound to its own video texture.
     */
    private ModelRenderable renderable;

    private MediaPlayer mediaPlayer;
    /**
     * Created with the node, so its surface exists before the player is pointed at it and before
     * the same texture is bound to the model's material.
     */
    private ExternalTexture externalTexture = new ExternalTexture();

    /**
     * Set only by release; once true, pause and resume skip the player entirely.
     */
    private boolean released;

    @RequiresApi(api = Build.VERSION_CODES.N)
    AugmentedVideoOverlayNode(Context context, AugmentedImage image, ArOverlay overlay) {

        // Reused below for the model's resource id once the video source is resolved.
        int resID = 0;

        //create mediaplayer instance.
        if(KonyMain.getAppType() != 3) {
            // The overlay's video name is looked up as a raw resource in the given context's
            // package.
            resID = context.getResources().getIdentifier(overlay.getVideoName(), "raw", context.getPackageName());
            mediaPlayer = MediaPlayer.create(context, resID);
        }
        else {
            // Otherwise the video is read as a file with the overlay's name inside the configured
            // raw directory.
            String modelPath = AppConfigStreams.getInstance().getRawDirectory();
            modelPath += "/" + overlay.getVideoName();

            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(modelPath)));

        }

        // Returning here skips building the model, so the node never gets an anchor or renderable,
        // and the null checks make pause, resume and release no-ops.
        if (mediaPlayer == null) {
            Log.e("AugmentedVideoOverlayNode", "Unable to create media player for " + overlay.getVideoName());
            return;
        }

        // Decoded frames go into the external texture, which the model's material samples.
        mediaPlayer.setSurface(externalTexture.getSurface());

        mediaPlayer.setLooping(true);

        // The model's id is resolved through the application context, not the context passed in.
        resID = KonyMain.getAppContext().getResources().getIdentifier("chroma_key_video", "raw", KonyMain.getAppContext().getPackageName());
        ModelRenderable.Builder builder;

        if(KonyMain.getAppType() != 3) {
            builder = ModelRenderable.builder().setSource(context, resID);
        }
        else {
            // File-based builds open a new stream from the raw directory each time the builder
            // calls the source.
            String modelPath = AppConfigStreams.getInstance().getRawDirectory() + "/chroma_key_video.sfb";
            Callable<InputStream>  source = () -> {
                InputStream is = new FileInputStream(new File(modelPath));
                return is;
            };
            builder = ModelRenderable.builder().setSource(context, source);
        }

        // Loading is asynchronous, so this callback runs after the constructor returns. The field
        // is stored before placeVideo, because the frame listener there reads it.
        builder.build().thenAccept(modelRenderable ->
        {
            renderable = modelRenderable;
            // The material parameter must be named "videoTexture" for the video to show on the
            // model.
            modelRenderable.getMaterial().setExternalTexture("videoTexture", externalTexture);
            placeVideo(image, overlay.getScale());
        })
        .exceptionally(
                throwable -> {
                    // On failure a centered toast shows the error and the node stays unanchored
                    // with no video.
                    Toast toast = Toast.makeText(context, throwable.getLocalizedMessage()+"\n" + "Unable to load video renderable in AugmentedVideoOverlay ", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return null;
                });
    }

    //anchors the node to the image and scales the video node to the video's aspect ratio.
    private void placeVideo(AugmentedImage image, double scale) {

        // The image's extent along Z is used as the video's height in meters.
        float VIDEO_HEIGHT_METERS = image.getExtentZ();
        float scalevalue = (float)scale;

        //an anchor node needs an anchor, create one.
        this.setAnchor(image.createAnchor(image.getCenterPose()));

        //no local model is added as a renderable here, this is an empty node, with an external texture renderable set after transformation.
        Node videoNode = new Node();

        // With a zero translation the position reduces to (0, 0, extentZ * 0.5 * scale); for
        // extentZ 0.2 m and scale 1.5 the video sits 0.15 m along Z from the image center.
        Pose localTranslationPose = Pose.makeTranslation(0, 0, 0);
        Quaternion q = Quaternion.axisAngle(new Vector3(1, 0, 0), 270);
        videoNode.setLocalRotation(q);
        videoNode.setLocalPosition(
                new Vector3(
                        localTranslationPose.tx(),
                        localTranslationPose.ty(),
                        localTranslationPose.tz() + image.getExtentZ() * 0.5f*scalevalue));

        //attach the node to its anchor as its parent.
        videoNode.setParent(this);

        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();


        // Width keeps the video's aspect ratio: for extentZ 0.2 m, a 1920x1080 video and scale
        // 1.5, x = 0.2 * 1.778 * 1.5 ≈ 0.533 and y = 0.3.
        videoNode.setLocalScale(
                new Vector3(
                        VIDEO_HEIGHT_METERS *(videoWidth/videoHeight) * scalevalue,
                        scalevalue* VIDEO_HEIGHT_METERS,
                        1.0f));


        // When the player is only now started, the model is shown after the first decoded frame
        // arrives. The listener clears itself, so the renderable is set once.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();

            externalTexture.getSurfaceTexture().setOnFrameAvailableListener(surfaceTexture -> {
                try {
                    videoNode.setRenderable(renderable);
                    externalTexture.getSurfaceTexture().setOnFrameAvailableListener(null);
                } catch (Exception ex) {
                    // Errors in the frame callback are logged rather than thrown.
                    KonyApplication.getLogger().log(0, "KonyARAugmentedVideoOverlayNode", Log.getStackTraceString(ex));
                }
            });
        } else {
            // Already playing means frames are flowing, so the model is shown at once.
            videoNode.setRenderable(renderable);
        }


    }

    /**
     * Does nothing after release, without a player, or when already paused.
     */
    void pause() {
        if(!released) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Restarts only a paused player that has not been released.
     */
    void resume() {
        if(!released) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    //stops and releases the media player so its resources are freed.
    void release() {
        // A second call finds the player null and does nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            released = true;
        }

    }

}
