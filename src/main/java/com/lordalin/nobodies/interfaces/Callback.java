/*
 * Single-method callback that delivers an asynchronous result of type T.
 */
package com.lordalin.nobodies.interfaces;

public interface Callback<T>
{
    abstract public void onCallback(T response);
}
