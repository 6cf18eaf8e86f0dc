/*
 * Sends one HTTP GET or POST request and turns the reply into a body plus a response-info map, or
 * into a ServiceException carrying a numeric error code. A caller builds an instance, which
 * registers itself with the activity context, then sets the method, config, headers and params,
 * and calls connect(). connect() opens and configures the connection, writes any body and stores
 * the status and response stream, or records errorCode and errorMessage instead of throwing. The
 * static execute() then reads that stream, validates response integrity, follows redirects with
 * new instances and throws on failure. The response cache, keep-alive, pooling and expect-continue
 * settings are static and shared by all instances.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.CacheResponse;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceInvokerConnection implements FlexContainer{

    /**
     * User-Agent sent on every request, built once per process as "URLConnection/android/"
     * followed by the first entry of the OS version array.
     */
    private static String userAgent = "URLConnection/android/"+new OSLib().getOsVersion()[0].toString();
    /**
     * Created by connect() and only non-null after it; applyPinning sets it back to null when
     * verification fails, which execute() then treats as a failed request.
     */
    private HttpURLConnection connection=null;
    /**
     * 1 selects GET and 0 selects POST in configureConnection and connect; the default of 0 makes
     * a new instance a POST until setMethod or setConfig changes it.
     */
    public int method=0;

    String url;
    /**
     * Passed to setInstanceFollowRedirects; with false, redirect answers reach execute(), which
     * follows them itself.
     */
    private boolean followRedirects = false;
    /**
     * When true, execute() also follows 301 and 307 answers; 302 is followed either way.
     */
    private boolean permanentRedirects = false;
    private URL parsedUrl;
    /**
     * -1 means no failure has been recorded; connect() and execute() set codes such as 1005 or
     * 1011, and execute() refuses to read any instance whose value is not -1.
     */
    private int errorCode = -1;

    /**
     * Filled by addParam in call order; a GET appends them to the URL, a POST sends them as a form
     * or multipart body.
     */
    List<NameValuePair> requestParams=new ArrayList();
    Hashtable<String,String>  headers = new Hashtable<String, String>();
    private String errorMessage;

    /**
     * When false the request sends Cache-Control no-cache and bypasses the cache; when true a GET
     * may send conditional headers, a 304 is served from the cached copy, and connect() does not
     * fail with 1011 when offline.
     */
    private boolean cacheEnabled = false;
    private static boolean keepAliveEnabled = ThemeConfig.isKeepAliveEnabled();
    static boolean connectionPoolEnabled = ThemeConfig.isConnectionPoolEnabled();
    /**
     * Set once by the static block; stays null when installation fails, which turns off the cache
     * lookup in connect().
     */
    private static HttpResponseCache responseCache = null;
    /**
     * Switches a POST to a multipart body; set by a filename= parameter or a non-null setBody and
     * never cleared afterwards.
     */
    private boolean multipart;
    private HttpEntity body = null;
    /**
     * Options read by string key, such as "method", "timeout" and "disableIntegrityCheck"; starts
     * empty and may be replaced, even by null, through setConfig.
     */
    private Hashtable<Object, Object> config = new Hashtable<Object, Object>();
    private String cookieHeader = null;
    public boolean cookiesSet;
    String serviceId = null;
    /**
     * Cached GET response found by connect(); getResponseStreamOrCache returns its body when the
     * server answers 304.
     */
    CacheResponse cachedResponse = null;
    /**
     * Read from ThemeConfig in the static block; when true, a request whose configured method is
     * post or put asks for 100-continue.
     */
    private static boolean expectContinue = true;
    /**
     * Status stored by connect() and refreshed by getResponseStreamOrCache; execute() uses it to
     * pick redirects and to decide on integrity checks for failed requests.
     */
    private int responseCode = -1;
    private boolean aborted = false;
    private URI uri = null;
    /**
     * Per-request copy of the integrity settings made in configureConnection, or null when none
     * apply to this host or the config turns them off.
     */
    private HttpIntegrityUtil integrityChecker = null;
    private  static  String localHostEncoded = "MTI3LjAuMC4x";
    /**
     * Filled by the static block from localHostEncoded; connect() skips its connectivity check for
     * requests whose host equals this value.
     */
    static String localHost = "";
    /**
     * Response stream stored by connect(); execute(), disconnect and the redirect path close it.
     */
    private InputStream inputStream;
    /**
     * 1 makes execute() return the body as a byte array; any other value returns it as a String.
     */
    private int contentType;
    /**
     * Size in megabytes; it is multiplied by 1024 * 1024 for the byte limit, so the default of 10
     * gives 10485760 bytes.
     */
    static long cacheSizeMb = 10;
    static {
        // Runs once per process on first use of the class; the http.maxConnections system property
        // limits how many idle connections the platform's URL stack keeps pooled.
        if(connectionPoolEnabled){
            System.setProperty("http.maxConnections", ThemeConfig.getMaxConnections()+"");
        }
        expectContinue = ThemeConfig.isExpectContinueEnabled();
        try{
            byte[] lHostBytes = Base64Codec.decode(localHostEncoded);
            localHost = new String(lHostBytes);
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "unable to decode local host ip");
        }
        // The cache lives in an "http" directory under the app cache directory and is shared by
        // every instance.
        cacheSizeMb = ThemeConfig.getHttpCacheSizeMb();
        File httpCacheDir = new File(KonyMain.getAppContext().getCacheDir(),"http");
        // From API level 14 HttpResponseCache is installed directly; below that it is looked up by
        // reflection, so a missing class only fails the install, which is logged and leaves
        // responseCache null.
        if(Build.VERSION.SDK_INT >= 14){
            try{
                responseCache = HttpResponseCache.install(httpCacheDir, cacheSizeMb * 1024 * 1024);
                KonyApplication.getLogger().log(4, "ServiceInvokerURLConn", "HTTP response cache installation successful with size(MB) = :"+cacheSizeMb);
            }catch (Exception httpResponseCacheNotAvailable) {
                KonyApplication.getLogger().log(4, "ServiceInvokerURLConn", "HTTP response cache installation failed:"+ httpResponseCacheNotAvailable);
            }
        }else{
            String className = "android.net.http.HttpResponseCache";
            try {
                Class cls = Class.forName(className);
                Method method = cls.getMethod("install", new Class[] {File.class, long.class});
                responseCache = (HttpResponseCache) method.invoke(null, new Object[] {httpCacheDir, cacheSizeMb * 1024 * 1024});
                KonyApplication.getLogger().log(4, "ServiceInvokerURLConn", "HTTP response cache installation successful with size(MB) = :"+cacheSizeMb);
            } catch (Exception httpResponseCacheNotAvailable) {
                KonyApplication.getLogger().log(4, "ServiceInvokerURLConn", "HTTP response cache installation failed:"+ httpResponseCacheNotAvailable);
            }
        }
    }

    public ServiceInvokerConnection(String url){
        this.url = url;
        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "URL is -- "+String.valueOf(url).replaceFirst("//[^/@]*@", "//"));
        final KonyMain context = KonyMain.getActContext();
        if(context != null) {
            context.addOpenRequest(this);
        }
    }

    public ServiceInvokerConnection(String url,boolean isCachingEnabled){
        this(url);
        this.cacheEnabled = isCachingEnabled;
    }

    /**
     * Applies method, headers, cookies, TLS, timeouts, redirects, keep-alive and the integrity
     * checker to the freshly opened connection; it must run after openConnection and before
     * connect(), since these settings can't change once the request is sent. Returns false after
     * recording 1005 for an unparsable URI or 1012 for a rejected method, and connect() then
     * stops.
     */
    private boolean configureConnection() {
        if(!cacheEnabled) {
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setUseCaches(false);
        }
        cookiesSet = false;
        try {
            uri = new URI(parsedUrl.toString());
            String httpmethod=null;
            // Methods other than 0 and 1 set nothing here, so the connection keeps its own default
            // and the log shows null.
            switch (method) {
                case 1:
                    httpmethod="GET";
                    connection.setRequestMethod("GET");
                    break;
                case 0:
                    httpmethod="POST";
                    connection.setRequestMethod("POST");
                    break;
            }
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "http request method is "+httpmethod);
        } catch(URISyntaxException e) {
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", ""+e.getMessage());
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return false;
        } catch (ProtocolException e) {
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", ""+e.getMessage());
            errorCode = 1012;
            errorMessage = "Request Failed";
            return false;
        }
        // Headers from addHeader are applied after the cache headers above, so they win on the
        // same name; a header named exactly "Cookie" marks cookies as supplied by the caller.
        if(headers.size() > 0) {
            for (Enumeration<String> e = headers.keys(); e.hasMoreElements();) {
                String key = e.nextElement();
                // header values may carry credentials or cookies, so only the name is logged
                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Header Set is -- Name = "+key);
                connection.setRequestProperty(key, headers.get(key));
                if(key.equals("Cookie")) {
                    cookiesSet = true;
                }
            }
        }

        if(cookiesSet) {
            CookieManagerCore.applyCookies(uri);
        }

        // The Expect header follows the method string in config, not the method field, so a POST
        // with no config method never sends it.
        final String mtd = getMethodName();
        if(expectContinue && (mtd.equals("post") || mtd.equals("put")))
            connection.setRequestProperty("Expect", "100-continue");
        // HTTPS connections get the shared TLS configuration and socket factory before anything is
        // sent.
        if(parsedUrl.toString().startsWith("https://") ){
            SslConfig.configure((HttpsURLConnection)connection);
            ((HttpsURLConnection) connection).setSSLSocketFactory(SslConfig.getSocketFactory());
        }

        //set default connect / read timeout value to 180sec(3min)
        int nTimeOutVal = 180000;
        connection.setConnectTimeout(nTimeOutVal);
        connection.setReadTimeout(nTimeOutVal);

        //read global connect / read timeout values
        int requestTimeout = -1;
        int resourceTimeout= -1;

        // Global values are in seconds, so a setting of 30 becomes 30000 ms; -1 keeps the
        // 180-second default.
        if ((requestTimeout = ThemeConfig.getRequestTimeout()) != -1) {
            connection.setConnectTimeout(requestTimeout * 1000);
        }
        if ((resourceTimeout=ThemeConfig.getResourceTimeout()) != -1) {
            connection.setReadTimeout(resourceTimeout * 1000);
        }

        //read service specific connect/read timeout value or both to overwrite global settings
        if (this.config != null) {
            // A per-service timeout overrides both global values; the cast truncates before
            // multiplying, so "2.5" gives 2000 ms, and a non-numeric value keeps the earlier
            // timeouts.
            Object param = this.config.get("timeout");
            if (param != null) {
                try {
                    nTimeOutVal = (int)Double.parseDouble(param.toString()) * 1000;
                    connection.setConnectTimeout(nTimeOutVal);
                    connection.setReadTimeout(nTimeOutVal);
                }
                catch (NumberFormatException e) {
                    //ignore, do nothing
                }
            }
        }

        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "request / connect timeout : " + connection.getConnectTimeout() + " :: URL :: "+ connection.getURL().toString());
        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "resource / read timeout : " + connection.getReadTimeout() + " :: URL :: "+ connection.getURL().toString());

        // Keep-alive or close is decided once per process from ThemeConfig, so every instance
        // sends the same Connection header.
        connection.setInstanceFollowRedirects(followRedirects);
        if(keepAliveEnabled){
            connection.setRequestProperty("Connection", "Keep-Alive");
        }
        else {
            connection.setRequestProperty("Connection", "close");
        }
        connection.setRequestProperty("User-Agent", userAgent);
        
        // gzip is only requested when ThemeConfig enables it; getResponseStream unwraps gzip
        // replies either way.
        if(ThemeConfig.isGzipEnabled())
       		connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        
        //Integrity code
        integrityChecker = HttpIntegrityUtil.copyInstance();
        if(integrityChecker!=null && !integrityChecker.matchesHost(parsedUrl.getHost())) {
            integrityChecker = null;
        }
        if(integrityChecker!=null && this.config !=null){
            Object disableIntegCheckObj=CommonUtil.toBoolean(this.config.get("disableIntegrityCheck"));
            if(disableIntegCheckObj!=null && ((Boolean)disableIntegCheckObj)) {
                integrityChecker = null;
            }
        }
        return true;
    }

    /**
     * Returns the HTTP status as a Double when both a connection and a stored response stream
     * exist, and otherwise the code from getErrorCode, e.g. 1005 after an invalid URL.
     */
    private Double getResponseCodeValue(){
        Double responseCode = null;
        if((connection != null) && (inputStream != null)){
            int resCode = getStatusCode();
            if(resCode != -1){
                responseCode = new Double(resCode);
            }
            else {
                responseCode = new Double(getErrorCode());
            }
        }
        else {
            responseCode = new Double(getErrorCode());
        }
        return responseCode;
    }

    /**
     * Builds a form-encoded body with UTF-8 escaping, e.g. pairs (a, "x y") and (b, null) give
     * "a=x+y&b="; a pair whose name is null adds no text.
     */
    private String encodeParams(List<NameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");
            String name = pair.getName();
            String value = pair.getValue();
            if(name != null){
                result.append(URLEncoder.encode(name, "UTF-8"));
                result.append("=");
                if(value != null)
                    result.append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return result.toString();
    }

    /**
     * Reads the response of a connected instance and returns {body, responseInfo}. It throws
     * ServiceException when connect() failed, when reading fails (1011) or when the status is
     * neither 200 nor 304, except for redirects, which are followed by building, connecting and
     * executing a new instance recursively.
     */
    public static Object[] execute(ServiceInvokerConnection service) throws ServiceException
    {
        Object[] ret  = new Object[2];
        Object retVal = null;
        HashMap<String, Object> responseInfo = null;
        byte[] responseBytes = null;
        // getErrorCode runs before getErrorMessage as arguments, so any message it assigns from
        // the status is the one the exception carries.
        if (service.connection == null || service.errorCode !=-1) {

            ServiceException ex = new ServiceException(service.getErrorCode(), service.getErrorMessage());
            ex.setResponseInfo(service.getResponseInfo());
            throw ex;
        }

        // Reading through this also refreshes responseCode, which the redirect check below depends
        // on.
        final InputStream responseStream = service.getResponseStreamOrCache();
        try
        {
            responseBytes = HttpIntegrityUtil.readFully(responseStream);
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", ""+e.getMessage());
            service.errorCode =  1011;
            service.errorMessage = "Network error";
            ServiceException ex = new ServiceException(service.getErrorCode(), service.getErrorMessage());
            ex.setResponseInfo(service.getResponseInfo());
            throw ex;
        }
        finally {
            // Both streams are closed whether the read succeeds or not; they may be the same
            // object.
            CommonUtil.closeQuietly((Closeable) service.inputStream);
            CommonUtil.closeQuietly((Closeable) responseStream);
        }

        if(responseBytes != null){
            if(service.contentType == 1 ){
                retVal = responseBytes;
            }else{
                // Text bodies are decoded with the platform default charset.
                retVal = new String(responseBytes);
            }
        }

        Map<String, List<String>> responseheaders;
        String locationUrl;
        String responseChecksum;
        if (service.isSuccessful()) {
            // With no body read, the success result carries null response info unless the
            // integrity check below fills it.
            if (retVal != null) {
                responseInfo = service.getResponseInfo();
            }
            if (retVal != null) {
                responseheaders = service.connection.getHeaderFields();
                if (responseheaders != null) {
                    int len = responseheaders.size();
                    for (int i = 0; i < len; i++) {
                        if (service.connection.getHeaderFieldKey(i) != null) {
                            if (service.connection.getHeaderField(i) != null) {
                                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Response Header - Name  = " + service.connection.getHeaderFieldKey(i) + " Value = " + service.connection.getHeaderField(i));
                            }
                        }
                    }
                }
            }
            // Integrity is checked only when a checker applies and asks for response validation;
            // raw-data replies are verified from the checksum header alone, others against
            // checksum, body bytes and passthrough header. The response info is rebuilt afterwards
            // so it carries the check's result.
            if(service.integrityChecker!=null && service.integrityChecker.isValidateResponse()){
                final String responseType= ResponseTypes.getResponseType(service.connection);
                if(responseType == ResponseTypes.RAW_DATA){//RAW_DATA case
                    KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "HTTP_RESPONSE_TYPE_RAWDATA case");
                    responseChecksum = service.getResponseHeader(service.integrityChecker.getHeaderName());
                    service.integrityChecker.validatePassthroughResponse(responseChecksum);
                } else {
                    responseChecksum = service.getResponseHeader(service.integrityChecker.getHeaderName());
                    if(responseBytes != null){
                        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response contentLength = "+responseBytes.length);
                    }else{
                        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response is Empty ");
                    }
                    if(responseChecksum != null){
                        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Checksum Byte array Length = "+responseChecksum.length());
                    }else{
                        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response Checksum is Empty ");
                    }
                    service.integrityChecker.validateResponse(responseChecksum, responseBytes, service.getResponseHeader(service.integrityChecker.getPassthroughHeaderName()));
                }
                responseInfo = service.getResponseInfo();
            }
        } else {
            // 302 is always followed; 301 and 307 only with permanentRedirects, and every other
            // status falls to the failure branch below.
            if (service.connection != null && (service.responseCode == 302 || (service.permanentRedirects && (service.responseCode == 301 || service.responseCode == 307)))) {
                final String location = service.connection.getHeaderField("Location");
                final String lowercaseLocation = service.connection.getHeaderField("location");
                if (location != null) {
                    locationUrl = location;
                }
                else {
                    locationUrl = lowercaseLocation;
                }
                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Redirection Location = " + locationUrl);
                try {
                    new URL(locationUrl);
                }
                catch (MalformedURLException e2) {
                    final String path = service.parsedUrl.getPath();
                    if (!path.equals("")) {
                        final int index = service.url.indexOf(path);
                        locationUrl = service.url.substring(0, index) + locationUrl;
                    }
                    else {
                        locationUrl = service.url + locationUrl;
                    }
                }

                // The follow-up request copies only the redirect flags, content type and method;
                // headers, params, config and caching start fresh, and its result replaces this
                // one.
                ServiceInvokerConnection sInvoker = new ServiceInvokerConnection(locationUrl);
                sInvoker.setFollowRedirects(service.followRedirects);
                sInvoker.setContentType(service.contentType);
                sInvoker.setPermanentRedirects(service.permanentRedirects);
                sInvoker.setMethod(service.method);
                CommonUtil.closeQuietly((Closeable) service.inputStream);
                sInvoker.connect();
                Object[] ret1 = execute(sInvoker);
                retVal = ret1[0];
                responseInfo =  (HashMap<String, Object>) ret1[1];
            } else {
                if(service.integrityChecker!=null && service.integrityChecker.isValidateResponse()){
                    final String responseType= ResponseTypes.getResponseType(service.connection);
                    int statCode = service.responseCode;
                    // For a failed request the checksum is checked only for statuses outside 300
                    // to 309.
                    if(statCode<300 || statCode >309) {
                        responseChecksum = service.getResponseHeader(service.integrityChecker.getHeaderName());
                        if(responseType != ResponseTypes.RAW_DATA){//RAW_DATA case
                            if(responseBytes != null){
                                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response contentLength = "+responseBytes.length);
                            }else{
                                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response is Empty ");
                            }
                            if(responseChecksum != null){
                                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Checksum Byte array Length = "+responseChecksum.length());
                            }else{
                                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response Checksum is Empty ");
                            }
                            service.integrityChecker.validateResponse(responseChecksum, responseBytes, service.getResponseHeader(service.integrityChecker.getPassthroughHeaderName()));
                        } else {
                            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Service failure HTTP_RESPONSE_TYPE_RAWDATA case");
                            service.integrityChecker.validatePassthroughResponse(responseChecksum);
                        }
                    }
                }
                CommonUtil.closeQuietly((Closeable) service.inputStream);
                ServiceException ex1 = new ServiceException(service.getErrorCode(), service.getErrorMessage());
                ex1.setResponseInfo(service.getResponseInfo());
                throw ex1;
            }
        }

        ret[0] = retVal;
        ret[1] = responseInfo;
        return ret;
    }

    /**
     * Looks up the cookie store for this URL when connected and reads its cookies, but the result
     * is not kept and null is returned in every case.
     */
    private String loadCookies() {
        String cookiestoSet = null;
        if(connection != null){
            MemoryCookieStore cStore = (MemoryCookieStore) CookieManagerCore.getCookieStore(url);
            cStore.getCookies();
        }
        return cookiestoSet;
    } // loadCookies()

    /**
     * Replaces the config; a "get" method entry switches to GET, while any other value leaves the
     * current method, so a later setMethod call still wins.
     */
    public void setConfig(Hashtable<Object, Object> httpconfig){
        this.config = httpconfig;
        String mtd = getMethodName();
        if(mtd.equals("get")){
            setMethod(1);
        }
    }

    /**
     * Returns the config's "method" string lower-cased with the English locale, so "POST" becomes
     * "post" on any device locale; it is empty when config is null or the entry is missing,
     * LuaNil.nil or not a String.
     */
    public String getMethodName(){

        String mtd = "";
        Object methodParam;
        if(this.config != null){
            methodParam = this.config.get("method");
            if(methodParam != null && methodParam != LuaNil.nil && methodParam instanceof String){
                mtd = ((String)methodParam).toLowerCase(Locale.ENGLISH);
            }
        }

        return mtd;
    }

    /**
     * A body written as it is in place of the params (a script's request), sent as a multipart
     * one: its own Content-Type, the checksum without the body. Null keeps the params.
     */
    void setBody(HttpEntity body) {
        this.body = body;
        this.multipart = this.multipart || body != null;
    }

    public void setMethod(int method) {
        this.method=method;
    }

    public void addHeader(String key,String value) {
        headers.put(key, value);
    }

    /**
     * Asks the content resolver for the "_data" column of the Uri and returns the first row's
     * value, or null when there is no context, no cursor or no row.
     */
    public String getPathFromUri(Uri uri){
        String[] projection = { "_data" };
        String selectedImagePath = null;
        Cursor cursor = null;
        Context context = KonyMain.getAppContext();
        if(context != null){
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
        }
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            if (cursor.moveToFirst()) {
                selectedImagePath = cursor.getString(column_index);
            }
            cursor.close();
        }
        return selectedImagePath;
    }

    /**
     * Adds a request parameter; a key starting with "filename=" makes the request multipart and
     * turns its value into a file path, and any other value is stored as a string.
     */
    public void addParam(Object key, Object value) {
        // parameter values may carry credentials, so only the key is logged
        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "key is ---"+key);
        String key1=key.toString();
        if(key1.startsWith("filename=")) {
            multipart=true;
            String filePath=null;
            Uri uri = Uri.parse(value.toString());
            String fileMgrPath = uri.getPath();
            // The resolver's path is preferred over the Uri's own path, so a content Uri yields
            // its file location while a file Uri falls back to getPath(); both may be null.
            String selectedImagePath = getPathFromUri(uri);
            if(selectedImagePath != null){
                filePath = selectedImagePath;
            }else if(fileMgrPath != null){
                filePath = fileMgrPath;
            }
            requestParams.add(new BasicNameValuePair(key1,
                    filePath));
        }else{
            // A serviceID value is kept only while ApmRegistry is enabled, for the request report
            // in connect().
            if (ApmRegistry.isEnabled()
                    && key1.equalsIgnoreCase("serviceID")) {
                serviceId = value.toString();
            }
            String tempvalue=null;
            if(value instanceof String) {
                tempvalue=(String)value;
            }else if(value instanceof StringBuffer) {
                tempvalue=new String((StringBuffer) value);
            }else{
                tempvalue=value.toString();
            }
            requestParams.add(new BasicNameValuePair(key1, tempvalue));

        }
    }

    public String getUrl(){
        return (url);
    }

    /**
     * Only 200 and 304 count as success; other 2xx statuses such as 204 go to execute()'s failure
     * branch.
     */
    public boolean isSuccessful(){
        if (connection == null) {
            return false;
        }
        else {
            int statuscode = getStatusCode();
            return statuscode == 200 || statuscode == 304;
        }
    }

    /**
     * A recorded message is returned only while the request is not successful; otherwise, or when
     * none is recorded, the response body is read from a fresh stream and returned as text, or
     * null.
     */
    public String getErrorMessage()
    {
        if (!isSuccessful() && this.errorMessage != null)
            return errorMessage;

        byte[] bErr = HttpIntegrityUtil.readStreamQuietly(getResponseStream());
        return bErr != null ? new String(bErr) : null;
    }

    /**
     * getResponseCode may block until the response headers arrive; -1 means no connection or a
     * failure to read the status.
     */
    public int getStatusCode() {
        int rescode = -1;
        if (connection != null) {
            try {
                rescode = connection.getResponseCode();
            } catch (Exception e) {
                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Failed reading response code "+ e.getMessage());
            }
        }
        return rescode;
    }

    /**
     * Maps the HTTP status to an error code and sets errorMessage to match: 300–399 and above 500
     * give 1001, 405 gives 1007, 408 gives 1014, 500 gives 1000, other 400–499 give 1012. A status
     * below 300, e.g. 200, is returned unchanged, and -1 falls back to the recorded errorCode.
     */
    public int getErrorCode()
    {
        if (connection != null)
        {
            int rescode = getStatusCode();
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "HTTP ResponseCode = "+rescode);
            if (rescode == -1)
            {
                return errorCode;
            }
            if(rescode>=300 && rescode<400) {
                errorMessage = "Service unavailable. Please try later";
                return 1001;
            }
            if(rescode>=400 && rescode<=500) {
            	if(rescode == 408){
            		errorMessage = "Request Timed out";
                    return 1014;
                }else if(rescode == 405){
                    errorMessage = "Invalid method provided";
                    return 1007;
                }else if(rescode == 500){
                    errorMessage = "Unknown Error while connecting";
                    return 1000;
                }
            	else {
            		  errorMessage = "Request Failed";
                      return 1012;
            	}
            }
            if(rescode>500) {
                errorMessage = "Service unavailable. Please try later";
                return 1001;
            }
            return rescode;
        }
        else {
            return errorCode;
        }
    }

    /**
     * A status of 400 or above, or a failed status read, uses the error stream; a gzip
     * Content-Encoding wraps the stream for decompression, and any exception yields null.
     */
    public InputStream getResponseStream()
    {
        InputStream ipStream = null;
        if (connection != null)
        {
            int statusCode = getStatusCode();

            try
            {
                if ((statusCode >= 400) || (statusCode < 0))
                {
                    ipStream = connection.getErrorStream();
                }
                else
                {
                    ipStream = connection.getInputStream();
                }
                String contentEncoding;
                if((contentEncoding = connection.getHeaderField("Content-Encoding")) != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    ipStream = new GZIPInputStream(ipStream) ;
                }
            }
            catch (Exception e)
            {
                ipStream = null;
                KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", ""+e.getMessage());
            }
        }
        return ipStream;
    }

    public InputStream getResponseStreamOrCache()
    {
    	InputStream ipStream = null;
    	responseCode = getStatusCode();
    	// A 304 with a cached GET response is answered from the cache, decompressed when its
    	// stored Content-Encoding is gzip; if reading the cache fails, the live stream below is
    	// used.
    	if(responseCode == 304 && cachedResponse != null)
		{
			try
			{
				ipStream = cachedResponse.getBody();
				Map<String, List<String>> headers = cachedResponse.getHeaders();
				List<String> encodingHeader = headers.get("Content-Encoding");
				String contentEncoding = null;
				if(encodingHeader != null){
					contentEncoding = encodingHeader.get(0);
				}
				if(contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
					ipStream = new GZIPInputStream(ipStream) ;
				}
				KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Read data from cache.");
				return ipStream;
			}catch (Exception e)
			{
				KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Failed to read data from cache.");
				KonyApplication.getLogger().log(2, "ServiceInvokerURLConn", Log.getStackTraceString(e));
			}
		}

    	// The stream stored by connect() is reused so its data is read once; a new one is opened
    	// only when none was stored.
    	if(inputStream != null){
            ipStream = inputStream;
        }else {
            ipStream = getResponseStream();
        }

    	return ipStream;
    }

    public void setContentType(int ctype)
    {
        contentType = ctype;
    }

    /**
     * Ends the request and removes it from the activity's open requests, undoing the constructor's
     * registration.
     */
    public void closeAndUnregister(){
        disconnect();
        final KonyMain context = KonyMain.getActContext();
        if(context != null) {
            context.removeOpenRequest(this);
        }
    }

    /**
     * On the KonyMain.getVmHandlerHolder().b() thread this runs inline. From any other thread it is posted to
     * KonyMain.getVmThreadHandler() and runs later, so the connection may still be open when this returns.
     */
    public void disconnect() {
        if(Thread.currentThread() == KonyMain.getVmHandlerHolder().getThread()){
            if (connection != null) {
                connection.disconnect();
                // aborted is set only when a connection existed.
                aborted = true;
                CommonUtil.closeQuietly((Closeable) inputStream);
            }
        }
        else{
            KonyMain.getVmThreadHandler().post(new Runnable() {
                public void run() {
                    if (connection != null)
                    {
                        connection.disconnect();
                        aborted = true;
                        CommonUtil.closeQuietly((Closeable) inputStream);
                    }
                }
            });
        }
    }

    public void setFollowRedirects(boolean bIsRedirecting){
        followRedirects = bIsRedirecting;
    }

    public void setPermanentRedirects(boolean bIsRedirecting){
        permanentRedirects = bIsRedirecting;
    }

    /**
     * Sends the request and stores the status and response stream; it does not throw, but records
     * errorCode and errorMessage for execute() to report. It must follow the param, header and
     * config setters, since the URL, body and headers are built here.
     */
    public void connect() {
        int paramsSetSuccess = 0;
        byte[] postContent = null;
        String message = null;
        HttpEntity multipartEntity = null;
        OutputStream os = null;

        if (url == null) {
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return;
        }
        parsedUrl= null;
        String fullUrl = url;
        if(method==1) {
            StringBuffer newurl = new StringBuffer(fullUrl);
            if(requestParams.size()>0) {
                newurl.append('?');
            }
            for(int i=0;i<requestParams.size();i++) {
                BasicNameValuePair keypair = (BasicNameValuePair)requestParams.get(i);
                newurl.append(keypair.getName()+"="+keypair.getValue()+"&");
            }
            fullUrl = newurl.toString();
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "fullUrl built with params count = "+requestParams.size());
        }
        try {
            parsedUrl = new URL(fullUrl);

        } catch (java.net.MalformedURLException e2) {
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", ""+e2.getMessage());
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return;
        }
        boolean skipNetworkCheck = false;
        // requests to the decoded local host skip the connectivity check
        String reqHost = parsedUrl.getHost();
        if (reqHost != null && reqHost.equals(localHost)) {
            skipNetworkCheck = true;
        }
        // Offline requests fail with 1011 unless they target localHost or caching is enabled.
        if(!skipNetworkCheck && !NetworkStatus.isNetworkAvailable(3)&&
                !cacheEnabled ){
            errorCode = 1011;
            errorMessage = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn",
                    "Device has no WIFI or mobile connectivity");
            return;
        }
        // Installs a process-wide cookie handler that accepts cookies only from the original
        // server, backed by the store for this URL; the handler stays the default after this
        // request ends.
        CookieStore cookieStore = CookieManagerCore.getCookieStore(parsedUrl
                .toString());
        CookieManagerCore coreCookieManager = new CookieManagerCore(
                cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(coreCookieManager);
        try {
            connection =
                    (HttpURLConnection) parsedUrl
                            .openConnection();
        } catch(Exception e) {
            KonyApplication.getLogger().log(2, "ServiceInvokerURLConn", android.util.Log.getStackTraceString(e));
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Serviceinvoker HttpURLConnection.openConnection failed");
            return;

        }
        if (connection == null) {
            return;
        }
        // offline with caching enabled: the request is not sent
        if(cacheEnabled && !NetworkStatus.isNetworkAvailable(3)){
            return;
        }
        paramsSetSuccess = configureConnection()  ? 1 : 0 ;
        if (paramsSetSuccess == 0) {
            return;
        }
        if (connection == null) {
            return;
        }
        switch (method) {

            case 1 :
                String expression = "(http|https)://(\\S+):(\\S+)@(\\S+)?";
                Pattern compiledPattern = Pattern.compile(expression);
                Matcher match = compiledPattern.matcher(fullUrl);
                if (match.matches()) {
                    String userName = match.group(2);
                    String pwd = match.group(3);
                    String str = userName + ":" + pwd;
                    String base64EncodedCredentials="";
                    base64EncodedCredentials  = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
                    connection.setRequestProperty("Authorization", "Basic " + base64EncodedCredentials);
                }
                if(ApmRegistry.isEnabled()){
                    ApmRegistry.reportRequest(fullUrl, null, this.serviceId);
                }
                // A GET has no body, so its checksum is computed over the empty-body marker
                // string.
                if(integrityChecker!=null) {
                    HttpIntegrityUtil.getEmptyBodyMarker();
                    String checksum = integrityChecker.createRequestChecksumWithBody("EMPTY_BODY");
                    connection.setRequestProperty(
                            integrityChecker.getHeaderName(), integrityChecker.getRequestNonce() + ";" +checksum);

                }
                try{
                    // A cached copy's ETag and Last-Modified are sent as If-None-Match and
                    // If-Modified-Since so the server can answer 304, which
                    // getResponseStreamOrCache then serves from the cache.
                    if(cacheEnabled && responseCache != null){
                        final HttpResponseCache cache = HttpResponseCache.getInstalled();
                        if(cache != null){
                            cachedResponse = cache.get(uri, "GET", new HashMap<String,List<String>>());
                            if(cachedResponse != null){
                                Map<String, List<String>> headers = cachedResponse.getHeaders();
                                List<String> eTagHeader = headers.get("ETag");
                                String eTag = null;
                                if(eTagHeader != null){
                                    eTag = eTagHeader.get(0);
                                }
                                if(eTag != null){
                                    connection.addRequestProperty("If-None-Match", eTag);
                                }
                                if(headers.containsKey("Last-Modified")){
                                    List<String> lastModifiedList = headers.get("Last-Modified");
                                    if(!(lastModifiedList == null || lastModifiedList.isEmpty())){
                                        String lastModified = lastModifiedList.get(0);
                                        if(lastModified != null){
                                            connection.addRequestProperty("If-Modified-Since", lastModified);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch(Exception e){
                    Object[] parameters = new Object[1];
                    parameters[0] = url;
                    KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", String.format("Cannot read from cache.", parameters));

                }
                break;
            default :
                final HttpIntegrityUtil integrityUtil = this.integrityChecker;
                // A body given through setBody replaces the params; the entity's own Content-Type
                // header is copied, and the checksum is created without the body.
                if (this.multipart) {
                        MultipartFormBuilder multipartBuilder = new MultipartFormBuilder();
                        multipartBuilder.setParams(this.requestParams);
                        multipartEntity = this.body != null ? this.body : multipartBuilder.buildEntity();
                        connection.setDoOutput(true);
                        connection.addRequestProperty(multipartEntity.getContentType().getName(), multipartEntity.getContentType().getValue());
                        if(integrityUtil!=null){
                            final String requestChecksum = integrityUtil.createRequestChecksum();
                            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "bMultiPart =  true");
                            connection.setRequestProperty(
                                    integrityUtil.getHeaderName(), integrityUtil.getRequestNonce() + ";" + requestChecksum);
                        }
                }
                else {

                    try
                    {
                        if ( requestParams.size() > 0 )
                            message = encodeParams(requestParams);
                    }
                    catch (UnsupportedEncodingException e2)
                    {
                        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", ""+e2.getMessage());
                        KonyApplication.getLogger().log(2, "ServiceInvokerURLConn", android.util.Log.getStackTraceString(e2));
                        errorCode = 1012;
                        errorMessage = "Request Failed";
                        return;
                    }
                    // With no params, message stays null, so postContent may be null and no body
                    // bytes are written.
                    postContent = CommonUtil.utf8Bytes(message);
                    connection.setDoOutput(true);
                    if(integrityUtil!=null){
                        String requestChecksum = null;
                        String requestBodyHash = null;
                        int cLength = 0;
                        HttpIntegrityUtil.getEmptyBodyMarker();
                        requestBodyHash = "EMPTY_BODY";
                        // An empty body is checksummed as the empty-body marker; otherwise the
                        // checksum covers a digest of the exact bytes that are written below.
                        if(postContent != null){
                            cLength = postContent.length;
                        }
                        if(cLength != 0){
                            requestBodyHash = this.integrityChecker.digestBytes(postContent);
                        }
                        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Post contentLength = "+cLength);
                        final String digestedBody = requestBodyHash;
                        requestChecksum =integrityChecker.createRequestChecksumWithBody(digestedBody);
                        connection.setRequestProperty(
                                integrityUtil.getHeaderName(), integrityUtil.getRequestNonce()+";"+requestChecksum);
                        KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "req checksum = "+requestChecksum);
                    }
                }
                if(ApmRegistry.isEnabled()){
                    ApmRegistry.reportRequest(fullUrl, null, this.serviceId);
                }
                break;
        }
        try
        {
            // Pinning is checked right after the connection is established and before any body is
            // written or response read.
            if(method==1) {
                connection.connect();
                applyPinning();
            }
            else {
                connection.connect();
                applyPinning();
                os = connection.getOutputStream();
                if (multipart) {
                    if(multipartEntity != null){
                        multipartEntity.writeTo(os);
                    }else{
                        KonyApplication.getLogger().log(0,
                            "ServiceInvokerURLConn",
                            "MultipartEntitiy is null !! ");
                    }
                } else {
                    if (postContent != null){

                        os.write(postContent);
                    }
                }
                os.flush();
                CommonUtil.closeQuietly(os);
            }
            responseCode = connection.getResponseCode();
            inputStream = getResponseStream();
        }
        catch (SocketTimeoutException e) {
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "SocketTimeoutException = "+e.getMessage());
            KonyApplication.getLogger().log(2, "ServiceInvokerURLConn", android.util.Log.getStackTraceString(e));
            errorCode = 1015;
            errorMessage = "Cannot find host";
        }
        catch (UnknownHostException e3) {
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", ""+e3.getMessage());
            errorCode = 1016;
            errorMessage = "Cannot connect to host";
        }

        catch (IOException e1)
        {
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", ""+e1.getMessage());
            KonyApplication.getLogger().log(2, "ServiceInvokerURLConn", android.util.Log.getStackTraceString(e1));
            errorCode = 1000;
            errorMessage = "Unknown Error while connecting";
        }
        catch (Exception e)
        {
            KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", ""+e.getMessage());
            KonyApplication.getLogger().log(2, "ServiceInvokerURLConn", android.util.Log.getStackTraceString(e));
            errorCode = 1000;
            errorMessage = "Unknown Error while connecting";
        }
        finally {
            CommonUtil.closeQuietly(os);
        }
    }

    /**
     * Required by FlexContainer; it has no effect on this request.
     */
    @Override
    public void setChannel(int arg0) {
    }

    /**
     * Same as disconnect, so called off the VM thread it takes effect later.
     */
    @Override
    public void cancel() {
        disconnect();
    }

    /**
     * Builds the map execute() returns or attaches to exceptions: "cookies" is always null,
     * "responsecode" a Double from getResponseCodeValue, "url" the original URL, "headers" only
     * with a connection and "integrityStatus" only with an integrity checker.
     */
    public HashMap<String, Object> getResponseInfo() {
        HashMap<String, Object> httpResponseInfo = new HashMap<String, Object>();
        loadCookies();
        httpResponseInfo.put("cookies", null);
        httpResponseInfo.put("responsecode", getResponseCodeValue());
        httpResponseInfo.put("url", getUrl());
        if(connection != null){
            httpResponseInfo.put("headers", getResponseHeaders());
        }
        if(integrityChecker!=null){
            httpResponseInfo.put("integrityStatus", integrityChecker.getLastResult());
        }
        return httpResponseInfo;
    }

    /**
     * Copies response headers into a map by index; for repeated names getHeaderField(name) gives
     * the last value, and entries with a null name are skipped. Returns null without a connection.
     */
    public HashMap<Object, Object> getResponseHeaders(){
        HashMap<Object, Object> headers = null;
        if(connection != null){
            Map<String, List<String>> headerHash = connection.getHeaderFields();
            if (headerHash != null) {
                int len = headerHash.size();
                headers = new HashMap<Object, Object>();
                String name;
                String val;
                for (int i = 0; i < len; i++) {
                    name = connection.getHeaderFieldKey(i);
                    val = connection.getHeaderField(name);
                    if(name != null){
                        headers.put(name, val);
                    }
                }
            }
        }
        return headers;
    }

    /**
     * Requires a connection left by connect(); without one this throws NullPointerException.
     */
    public String getResponseHeader(String headerField){
        return connection.getHeaderField(headerField);
    }

    public boolean isAborted(){
        return aborted;
    }

    /**
     * Verifies the server's public key through PublicKeyPinningManager for HTTPS when pinning is
     * enabled; plain HTTP and disabled pinning pass without any check.
     */
    public void applyPinning() throws Exception {
        if(this.connection instanceof HttpsURLConnection) {
            if(PublicKeyPinningManager.isPinningEnabled()){
                PublicKeyPinningManager pinningManager = new PublicKeyPinningManager();
                try {
                    pinningManager.verifyConnection((HttpsURLConnection) this.connection);
                } catch (Exception e) {
                    // Dropped, so the failure reports error 1000 and no answer of the unverified server is read.
                    this.connection.disconnect();
                    this.connection = null;
                    throw e;
                }
            }
        }
    }
}
