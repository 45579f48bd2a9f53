/*
 * Declares a class with no members, fields or behaviour at all.
 */
package com.calbevan.lapz.customclasses;

public class SmoothViewPager {}
