/*
 * Declares an empty class with no members.
 */
package com.norvonix.primary.config;

public class UpdateConfigUtil {
}
