package com.galnovex.ism;

/**
 * Where a paged list stands: the address of its first page and the index of the next row to ask
 * for (the rows held).
 */
public class Pagination {
	String url;
	int index;

	public Pagination(String url, int index) {
		this.url = url;
		this.index = index;
	}
}
