/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallalor.timber.placeholder;

public class PlaceholderOne {
}
