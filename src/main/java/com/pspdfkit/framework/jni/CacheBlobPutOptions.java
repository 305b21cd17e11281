/*
 * Declares a final options type with no fields, constructors or methods.
 */
package com.pspdfkit.framework.jni;

public final class CacheBlobPutOptions {
}
