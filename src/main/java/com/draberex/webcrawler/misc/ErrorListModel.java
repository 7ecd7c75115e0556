/*
 * Declares an empty public class with no fields or methods.
 */
package com.draberex.webcrawler.misc;

public class ErrorListModel {
}
