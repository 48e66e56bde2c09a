/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorvoza.android;

public final class R_Object {

}
