package com.valnonor.sdk.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reply callback of NetUtil. mType is the type argument of the anonymous subclass, read from its
 * generic superclass: NetUtil hands String replies over as text and parses every other type with
 * Gson.
 */
public abstract class ValnonorCallback<T> {

    public Type mType;

    public ValnonorCallback() {
        Type superclass = getClass().getGenericSuperclass();
        mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public abstract void onSuccess(T t);

    public abstract void onFail(Exception e);
}
