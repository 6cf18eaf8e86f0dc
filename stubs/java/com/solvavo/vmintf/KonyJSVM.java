// Stand-in for the native script engine (libkonyjsvm), which can't be had here: it hands the
// scripts to Rhino.
package com.solvavo.vmintf;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Script objects that Java keeps are held under persistent handles (longs).
 * Values cross as the runtime expects: objects and arrays as LuaTable, functions as Function,
 * null and undefined as LuaNil.nil, numbers as Double.
 */
public final class KonyJSVM {
    private static ScriptableObject scope;
    private static final Map<Long, Scriptable> handles = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<String, ClassConstructor> classes = new ConcurrentHashMap<>();
    /** The prototype of the class whose constructor made instances of each Java type. */
    private static final Map<Class<?>, Scriptable> prototypes = new ConcurrentHashMap<>();
    /** The script object of each Java instance that has one. */
    private static final Map<Object, InstanceObject> objects = java.util.Collections.synchronizedMap(
            new IdentityHashMap<Object, InstanceObject>());

    private KonyJSVM() {
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        return cx;
    }

    /** Creates a fresh global scope. */
    public static synchronized void init() {
        Context cx = enter();
        try {
            // Without Rhino's Java packages (com, java, org...): the device's engine has none, and an
            // app's own namespaces such as com.demo must be plain objects.
            scope = cx.initSafeStandardObjects();
            handles.clear();
            classes.clear();
            prototypes.clear();
            objects.clear();
        } finally {
            Context.exit();
        }
    }

    /** Runs a script; a script error comes back as a KonyJSException. */
    public static void evaluate(String source, String name) throws com.solvavo.vm.KonyJSException {
        Context cx = enter();
        try {
            cx.evaluateString(scope, source, name, 1, null);
        } catch (org.mozilla.javascript.RhinoException e) {
            throw toException(e);
        } finally {
            Context.exit();
        }
    }

    private static com.solvavo.vm.KonyJSException toException(org.mozilla.javascript.RhinoException e) {
        String message = e.details();
        com.solvavo.vm.KonyJSException ex = new com.solvavo.vm.KonyJSException(e.getMessage(), e.sourceName(),
                e.lineSource() == null ? "" : e.lineSource(), message, e.lineNumber(), e.columnNumber(),
                e.getScriptStackTrace());
        ex.setCoreException(e);
        return ex;
    }

    /**
     * Defines each method of lib on the object at the dotted path namespace ("" is the global
     * object), creating the objects on the path where missing.
     */
    public static void defineLibrary(String namespace, Library lib, String[] methods) {
        Context cx = enter();
        try {
            Scriptable target = namespaceObject(cx, namespace);
            for (String method : methods) {
                ScriptableObject.putProperty(target, method, new LibraryMethod(lib, method));
            }
        } finally {
            Context.exit();
        }
    }

    /**
     * Defines the class at the dotted path qualifiedName: new X(...) has lib.createInstance make the
     * Java instance (then lib.configureInstance gets it), and each method calls
     * lib.execute(method, [instance, args...]). Properties of an instance that is a LuaTable read
     * and write its getTable and setTable.
     */
    public static void defineClass(String qualifiedName, Library lib, String[] methods) {
        Context cx = enter();
        try {
            int dot = qualifiedName.lastIndexOf('.');
            Scriptable owner = namespaceObject(cx, dot < 0 ? "" : qualifiedName.substring(0, dot));
            ClassConstructor ctor = new ClassConstructor(lib, qualifiedName);
            Scriptable prototype = cx.newObject(scope);
            for (String method : methods) {
                ScriptableObject.putProperty(prototype, method, new LibraryMethod(lib, method, true));
            }
            ctor.setImmunePrototypeProperty(prototype);
            ScriptableObject.putProperty(owner, qualifiedName.substring(dot + 1), ctor);
            classes.put(qualifiedName, ctor);
        } finally {
            Context.exit();
        }
    }

