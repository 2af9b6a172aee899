/*
 * Empty public class with no fields or methods.
 */
package com.ralvabex.jiwei.common;

public class Placeholder {
}
