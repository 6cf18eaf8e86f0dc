/*
 * Runs TensorFlow Lite image classification for script callers and reports the results through
 * script callbacks. The constructor reads the config table, memory-maps the model, reads one label
 * per line, and builds an Interpreter with an optional GPU delegate or NNAPI. It also allocates a
 * direct input buffer and starts a dedicated HandlerThread. recognizeImage2 and recognizeFrame
 * decode their input into a bitmap scaled to the model size and post the work to that thread,
 * where processImage fills the buffer through subclass hooks, runs inference and keeps the three
 * most confident labels. A busy flag checked under lock lets only one job wait or run, and
 * releaseResource closes the interpreter on the worker thread and clears the handler.
 */
package app.ui;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Vector;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.gpu.GpuDelegate;

public abstract class ImageClassifier extends KonyJSObject{

    /**
     * Mapped model bytes handed to the Interpreter; close sets it to null.
     */
    private MappedByteBuffer modelBuffer;
    /**
     * One entry per line of the label file; its size sets how many output probabilities
     * processImage reads.
     */
    private List<String> labels;
    /**
     * Sized inputWidth*inputHeight in initialize2; getPixels fills it with one ARGB int per pixel,
     * so the bitmap must be exactly the model size, which both recognize paths ensure by scaling.
     */
    private int[] pixels = null;
    private GpuDelegate gpuDelegate = null;
    /**
     * Filled with delegate, NNAPI and thread settings in initialize2 before the Interpreter is
     * built from it.
     */
    private final Interpreter.Options options = new Interpreter.Options();
    protected Interpreter interpreter;
    protected HandlerThread handlerThread;
    /**
     * Runs every recognition job and the deferred close on handlerThread; null after
     * releaseResource, which the recognize methods report as error 9.
     */
    protected Handler handler;
    /**
     * Direct buffer in native byte order with room for three channels per pixel; rewound and
     * rewritten for each image.
     */
    protected ByteBuffer imageData = null;

    /**
     * Either a String or a FileHandle, as enforced by parseConfigHashtable.
     */
    private Object modelPath;
    private Object labelPath;
    private Function successCallback;
    private Function failureCallback;

    private int numThreads = 0;
    /**
     * Volatile because the worker thread clears it without the lock while caller threads test it
     * under lock.
     */
    private volatile boolean busy = false;

    /**
     * 2 loads from raw resources and 3 from a file path; any other value makes loading throw.
     */
    int modelPathSource = 2;
    int labelPathSource = 2;

    /**
     * 5 adds a GPU delegate and 6 turns on NNAPI; any other value, including this default, adds
     * neither.
     */
    private int device = 4;

    //default inputWidth and inputHeight is 224*224, If these params not passed by developer, assume these values are the default values.
    private int inputWidth = 224;
    /**
     * Both dimensions feed the pixel array size, the input buffer size and the bitmap scaling.
     */
    private int inputHeight = 224;

    /**
     * Guards the teardown of handlerThread and handler in releaseResource and the check and set
     * of busy in the recognize calls.
     */
    Object lock = new Object();

    /**
     * Config must be parsed first because initialize2 uses the paths, sizes, device and thread
     * count; if initialize2 throws, no persistent handle is created.
     */
    public ImageClassifier(Hashtable configHashTable,long jsObj) {
        parseConfigHashtable(configHashTable);
        initialize2();
        this.b_3 = KonyJSVM.createPersistent(jsObj);
    }

