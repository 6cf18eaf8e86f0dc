package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class MediaRecordLib extends JSLibrary {

	public static String START_RECORDING_ACTION = "startRecording";
	public static String STOP_RECORDING_ACTION = "stopRecording";
	public static String RELEASE_MEDIA_ACTION = "releaseMedia";

	private static String LOG_TAG = "jSRecordLIb";

	/* Represents the methods available as part of media lib */
	public static String METHOD_NAMES[] = { "startRecording", "stopRecording", "releaseMedia"};

	
	/**
	 * Method to get the list of methods associated with the namespace of the
	 * Library
	 * 
	 * @return The set of methods in the namespace
	 */
	@Override
	public String[] getMethods () {
		return METHOD_NAMES;
	}

	/**
	 * Method to get the namespace of the Library
	 * @return namespace of the Library
	 */
	@Override
	public String getNameSpace() {
		return "kony.media";
	}

	/**
	 * Interface method to execute the media API
	 */
	@Override
	public Object[] execute(String api, Object[] params) {
		
		KonyApplication.getLogger().log(1, LOG_TAG, " ENTER kony.media.record"+api);
		AudioRecorder audioRecorder = null;
		
		// With no params, or a null first element, the call only logs and returns null.
		if ((params == null || params.length == 0 )) {
			
			
		} else {
			// If the first param is not an AudioRecorder, this throws ClassCastException.
			audioRecorder = (AudioRecorder) (params[0]);
		}
		
		if ((audioRecorder == null)){
			KonyApplication.getLogger().log(1, LOG_TAG, " EXIT kony.media.record"+api + " via recorder object is null");	
			return null;
		}
		

		// interning makes == match the literal names below. The names must stay in line with
		// METHOD_NAMES.
		String api_name = api.intern();
		
		if (api_name == "startRecording") {
			audioRecorder.startRecording();						
			KonyApplication.getLogger().log(1, LOG_TAG, " EXIT kony.media.record"+api);
		} else if (api_name == "stopRecording") {
			
			audioRecorder.stopRecording();
			KonyApplication.getLogger().log(1, LOG_TAG, " EXIT kony.media.record"+api);
	
		}else if (api_name == "releaseMedia") {
			
			audioRecorder.release();
			KonyApplication.getLogger().log(1, LOG_TAG, " EXIT kony.media.record"+api);

		}
		
		// The result is always null. Unknown api names perform no action and log no exit.
		return null;
	}

	@Override
	public Object createInstance(Object params[], long jsObject) { 
		// Each call builds a new AudioRecorder from the JS arguments and object handle.
		AudioRecorder audioRecorder = new AudioRecorder(params, jsObject);
		return audioRecorder;
	}
}
