/*
 * Connects script calls to an ImageClassifier. createInstance builds a classifier through
 * ImageClassifierFactory from the first constructor argument and jsobj. execute then sends
 * "recognizeImage" and "releaseResource" to the classifier passed as its first argument.
 * getMethods reports those two names, and the namespace is null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

public class ImageClassifierLib extends JSLibrary {

    private String[] methodNames;
    public ImageClassifierLib() {

        String[] methods = new String[]{
                "recognizeImage",
                "releaseResource"
        };
        methodNames = methods; }

    @Override
    public String[] getMethods() {return methodNames; }


    @Override
    public String getNameSpace() { return null; }

    @Override
    public Object[] execute(String methodName, Object[] parameters) {

        Object ret = null;
        // A null or empty parameter list is logged and returns null. A first argument that is not
        // an ImageClassifier makes this cast throw ClassCastException.
        ImageClassifier konyImageClassifier = (parameters == null || parameters.length == 0 ? null : (ImageClassifier) parameters[0]);

        if (konyImageClassifier == null) {
            KonyApplication.getLogger().log(1, "JSImageClassifierLib", "KonyImageClassifier object is null ");
            return null;
        }


        String api_name = methodName.intern();
        // Comparing with == works because intern() returns the canonical string and literals are
        // already interned.
        if(api_name == "recognizeImage") {
            // The image must come second as RawBytes, and anything else, null included, raises
            // error 100. The instanceof test alone already rejects null.
            if(parameters.length > 1 && parameters[1] != null && parameters[1] instanceof RawBytes) {
                konyImageClassifier.recognizeImage2((RawBytes) parameters[1]);

            } else {
                 throw new LuaError(100, "Error", "insufficient/null/invalid param is passed to recognizeImage api");

            }
        } else if(api_name == "releaseResource") {
            konyImageClassifier.releaseResource();
        }
        // Every path returns null, and unknown method names are ignored.
        return null;
    }

    @Override
    public Object createInstance(Object[] apiParams, long jsobj) {

        // Only the first parameter is used, and it goes to the factory together with jsobj.
        if (apiParams == null || apiParams.length == 0) {
            throw new LuaError(100, "Error", "Null/Empty parameters passed to kony.ml.ImageClassifier()");

        }

        Object param = apiParams[0];
        return ImageClassifierFactory.create(param, jsobj);
    }



}
