/*
 * Generic two-argument click callback; ImageAdapter passes the tapped file and its position.
 */
package com.example.dslrcamera.callback;

public interface OnClickCallback<T, V> {
    void onClickCallBack(T data, V value);
}
