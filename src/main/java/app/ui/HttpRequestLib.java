/*
 * Routes the script's calls on a request object to the HttpRequest passed as the first argument,
 * checking each call's arguments before forwarding it. Listener calls and any other names go on to
 * the superclass.
 */
package app.ui;

import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * kony.net.HttpRequest: new kony.net.HttpRequest() makes a request (HttpRequest); open(method,
 * url) with GET or POST, the methods the dispatcher sends; setRequestHeader(name, value);
 * send([body]) with nothing, a string, a kony.net.FormData or a RawBytes; abort; and the
 * listener calls of kony.net.Upload.
 */
public class HttpRequestLib extends EventListenerLib {
    private static final String[] methods = {"open", "setRequestHeader", "send", "abort", "addEventListener",
            "removeEventListener"};

    @Override
    public String getNameSpace() {
        return "kony.net.HttpRequest";
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public Object createInstance(Object[] params, long jsObject) {
        return new HttpRequest(jsObject);
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        // params[0] is cast to the request; the call's own arguments start at index 1.
        HttpRequest request = (HttpRequest) params[0];
        if (api.equals("open")) {
            // open accepts only GET or POST, in any case, plus a string URL; HttpRequest
            // uppercases the method.
            if (params.length < 3 || !("GET".equalsIgnoreCase(String.valueOf(params[1]))
                    || "POST".equalsIgnoreCase(String.valueOf(params[1]))) || !(params[2] instanceof String)) {
                throw new LuaError(101, "Error", "HttpRequest: InvalidParameter. open(\"GET\" or \"POST\", url)");
            }
            request.open((String) params[1], (String) params[2]);
        } else if (api.equals("setRequestHeader")) {
            if (params.length < 3 || !(params[1] instanceof String) || !(params[2] instanceof String)) {
                throw new LuaError(101, "Error", "HttpRequest: InvalidParameter. setRequestHeader(name, value)");
            }
            request.setRequestHeader((String) params[1], (String) params[2]);
        } else if (api.equals("send")) {
            // A missing body counts as nil, so send() and send(nil) both send no body.
            Object body = params.length > 1 ? params[1] : LuaNil.nil;
            if (!(body == LuaNil.nil || body instanceof String || body instanceof RequestParams
                    || body instanceof RawBytes)) {
                throw new LuaError(101, "Error", "HttpRequest: InvalidParameter. send(string, FormData or RawBytes)");
            }
            request.send(body);
        } else if (api.equals("abort")) {
            request.abort();
        } else {
            // addEventListener, removeEventListener and any other name are left to
            // EventListenerLib.
            return super.execute(api, params);
        }
        // The calls handled here return null to the script.
        return null;
    }
}
