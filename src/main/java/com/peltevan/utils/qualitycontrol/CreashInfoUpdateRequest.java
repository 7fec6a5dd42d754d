/*
 * An empty class with no fields or methods, so it carries no state.
 */
package com.peltevan.utils.qualitycontrol;

public class CreashInfoUpdateRequest {
}
