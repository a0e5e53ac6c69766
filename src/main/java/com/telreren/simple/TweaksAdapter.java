/*
 * Declares an empty class with no fields or methods.
 */
package com.telreren.simple;

public class TweaksAdapter {
}
