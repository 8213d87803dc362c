/*
 * Declares an empty class with no fields, methods or state.
 */
package com.ralverio.evolution.driveclub.android.helper;

public class FinalSizeCallBack {
	
}