    /**
     * modelPath, labelPath, onSuccess and onFailure are required. The other keys are optional, and
     * their numbers are cut to int, so 3.7 becomes 3. If CommonUtil.convertType returns null for a present
     * key, the value is rejected.
     */
    private void parseConfigHashtable(Hashtable configHashtable){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","parseConfigHashtable called");
        Object value = null;
        value = configHashtable.get("modelType");
        if(value != null) {
            Object tempValue = CommonUtil.convertType(value, 1);
            if (tempValue == null) {
                throw new LuaError(101, "Error", "Invalid type of value passed to \"modelType\" key ,expected Constant value");
            } else {
                double modelTypeId= (double)tempValue;
            }
        }
        value = configHashtable.get("modelPath");
        // instanceof is false for null, so a missing key fails this same check.
        if (!(value instanceof String || value instanceof FileHandle)) {
            throw new LuaError(101, "Error", "\"modelPath\" value is null or invalid type of value is passed ");
        }else{
            this.modelPath = value;
        }
        value = configHashtable.get("modelPathSource");
        if(value != null) {
            Object tempValue = CommonUtil.convertType(value, 1);
            if (tempValue == null) {
                throw new LuaError(101, "Error", "Invalid type of value passed to \"modelPathSource\" key ,expected Constant value");
            } else {
                double intValue= (double)tempValue;
                // Fractions are cut off, so 3.9 becomes 3 and then selects the file-path loader.
                this.modelPathSource = (int)intValue;
            }
        }
        value = configHashtable.get("labelPath");
        if (!(value instanceof String || value instanceof FileHandle)) {
            throw new LuaError(101, "Error", "\"labelPath\"value is null or invalid type of value is passed ");
        }else{
            this.labelPath = value;
        }
        value = configHashtable.get("labelPathSource");
        if(value != null) {
            Object tempValue = CommonUtil.convertType(value, 1);
            if (tempValue == null) {
                throw new LuaError(101, "Error", "Invalid type of value passed to \"labelPathSource\" key ,expected Constant value");
            } else {
                double intValue= (double)tempValue;
                this.labelPathSource = (int)intValue;
            }
        }
        value = configHashtable.get("modelInputSize");
        // Width and height are each optional; a table with only width 300 gives a 300x224 input.
        if(value != null){
            if (value instanceof LuaTable) {
                LuaTable luaTable = (LuaTable) value;
                Object width = luaTable.getTable("width");
                width = CommonUtil.convertType(width,1);
                if (width != null) {
                    // The converted value is a Double, unboxed and then truncated to int.
                    this.inputWidth = (int)(double)width;
                }
                Object height = luaTable.getTable("height");
                height = CommonUtil.convertType(height,1);
                if (height != null) {
                    this.inputHeight = (int)(double) height;
                }
            }else {
                throw new LuaError(101, "Error", "Invalid type of value passed to \"modelInputSize\" key ,expected LuaTable value");
            }
        }
        value = configHashtable.get("onSuccess");
        if (value instanceof Function) {
            this.successCallback = (Function)value;
        } else {
            throw new LuaError(101, "Error", "Invalid type of value passed to \"onSuccess\" key ,expected Function type value");
        }
        value = configHashtable.get("onFailure");
        if (value instanceof Function) {
            this.failureCallback = (Function)value;
        } else {
            throw new LuaError(101, "Error", "Invalid type of value passed to \"onFailure\" key ,expected Function type value");
        }
        value = configHashtable.get("device");
        if(value != null) {
            Object tempValue = CommonUtil.convertType(value, 1);
            if (tempValue == null) {
                throw new LuaError(101, "Error", "Invalid type of value passed to \"device\" key ,expected Constant value");
            } else {
                double intValue= (double)tempValue;
                this.device = (int)intValue;
            }
        }
        value = configHashtable.get("numOfThreads");
        // Left at 0, the Interpreter keeps its own default thread count, since initialize2 sets
        // threads only when non-zero.
        if(value != null) {
            Object tempValue = CommonUtil.convertType(value, 1);
            if (tempValue == null) {
                throw new LuaError(101, "Error", "Invalid type of value passed to \"device\" key ,expected Constant value");
            } else {
                double intValue= (double)tempValue;
                numThreads = (int)intValue;
            }
        }
    }

