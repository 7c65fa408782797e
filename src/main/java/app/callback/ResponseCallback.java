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
        ParameterizedType t=((ParameterizedType)this.getClass().getGenericSuperclass());
        Type[] types =t.getActualTypeArguments();
        T data = (T) JSON.parseObject(json,(Class) types[0]);
        if(verifySignature((Map) JSON.parse(json))) {
            onSuccess(data);
        }else {
            onFailed(-11,"signature error");
            Log.e("IResponse onFailed","signature error");
        }
    }
    public abstract void onSuccess(T data);

    public void onFailure(int httpCode,int messageCode, String result, String message){// failure
        Logger.log("onFailure:",httpCode+"--------"+ message);
        if(httpCode == 6 && messageCode == 20200){//vpn disable
            ParameterizedType t=((ParameterizedType)this.getClass().getGenericSuperclass());
            Type[] types =t.getActualTypeArguments();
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


    private boolean verifySignature(Map map){
        boolean flag = false;
        try {
            String sign = (String) map.get("signature");
            map.remove("signature");
            String sign2 = Crypto.MakeSignature2(map);
            flag = (sign != null) && sign.equals(sign2);
        } catch (Exception e) {
            Logger.log("IResponse",e.getMessage());
        }
        return flag;
    }
}
