/*
 * Holds request parameters as an ordered list of name/value pairs, plus an optional
 * name-to-RawBytes table, and hands them out either as the list or as LuaTable views. Every method
 * that touches the list locks on the list object itself; the raw-file table is not locked.
 * addParam appends and keeps duplicate names, while setParam first removes every pair with that
 * name, so lookups that return the first match see only the latest value.
 */
package app.ui;

import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    /**
     * Pair names are never null because both adders skip a null name; the getName().equals calls
     * below rely on that.
     */
    private ArrayList<NameValuePair> params = new ArrayList<>();
    //Map for rawParams
    private Hashtable<String, RawBytes> rawFiles = null;

    public void addParam(String name,String value, String filePath){
        synchronized(params) {
        	if (name != null)
        	    params.add(new BasicNameValuePair(name, value));
        	}
    }

    /**
     * To add RawFile.
     */
    public void addRawFile(String name, RawBytes rb) {
	if (name != null && rb != null) {
	    // Created on first use, so getRawFiles returns null until a raw file with a non-null name
	    // and non-null bytes is added.
	    if (rawFiles == null) {
		rawFiles = new Hashtable<String, RawBytes>();
	    }
	    rawFiles.put(name, rb);
	}
    }

    public void setParam(String name,String value,String filePath){
        synchronized(params) {
            if (name != null) {
        	// removeParam takes the same lock again, which Java monitors allow; the new pair then
        	// lands at the end of the list.
        	removeParam(name);
        	params.add(new BasicNameValuePair(name, value));
            }
        }
    }

    public ArrayList<NameValuePair> getParams(){
        synchronized(params) {
        	// Hands back the live list, so changes made through it show up here, and the caller's
        	// use of it happens outside this lock.
        	return params;
    	}
    }

    public void clearParams(){
        synchronized(params) {
        	params.clear();
    	}
    }
    
    /**
     * To return rawFiles.
     * 
     * @return {@link #rawFiles}
     */
    public Hashtable<String, RawBytes> getRawFiles() {
	return rawFiles;
    }
    
    public void removeParam(String name){
	    synchronized (params) {
		    if (!params.isEmpty() && null != name) {
			    Iterator<NameValuePair> iterator = params.iterator();
			    while (iterator.hasNext()) {
				    if (iterator.next().getName().equals(name)) {
					    // Keeps iterating after a match, so every pair with the name is removed,
					    // not only the first.
					    iterator.remove();
				    }
			    }
		    }
	    }
    }
	 
    public boolean hasParam(String name){
	    synchronized (params) {
		    if (!params.isEmpty() && null != name) {
			    for (NameValuePair nameValuePair : params) {
				    if (nameValuePair.getName().equals(name)) {
					    return true;
				    }
			    }
		    }
	    }
	    return false;
    }

	    public LuaTable toLuaTable(){
    	synchronized (params) {
		    LuaTable params1 = new LuaTable();
		    if (!params.isEmpty()) {
			    for (NameValuePair nameValuePair : params) {
				    // Each pair gets its own one-entry table, so duplicate names survive: pairs
				    // (a,1),(a,2) give two tables rather than one overwritten key.
				    LuaTable tempTable = new LuaTable();
				    tempTable.setTable(nameValuePair.getName(), nameValuePair.getValue());
				    params1.add(tempTable);
			    }
		    }
		    return params1;
	    }
    }
    
    public String getParam(String name){
        synchronized (params) {
		    if (!params.isEmpty() && null != name) {
			    for (NameValuePair nameValuePair : params) {
				    if (nameValuePair.getName().equals(name)) {
					    return nameValuePair.getValue();
				    }
			    }
		    }
    	}
    	return null;
    }
    
    public LuaTable getParamValues(String drawerName){
        synchronized (params) {
		    LuaTable tempLuaTb = new LuaTable();
		    if (params.isEmpty() || null == drawerName) {
			    return tempLuaTb;
		    }
		    else {
			    // Collects every value under the name in list order; for example, pairs
			    // (x,1),(y,2),(x,3) queried with x give 1 then 3.
			    for (NameValuePair nameValuePair : params) {
				    if (nameValuePair.getName().equals(drawerName)) {
					    tempLuaTb.add(nameValuePair.getValue());
				    }
			    }
			    return tempLuaTb;
		    }
    	}
    }

    public LuaTable getParamNames() {
	    synchronized (params) {
		    LuaTable tempLuaTb = new LuaTable();
		    if (params.isEmpty()) {
			    return tempLuaTb;
		    } else {
			    for (NameValuePair nameValuePair : params) {
				    tempLuaTb.add(nameValuePair.getName());
			    }
			    return tempLuaTb;
		    }
	    }
    }

    public LuaTable getAllValues(){
	    synchronized (params) {
		    LuaTable tempLuaTb = new LuaTable();
		    if (params.isEmpty()) {
			    return tempLuaTb;
		    } else {
			    for (NameValuePair nameValuePair : params) {
				    tempLuaTb.add(nameValuePair.getValue());
			    }
			    return tempLuaTb;
		    }
	    }
    }
}