    /**
     * Order matters: the worker thread starts first, pixels depends on the parsed size, labels
     * load only after the model loads, and options must be complete before the Interpreter is
     * created; a null model or label list throws LuaError.
     */
    private void initialize2(){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","initialize() called");
        startThread();

        pixels = new int[inputWidth*inputHeight];
        modelBuffer =  loadModelFile2();
        if (modelBuffer != null) {
            labels = loadLabelList2();
            if (labels != null) {
                switch (device) {
                    case 5:
                        gpuDelegate = new GpuDelegate();
                        options.addDelegate(gpuDelegate);
                        break;
                    case 6:
                        options.setUseNNAPI(true);
                        break;
                }
                if(numThreads != 0){
                    options.setNumThreads(numThreads);
                }
                interpreter = new Interpreter(modelBuffer, options);
                // Size is width*height*3*getBytesPerChannel(); for 224x224 with 4 bytes per
                // channel that is 602112 bytes, with 1 byte 150528.
                imageData =
                        ByteBuffer.allocateDirect(
                                inputWidth * 1 * inputHeight * 3* getBytesPerChannel());
                imageData.order(ByteOrder.nativeOrder());
                KonyApplication.getLogger().log(0, "KonyImageClassifier","Created a Tensorflow Lite  KonyImageClassifier.");
            }else{
                throw new LuaError(101, "Error", "label file not found ");
            }
        }else{
            throw new LuaError(101, "Error", "model file not found ");
        }

    }

    private void startThread(){
        // getLooper waits until the started thread has its Looper, so the Handler is bound to that
        // thread.
        handlerThread = new HandlerThread("ImageClassifier");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }
    
    private MappedByteBuffer loadModelFile2(){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","loadModelFile() called");
        // Unlike the loaders below, an unknown source throws instead of returning null.
        if (modelPathSource == 2){
            return loadModelFromRawFolder2();
        } else if (modelPathSource == 3) {
            return loadModelFromFilePath2();
        }else{
            throw new LuaError(101, "Error", "Invalid value  passed to \"modelPathSource\" param ");
        }
    }

    private MappedByteBuffer loadModelFromRawFolder2(){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","loadModelFromRawFolder() called");
        Activity activityContext = KonyMain.getActivityContext();
        MappedByteBuffer mappedByteBuffer = null;

        // A null result here makes initialize2 throw "model file not found".
        if(activityContext==null || modelPath==null || modelPath.equals("")){
            KonyApplication.getLogger().log(2, "KonyImageClassifier", "activityContext or modelPath is null");
            return null;
        }
        try{
            // For app type 3 the model is a plain file named <raw directory>/<modelPath>.tflite;
            // otherwise it is looked up by name as a raw resource of the package.
            if(KonyMain.getAppType() == 3) {
                String rawFolder = AppConfigStreams.getInstance().getRawDirectory();
                String modelload = rawFolder + "/" + modelPath + ".tflite";
                File file = new File(modelload);
                FileInputStream inputStream = new FileInputStream(file);
                FileChannel fileChannel = inputStream.getChannel();
                // A mapping stays valid after its channel is closed, so the stream can be closed
                // right after.
                mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
                inputStream.close();
            } else {
            AssetFileDescriptor assetFileDescriptor = activityContext.getResources().openRawResourceFd(
                    activityContext.getResources().getIdentifier((String) modelPath, "raw", activityContext.getPackageName()));
            FileInputStream inputStream = new FileInputStream(assetFileDescriptor.getFileDescriptor());
            FileChannel fileChannel = inputStream.getChannel();
            // A raw resource lies inside a larger file, so only the region from startOffset for
            // declaredLength bytes is mapped.
            long startOffset = assetFileDescriptor.getStartOffset();
            long declaredLength = assetFileDescriptor.getDeclaredLength();
            mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
            inputStream.close();
            assetFileDescriptor.close();
        }
            return mappedByteBuffer;
        }catch(Exception e){
            KonyApplication.getLogger().log(2, "KonyImageClassifier","Exception:"+e.toString());
        }
        return null;
    }

