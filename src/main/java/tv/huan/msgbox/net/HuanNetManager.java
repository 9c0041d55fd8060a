/*
 * Sends the SDK's HTTP calls through one Volley request queue: a POST that asks for XMPP server
 * information, and a GET that looks up the device's location and caches it as a text address. A
 * lazily created singleton holds the queue and a weak reference to the first context passed in,
 * and later getInstance calls ignore their argument. The login request's URL depends on MsgBox's
 * release flag and on the platform stored in ShareUtil's config, so both must be set before that
 * request is sent. The location result is written back to the same config, where MsgBox.getAddress
 * checks it before asking again.
 */
package tv.huan.msgbox.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import tv.huan.msgbox.net.bean.AddressType;
import tv.huan.msgbox.net.bean.AeraInfoBean;
import tv.huan.msgbox.sdk.MsgBox;
import tv.huan.msgbox.sdk.Platform;
import tv.huan.msgbox.utils.Log;
import tv.huan.msgbox.utils.ShareUtil;

public final class HuanNetManager
{
    
    private static final String              TAG          = HuanNetManager.class.getSimpleName();
    
    private static HuanNetManager            instance;
    private              RequestQueue        mRequestQueue;
    /**
     * Held weakly so the singleton does not keep the caller's context alive; get() can return null
     * once that context has been collected, and the uses here pass that result straight on to
     * ShareUtil.
     */
    private              WeakReference<Context> context;
    
    /**
     * Checked with String.contains, so a province matches whenever it appears anywhere inside this
     * string, not only as a whole entry.
     */
    private static final String FourCities = "北京重庆天津广州";
    
    private HuanNetManager(Context c)
    {
        this.context = new WeakReference<Context>(c);
        if (mRequestQueue == null)
        {
            // Volley.newRequestQueue starts its own cache and network dispatcher threads, and the
            // singleton keeps the app to this one queue.
            mRequestQueue = Volley.newRequestQueue(c);
        }
        
    }
    
    /**
     * Builds the instance with c on the first call and returns it; the context from that first
     * call is the one used for every later request.
     */
    public static HuanNetManager getInstance(Context c)
    {
        if (instance == null)
        {
            instance = new HuanNetManager(c);
        }
        return instance;
    }
    
    
    /**
     * Posts the caller's json string to the server-info endpoint, and Volley passes the parsed
     * JSONObject or the error to the given listeners on the main thread. In release mode the SXGD
     * platform switches to the partner host and other platforms keep the default. In non-release
     * mode the same platform test picks one of two fixed addresses.
     */
    public void getLoginIp(String json, Response.Listener<JSONObject> mListener,
                           Response.ErrorListener mErrorListener)
    {
        
        
        String url = "http://xmpp.msgbox.example/service/xmpp/getXmppServerInfo";
        if (MsgBox.getInstance().isReleaseModel())
        {
            
           if( ShareUtil.getInstance().getShareConfig(context.get()).getDevPlatform().equals(Platform.SXGD)){
               url="http://xmpp.partner.example/service/xmpp/getXmppServerInfo";
           }
        }
        else
        {
            if( ShareUtil.getInstance().getShareConfig(context.get()).getDevPlatform().equals(Platform.SXGD)){
                url="http://10.43.110.43:8080/service/xmpp/getXmppServerInfo";
            }else {
                url = "http://203.0.113.10:80/service/xmpp/getXmppServerInfo";
            }
        }
        Log.e("netmanager", "the get ip url ==" + url);
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                JsonRequest.Method.POST, url, json, mListener, mErrorListener);
        // Queuing starts the request asynchronously, so the method returns before any response
        // arrives.
        mRequestQueue.add(jsonRequest);
    }
    
    
    /**
     * Fetches the device location with a GET and turns the first entry of the result list into an
     * address string, which it stores as the device address in the shared config. Empty bodies,
     * empty lists and parse failures leave the stored address unchanged, and network errors are
     * only logged.
     */
    public void getAera()
    {
        
        
        StringRequest aeraRequest = new StringRequest(
                JsonRequest.Method.GET,
                "http://ipservice.example/ipservice/jsonService.do",
                new Response.Listener<String>()
                {
                    
                    @Override
                    public void onResponse(String message)
                    {
                        
                        
                        if (!TextUtils.isEmpty(message))
                        {
                            Log.i(TAG, "get address success ->" + message);
                            AeraInfoBean aeraBean = null;
                            
                            // The type has no generic parameters, so this token resolves to the
                            // plain AeraInfoBean class.
                            Type addressListType =
                                    new TypeToken<AeraInfoBean>()
                                    {
                                    }.getType();
                            
                            try
                            {
                                Gson gson = new Gson();
                                aeraBean = gson.fromJson(message, addressListType);
                                if (aeraBean != null)
                                {
                                    List<AddressType> typeLists =
                                            aeraBean.getRs();
                                    
                                    if (typeLists != null
                                            && typeLists.size() > 0)
                                    {
                                        // Only the first entry is used, and any further entries
                                        // are ignored.
                                        AddressType type = typeLists.get(0);
                                        StringBuilder sb =
                                                new StringBuilder();
                                        
                                        // Example: province P and city C give P市-C市 when P is
                                        // found in FourCities, and P-C市 otherwise, so the province
                                        // gets the 市 suffix only in the first case.
                                        if (FourCities.contains(type.getProvince()))
                                        {
                                            sb.append(type.getProvince())
                                                    .append("市")
                                                    .append("-")
                                                    .append(type.getCity())
                                                    .append("市");
                                        }
                                        else
                                        {
                                            sb.append(type.getProvince())
                                                    .append("-")
                                                    .append(type.getCity())
                                                    .append("市");
                                        }
                                        
                                        if (context != null)
                                        {
                                            // MsgBox.getAddress later finds this value, so a
                                            // successful write stops further lookups.
                                            ShareUtil
                                                    .getInstance()
                                                    .getShareConfig(context.get())
                                                    .setDevAddress(
                                                            sb.toString());
                                        }
                                        
                                    }
                                    
                                }
                            }
                            catch (JsonSyntaxException e)
                            {
                                // The Gson and state exceptions are caught before the general
                                // Exception, as Java requires for narrower types; all three
                                // handlers only log, so nothing is stored.
                                Log.e(TAG,
                                        "JsonSyntaxException :"
                                                + e.toString());
                                e.printStackTrace();
                            }
                            catch (IllegalStateException e)
                            {
                                Log.e(TAG,
                                        "IllegalStateException :"
                                                + e.toString());
                                e.printStackTrace();
                            }
                            catch (Exception e)
                            {
                                // This also catches the NullPointerException that String.contains
                                // throws when the province is null.
                                Log.e(TAG,
                                        "Exception :" + e.toString());
                                e.printStackTrace();
                            }
                            
                        }
                        
                    }
                }, new Response.ErrorListener()
        {
            
            @Override
            public void onErrorResponse(VolleyError error)
            {
                
                Log.e(TAG,
                        "get address error-->" + error.toString());
                
            }
        });
        
        // A backoff multiplier of 1.0 doubles Volley's timeout after each failure, so the four
        // attempts wait 20, 40, 80 and 160 seconds before the error listener runs.
        aeraRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));
        mRequestQueue.add(aeraRequest);
    }
}
