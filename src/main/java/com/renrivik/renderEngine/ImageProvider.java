/*
 * Gives the converter's image getter its own type; declares nothing new.
 */
package com.renrivik.renderEngine;

public interface ImageProvider extends HtmlToSpannedConverter.ImageGetter {

}
