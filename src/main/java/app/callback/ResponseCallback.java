/*
 * Turns a response JSON string into an object of type T and dispatches it to overridable hooks. T
 * is read from the generic superclass, so a subclass must extend this class with a concrete
 * argument, as an anonymous ResponseCallback<Foo> does; otherwise the cast to ParameterizedType
 * fails. Data is delivered only if its signature matches, and otherwise onFailed gets code -11.
 */
package app.callback;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.utils.Crypto;

import app.util.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public abstract class ResponseCallback<T> {
    public void onSuccess(String json){
        ParameterizedType superclass=((ParameterizedType)this.getClass().getGenericSuperclass());
        Type[] types =superclass.getActualTypeArguments();
        // The JSON is parsed twice: once as T for delivery and once as a raw map for the signature
        // check.
        T data = (T) JSON.parseObject(json,(Class) types[0]);
        if(verifySignature((Map) JSON.parse(json))) {
            onSuccess(data);
        }else {
            onFailed(-11,"signature error");
            Log.e("IResponse onFailed","signature error");
        }
    }
    public abstract void onSuccess(T data);

    public void onFailure(int what,int messageCode, String result, String message){// failure
        Logger.log("onFailure:",what+"--------"+ message);
        // Only this pair of codes parses result as T and calls onVpnDisable. Every other failure
        // passes messageCode, not what, to onFailed.
        if(what == 6 && messageCode == 20200){//vpn disable
            ParameterizedType superclass=((ParameterizedType)this.getClass().getGenericSuperclass());
            Type[] types =superclass.getActualTypeArguments();
            T data = (T) JSON.parseObject(result,(Class) types[0]);
            onVpnDisable(messageCode,data,message);
        }else {
            onFailed(messageCode, message);
        }
    }

    public void onVpnDisable(int messageCode, T data, String message) {

    }

    public void onFailed(int code,String message){

    }


    /**
     * Removes the signature field from the map, signs what remains and compares the two. A missing
     * signature or any exception during signing returns false.
     */
    private boolean verifySignature(Map map){
        boolean valid = false;
        try {
            String signature = (String) map.get("signature");
            map.remove("signature");
            String expected = Crypto.MakeSignature2(map);
            valid = (signature != null) && signature.equals(expected);
        } catch (Exception e) {
            Logger.log("IResponse",e.getMessage());
        }
        return valid;
    }
}
