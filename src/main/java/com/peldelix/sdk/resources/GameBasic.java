/*
 * Subclass of EntityBasic that adds no fields and parses exactly like it.
 */
package com.peldelix.sdk.resources;

public class GameBasic extends EntityBasic {

}