    private MappedByteBuffer loadModelFromFilePath2(){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","loadModelFromFilePath() called");
        MappedByteBuffer mappedByteBuffer = null;
        FileHandle modelFileHandle = null;

        if(modelPath instanceof FileHandle){
            modelFileHandle = (FileHandle) modelPath;
        }else if(modelPath instanceof String){
            // A plain path is wrapped in a FileHandle with 0L so both input types go through
            // ensureReadable.
            modelFileHandle = new FileHandle((String)modelPath, 0L);
        }
        if(modelFileHandle != null){
            try{
                modelFileHandle.ensureReadable();
                FileInputStream inputStream = new FileInputStream(modelFileHandle.getFile());
                FileChannel fileChannel = inputStream.getChannel();
                // The whole file from offset 0 is mapped read-only.
                mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0,  fileChannel.size());
                inputStream.close();
                return mappedByteBuffer;
            }catch (Exception e){
                KonyApplication.getLogger().log(2, "KonyImageClassifier","Exception:"+e.toString());
            }
        }
        return null;
    }

    private List<String> loadLabelList2(){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","loadLabelList() called");
        // An empty String path counts as absent and yields null, which initialize2 turns into
        // "label file not found".
        if(labelPath != null && !labelPath.equals("")){
            List<String> labelList = null;
            if(labelPathSource == 2){
                labelList = loadLabelFileFromRawFolder();
            }else if(labelPathSource == 3){
                labelList =loadLabelFileFromFilePath2();
            }else{
                throw new LuaError(101, "Error", "Invalid value  passed to \"labelPathSource\" param ");
            }
            return labelList;
        }else{
            KonyApplication.getLogger().log(0, "KonyImageClassifier","labelPath == null)");
            return null;
        }

    }

    private List<String> loadLabelFileFromRawFolder(){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","loadLableFileFromRawFolder() called");
        Activity activity = KonyMain.getActivityContext();
        if (activity == null) {
            KonyApplication.getLogger().log(2, "KonyImageClassifier","activity context is null");
            return null;
        }
        InputStream inputStream = null;
        List<String> labels;
        BufferedReader bufferedReader;
        try{
            labels = new ArrayList<String>();
            // Same lookup as the model: <raw directory>/<labelPath>.txt for app type 3, otherwise
            // a raw resource by name.
            if(KonyMain.getAppType() == 3) {
                String rawFolder = AppConfigStreams.getInstance().getRawDirectory();
                String labelload = rawFolder + "/" + labelPath + ".txt";
                File file = new File(labelload);
                inputStream = new FileInputStream(file);
            } else {
                inputStream = activity.getResources().openRawResource(activity.getResources().getIdentifier((String)labelPath,"raw",
                        activity.getPackageName()));
            }
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Every line, blank ones included, becomes a label, so line n names output index n.
            while (((line = bufferedReader.readLine()) != null)) {
                labels.add(line);
            }
            // Closing the reader also closes the underlying stream.
            bufferedReader.close();
            return labels;
        }catch(Exception e){
            KonyApplication.getLogger().log(2, "KonyImageClassifier","Exception:"+e.toString());
            return null;
        }
    }

    private List<String> loadLabelFileFromFilePath2(){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","loadLabelFileFromFilePath() called");
        Activity activity = KonyMain.getActivityContext();
        if (activity == null) {
            KonyApplication.getLogger().log(2, "KonyImageClassifier","activity context is null");
            return null;
        }
        List<String> labels=null;
        FileHandle labelFileHandle = null;

        if(labelPath instanceof FileHandle){
            labelFileHandle = (FileHandle) labelPath;
        }else if(labelPath instanceof String){
            labelFileHandle = new FileHandle((String) labelPath, 0L);
        }
        if(labelFileHandle != null) {
            try{
                // The list is created before reading, but the catch below resets it to null so no
                // partial list is returned.
                labels = new ArrayList<String>();
                labelFileHandle.ensureReadable();
                FileInputStream inputStream = new FileInputStream(labelFileHandle.getFile());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while (((line = bufferedReader.readLine()) != null)) {
                    labels.add(line);
                }
                bufferedReader.close();
            }catch (Exception e){
                KonyApplication.getLogger().log(2, "KonyImageClassifier","Exception:"+e.toString());
                labels = null;
            }
        }
        return labels;
    }

    /** Writes Image data into a {@code ByteBuffer}. */
    private void convertBitmapToByteBuffer2(Bitmap bitmap) {
        KonyApplication.getLogger().log(0, "KonyImageClassifier","convertBitmapToByteBuffer() called");
        // Without the buffer this returns silently and leaves the buffer contents unchanged.
        if (imageData == null) {
            KonyApplication.getLogger().log(0, "KonyImageClassifier","imgData == null");
            return;
        }
        // Rewinding makes each image overwrite the previous one from position 0.
        imageData.rewind();
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int pixel = 0;
        long startTime = SystemClock.uptimeMillis();
        // The two loops only count width*height pixels and read the array in order; 224x224 gives
        // 50176 addPixelValue calls.
        for (int i = 0; i < inputWidth; ++i) {
            for (int j = 0; j < inputHeight; ++j) {
                final int val = pixels[pixel++];
                addPixelValue(val);
            }
        }
        long endTime = SystemClock.uptimeMillis();
        KonyApplication.getLogger().log(0, "KonyImageClassifier","Timecost to put values into ByteBuffer: " + (endTime - startTime));
    }

    private Bitmap createResizedBitmap(final byte[] data,final int ImageFormat, final int previewWidth, final int previewHeight){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","createResizedBitmap called");
        Bitmap bitmap;
        try{
            // The frame is turned into JPEG at quality 50, decoded to a Bitmap, then scaled with
            // filtering to the model size.
            YuvImage yuvImage = new YuvImage(data, ImageFormat, previewWidth, previewHeight, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 50, out);

            byte[] imageData = out.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            return Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, true);
        }catch (Exception e){
            KonyApplication.getLogger().log(2, "KonyImageClassifier","Exception:"+e.toString());
        }
        return null;
    }

    /**
     * A null or empty list still sends an empty vector. The callback is queued as a message on
     * KonyMain.getVmThreadHandler() rather than called here, so it does not run on the classifier thread.
     */
    private void raiseOnSuccessCallback(ArrayList<Recognition> resultList){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","raiseOnSuccessCallback called");
        Vector<LuaTable> recognitionArray = new Vector();
        if(resultList != null && resultList.size() > 0) {
            for (Recognition recog : resultList) {
                LuaTable photoTable = new LuaTable();
                // Each result becomes a table with title and confidence; id and location are not
                // passed on.
                photoTable.setTable("title", recog.title);
                photoTable.setTable("confidence", recog.confidence);
                recognitionArray.add(photoTable);
            }
        }
        if(successCallback != null) {
            // The callback travels in obj and its argument under key0, the same shape
            // raiseOnFailureCallback uses.
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = successCallback;
            Bundle b = new Bundle();
            b.putSerializable("key0", recognitionArray);
            b.putSerializable("hideProgress", true);
            msg.setData(b);
            KonyMain.getVmThreadHandler().sendMessage(msg);
        }
    }

    /**
     * Error codes sent by this class: 8 for null raw bytes, 9 for a call after release, 10 for a
     * decode or inference failure.
     */
    private void raiseOnFailureCallback(int errorCode){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","raiseOnFailureCallback called");
        if(failureCallback != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = failureCallback;
            Bundle b = new Bundle();
            b.putSerializable("key0", errorCode);
            b.putSerializable("hideProgress", true);
            msg.setData(b);
            KonyMain.getVmThreadHandler().sendMessage(msg);
        }
    }

    /**
     * Zeroing the handle makes repeat calls do nothing; it runs after each finished job and in
     * releaseResource.
     */
    private void releaseJSObject() {
        KonyApplication.getLogger().log(0, "KonyImageClassifier","releaseJSObject called");
        if (b_3 != 0) {
            KonyJSVM.disposePersistent(b_3);
            b_3 = 0;
        }
    }

    /** A single classification result: label id, title, confidence and optional location. */
    public static class Recognition {

        /**
         * Holds the label index as text, set from the loop counter in processImage.
         */
        private final String id;

        private final String title;

        private final Float confidence;

        /**
         * processImage always passes null here.
         */
        private RectF location;

        public Recognition(
                final String id, final String title, final Float confidence, final RectF location) {
            this.id = id;
            this.title = title;
            this.confidence = confidence;
            this.location = location;
        }

        public Float getConfidence() {
            return confidence;
        }

        /**
         * Skips null parts; id "3", title "cat" and confidence 0.875 give "[3] cat (87.5%)", with
         * the trailing space trimmed.
         */
        @Override
        public String toString() {
            String resultString = "";
            if (id != null) {
                resultString += "[" + id + "] ";
            }

            if (title != null) {
                resultString += title + " ";
            }

            if (confidence != null) {
                resultString += String.format("(%.1f%%) ", confidence * 100.0f);
            }

            if (location != null) {
                resultString += location + " ";
            }
            return resultString.trim();
        }
    }

    /**
     * Per-channel byte width; it sizes imageData, which holds three channels per pixel.
     */
    protected abstract int getBytesPerChannel();
    /**
     * Called once per pixel with its ARGB int, in order, after imageData is rewound; it must fit
     * its values into the space sized above.
     */
    protected abstract void addPixelValue(int pixelValue);
    /**
     * Read for each index from 0 to labels.size()-1 after runInference.
     */
    protected abstract float getProbability(int labelIndex);
    /**
     * Runs the model on the filled imageData; called by processImage between filling and reading.
     */
    protected abstract void runInference();


    /**
     * A null input fails with code 8 before any busy check, so it never blocks later calls.
     */
    public synchronized void recognizeImage2(final RawBytes rawBytes){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","recognizeImage(RawBytes) called");
        if(rawBytes == null){
            KonyApplication.getLogger().log(2, "KonyImageClassifier","rawBytes is null");
            raiseOnFailureCallback(8); //Raise onfailure callback with error code : 8 (null raw bytes)
            return;
        }
        if(handler == null){
            KonyApplication.getLogger().log(2, "KonyImageClassifier","recognizeImage is called after releasing ");
            raiseOnFailureCallback(9);
            return;
        }
        // Checking and setting busy under lock means only one job is accepted; the rest are
        // dropped with no callback at all.
        synchronized (lock) {
            //Dropping frames...
            if(busy){
                KonyApplication.getLogger().log(2, "KonyImageClassifier","Dropping frame !");
                return;
            }
            busy = true;
        }
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            InputStream image_stream = rawBytes.openStream();
                            // If the bytes do not decode, bitmap is null and the scaling below
                            // throws, which the catch reports as error 10.
                            bitmap = BitmapFactory.decodeStream(image_stream);

                            // Scaled without filtering, unlike camera frames in
                            // createResizedBitmap.
                            bitmap = Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, false);
                            ArrayList< Recognition > results = processImage(bitmap);

                            // busy is cleared before the callback is queued, so a new request can
                            // be accepted while the result is delivered.
                            busy = false;
                            raiseOnSuccessCallback(results);
                            releaseJSObject();

                        }catch (Exception e){
                            busy = false;
                            KonyApplication.getLogger().log(2, "KonyImageClassifier","processingImage exception:"+e.toString());
                            raiseOnFailureCallback(10);
                            releaseJSObject();
                        }
                    }
                });
    }

    /**
     * Not synchronized on the instance; the busy check under lock alone limits jobs, and the frame
     * array is read later on the worker thread.
     */
    public void recognizeFrame(byte[] frame,int imageFormat, int previewWidth, int previewHeight){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","recognizeImage called");

        if(handler == null){
            KonyApplication.getLogger().log(2, "KonyImageClassifier","recognizeImage is called after releasing ");
            raiseOnFailureCallback(9);
            return;
        }
        synchronized (lock) {
            //Dropping frames...
            if(busy){
                KonyApplication.getLogger().log(2, "KonyImageClassifier","Dropping frame !");
                return;
            }
            busy = true;
        }
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = createResizedBitmap(frame,imageFormat,previewWidth,previewHeight);
                        // A failed conversion also clears busy, or every later frame would be
                        // dropped.
                        if(bitmap == null){
                            busy = false;
                            raiseOnFailureCallback(10);
                            return;
                        }
                        try{
                            ArrayList< Recognition > results = processImage(bitmap);
                            busy=false;
                            raiseOnSuccessCallback(results);
                            releaseJSObject();
                        }catch (Exception e){
                            busy = false;
                            KonyApplication.getLogger().log(2, "KonyImageClassifier","processingImage exception:"+e.toString());
                            raiseOnFailureCallback(10);
                            releaseJSObject();
                        }
                    }
                });
    }

    /**
     * Synchronized so two callers cannot interleave writes to the shared pixel array and input
     * buffer.
     */
    public synchronized ArrayList<Recognition> processImage(Bitmap bitmap) throws Exception {
        KonyApplication.getLogger().log(0, "KonyImageClassifier","processImage called");
        convertBitmapToByteBuffer2(bitmap);
        long startTime = SystemClock.uptimeMillis();
        runInference();
        long endTime = SystemClock.uptimeMillis();
        KonyApplication.getLogger().log(0, "KonyImageClassifier","Timecost to run model inference: " + (endTime - startTime));
        // Find the best classifications.
        PriorityQueue<Recognition> pq =
                new PriorityQueue<Recognition>(
                        3,
                        new Comparator<Recognition>() {
                            @Override
                            public int compare(Recognition lhs, Recognition rhs) {
                                // Arguments are swapped so the queue head is the highest
                                // confidence; the 3 above is only an initial capacity, and every
                                // label is queued.
                                return Float.compare(rhs.getConfidence(), lhs.getConfidence());
                            }
                        });
        for (int i = 0; i < labels.size(); ++i) {
            pq.add(
                    new Recognition(
                            "" + i,
                            labels.size() > i ? labels.get(i) : "unknown",
                            getProbability(i),
                            null));
        }
        //Getting top 3 results...
        final ArrayList<ImageClassifier.Recognition> recognitions = new ArrayList<ImageClassifier.Recognition>();
        // Probabilities 0.1, 0.7, 0.2, 0.05 yield ids 1, 2, 0; fewer than three labels give fewer
        // results.
        int recognitionsSize = Math.min(pq.size(), 3);
        for (int i = 0; i < recognitionsSize; ++i) {
            recognitions.add(pq.poll());
        }
        return recognitions;
    }

    public void close() {
        // The interpreter is closed before its GPU delegate, and nulling both makes a second close
        // do nothing.
        if (interpreter != null) {
            interpreter.close();
            interpreter = null;
        }

        if (gpuDelegate != null) {
            gpuDelegate.close();
            gpuDelegate = null;
        }
        modelBuffer = null;
    }

    /**
     * Same count that processImage uses when asking for probabilities.
     */
    protected int getLabelCount() {
        return labels.size();
    }

    public void releaseResource(){
        KonyApplication.getLogger().log(0, "KonyImageClassifier","releaseResource is called");

        synchronized (lock){
            // On SDK above 18, close is posted behind any queued job, and quitSafely lets those
            // pending messages run before the thread stops; older versions quit at once and close
            // on the calling thread.
            if(handlerThread != null){
                if(KonyMain.sdkVersion > 18){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                    handlerThread.quitSafely();
                }else {
                    handlerThread.quit();
                    close();
                }
            }else{
                close();
            }
            // With handler null, later recognize calls fail with code 9 instead of posting.
            handlerThread = null;
            handler = null;
        }

        releaseJSObject();
    }

    /**
     * A second releaseResource finds handlerThread null, and close and releaseJSObject do nothing
     * the second time.
     */
    @Override
    protected void finalize() throws Throwable {
        releaseResource();
        super.finalize();
    }
}
