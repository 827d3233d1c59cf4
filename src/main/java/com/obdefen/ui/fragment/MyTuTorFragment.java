/*
 * Declares an empty class that extends nothing and has no members.
 */
package com.obdefen.ui.fragment;

public class MyTuTorFragment
{

}
