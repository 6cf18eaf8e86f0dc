/*
 * Exposes file operations to the script runtime under the kony.io namespace, turning each named
 * call into a method on a FileHandle. createInstance builds the FileHandle from a path string or a
 * File. execute later receives that handle as its first argument, reads any optional arguments by
 * position and forwards to the matching handle method. Each dispatched call is logged on entry and
 * exit, and a non-null result is handed back wrapped in a one-element array.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public class FileLib extends JSLibrary {

    /**
     * execute interns the api name and compares it by reference to these fields. A match succeeds
     * only because string literals are interned and these fields still hold their literal values.
     */
    private static String copyToApi = "copyTo";
    private static String moveToApi = "moveTo";
    private static String removeApi = "remove";
    private static String renameApi = "rename";
    private static String createFileApi = "createFile";
    private static String createDirectoryApi = "createDirectory";
    private static String existsApi = "exists";
    private static String getFilesListApi = "getFilesList";
    private static String isFileApi = "isFile";
    private static String isDirectoryApi = "isDirectory";
    private static String readApi = "read";
    private static String writeApi = "write";
    
    /**
     * getMethods returns this array as the list of names the runtime may dispatch to execute.
     */
    private static final String[] apiNames = {copyToApi, moveToApi, removeApi, renameApi, 
                                              createFileApi, createDirectoryApi, existsApi,
                                              getFilesListApi, isFileApi, isDirectoryApi,
                                              readApi, writeApi};

    @Override
    public String[] getMethods() {
        return apiNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.io";
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        Object ret = null;
        Object object1 = null;
        Object object2 = null;
        Object object3 = null;
        // Arguments after params[0] are read only when present. A short call leaves them null, or
        // false for the boolean flags, instead of indexing past the array.
        int noOfParams =params.length;

		
        KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" ENTRY kony.io.file.").append(api).toString());
    	if (noOfParams >= 1) {
    		object3 = params[0];
		}
		// The cast happens before the null check. A missing first argument gives null and raises
		// LuaError code 100, while an object of another type fails the cast itself.
		FileHandle fileHandle =  (FileHandle)object3;
		if (fileHandle == null) {
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).append(" via invalid args").toString());
			throw new LuaError("File object cannot be null", 100);
		}

		
		// Interning lets each branch below compare with == instead of equals. An api name matching
		// no branch leaves ret null and skips the exit log.
		String apiName = api.intern();
        if (apiName == copyToApi) {

			if(noOfParams>=2) {
				object1 = params[1];
			}
			// A missing second or third argument reaches copyTo as null, and moveTo below reads
			// its arguments the same way.
			String targetDir = (String)object1;

	    	if(noOfParams>=3) {
	    		object2 = params[2];
	    	}
			String targetName = (String)object2;

			ret = fileHandle.copyTo(targetDir,targetName);
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == moveToApi) {

	    	if (noOfParams >= 2) {
	    		object1 = params[1];
			}
			String targetDir = (String)object1;

	    	if(noOfParams>=3) {
	    		object2 = params[2];
	    	}
			String targetName = (String)object2;

			ret = fileHandle.moveTo(targetDir,targetName);
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == removeApi) {

			// Recursion defaults to false when the second argument is absent; a present argument
			// must be a Boolean or the cast fails.
			boolean bDeleteDirectoryRecursively = false;
			if (noOfParams >= 2) {
				object1 = params[1];
				bDeleteDirectoryRecursively = ((Boolean)object1).booleanValue();
    		}

			// Nothing from remove is stored in ret, so this branch always makes execute return
			// null.
			fileHandle.remove(bDeleteDirectoryRecursively);
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == renameApi) {

    		if (noOfParams >= 2) {
    			object1 = params[1];
    		}
			String name = (String)object1;

			ret = fileHandle.rename(name);
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == createFileApi) {

			ret = fileHandle.createFile();
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == createDirectoryApi) {

			ret = fileHandle.createDirectory();
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == existsApi) {

			ret = fileHandle.exists();
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == getFilesListApi) {

			ret = fileHandle.getFilesList();
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == isFileApi) {

			ret = fileHandle.isFile();
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == isDirectoryApi) {

			ret = fileHandle.isDirectory();
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == readApi) {

			ret = fileHandle.read();
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
        } else if (apiName == writeApi) {

        	Object data;
    		if (noOfParams >= 2) {
    			object1 = params[1];
    		}
    		data = object1;

    		// With only data supplied the flag defaults to false, so params {handle, "abc"} lead
    		// to fileHandle.write("abc", false).
    		boolean flags = false;
    		if(noOfParams >= 3) {
    			object2 = params[2];
    			flags = ((Boolean)object2).booleanValue();
    		}

			ret = fileHandle.write(data,flags);
			KonyApplication.getLogger().log(1, "JSFileLib", new StringBuilder().append(" EXIT kony.io.file.").append(api).toString());
		}
        // A null result yields a null return rather than an empty array, so calls with no result
        // and calls whose result is null look the same to the caller.
        Object ret_values[] = null;
        if(ret != null) {
            ret_values = new Object[]{ret};
        }
        return ret_values;
    }

    @Override
    public Object createInstance(Object[] params, long jsObject) {
        if(params.length >= 1) {
            if(params[0] instanceof String) {
                return new FileHandle((String)params[0], jsObject);
            } else if(params[0] instanceof File) {
                return new FileHandle((File)params[0], jsObject);
            }
        }
        return null;
    }
}
