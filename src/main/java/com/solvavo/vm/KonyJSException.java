/*
 * Carries a script error into Java with its file, source line, position, message and raw stack
 * text. setCoreException attaches a Java Throwable and builds a merged stack trace: the
 * Throwable's own frames come first, then frames parsed from the stack text by
 * parseJsStackElement, or a single frame built from fileName and sourceLine when no stack text
 * exists. getStackTrace then returns that merged array. A native JS object handle can be attached
 * with setJSObject, and finalize posts its release through the handler holder captured at
 * construction.
 */
package com.solvavo.vm;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.HandlerHolder;
import app.ui.JsObjectReleaseTask;

/**
 * KonyJSException base class
 * 
 */
public class KonyJSException extends java.lang.Exception {
   
    public String fileName = null;
    public String message = null;
    public String sourceLine=null;
    public int lineNumber = -1;     // lineNumber in case of exception
    public int columnPos = -1;      // Column position in case of exception
    /**
     * Handle of the associated JS object; 0 means none is attached, and finalize uses that to skip
     * the release.
     */
    private long jsObject = 0;
    public String stackTrack = null;
    /**
     * Marked transient, so it is left out when the exception is serialized; finalize needs it to
     * post the release.
     */
    transient HandlerHolder vm =null;
    public Throwable javaException;
    /**
     * Stays null until setCoreException runs with a non-null Throwable; while it is null,
     * getStackTrace falls back to Throwable's own frames.
     */
    private StackTraceElement[] stackTraceElements=null;

    public KonyJSException(String unifiedMessage) {
        super(unifiedMessage);
        message = unifiedMessage;
        // vm is used to release the jsobject of the KonyJSException. 
        vm = KonyMain.getHandlerHolder();
    }

    public KonyJSException(String unifiedMessage, String fileName, String sourceLine, 
            String message, int lineNum, int colPos, String stackTrace) {
        super(unifiedMessage);
        this.fileName = fileName;
        this.sourceLine = sourceLine;
        this.message = message;
        this.lineNumber = lineNum;
        this.columnPos = colPos;
        this.stackTrack = stackTrace;
        // vm is used to release the jsobject of the KonyJSException. 
        vm = KonyMain.getHandlerHolder();
    }

    private StackTraceElement parseJsStackElement(String JsStrackTraceElement) {      

        String classNameTemp = " ";
        String methodNameTemp = null;
        String fileNameTemp = " ";
        int lineNumberTemp = 0;

        //Reference Ex.: at foo (foo.js:10:11) --> at foo (file name : line number : column number)

        //Array will contain ["at foo", "foo.js:10:11)"]
        String[] stackElementSplitArray = JsStrackTraceElement.split("\\(");
         int len = stackElementSplitArray.length;
         if (len > 1) {
            //Method Name is at second last index in split array
            methodNameTemp = stackElementSplitArray[len -2];

            //File Name and line number is at last index in split array
             String fileName_LineNumber = stackElementSplitArray[len - 1];
            String[]  fileName_LineNumber_splitArray = fileName_LineNumber.split(":");

             len = fileName_LineNumber_splitArray.length;

            if (len > 1) {
                String fileNameElement=null;
                String lineNumberString =null;

                // Counting from the end tolerates extra colons in the path. With only two parts,
                // as in "foo.js:10)", the second part is ignored and the line stays 0.
                if(len > 2) {
                    fileNameElement = fileName_LineNumber_splitArray[len - 3];
                    lineNumberString = fileName_LineNumber_splitArray[len - 2];
                }
                else {
                    fileNameElement = fileName_LineNumber_splitArray[len - 2];
                }

                if (lineNumberString != null) {
                    try{
                        lineNumberTemp = Integer.parseInt(lineNumberString);

                    } catch (NumberFormatException ex) {
                        lineNumberTemp = 0;
                    }

                }

                String[] fileNameSplit = fileNameElement.split("/");

                 len = fileNameSplit.length;

                if ((len > 1)) {
                    fileNameTemp = fileNameSplit[len -1]; //File Name is at the last index in path
                }
                else{
                    fileNameTemp = fileNameSplit[0];
                }
            }
            else {
                // Without any colon, the whole remainder becomes the file name, closing
                // parenthesis included, e.g. "foo.js)".
                fileNameTemp = fileName_LineNumber_splitArray[0];
            }

        }
        else{
            methodNameTemp = JsStrackTraceElement;
        }

       return  new StackTraceElement(classNameTemp, methodNameTemp, fileNameTemp, lineNumberTemp);
    }

