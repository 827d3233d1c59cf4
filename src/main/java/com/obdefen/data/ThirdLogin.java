/*
 * An empty class with no fields or methods.
 */
package com.obdefen.data;

public class ThirdLogin {}
