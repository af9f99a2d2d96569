/*
 * Redpoint declares no fields or methods and holds no state.
 */
package com.norvonix.primary.redpoint;

public class Redpoint {
}
