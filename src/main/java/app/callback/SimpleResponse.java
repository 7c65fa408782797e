/*
 * A ResponseCallback whose string onSuccess parses the data as T and delivers it without the
 * signature check the base class performs. Its default onSuccess(T) does nothing.
 */
package app.callback;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class SimpleResponse<T> extends ResponseCallback<T> {
    @Override
    public void onSuccess(String data) {
        ParameterizedType superclass = (ParameterizedType) this.getClass().getGenericSuperclass();
        Type[] types = superclass.getActualTypeArguments();
        onSuccess((T) JSON.parseObject(data, (Class) types[0]));
    }

    @Override
    public void onSuccess(T data) {

    }
}
