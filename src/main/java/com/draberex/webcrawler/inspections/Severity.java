/*
 * Four levels a fired finding can carry, listed from ERROR to INFO.
 */
package com.draberex.webcrawler.inspections;

public enum Severity{
	ERROR,
	WARNING,
	TO_NOTE,
	INFO
}
