/*
 * Deprecated static facade over AlibabaSDK. Init, property and service-lookup calls pass straight
 * through to AlibabaSDK. Login and trade operations are called by reflection on service interfaces
 * loaded by name, so this class compiles without those plugins. Each trade entry point first wraps
 * an old-style callback through createTradeProcessCallbackAdapter, then hands invoke a service
 * class name, a method name and parameter type names; invoke resolves and caches the Class and
 * Method, fetches the service instance from AlibabaSDK.getService and calls it. The shared state
 * is two concurrent lookup caches and a version copied once when the class loads.
 */
package com.taobao.tae.sdk;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ConfigManager;
import com.alibaba.sdk.android.Environment;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.callback.ResultCallback;
import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.util.ReflectionUtils;
import com.taobao.tae.sdk.model.Session;
import com.taobao.tae.sdk.model.SessionAdapter;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class TaeSDK {
    private static final String TAG = TaeSDK.class.getSimpleName();

    private static final String ISV_TRADE_SERVICE_PACKAGE_PREFIX = "com.alibaba.sdk.android.trade.";

    private static final String ISV_LOGIN_SERVICE_PACKAGE_PREFIX = "com.alibaba.sdk.android.login.";

    /**
     * Keyed by fully qualified service interface name; filled by invoke the first time that
     * interface is resolved.
     */
    private static final Map<String, Class<?>> INTERFACE_NAME_CLASS_CACHE = new ConcurrentHashMap<String, Class<?>>();

    /**
     * Keyed by bare method name only, not by class or parameter types, so each method name passed
     * to invoke must be unique across all the services this class calls, or a later lookup would
     * reuse another service's Method.
     */
    private static final Map<String, Method> METHOD_NAME_INSTANCE_CACHE = new ConcurrentHashMap<String, Method>();

    private static Version version;

    static {
        // Runs once at class load, copying major, minor and micro from the shared SDK version into
        // this package's own Version type, which getVersion then returns.
        com.alibaba.sdk.android.Version version0 = ConfigManager.TAE_SDK_VERSION;
        version = new Version(version0.getMajor(), version0.getMinor(), version0.getMicro());
    }

    /**
     * Return value of the reflective call is dropped: a missing plugin, class or method throws
     * IllegalStateException from invoke, while an error inside the cart service is only logged.
     */
    public static void addItem2Cart(Activity activity, Object tradeProcessCallback, String itemId, String taokeParams, Map<String, String> exParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "CartService", "addItem2Cart", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "java.lang.String", "java.lang.String", "java.util.Map" },
                activity, tradeProcessCallback, itemId, taokeParams, exParams);
    }

    public static void addTaoKeItem2Cart(Activity activity, Object tradeProcessCallback, String openItemId, String openId, Map<String, String> exParams, Object taokeParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "CartService", "addTaoKeItem2Cart", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "java.lang.String", "java.lang.String", "java.util.Map", "com.alibaba.sdk.android.trade.model.TaokeParams" },
                activity, tradeProcessCallback, openItemId, openId, exParams, taokeParams);
    }

    /**
     * The three init variants add nothing here; they forward unchanged to AlibabaSDK.
     */
    public static void asyncInit(final Context context) {
        AlibabaSDK.asyncInit(context);
    }

    public static void asyncInit(final Context context, final InitResultCallback initResultCallback) {
        AlibabaSDK.asyncInit(context, initResultCallback);
    }

    public static void asyncInitWithFinish(final Context context, final InitResultCallback initResultCallback) {
        AlibabaSDK.asyncInitWithFinish(context, initResultCallback);
    }

    /**
     * 适配旧的登录回调 com.taobao.tae.sdk.callback.LoginCallback 对象
     */
    private static Object createLoginCallbackAdapter(Object loginCallback) {
        // Null is passed on as null rather than wrapped, so the login service receives no
        // callback.
        if (loginCallback == null) {
            return null;
        }
        // Checks whether the object implements the new callback type. Any other object is wrapped
        // in the adapter, whose constructor takes the old callback type.
        if (!isInstanceOf(loginCallback, "com.alibaba.sdk.android.login.callback.LoginCallback")) {
            // The adapter is built by class name, so its class and the old callback interface only
            // need to be present at run time.
            loginCallback = ReflectionUtils.newInstance("com.taobao.tae.sdk.callback.LoginCallbackAdapter", new String[] { "com.taobao.tae.sdk.callback.LoginCallback" }, new Object[] { loginCallback });
        }
        return loginCallback;
    }

    /**
     * 适配旧的 com.taobao.tae.sdk.callback.TradeProcessCallback 对象
     */
    private static Object createTradeProcessCallbackAdapter(Object tradeProcessCallback) {
        // Null stays null, so trade services receive no callback rather than an empty adapter.
        if (tradeProcessCallback == null) {
            return null;
        }
        // Checks whether the object implements the new callback type. Any other object is wrapped
        // in the adapter, whose constructor takes the old TradeProcessCallback type.
        if (!isInstanceOf(tradeProcessCallback, "com.alibaba.sdk.android.trade.callback.TradeProcessCallback")) {
            // Built reflectively from the old callback, so the result implements the type named in
            // each trade method's parameter list.
            tradeProcessCallback = ReflectionUtils.newInstance("com.taobao.tae.sdk.callback.TradeProcessCallbackAdapter", new String[] { "com.taobao.tae.sdk.callback.TradeProcessCallback" },
                    new Object[] { tradeProcessCallback });
        }
        return tradeProcessCallback;
    }

    /**
     * An unloadable class name yields false, which makes the adapter helpers wrap the object
     * rather than fail.
     */
    private static boolean isInstanceOf(Object object, String className) {
        try {
            return Class.forName(className).isInstance(object);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getProperty(String type, String key) {
        return AlibabaSDK.getProperty(type, key);
    }

    public static <T> T getService(Class<T> clazz) {
        return AlibabaSDK.getService(clazz);
    }

    public static <T> void getService(Activity hostActivity, final Class<T> clazz, final ResultCallback<T> resultCallback) {
        AlibabaSDK.getService(hostActivity, clazz, resultCallback);
    }

    /**
     * Returns null both when the login service is not available and when it reports no session;
     * otherwise the new session model is wrapped in SessionAdapter so callers get this package's
     * Session type.
     */
    public static Session getSession() {
        if (isServiceAvailable("com.alibaba.sdk.android.login.LoginService")) {
            // The null here is the parameter type list, so invoke looks up the no-argument
            // getSession and calls it with an empty argument array.
            Object session = invoke("login", ISV_LOGIN_SERVICE_PACKAGE_PREFIX + "LoginService", "getSession", null);
            if (session == null) {
                return null;
            } else {
                return new SessionAdapter(((com.alibaba.sdk.android.session.model.Session) (session)));
            }
        }

        return null;
    }

    public static Version getVersion() {
        return version;
    }

    /**
     * 通过反射调用服务接口上的方法，并缓存查找到的类和方法。
     */
    private static Object invoke(String plugin, String serviceIsvName, String name, String[] parameterTypes, Object... params) {
        // Both caches are read first; the Class and Method lookups only run on a cache miss for
        // the method name.
        Method method = METHOD_NAME_INSTANCE_CACHE.get(name);
        Class<?> serviceClass = INTERFACE_NAME_CLASS_CACHE.get(serviceIsvName);
        if (method == null) {
            try {
                if (serviceClass == null) {
                    serviceClass = Class.forName(serviceIsvName);
                    // The class is cached before the method, so whenever a Method is found in the
                    // cache its service class is cached too, which the getService call below
                    // depends on.
                    INTERFACE_NAME_CLASS_CACHE.put(serviceIsvName, serviceClass);
                }

                // A null or empty type list selects the no-argument overload.
                if (parameterTypes == null || parameterTypes.length == 0) {
                    method = serviceClass.getMethod(name);
                } else {
                    // The type names are turned into Class objects so getMethod can match the
                    // public method with exactly that signature.
                    method = serviceClass.getMethod(name, ReflectionUtils.toClasses(parameterTypes));
                }

                METHOD_NAME_INSTANCE_CACHE.put(name, method);
            } catch (ClassNotFoundException e) {
                String message = "No plugin [" + plugin + "] is installed";
                AliSDKLogger.e(TAG, message);
                throw new IllegalStateException(message);
            } catch (NoSuchMethodException e) {
                String message = "No method [" + name + "] in the service [" + serviceIsvName + "]";
                AliSDKLogger.e(TAG, message);
                throw new IllegalStateException(message);
            } catch (Throwable e) {
                String message = "Fail to find [" + name + "] in the service [" + serviceIsvName + "]";
                AliSDKLogger.e(TAG, message);
                throw new IllegalStateException(message);
            }
        }

        // The service instance is fetched on every call, not cached, so a null result here throws
        // even when the Method was cached earlier.
        Object service = getService(serviceClass);
        if (service == null) {
            throw new IllegalStateException("The service of type " + serviceIsvName + " is not available");
        }

        try {
            // The arguments must match the resolved signature after unboxing, for example a Long
            // for a long parameter.
            return method.invoke(service, params);
        } catch (InvocationTargetException e) {
            // Errors thrown by the service method itself are logged through their underlying
            // target exception and swallowed, unlike lookup failures, which throw.
            AliSDKLogger.e(TAG, e.getMessage(), e.getTargetException());
        } catch (Exception e) {
            AliSDKLogger.e(TAG, e.getMessage(), e);
        }

        // Null is returned after a logged failure and also after any successful call to a void
        // method, so callers cannot tell the two apart.
        return null;
    }

    /**
     * 判断指定类名的服务是否可用。
     */
    private static boolean isServiceAvailable(String serviceName) {
        // Any exception from loading the class or fetching the service counts as not available.
        try {
            Object o = getService(Class.forName(serviceName));
            return (o != null);
        } catch (Exception e) {
            return false;
        }
    }

    public static void logout(Activity hostActivity, Object logoutCallback) {
        // The logout callback is passed without adapting, so it must already be null or an
        // instance of the new LogoutCallback type; any other object makes the reflective call
        // fail, and that failure is only logged.
        invoke("login", ISV_LOGIN_SERVICE_PACKAGE_PREFIX + "LoginService", "logout", new String[] { "android.app.Activity", "com.alibaba.sdk.android.login.callback.LogoutCallback" }, hostActivity, logoutCallback);
    }

    public static void setEnvIndex(int envIndex) {
        // The index selects an Environment constant by declaration order, for example 0 picks the
        // first declared one; an index outside the range throws ArrayIndexOutOfBoundsException.
        ConfigManager.getInstance().setEnvironment(Environment.values()[envIndex]);
    }

    public static void setProperty(String type, String key, String value) {
        AlibabaSDK.setProperty(type, key, value);
    }

    public static void setSecGuardImagePostfix(String imagePostfix) {
        AlibabaSDK.setSecGuardImagePostfix(imagePostfix);
    }

    public static void setSessionListnener(SessionListener sessionListener) {
        // With the login service present, the listener goes through the service; otherwise it is
        // written into the legacy static field below.
        if (isServiceAvailable("com.alibaba.sdk.android.login.LoginService")) {
            // A null listener is passed as null, clearing the listener; a non-null one is wrapped
            // in SessionListenerAdapter.
            invoke("login", ISV_LOGIN_SERVICE_PACKAGE_PREFIX + "LoginService", "setSessionListener", new String[] { "com.alibaba.sdk.android.session.SessionListener" },
                    sessionListener == null ? null : new SessionListenerAdapter(sessionListener));
        } else {
            try {
                // 设置到老的登录引用上
                Class<?> clazz = Class.forName("com.alibaba.sdk.android.login.support.LegacySupport");
                // getField finds only a public field, and set with a null target needs it to be
                // static.
                Field field = clazz.getField("sessionListener");
                field.set(null, sessionListener == null ? null : new SessionListenerAdapter(sessionListener));
            } catch (Exception e) {
                // Any failure on the legacy path is only logged at debug level, so the caller is
                // not told the listener was not set.
                AliSDKLogger.d(TAG, "Fail to set session listener, the error message is " + e.getMessage());
            }
        }
    }

    public static void showCart(Activity hostActivity, Object tradeProcessCallback) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "CartService", "showCart", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback" }, hostActivity, tradeProcessCallback);
    }

    public static void showETicketDetail(Activity activity, long eTicketCode, Object tradeProcessCallback) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "PromotionService", "showETicketDetail", new String[] { "android.app.Activity", "long", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback" }, activity,
                eTicketCode, tradeProcessCallback);
    }

    /**
     * Calls the service method named showItemDetailByOpenItemId; uiSettings is typed Object here
     * but must be a UiSettings instance or null when the reflective call runs.
     */
    public static void showItemDetail(Activity hostActivity, Object tradeProcessCallback, Object uiSettings, final String itemCode, final int type, Map<String, String> exParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "ItemService", "showItemDetailByOpenItemId", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "com.alibaba.sdk.android.webview.UiSettings", "java.lang.String", "int", "java.util.Map" },
                hostActivity, tradeProcessCallback, uiSettings, itemCode, type, exParams);
    }

    /**
     * TaeWebViewUiSettings is passed where the service expects UiSettings, and the long item id is
     * boxed into the argument array and unboxed again by Method.invoke.
     */
    public static void showItemDetailByItemId(Activity hostActivity, Object tradeProcessCallback, TaeWebViewUiSettings uiSettings, final long alibabaItemId, final int type, Map<String, String> exParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "ItemService", "showItemDetailByItemId", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "com.alibaba.sdk.android.webview.UiSettings", "long", "int", "java.util.Map" },
                hostActivity, tradeProcessCallback, uiSettings, alibabaItemId, type, exParams);
    }

    public static void showItemDetailByOpenItemId(final Activity hostActivity, final Object tradeProcessCallback, final TaeWebViewUiSettings uiSettings, final String openItemId, final int type, final Map<String, String> exParams) {
        // Only delegates, so this open-item-id variant and showItemDetail share the same cached
        // Method.
        showItemDetail(hostActivity, tradeProcessCallback, uiSettings, openItemId, type, exParams);
    }

    public static void showLogin(Activity hostActivity, Object loginCallback) {
        // The old login callback is adapted before the call so that it matches the new
        // LoginCallback parameter type.
        loginCallback = createLoginCallbackAdapter(loginCallback);
        invoke("login", ISV_LOGIN_SERVICE_PACKAGE_PREFIX + "LoginService", "showLogin", new String[] { "android.app.Activity", "com.alibaba.sdk.android.login.callback.LoginCallback" }, hostActivity, loginCallback);
    }

    public static void showOrder(final Activity hostActivity, Object tradeProcessCallback, final List<?> orderItems) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        // orderItems is passed as a raw List; its element type is not checked here.
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "OrderService", "showOrder", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "java.util.List" }, hostActivity, tradeProcessCallback,
                orderItems);
    }

    public static void showOrderWithSKU(final Activity hostActivity, Object tradeProcessCallback, final String openItemId, final String openId, final Map<String, String> exParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "OrderService", "showOrderWithSKU", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "java.lang.String", "java.lang.String", "java.util.Map" },
                hostActivity, tradeProcessCallback, openItemId, openId, exParams);
    }

    public static void showPage(Activity hostActivity, Object tradeProcessCallback, Object uiSettings, String error) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "ItemService", "showPage", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "com.alibaba.sdk.android.webview.UiSettings", "java.lang.String" }, hostActivity,
                tradeProcessCallback, uiSettings, error);
    }

    public static void showPromotions(Activity hostActivity, String sellerCid, String openItemId, FailureCallback failureCallback) {
        // No adapter step is needed here, because the failure callback is already declared with
        // the new FailureCallback type.
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "PromotionService", "showPromotions", new String[] { "android.app.Activity", "java.lang.String", "java.lang.String", "com.alibaba.sdk.android.callback.FailureCallback" }, hostActivity,
                sellerCid, openItemId, failureCallback);
    }

    public static void showTaoKeOrderWithSKU(Activity hostActivity, Object tradeProcessCallback, String openItemId, String openId, Map<String, String> exParams, Object taokeParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        // taokeParams is typed Object but must be a TaokeParams instance or null when the
        // reflective call runs.
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "OrderService", "showTaoKeOrderWithSKU", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "java.lang.String", "java.lang.String", "java.util.Map", "com.alibaba.sdk.android.trade.model.TaokeParams" },
                hostActivity, tradeProcessCallback, openItemId, openId, exParams, taokeParams);
    }

    public static void showTaoKeTvOrderWithSKU(Activity hostActivity, Object tradeProcessCallback, String openItemId, String openId, Map<String, String> exParams, Object taokeParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "OrderService", "showTaoKeTvOrderWithSKU", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "java.lang.String", "java.lang.String", "java.util.Map", "com.alibaba.sdk.android.trade.model.TaokeParams" },
                hostActivity, tradeProcessCallback, openItemId, openId, exParams, taokeParams);
    }

    public static void showTaokeItemDetail(Activity hostActivity, Object tradeProcessCallback, Object uiSettings, String openId, int type, Map<String, String> exParams, Object taokeParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke(
                "trade",
                ISV_TRADE_SERVICE_PACKAGE_PREFIX + "ItemService",
                "showTaokeItemDetailByOpenItemId",
                new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "com.alibaba.sdk.android.webview.UiSettings", "java.lang.String", "int", "java.util.Map", "com.alibaba.sdk.android.trade.model.TaokeParams" },
                hostActivity, tradeProcessCallback, uiSettings, openId, type, exParams, taokeParams);
    }

    public static void showTaokeItemDetailByItemId(Activity hostActivity, Object tradeProcessCallback, TaeWebViewUiSettings uiSettings, final long alibabaItemId, final int type, Map<String, String> exParams, Object taokeParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "ItemService", "showTaokeItemDetailByItemId", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "com.alibaba.sdk.android.webview.UiSettings", "long", "int", "java.util.Map",
                "com.alibaba.sdk.android.trade.model.TaokeParams" },
                hostActivity, tradeProcessCallback, uiSettings, alibabaItemId, type, exParams, taokeParams);
    }

    public static void showTaokeItemDetailByOpenItemId(final Activity hostActivity, final Object tradeProcessCallback, final TaeWebViewUiSettings uiSettings, final String openId, final int type, final Map<String, String> exParams,
                                                       final Object taokeParams) {
        // Only delegates to showTaokeItemDetail, which targets the service method
        // showTaokeItemDetailByOpenItemId.
        showTaokeItemDetail(hostActivity, tradeProcessCallback, uiSettings, openId, type, exParams, taokeParams);
    }

    public static void showTaokeOrder(final Activity hostActivity, Object tradeProcessCallback, Object orderItem, Object taokeParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        // orderItem and taokeParams must be OrderItem and TaokeParams instances or null for the
        // signature lookup's call to succeed.
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "OrderService", "showTaokeOrder", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "com.alibaba.sdk.android.trade.model.OrderItem", "com.alibaba.sdk.android.trade.model.TaokeParams" },
                hostActivity, tradeProcessCallback, orderItem, taokeParams);
    }

    public static void showTvOrderWithSKU(final Activity hostActivity, Object tradeProcessCallback, final String openItemId, final String openId, final Map<String, String> exParams) {
        tradeProcessCallback = createTradeProcessCallbackAdapter(tradeProcessCallback);
        invoke("trade", ISV_TRADE_SERVICE_PACKAGE_PREFIX + "OrderService", "showTvOrderWithSKU", new String[] { "android.app.Activity", "com.alibaba.sdk.android.trade.callback.TradeProcessCallback", "java.lang.String", "java.lang.String", "java.util.Map" },
                hostActivity, tradeProcessCallback, openItemId, openId, exParams);
    }
}
