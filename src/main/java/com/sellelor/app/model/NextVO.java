/*
 * Wraps a single String, next, in a getter and setter pair.
 */
package com.sellelor.app.model;

public class NextVO {
	String next;

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
	
}