    public String stackTrace() {
        return this.stackTrack;
    }

    /** Associate the KonyJSException with a JS Object which can be queried later.
     */
    public void setJSObject(long jsObj) {
	    this.jsObject = jsObj;
    }

    /** Get the JS Object associated with this KonyJSException.
     */
    public long getJSObject() {
        return this.jsObject;
    }

    public void setCoreException(Throwable ex){
        javaException = ex;
        if(ex!=null){
            StackTraceElement[] stackTraceElementArrayTemp = javaException.getStackTrace();
            // The Java frames are copied into an ArrayList so the script frames can be appended
            // after them.
            ArrayList stackTraceList = new ArrayList(Arrays.asList(stackTraceElementArrayTemp));
            StackTraceElement stackTraceElement = null;
            if(this.stackTrack != null) {

                // Each newline-separated line becomes its own frame; a single-line trace is parsed
                // whole.
                String[] stackArray = this.stackTrack.split("\\n");

                int len = stackArray.length;
                if(len>1){
                    for(String JsStackElement: stackArray){
                        stackTraceElement = parseJsStackElement(JsStackElement);
                        stackTraceList.add(stackTraceElement);
                    }
                }
                else {
                    stackTraceElement = parseJsStackElement(this.stackTrack);
                    stackTraceList.add(stackTraceElement);
                }
            }
            else {

                // This branch reads fileName and sourceLine directly, so both are expected to be
                // set, as the seven-argument constructor does.
                String[] fileNameSplit = this.fileName.split("/");

                String file = this.fileName;
                int len = fileNameSplit.length;
                if (len > 1) {
                    file = fileNameSplit[len -1];
                }

                String className = " ";

                //removes all whitespaces from method name
                String sourceMethodWithoutWhiteSpaces = this.sourceLine.replaceAll("\\s","");
                String jsMethodName = sourceMethodWithoutWhiteSpaces;
                String[] sourceLineArray = sourceMethodWithoutWhiteSpaces.split("\\.");
                len = sourceLineArray.length;

                if (len > 1) {
                    className = sourceLineArray[len -2];
                    String methodName = sourceLineArray[len - 1];

                    //checks for "(",to remove the parameter list from the method name.
                    if(methodName.contains("(")){
                        String[] methodNameArray = methodName.split("\\(");
                        jsMethodName = methodNameArray[0];
                    }

                    else{
                        jsMethodName = methodName;
                    }
                }

                // The frame takes the lineNumber field, so it is -1 when no line was given.
                StackTraceElement temp = new StackTraceElement(className, jsMethodName , file, lineNumber);
                stackTraceList.add(temp);
            }
            stackTraceElements = (StackTraceElement[]) stackTraceList.toArray(new StackTraceElement[stackTraceList.size()]);
        }

    }

    public Throwable getCoreException() {
        return this.javaException;
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        // Once setCoreException has built the merged array, every later call returns it in place
        // of this exception's own frames.
        if(stackTraceElements!=null){
            return stackTraceElements;
        }
        else{
            return super.getStackTrace();
        }
    }

    @Override
    public String toString() {
        String errorMsg = "";
        if(this.fileName !=null)
            errorMsg += this.fileName + " : ";  // Script File name

        if(this.lineNumber !=-1)                    // Line number in the Script
            errorMsg += this.lineNumber + "\n";

        if(this.sourceLine != null)            // Source line in the Script
            errorMsg += this.sourceLine + "\n";
        if(this.message != null)             // Message or the Error String
            errorMsg += this.message;

        return errorMsg;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The release is posted only when a handle is attached and the holder captured at
        // construction still reports a handler; otherwise nothing is posted here.
        if((jsObject !=0) && (null!=vm) && (vm.hasHandler())){
            vm.post(new JsObjectReleaseTask(jsObject));
        }
    }

}
