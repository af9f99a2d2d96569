/*
 * Holds one-based paging state: current page, item total and page size.
 */
package com.norvonix.primary.model;

import java.io.Serializable;

public class Page implements Serializable{
	public int currentPage = 1;
	public int total = 0;
	public int pageSize = 10;

	/**
	 * Rounds up: total 25 with size 10 gives 2 + 1 = 3.
	 */
	public int getTotalPage() {
		int totalPage = (int)(total / pageSize);
		totalPage = totalPage + ((total % pageSize == 0) ? 0 : 1);
		return totalPage;
	}
}
