/*
 * Runs a fixed JavaScript routine in Mozilla Rhino that normalizes custom header parameters and
 * passes the result back to Java. The constructor builds the script once: a prefix that loads this
 * class through the injected javaLoader as ScriptAPI, followed by testCode. requestJS enters a
 * Rhino context, puts this object into the scope as javaContext and the class loader as
 * javaLoader, evaluates the script, and then calls formatCustomHeaderParamsToNative with the raw
 * string. The script finds getParam by reflection and invokes it on javaContext with the JSON
 * result, and getParam forwards it to the web manager's JS callback. request does the same setup
 * and evaluation but calls no function.
 */
package com.welbefen.kit.plugin.web;

import com.welbefen.kit.MXUIEngine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JsEngine {

    /**
     * Context entered by the latest request or requestJS call; callFunction passes it to
     * Function.call, so it is used between Context.enter and Context.exit.
     */
    private Context rhino;
    /**
     * Top-level scope holding the standard objects, the two injected globals and the functions the
     * script defines; a new one replaces it on every request.
     */
    private Scriptable scope;

    /**
     * Full script text, built by initJsEngine; it stays empty until the constructor has run.
     */
    private String jsCode = "";
    /**
     * Script body; its first line needs the ScriptAPI and javaContext globals.
     * formatCustomHeaderParamsToNative parses the JSON, where a missing or empty value gives {},
     * and fills each of left_1, left_2, middle, right_1 and right_2 with { default: true } unless
     * the caller set it. Side slots get content (default '__default__') and action native, or both
     * when action is a function, or custom when preventDefault is also set. Middle makes title an
     * array of at most three items. It adds subtitle for one title and clamps active for several:
     * active '5' with two titles gives 1. A left or right slot with string content forces left_2
     * or right_1 hidden.
     */
    private String testCode = "var method_Api_getParam = ScriptAPI.getMethod(\"getParam\",[java.lang.String])\n" +
            "\t\tfunction formatCustomHeaderParamsToNative(customParams) {\n" +
            "\t\t\tcustomParams = customParams ? JSON.parse(customParams) : {};\n" +
            "\t\t\tvar ACTION_TYPE = {\n" +
            "\t\t\t\tNative: 'native',\n" +
            "\t\t\t\tBoth: 'both',\n" +
            "\t\t\t\tCustom: 'custom',\n" +
            "\t\t\t}\n" +
            "\t\t\tvar baseParams = {\n" +
            "\t\t\t\tdefault: false,\n" +
            "\t\t\t\thidden: false,\n" +
            "\t\t\t\tdisable: false,\n" +
            "\t\t\t};\n" +
            "\t\t\t// customHeaderParams\n" +
            "\t\t\tvar defaultParams = ['left_1', 'left_2', 'middle', 'right_1', 'right_2'].reduce(function(acc, key) {\n" +
            "\t\t\t\tacc[key] = { default: true };\n" +
            "\t\t\t\treturn acc;\n" +
            "\t\t\t}, {});\n" +
            "\t\t\tvar params = Object.assign({}, defaultParams, customParams);\n" +
            "\t\t\n" +
            "\t\t\tparams = Object.keys(params).reduce(function(acc, key) {\n" +
            "\t\t\t\tif (params[key].default) {\n" +
            "\t\t\t\t\tacc[key] = { default: true };\n" +
            "\t\t\t\t\treturn acc;\n" +
            "\t\t\t\t}\n" +
            "\t\t\t\tvar param = Object.assign({}, baseParams, params[key]);\n" +
            "\t\t\n" +
            "\t\t\t\tif (key !== 'middle') {\n" +
            "\t\t\t\t\treturn (function() {\n" +
            "\t\t\t\t\t\tvar content = param.content || '__default__';\n" +
            "\t\t\t\t\t\tvar action = ACTION_TYPE.Native;\n" +
            "\t\t\t\t\t\tif ((param.action && isFunction(param.action))) {\n" +
            "\t\t\t\t\t\t\taction = ACTION_TYPE.Both;\n" +
            "\t\t\t\t\t\t\tif (param.preventDefault) {\n" +
            "\t\t\t\t\t\t\t\taction = ACTION_TYPE.Custom;\n" +
            "\t\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t\t};\n" +
            "\t\t\t\n" +
            "\t\t\t\t\t\t// if (content === '__default__' && action === ACTION_TYPE.Native) {\n" +
            "\t\t\t\t\t\t//     acc[key] = { default: true };\n" +
            "\t\t\t\t\t\t//     return acc;\n" +
            "\t\t\t\t\t\t// }\n" +
            "\t\t\t\t\t\tacc[key] = {\n" +
            "\t\t\t\t\t\t\tdefault: false,\n" +
            "\t\t\t\t\t\t\thidden: param.hidden,\n" +
            "\t\t\t\t\t\t\tdisable: param.disable,\n" +
            "\t\t\t\t\t\t\taction: action,\n" +
            "\t\t\t\t\t\t\tcontent: content,\n" +
            "\t\t\t\t\t\t};\n" +
            "\t\t\t\t\t\treturn acc;\n" +
            "\t\t\t\t\t})();\n" +
            "\t\t\t\t}\n" +
            "\t\t\n" +
            "\t\t\t\t// key === 'middle';\n" +
            "\t\t\t\treturn (function() {\n" +
            "\t\t\t\t\tvar title = param.hasOwnProperty('title')\n" +
            "\t\t\t\t\t\t? param.title\n" +
            "\t\t\t\t\t\t: '__default__';\n" +
            "\t\t\t\t\tvar action = ACTION_TYPE.Custom;\n" +
            "\t\t\t\t\ttitle = isArray(param.title)\n" +
            "\t\t\t\t\t\t? param.title\n" +
            "\t\t\t\t\t\t: [title];\n" +
            "\t\t\t\t\ttitle = title.length === 0\n" +
            "\t\t\t\t\t\t? ['__default__']\n" +
            "\t\t\t\t\t\t: title;\n" +
            "\t\t\t\t\ttitle = title.slice(0, 3);\n" +
            "\t\t\t\t\tacc[key] = {\n" +
            "\t\t\t\t\t\tdefault: false,\n" +
            "\t\t\t\t\t\thidden: param.hidden,\n" +
            "\t\t\t\t\t\ttitle: title,\n" +
            "\t\t\t\t\t\taction: action,\n" +
            "\t\t\t\t\t}\n" +
            "\t\t\t\t\tif (title.length === 1 && param.subtitle) {\n" +
            "\t\t\t\t\t\tacc[key].subtitle = param.subtitle;\n" +
            "\t\t\t\t\t}\n" +
            "\t\t\t\t\tif (title.length > 1) {\n" +
            "\t\t\t\t\t\tvar active = param.active || 0;\n" +
            "\t\t\t\t\t\tactive = parseInt(active, 10);\n" +
            "\t\t\t\t\t\tactive = isNaN(active) ? 0 : active;\n" +
            "\t\t\t\t\t\tactive = active >= title.length ? title.length - 1: active;\n" +
            "\t\t\t\t\t\tactive = active < 0 ? 0 : active;\n" +
            "\t\t\t\t\t\tacc[key].active = active;\n" +
            "\t\t\t\t\t}\n" +
            "\t\t\t\t\treturn acc;\n" +
            "\t\t\t\t})();\n" +
            "\t\t\t}, {});\n" +
            "\t   \n" +
            "\n" +
            "\t\t\n" +
            "\t\t\tvar leftContentArr = ['left_1', 'left_2'].filter(function(key) {\n" +
            "\t\t\t\tif (params[key].default) return false;\n" +
            "\t\t\t\tvar content = params[key].content;\n" +
            "\t\t\t\treturn isStringContent(content);\n" +
            "\t\t\t});\n" +
            "\t\t\tif (leftContentArr.length >= 1) {\n" +
            "\t\t\t\tparams['left_2'] = { default: false, hidden: true };\n" +
            "\t\t\t};\n" +
            "\t\t\n" +
            "\t\t\tvar rightContentArr = ['right_1', 'right_2'].filter(function(key) {\n" +
            "\t\t\t\tif (params[key].default) return false;\n" +
            "\t\t\t\tvar content = params[key].content;\n" +
            "\t\t\t\treturn isStringContent(content);\n" +
            "\t\t\t});\n" +
            "\t\t\tif (rightContentArr.length >= 1) {\n" +
            "\t\t\t\tparams['right_1'] = { default: false, hidden: true };\n" +
            "\t\t\t};\n" +
            "\t\t\n" +
            "\t\t\tmethod_Api_getParam .invoke(javaContext,JSON.stringify(params));\n" +
            "\t\t\treturn params;\n" +
            "\t\t}\n" +
            "\t\t\n" +
            "\t\tfunction isStringContent(content) {\n" +
            "\t\t\treturn content !== '__default__' && !/^mxIconResource/.test(content) && !/^mxAppResource/.test(content);\n" +
            "\t\t}\n" +
            "\t\t\n" +
            "\t\tfunction isFunction(sth) {\n" +
            "\t\t\treturn Object.prototype.toString.call(sth) === '[object Function]';\n" +
            "\t\t}\n" +
            "\t\tfunction isArray(sth) {\n" +
            "\t\t\treturn Object.prototype.toString.call(sth) === '[object Array]';\n" +
            "\t\t}";
    /**
     * Class whose loader is handed to the script and whose simple name is the source name in
     * evaluateString.
     */
    private Class clazz = JsEngine.class;

    public JsEngine() {
        super();
        initJsEngine();
    }

    private void initJsEngine() {
        // The script resolves this class by name through javaLoader, so both request methods must
        // put javaLoader into the scope before evaluating jsCode.
        String prefixCode = "var ScriptAPI = java.lang.Class.forName(\"" + JsEngine.class.getName()
                + "\", true, javaLoader);\n";
        jsCode = prefixCode + testCode;
    }

    public void rhino_test(String fromJavaMessageString) {

    }

    /**
     * The script calls this by reflection with the normalized parameters as a JSON string, so it
     * must stay public with a single String parameter, matching
     * getMethod("getParam",[java.lang.String]).
     */
    public void getParam(String message) {
        // 把头部参数传给 SDK
        MXUIEngine.getInstance().getWebManager();
        // When no callback is registered, the message is dropped.
        if (MXUIEngine.getInstance().getWebManager().getOnJSCallback() != null) {
            MXUIEngine.getInstance().getWebManager().getOnJSCallback().getChangeParam(message);
        }
    }


    /**
     * Only evaluates the script: the functions are defined in a fresh scope but none is called, so
     * getParam is not reached from here.
     */
    public void request() {
        //进入一个新的JS上下文
        rhino = Context.enter();
        //设置成-1，用解释器来执行脚本，而不是编译成java字节码
        rhino.setOptimizationLevel(-1);
        try {
            // A new scope on each call, so nothing defined in an earlier run carries over.
            scope = rhino.initStandardObjects();
            // Exposes this instance to the script as javaContext, the target on which the script
            // invokes getParam.
            ScriptableObject.putProperty(scope, "javaContext", Context.javaToJS(this, scope));
            ScriptableObject.putProperty(scope, "javaLoader", Context.javaToJS(
                    clazz.getClassLoader(), scope));

            //用来执行JS代码  
            rhino.evaluateString(scope, jsCode, clazz.getSimpleName(), 1, null);

        } finally {

            // Pairs with the enter above and runs even when evaluation or the function call
            // throws.
            Context.exit();

        }
    }

    /**
     * customParams is the raw JSON string. For '{"middle":{"title":["A","B"],"active":"7"}}',
     * middle ends with active 1 (7 is clamped to length 2 minus 1), the other four slots stay {
     * default: true }, and that JSON reaches getParam.
     */
    public void requestJS(String customParams) {
        //进入一个新的JS上下文
        rhino = Context.enter();
        //设置成-1，用解释器来执行脚本，而不是编译成java字节码
        rhino.setOptimizationLevel(-1);
        try {
            scope = rhino.initStandardObjects();
            ScriptableObject.putProperty(scope, "javaContext", Context.javaToJS(this, scope));
            ScriptableObject.putProperty(scope, "javaLoader", Context.javaToJS(
                    clazz.getClassLoader(), scope));


            //用来执行JS代码
            rhino.evaluateString(scope, jsCode, clazz.getSimpleName(), 1, null);


            // Must come after evaluateString, which defines the function in scope, and before
            // Context.exit, since it calls with the entered context.
            callFunction("formatCustomHeaderParamsToNative", new Object[]{customParams});
        } finally {

            Context.exit();

        }
    }

    /**
     * Reads a global from the current scope and calls it with the scope as this. A name the script
     * did not define gives a value that is not a Function, and the cast throws. A prior request or
     * requestJS must have set scope and rhino.
     */
    public void callFunction(String functionName, Object[] args) {
        Function function = (Function) scope.get(functionName, scope);
        function.call(rhino, scope, scope, args);
    }

}