    /** Creates an instance of a class defined with defineClass, as new would: its Java instance. */
    public static KonyJSObject createJSObject(String jsClass, Object[] args) {
        ClassConstructor ctor = classes.get(jsClass);
        if (ctor == null) {
            throw new LuaError(100, "Error", "class " + jsClass + " is not defined");
        }
        Context cx = enter();
        try {
            Object[] jsArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                jsArgs[i] = toJS(cx, args[i]);
            }
            Object instance = toJava(ctor.construct(cx, scope, jsArgs));
            if (!(instance instanceof KonyJSObject)) {
                throw new LuaError(100, "Error", jsClass + " does not make a KonyJSObject");
            }
            return (KonyJSObject) instance;
        } finally {
            Context.exit();
        }
    }

    private static Scriptable namespaceObject(Context cx, String namespace) {
        Scriptable target = scope;
        if (namespace == null || namespace.isEmpty()) {
            return target;
        }
        for (String part : namespace.split("\\.")) {
            Object child = ScriptableObject.getProperty(target, part);
            if (!(child instanceof Scriptable)) {
                child = cx.newObject(scope);
                ScriptableObject.putProperty(target, part, child);
            }
            target = (Scriptable) child;
        }
        return target;
    }

    /** Calls the function under handle with args; the results come back as one value. */
    public static Object[] callFunction(long handle, Object[] args, Object thisObj) {
        Scriptable fn = handles.get(handle);
        if (!(fn instanceof Callable)) {
            throw new LuaError(100, "Error", "function handle " + handle + " is not callable");
        }
        Context cx = enter();
        try {
            Object[] jsArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                jsArgs[i] = toJS(cx, args[i]);
            }
            Object self = thisObj == null ? scope : toJS(cx, thisObj);
            Object result = ((Callable) fn).call(cx, scope,
                    self instanceof Scriptable ? (Scriptable) self : scope, jsArgs);
            return new Object[]{toJava(result)};
        } finally {
            Context.exit();
        }
    }

    /** The global value under name: a Function for a function, LuaNil.nil when absent. */
    public static Object getGlobal(String name) {
        Context cx = enter();
        try {
            Object value = scope;
            for (String part : name.split("\\.")) {
                if (!(value instanceof Scriptable)) {
                    return LuaNil.nil;
                }
                value = ScriptableObject.getProperty((Scriptable) value, part);
            }
            return value == Scriptable.NOT_FOUND ? LuaNil.nil : toJava(value);
        } finally {
            Context.exit();
        }
    }

    /**
     * A property the script model (the object under handle) keeps for itself, not in its Java
     * instance's table: LuaNil.nil when absent.
     */
    public static Object getModelProperty(long handle, String name) {
        Scriptable s = handles.get(handle);
        if (!(s instanceof ScriptableObject)) {
            return LuaNil.nil;
        }
        Context cx = enter();
        try {
            Object value = s instanceof InstanceObject ? ((InstanceObject) s).getOwn(name)
                    : ScriptableObject.getProperty(s, name);
            return value == Scriptable.NOT_FOUND ? LuaNil.nil : toJava(value);
        } finally {
            Context.exit();
        }
    }

    /** Sets a property of the script model under handle (kept by the model, not its Java instance). */
    public static void setModelProperty(long handle, String name, Object value) {
        Scriptable s = handles.get(handle);
        if (s == null) {
            return;
        }
        Context cx = enter();
        try {
            if (s instanceof InstanceObject) {
                ((InstanceObject) s).putOwn(name, toJS(cx, value));
            } else {
                ScriptableObject.putProperty(s, name, toJS(cx, value));
            }
        } finally {
            Context.exit();
        }
    }

    /** Makes a script object of a native view (its Java methods callable from the script); its handle. */
    public static long createV8Object(android.view.View view) {
        Context cx = enter();
        try {
            return hold(new NativeJavaObject(scope, view, view.getClass()));
        } finally {
            Context.exit();
        }
    }

    public static boolean sameObject(long a, long b) {
        return a == b || (handles.get(a) != null && handles.get(a) == handles.get(b));
    }

    public static int identityHash(long handle) {
        Scriptable s = handles.get(handle);
        return s == null ? Long.hashCode(handle) : System.identityHashCode(s);
    }

    private static long hold(Scriptable s) {
        long h = nextHandle.getAndIncrement();
        handles.put(h, s);
        return h;
    }

    public static long createPersistent(long handle) {
        Scriptable s = handles.get(handle);
        return s == null ? 0 : hold(s);
    }

    public static void disposePersistent(long handle) {
        handles.remove(handle);
    }

    /** Converts a script value to the runtime's Java form. */
    public static Object toJava(Object value) {
        return toJava(value, new IdentityHashMap<Object, Object>());
    }

    private static Object toJava(Object value, IdentityHashMap<Object, Object> seen) {
        if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
            return LuaNil.nil;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof InstanceObject) {
            return ((InstanceObject) value).instance;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof CharSequence || value instanceof ConsString) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof Callable && value instanceof Scriptable) {
            Object name = ScriptableObject.getProperty((Scriptable) value, "name");
            return new Function(hold((Scriptable) value), name instanceof CharSequence ? name.toString() : null);
        }
        if (value instanceof Scriptable) {
            if (seen.containsKey(value)) {
                return seen.get(value);
            }
            Scriptable s = (Scriptable) value;
            LuaTable table = new LuaTable();
            seen.put(value, table);
            if (s instanceof NativeArray) {
                NativeArray array = (NativeArray) s;
                for (int i = 0; i < array.getLength(); i++) {
                    table.add(toJava(array.get(i, array), seen));
                }
            } else {
                for (Object id : s.getIds()) {
                    Object v = id instanceof Integer ? s.get((Integer) id, s) : s.get(id.toString(), s);
                    table.map.put(id instanceof Integer ? Double.valueOf((Integer) id) : id.toString(),
                            toJava(v, seen));
                }
            }
            return table;
        }
        return value;
    }

    /** Converts a runtime value to its script form. */
    public static Object toJS(Context cx, Object value) {
        if (value == null || value == LuaNil.nil || value == JSNull.jsNull) {
            return null;
        }
        if (value == JSUndefined.jsUndefined) {
            return Undefined.instance;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Scriptable) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Function) {
            Function f = (Function) value;
            Scriptable s = handles.get(f.getJSCallback());
            return s != null ? s : new JavaFunction(f);
        }
        if (value instanceof KonyJSObject && handles.get(((KonyJSObject) value).getJSObject()) != null) {
            return handles.get(((KonyJSObject) value).getJSObject());
        }
        InstanceObject known = objects.get(value);
        if (known != null) {
            return known;
        }
        if (value instanceof LuaTable && value.getClass() != LuaTable.class) {
            // a widget made in Java (a template's clone) has its class's prototype, as if made by new
            InstanceObject object = new InstanceObject(value);
            object.setPrototype(prototypes.getOrDefault(value.getClass(), ScriptableObject.getObjectPrototype(scope)));
            object.setParentScope(scope);
            objects.put(value, object);
            return object;
        }
        if (value.getClass() == LuaTable.class) {
            LuaTable table = (LuaTable) value;
            Scriptable result;
            if (table.map.isEmpty()) {
                Object[] items = new Object[table.list.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = toJS(cx, table.list.elementAt(i));
                }
                result = cx.newArray(scope, items);
            } else {
                result = cx.newObject(scope);
                for (int i = 0; i < table.list.size(); i++) {
                    result.put(i, result, toJS(cx, table.list.elementAt(i)));
                }
                for (Map.Entry<Object, Object> e : table.map.entrySet()) {
                    Object key = e.getKey();
                    if (key instanceof Number && ((Number) key).doubleValue() == ((Number) key).intValue()) {
                        result.put(((Number) key).intValue(), result, toJS(cx, e.getValue()));
                    } else {
                        ScriptRuntime.setObjectElem(result, String.valueOf(key), toJS(cx, e.getValue()), cx, scope);
                    }
                }
            }
            return result;
        }
        if (value instanceof java.util.List) {
            java.util.List<?> l = (java.util.List<?>) value;
            Object[] items = new Object[l.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = toJS(cx, l.get(i));
            }
            return cx.newArray(scope, items);
        }
        return cx.getWrapFactory().wrap(cx, scope, value, null);
    }

    /**
     * A library method as a script function: converts the arguments, calls execute. A method of a
     * class-style library (instanceFirst) gets the instance (the script's this) first.
     */
    static final class LibraryMethod extends BaseFunction {
        private final Library lib;
        private final String method;
        private final boolean instanceFirst;

        LibraryMethod(Library lib, String method) {
            this(lib, method, false);
        }

        LibraryMethod(Library lib, String method, boolean instanceFirst) {
            this.lib = lib;
            this.method = method;
            this.instanceFirst = instanceFirst;
            setParentScope(scope);
            setPrototype(ScriptableObject.getFunctionPrototype(scope));
        }

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            int first = instanceFirst ? 1 : 0;
            Object[] params = new Object[args.length + first];
            if (instanceFirst) {
                params[0] = toJava(thisObj);
            }
            for (int i = 0; i < args.length; i++) {
                params[i + first] = toJava(args[i]);
            }
            Object[] result;
            try {
                result = lib.execute(method, params);
            } catch (RuntimeException | LinkageError e) {
                throw scriptError(cx, e);
            }
            if (result == null || result.length == 0) {
                return Undefined.instance;
            }
            return toJS(cx, result[0]);
        }

        @Override
        public String getFunctionName() {
            return method;
        }
    }

    /** A Java-side Function (one with no script handle) as a script function. */
    static final class JavaFunction extends BaseFunction {
        private final Function function;

        JavaFunction(Function function) {
            this.function = function;
            setParentScope(scope);
            setPrototype(ScriptableObject.getFunctionPrototype(scope));
        }

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            Object[] params = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                params[i] = toJava(args[i]);
            }
            try {
                Object[] result = function.execute(params);
                return result == null || result.length == 0 ? Undefined.instance : toJS(cx, result[0]);
            } catch (Exception | LinkageError e) {
                throw scriptError(cx, e);
            }
        }
    }

    /** The constructor of a class-style library. */
    static final class ClassConstructor extends BaseFunction {
        private final Library lib;
        private final String name;

        ClassConstructor(Library lib, String name) {
            this.lib = lib;
            this.name = name;
            setParentScope(scope);
            setPrototype(ScriptableObject.getFunctionPrototype(scope));
        }

        @Override
        public Scriptable construct(Context cx, Scriptable callScope, Object[] args) {
            InstanceObject object = new InstanceObject(null);
            object.setPrototype((Scriptable) getPrototypeProperty());
            object.setParentScope(scope);
            long handle = hold(object);
            Object[] params = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                params[i] = toJava(args[i]);
            }
            Object instance;
            try {
                instance = ((com.solvavo.libintf.JSLibrary) lib).createInstance(params, handle);
            } catch (RuntimeException | LinkageError e) {
                throw scriptError(cx, e);
            }
            if (instance == null) {
                throw scriptError(cx, 100, "Error", name + " could not be created");
            }
            if (instance instanceof KonyJSObject) {
                ((KonyJSObject) instance).setJSObject(handle);
            }
            object.instance = instance;
            objects.put(instance, object);
            // a Java type that several classes make (a user widget's wrapper) keeps the plain prototype
            prototypes.merge(instance.getClass(), object.getPrototype(),
                    (known, made) -> known == made ? known : ScriptableObject.getObjectPrototype(scope));
            ((com.solvavo.libintf.JSLibrary) lib).configureInstance(instance);
            return object;
        }

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            return construct(cx, callScope, args);
        }

        @Override
        public String getFunctionName() {
            return name;
        }
    }

    /**
     * The script object of a Java instance. Its methods come from its prototype; where the
     * instance is a LuaTable, its other properties are the table's.
     */
    static final class InstanceObject extends ScriptableObject {
        Object instance;

        InstanceObject(Object instance) {
            this.instance = instance;
        }

        @Override
        public String getClassName() {
            return "Object";
        }

        Object getOwn(String name) {
            return super.get(name, this);
        }

        void putOwn(String name, Object value) {
            super.put(name, this, value);
        }

        private boolean inherited(String name) {
            Scriptable proto = getPrototype();
            return proto != null && ScriptableObject.hasProperty(proto, name);
        }

        @Override
        public Object get(String name, Scriptable start) {
            Object own = super.get(name, start);
            if (own != NOT_FOUND || !(instance instanceof LuaTable) || inherited(name)) {
                return own;
            }
            Object value = ((LuaTable) instance).getTable(name);
            return value == LuaNil.nil ? NOT_FOUND : toJS(Context.getCurrentContext(), value);
        }

        /** An index of a LuaTable instance reads its getTable with the index as a string key. */
        @Override
        public Object get(int index, Scriptable start) {
            Object own = super.get(index, start);
            return own != NOT_FOUND || !(instance instanceof LuaTable) ? own : get(String.valueOf(index), start);
        }

        @Override
        public boolean has(String name, Scriptable start) {
            return super.has(name, start) || (instance instanceof LuaTable && !inherited(name)
                    && ((LuaTable) instance).getTable(name) != LuaNil.nil);
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            if (!(instance instanceof LuaTable) || inherited(name)) {
                super.put(name, start, value);
                return;
            }
            try {
                ((LuaTable) instance).setTable(name, toJava(value));
            } catch (LuaError e) {
                throw scriptError(Context.getCurrentContext(), e.getErrorCode(), e.getErrorName(), e.getErrorMessage());
            }
        }
    }

    /**
     * The script error of what Java code called from a script threw: a script's own error as it
     * is, a LuaError with its code, any other exception (or a library that does not link) with 100.
     */
    static RuntimeException scriptError(Context cx, Throwable e) {
        if (e instanceof org.mozilla.javascript.RhinoException) {
            return (org.mozilla.javascript.RhinoException) e;
        }
        if (e instanceof LuaError) {
            LuaError error = (LuaError) e;
            return scriptError(cx, error.getErrorCode(), error.getErrorName(), error.getErrorMessage());
        }
        return scriptError(cx, 100, "Error", String.valueOf(e.getMessage()));
    }

    static JavaScriptException scriptError(Context cx, int code, String name, String message) {
        JavaScriptException ex = org.mozilla.javascript.ScriptRuntime.throwError(cx, scope, message);
        Scriptable error = (Scriptable) ex.getValue();
        ScriptableObject.putProperty(error, "errorCode", (double) code);
        ScriptableObject.putProperty(error, "name", name);
        return ex;
    }

    private static javax.crypto.SecretKey dataKey;

    /**
     * The engine's protection of small data: mode 1 protects data (AES-GCM under a key of the
     * process, the 12-byte nonce first), mode 0 gives back data that mode 1 protected. The last
     * argument (the kind of data) does not change the work here.
     */
    public static synchronized byte[] parseData(byte[] data, int mode, int kind) {
        try {
            if (dataKey == null) {
                javax.crypto.KeyGenerator generator = javax.crypto.KeyGenerator.getInstance("AES");
                generator.init(256);
                dataKey = generator.generateKey();
            }
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            if (mode == 1) {
                byte[] nonce = new byte[12];
                new java.security.SecureRandom().nextBytes(nonce);
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, dataKey, new javax.crypto.spec.GCMParameterSpec(128, nonce));
                byte[] sealed = cipher.doFinal(data);
                byte[] out = new byte[nonce.length + sealed.length];
                System.arraycopy(nonce, 0, out, 0, nonce.length);
                System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
                return out;
            }
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, dataKey, new javax.crypto.spec.GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        } catch (java.security.GeneralSecurityException e) {
            throw new LuaError(100, "Error", "parseData: " + e.getMessage());
        }
    }

    /**
     * The native engine writes the signal and backtrace of its own crashes into dir; scripts run
     * in Rhino on the JVM here, whose faults are Java exceptions: nothing is written there.
     */
    public static void registerSignalHandler(String dir) {
    }

    /**
     * A global scope of its own (a worker script's): its names over the app's globals, which stay
     * reachable; self is the scope; each of names calls globals.execute(name, args).
     */
    public static Object newScope(Library globals, String[] names) {
        Context cx = enter();
        try {
            Scriptable own = cx.newObject(scope);
            own.setPrototype(scope);
            own.setParentScope(null);
            for (String name : names) {
                ScriptableObject.putProperty(own, name, new LibraryMethod(globals, name));
            }
            ScriptableObject.putProperty(own, "self", own);
            return own;
        } finally {
            Context.exit();
        }
    }

    /** Runs a script in a scope made by newScope. */
    public static void evaluateIn(Object ownScope, String source, String name) throws com.solvavo.vm.KonyJSException {
        Context cx = enter();
        try {
            cx.evaluateString((Scriptable) ownScope, source, name, 1, null);
        } catch (org.mozilla.javascript.RhinoException e) {
            throw toException(e);
        } finally {
            Context.exit();
        }
    }

    /** A global of a scope made by newScope (a Function for a function), LuaNil.nil when absent. */
    public static Object getProperty(Object ownScope, String name) {
        Context cx = enter();
        try {
            Object value = ScriptableObject.getProperty((Scriptable) ownScope, name);
            return value == Scriptable.NOT_FOUND ? LuaNil.nil : toJava(value);
        } finally {
            Context.exit();
        }
    }
}
