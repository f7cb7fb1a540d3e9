/*
 * Base for the app's Volley POST requests, each addressed to the request manager's base URL plus a
 * method name. Volley turns the response body into a JSONObject; on delivery a background thread
 * runs the subclass's buildResponse, and a main-looper Handler then notifies listeners of success
 * or failure. An ApiCallLog per request holds the URL, method and parameters and records the
 * response. Delivery errors go to the request manager's retry logic, which can use the retry
 * counter and isSendRetry here. Subclasses supply the parsing, the Gson type for cached responses
 * and, optionally, the storage type.
 */
package il.co.calrivia.server_requests;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.data.ApiCallLog;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.GeneralFailureResponse;
import il.co.calrivia.utils.LoggingHelper;
import il.co.calrivia.utils.SharedPreferencesHandler;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * All api requests extends to this class
 */
public abstract class BaseServerRequest extends Request<Object>
{
    public static final int TIMEOUT = 45;
    protected static final String TAG = "BaseServerRequest";
    /**
     * Default retry limit; isSendRetry puts it in place when no limit has been set.
     */
    public static final int MAX_SEND_RETRY_REQUEST = 3;
    private ApiCallLog apiCallLog;
    private int retryCounter;
    /**
     * Listener set created on first add. As a HashSet it drops duplicate listeners and gives no
     * set notify order.
     */
    private Set<OnServerRequestDoneListener> onServerRequestDoneListeners;
    private OptionsRequest optionsRequest;
    private StorageTypeEnum storageTypeEnum;
    /**
     * A value of 0, the field's initial value, means no limit has been set; isSendRetry then
     * replaces it with the default.
     */
    private int maxSendRetryRequest;
    private String userAgent;
    
    
    
    
    public BaseServerRequest(String methodName, OnServerRequestDoneListener onServerRequestDoneListener)
    {
        this(methodName, null, new OptionsRequest(), onServerRequestDoneListener);
    }
    
    
    
    public BaseServerRequest(String methodName, OptionsRequest optionsRequest, OnServerRequestDoneListener onServerRequestDoneListener)
    {
        this(methodName, null, optionsRequest, onServerRequestDoneListener);
    }
    
    
    
    public BaseServerRequest(String methodName, HashMap<String, String> parameters)
    {
        this(methodName, parameters, new OptionsRequest(), null);
    }
    
    
    public BaseServerRequest(String methodName, HashMap<String, String> parameters, OnServerRequestDoneListener onServerRequestDoneListener)
    {
        this(methodName, parameters, new OptionsRequest(), onServerRequestDoneListener);
    }
    
    
    
    public BaseServerRequest(String methodName, HashMap<String, String> parameters, OptionsRequest optionsRequest, OnServerRequestDoneListener onServerRequestDoneListener)
    {
        // Every request is a POST. The error listener given to Volley only logs, and retry
        // handling lives in deliverError.
        super(Method.POST, getUrl(methodName), getErrorListener(methodName));
        this.optionsRequest = optionsRequest;
        // Called after super, so the no-argument getUrl returns the URL Volley now holds, which is
        // the base URL plus methodName.
        this.apiCallLog = new ApiCallLog(getUrl(), methodName, parameters);
        // Called even for constructors that pass a null listener, so the listener set always
        // exists and removeOnServerRequestDoneListener can use it.
        addOnServerRequestDoneListener(onServerRequestDoneListener);
    }


    @Override
    public void deliverError(VolleyError error)
    {
        super.deliverError(error);
        // After Volley's own error delivery, the request hands itself and the error to the request
        // manager, which decides whether to resend.
        BaseApplication.getApp().getRequestManager().sendRetry(error,this);

    }
    
    
    
    static String getUrl(String methodName)
    {
        return BaseApplication.getApp().getRequestManager().getBaseUrl() + methodName;
    }



    private static Response.ErrorListener getErrorListener(final String methodName)
    {
        return error ->
        {
            LoggingHelper.d("json:" + error.getMessage());
        };
    }
    
    
    
    public BaseServerRequestResponse buildResponse(SharedPreferencesHandler sharedPreferencesHandler)
    {
        Gson gson = new Gson();
        // Rebuilds a response from JSON stored on disk under the shared response file name and
        // this request's method name, using the subclass's getType for Gson.
        return gson.fromJson(sharedPreferencesHandler.readFromDisk(BaseServerRequestResponse.FILE_NAME, getMethodName()), getType());
    }
    
    
    
    
    /**
     * Subclass hook that parses the server JSON. It runs on the background thread started in
     * responseListener, not on the main thread.
     */
    protected abstract BaseServerRequestResponse buildResponse(JSONObject response);
    
    
    
