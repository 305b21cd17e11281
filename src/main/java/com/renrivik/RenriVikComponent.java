/*
 * Adds no members of its own; it only gives AppComponent a second name.
 */
package com.renrivik;

public interface RenriVikComponent extends AppComponent
{
}
