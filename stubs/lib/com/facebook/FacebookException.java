// Stands in for the Facebook SDK 4.x FacebookException (com.facebook).
package com.facebook;

public class FacebookException extends RuntimeException {
}