    protected abstract Type getType();
    
    
    
    
    private Response.Listener<Object> responseListener()
    {
        return response ->
        {
            LoggingHelper.d("json:" + response.toString());
            // The cast holds because parseNetworkResponse only returns JSONObject results as
            // success.
            JSONObject responseJsonObj = (JSONObject) response;
            apiCallLog.saveOnResponse();
            BuildResponseTask parsingTask = new BuildResponseTask(responseJsonObj);
            // Parsing runs on a new plain thread so the delivery thread is not blocked;
            // BuildResponseTask sends the result back to the main looper.
            new Thread(parsingTask).start();
        };
    }




    private BaseServerRequestResponse onResponseData(JSONObject responseJsonObj)
    {
        // The raw response text is logged before parsing, and a second save follows once the
        // subclass has built the result.
        apiCallLog.setResponse(responseJsonObj.toString());
        BaseServerRequestResponse serverRequestResponse = buildResponse(responseJsonObj);
        apiCallLog.saveAfterParse();
        return serverRequestResponse;
    }
    
    
    
    
    private void notifyResponse(BaseServerRequestResponse serverRequestResponse)
    {
        // A null result from buildResponse notifies no listener at all.
        if (serverRequestResponse != null)
        {
            // If no failures are detected - Success
            if (serverRequestResponse.isSuccess())
            {
                notifySuccess(serverRequestResponse);
            }
            else
            {
                // A response that is not a success is reported with the failure object it carries.
                notifyFailure(serverRequestResponse.getServerRequestFailureResponse());
            }
        }
    }
    
    
    
    
    /**
     * This method is called when server response is success.
     * The system handles the response data and then notifies all method listeners
     */
    public void notifySuccess(BaseServerRequestResponse serverRequestResponse)
    {
        // Each listener gets the method name, this request and the response; listeners are called
        // in HashSet order.
        for (OnServerRequestDoneListener listener : onServerRequestDoneListeners)
        {
            listener.onSuccess(apiCallLog.getApiMethod(), this, serverRequestResponse);
        }
    }
    
    
    
    
    /**
     * This method is called when server response is failed; notifies all method listeners
     */
    private void notifyFailure(BaseServerRequestResponse.ServerRequestFailureResponse failureResponse)
    {
        for (OnServerRequestDoneListener listener : onServerRequestDoneListeners)
        {
            
            listener.onFailure(apiCallLog.getApiMethod(), this, failureResponse);
        }
    }
    
    
    
    /**
     * Call directly to general failure notify
     */
    public void notifyFailure()
    {
        // Builds a generic failure response and notifies every listener with it, for callers that
        // have no server failure to report.
        notifyFailure(createGeneralFailureRequest());
    }
    
    
    
    public void addOnServerRequestDoneListener(OnServerRequestDoneListener onServerRequestDoneListener)
    {
        if (onServerRequestDoneListeners == null)
        {
            this.onServerRequestDoneListeners = new HashSet<>();
        }
        // A null listener is ignored, and adding the same listener twice keeps a single entry.
        if (onServerRequestDoneListener != null)
        {
            onServerRequestDoneListeners.add(onServerRequestDoneListener);
        }
    }
    
    
    
    public void removeOnServerRequestDoneListener(OnServerRequestDoneListener onServerRequestDoneListener)
    {
        onServerRequestDoneListeners.remove(onServerRequestDoneListener);
    }
    
    
    
