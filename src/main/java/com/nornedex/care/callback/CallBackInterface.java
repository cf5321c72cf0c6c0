/*
 * Single-method callback contract that takes any number of arguments and returns one object.
 */
package com.nornedex.care.callback;

public interface CallBackInterface {
    
    public Object callBack(Object... paramas);
}
