/*
 * Holds no state, and its only constructor does nothing.
 */
package com.telreren.simple;

public class DataBindingInfo {
    public DataBindingInfo(){

    }
}