    @Override
    public Response<Object> parseNetworkResponse(NetworkResponse response)
    {
        // Send body to parseData
        try
        {
            // The body is decoded with the charset taken from the response headers.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            LoggingHelper.d("json:" + jsonString);
            // The cache entry is built from the response headers, so Volley's caching follows what
            // the server sends.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e)
        {
            // Any failure, including a body that is not valid JSON, becomes a ParseError, which
            // Volley sends to deliverError and from there to the retry logic.
            return Response.error(new ParseError(e));
        }
    }
    
    
    
    @Override
    protected void deliverResponse(Object response)
    {
        LoggingHelper.d("json:"+response.toString());
        // Builds a new listener and calls it at once, which begins the background parse.
        responseListener().onResponse(response);
    }
    
    
    
    @Override
    public HashMap<String, String> getParams()
    {
        // Volley reads the POST body from these parameters, so the map held by the call log is
        // what gets sent.
        return apiCallLog.getParams();
    }
    
    
    
    
    public String getMethodName()
    {
        return apiCallLog.getApiMethod();
    }
    
    
    
    
    public BaseServerRequestResponse.ServerRequestFailureResponse createGeneralFailureRequest()
    {
        GeneralFailureResponse generalFailureResponse = new GeneralFailureResponse();
        return generalFailureResponse.createGeneralFailureRequest();
    }
    
    
    
    
    public void addRetry()
    {
        // The retry counter is only changed through addRetry and resetRetry; this class itself
        // never calls either.
        this.retryCounter++;
    }
    
    
    
    
    public void resetRetry()
    {
        this.retryCounter = 0;
    }
    
    
    
    
    public int getRetryCounter()
    {
        return retryCounter;
    }
    
    
    
    
    /**
     * @return true if the request can be sent again, false is not
     */
    public boolean isSendRetry()
    {
        // The default is applied lazily here, so calling setMaxSendRetryRequest(0) also leads to
        // the default of 3.
        if (maxSendRetryRequest == 0)
        {
            maxSendRetryRequest = MAX_SEND_RETRY_REQUEST;
        }
        // The comparison is inclusive: with a limit of 3, counters 0 to 3 return true and 4
        // returns false.
        return retryCounter <= this.maxSendRetryRequest;
    }
    
    
    
    
    public void setMaxSendRetryRequest(int maxSendRetryRequest)
    {
        this.maxSendRetryRequest = maxSendRetryRequest;
    }
    
    
    
    
    public int getMaxSendRetryRequest()
    {
        return maxSendRetryRequest;
    }
    
    
    
    
    public ApiCallLog getApiCallLog()
    {
        return this.apiCallLog;
    }
    
    
    
    
    /**
     * Carries one parsed response from the worker thread back to the main thread.
     */
    private class BuildResponseTask implements Runnable
    {

        private static final int RESPONSE_DATA_PARSE_FINISHED_CODE = 1;
        private Handler requestHandler;
        private JSONObject jsonObject;


        public BuildResponseTask(final JSONObject jsonObject)
        {
            this.jsonObject = jsonObject;
            // The Handler is bound to the main looper, so handleMessage runs on the main thread
            // whichever thread builds this task.
            initRequestHandler();
        }


        @Override
        public void run()
        {
            BaseServerRequestResponse requestResponse = onResponseData(jsonObject);
            // The parsed response, possibly null, travels as the message object; notifyResponse
            // handles the null case.
            requestHandler.obtainMessage(RESPONSE_DATA_PARSE_FINISHED_CODE, requestResponse).sendToTarget();
        }


        private void initRequestHandler()
        {
            requestHandler = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Only messages with this task's own code are handled; any other message is
                    // ignored.
                    if (msg.what == RESPONSE_DATA_PARSE_FINISHED_CODE)
                    {
                        BaseServerRequestResponse serverRequestResponse= (BaseServerRequestResponse)msg.obj;
                        notifyResponse(serverRequestResponse);
                    }
                }
            };
        }
    }
    
    
    
    public boolean isShowProgressBar()
    {
        return optionsRequest.isShowProgressDialog();
    }
    
    
    
    public boolean isShowMessage()
    {
        return optionsRequest.isShowMessage();
    }
    
    
    public boolean isShowErrorMessage()
    {
        return optionsRequest.isShowErrorMessage();
    }
    
    
    
    public enum StorageTypeEnum
    {
        LOCAL_SQL,
        SHARED_PREFERENCES,
        COMPLEX
    }
    
    
    
    public StorageTypeEnum getStorageTypeEnum()
    {
        // Lazy default used when neither a subclass override nor setStorageTypeEnum supplies a
        // type.
        if (storageTypeEnum == null)
        {
            storageTypeEnum = StorageTypeEnum.SHARED_PREFERENCES;
        }
        return storageTypeEnum;
    }
    
    
    
    
    protected void setStorageTypeEnum(StorageTypeEnum storageTypeEnum)
    {
        this.storageTypeEnum = storageTypeEnum;
    }
    
    
    
    
    public OptionsRequest getOptionsRequest()
    {
        return optionsRequest;
    }
    
    
    
    
    public void setOptionsRequest(OptionsRequest optionsRequest)
    {
        this.optionsRequest = optionsRequest;
    }
    
    
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> headers = super.getHeaders();
        // Volley's base headers can be an immutable empty map, and put on it would throw, so an
        // empty result is swapped for a new HashMap before the header is added.
        if (headers == null || headers.equals(Collections.emptyMap()))
        {
            headers = new HashMap<>();
        }

        // The current userAgent value is sent on every request, so setUserAgent must be called
        // before Volley reads the headers to have any effect.
        headers.put("User-agent", userAgent);
        return headers;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public void addParam(String paramName, String paramValue)
    {
        // Writes into the map getParams returns, that is the call log's parameter map, so the
        // change reaches the POST body only if the request has not been sent yet.
        getParams().put(paramName,paramValue);
    }
}
