/*
 * Routes calls from the Unity side, named by strings, to registered Android modules, and passes
 * every activity lifecycle event on to all of them. init stores the activity and fills moduleMap,
 * calling each module's own init. invoke looks a module up by name, parses the JSON parameters and
 * hands them to ClassUtils.Invoke. It wraps the outcome in a JSON reply carrying an ErrorCode
 * value. Callbacks and the SDK init result go back through the activity's UnitySendMessage to the
 * SdkListener object, so context must be set by init first.
 */
package com.brimemex.lingxiao.sdkmanager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.brimemex.lingxiao.MainActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkManager implements ISdkModuleLifeCycle {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static SdkManager instance;

    private MainActivity context;
    /**
     * A HashMap, so the lifecycle loops below reach the modules in no guaranteed order.
     */
    private final Map<String, ISdkModule> moduleMap = new HashMap<>();

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public void init(MainActivity context, List<Pair<String, ISdkModule>> moduleList) {
        this.context = context;
        // Clearing first means a repeated init replaces the registered set instead of adding to
        // it.
        moduleMap.clear();
        // Modules are registered and initialized one at a time in list order; with a duplicate
        // name the later module takes the map slot, yet every module in the list still has init
        // called.
        for (Pair<String, ISdkModule> module : moduleList) {
            moduleMap.put(module.first, module.second);
            module.second.init(module.first, this.context);
        }
    }

    public void init(MainActivity context, Map<String, ISdkModule> moduleMap) {
        this.context = context;
        this.moduleMap.clear();
        // The whole map is copied before the loop, so every name is registered before any module's
        // init runs.
        this.moduleMap.putAll(moduleMap);
        for (Map.Entry<String, ISdkModule> entry : this.moduleMap.entrySet()) {
            entry.getValue().init(entry.getKey(), this.context);
        }
    }

    //Find the SDK module and call its function on the android side
    public String invoke(String moduleName, String funcName, String paramJsonStr) {
        logPhone("SdkManager Invoke(" + moduleName + ", " + funcName + ", " + paramJsonStr + ")");

        if (!moduleMap.containsKey(moduleName)) {
            logPhone("SdkManager Invoke Invalid moduleName:" + moduleName);
            return getJSONStringByCode(ErrorCode.FAIL_MODULE_NOT_FOUND);
        }

        Object module = moduleMap.get(moduleName);
        // Covers a name registered with a null module; both lookup failures reply with code -1.
        if (module == null) {
            logPhone("SdkManager Invoke module not found:" + moduleName);
            return getJSONStringByCode(ErrorCode.FAIL_MODULE_NOT_FOUND);
        }

        ErrorCode errorCode = ErrorCode.FAIL_UNKNOWN;
        try {
            Map<String, Object> map = new HashMap<>();
            // A malformed JSON string throws here and lands in the generic Exception branch, so
            // the reply carries FAIL_UNKNOWN's code, Integer.MIN_VALUE.
            Object paramObj = JSON.parseObject(paramJsonStr);
            Object result = ClassUtils.Invoke(module, funcName, paramObj);

            // A successful call replies with code 0 and the invoked method's return value under
            // result, e.g. {"code":0,"result":"ok"}.
            map.put(SdkManager.KEY_CODE, ErrorCode.SUCCESS.getValue());
            map.put(SdkManager.KEY_RESULT, result);
            return JSON.toJSONString(map);
        } catch (NoSuchMethodException e) {
            logPhone("SdkManager Invoke NoSuchMethodException");
            e.printStackTrace();
            errorCode = ErrorCode.FAIL_NO_SUCH_METHOD_EXCEPTION;
        } catch (IllegalAccessException e) {
            logPhone("SdkManager Invoke IllegalAccessException");
            errorCode = ErrorCode.FAIL_ILLEGAL_ACCESS_EXCEPTION;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            logPhone("SdkManager Invoke InvocationTargetException");
            errorCode = ErrorCode.FAIL_INVOCATION_TARGET_EXCEPTION;
            e.printStackTrace();
        } catch (Exception e) {
            logPhone("SdkManager Invoke Exception");
            errorCode = ErrorCode.FAIL_UNKNOWN;
            e.printStackTrace();
        }
        return getJSONStringByCode(errorCode);
    }

    //Send a callback message to the Unity side
    public void unityInvokeCallback(String moduleName, String funcName, Map<String, Object> resultMap) {
        if (context == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_MODULE_NAME, moduleName);
        map.put(KEY_FUNC_NAME, funcName);
        if (resultMap != null) {
            // The result map is serialized on its own, so it arrives as a JSON string inside the
            // outer JSON object and the receiver must parse it a second time.
            map.put(KEY_RESULT, JSON.toJSONString(resultMap));
        }
        String jsonStr = JSON.toJSONString(map);
        logPhone("SdkManager UnityInvokeCallback jsonStr:" + jsonStr);
        context.UnitySendMessage(UNITY_OBJ_NAME, UNITY_INVOKE_CALL_BACK, jsonStr);
    }

    public void onSdkInitFinished(boolean isSuccess) {
         // Unlike the other senders this does not check context, so it needs init to have run; the
         // message body is the plain string success or failure, not JSON.
         context.UnitySendMessage(UNITY_OBJ_NAME, UNITY_SDK_INIT_CALL_BACK, isSuccess ? RESULT_SUCCESS : RESULT_FAILURE);
    }

    private void logPhone(String log) {
        if (context != null) {
            context.LogPhone(log);
        }
    }

    /**
     * Error replies carry only the code, e.g. {"code":-1} for an unknown module.
     */
    private static String getJSONStringByCode(ErrorCode code) {
        Map<String, Object> map = new HashMap<>();
        map.put(SdkManager.KEY_CODE, code.getValue());
        return JSON.toJSONString(map);
    }

    @Override
    public void onAttachedToWindow() {
        for (ISdkModule module : moduleMap.values()) {
            module.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        for (ISdkModule module : moduleMap.values()) {
            module.onDetachedFromWindow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        for (ISdkModule module : moduleMap.values()) {
            module.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onRestart() {
        for (ISdkModule module : moduleMap.values()) {
            module.onRestart();
        }
    }

    @Override
    public void onStart() {
        for (ISdkModule module : moduleMap.values()) {
            module.onStart();
        }
    }

    @Override
    public void onResume() {
        for (ISdkModule module : moduleMap.values()) {
            module.onResume();
        }
    }

    @Override
    public void onPause() {
        for (ISdkModule module : moduleMap.values()) {
            module.onPause();
        }

    }

    @Override
    public void onStop() {
        for (ISdkModule module : moduleMap.values()) {
            module.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (ISdkModule module : moduleMap.values()) {
            module.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (ISdkModule module : moduleMap.values()) {
            module.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (ISdkModule module : moduleMap.values()) {
            module.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (ISdkModule module : moduleMap.values()) {
            module.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ISdkModule module : moduleMap.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (ISdkModule module : moduleMap.values()) {
            module.onNewIntent(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses |= rather than || so every module still sees the key event after one has consumed
        // it; the result is true if any module returned true.
        boolean consume = false;
        for (ISdkModule module : moduleMap.values()) {
            consume |= module.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ISdkModule module : moduleMap.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        for (ISdkModule module : moduleMap.values()) {
            module.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (ISdkModule module : moduleMap.values()) {
            module.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        for (ISdkModule module : moduleMap.values()) {
            module.onLowMemory();
        }
    }

    final static String KEY_CODE = "code";
    final static String KEY_MODULE_NAME = "moduleName";
    final static String KEY_FUNC_NAME = "funcName";
    final static String KEY_RESULT = "result";

    /**
     * The Unity object and method names passed to UnitySendMessage; the receiving side must use
     * these exact names.
     */
    final static String UNITY_OBJ_NAME = "SdkListener";
    final static String UNITY_INVOKE_CALL_BACK = "InvokeCallBack";
    final static String UNITY_SDK_INIT_CALL_BACK = "SdkInitCallBack";

    final static String RESULT_SUCCESS = "success";
    final static String RESULT_FAILURE = "failure";

    /**
     * Numeric codes sent in the code field: 0 for success, negatives for failures, and
     * FAIL_UNKNOWN at Integer.MIN_VALUE so it cannot clash with the small fixed codes.
     */
    enum ErrorCode {
        SUCCESS(0),
        FAIL_MODULE_NOT_FOUND(-1),
        FAIL_NO_SUCH_METHOD_EXCEPTION(-2),
        FAIL_JSON_EXCEPTION(-3),
        FAIL_ILLEGAL_ACCESS_EXCEPTION(-4),
        FAIL_INVOCATION_TARGET_EXCEPTION(-5),

        FAIL_CLASS_NOT_FOUND_EXCEPTION(-6),
        FAIL_UNKNOWN(Integer.MIN_VALUE);

        private final int value;
        ErrorCode(final int newValue) {
            value = newValue;
        }

        public int getValue() { return value; }
    }
}
