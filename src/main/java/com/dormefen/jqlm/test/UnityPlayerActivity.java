/*
 * Activity subclass that inherits all its behavior from UnityPlayerNativeActivity and adds no
 * members.
 */
package com.dormefen.jqlm.test;

public class UnityPlayerActivity extends UnityPlayerNativeActivity 
{

}
