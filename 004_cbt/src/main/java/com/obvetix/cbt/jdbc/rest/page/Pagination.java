/*
 * Holds one page of rows as column-to-value maps with the row total, and recomputes totalPages and
 * currentPage whenever setTotal or setNumPerPage runs. Subclasses fill rows and startIndex and
 * give their database's page SQL through the package-private getPageSql.
 */
package com.obvetix.cbt.jdbc.rest.page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 分页基类: one page of rows plus the total and the page numbers worked out from startIndex and
 * numPerPage. Subclasses give the database's page SQL.
 */
public abstract class Pagination implements Serializable {
	private static final long serialVersionUID = 1L;

	protected List<Map<String, Object>> rows;
	protected int total;
	protected int totalPages;
	protected int currentPage = 1;
	protected int numPerPage = 10;
	protected int startIndex;
	protected int lastIndex;

	protected Pagination() {
	}

	/** All rows on one page. */
	protected Pagination(List<Map<String, Object>> rows) {
		// rows must not be null. numPerPage is set before setTotal so that count divides by the
		// row count. An empty list leaves numPerPage 0, so count skips and totalPages stays 0.
		this.rows = rows;
		this.numPerPage = rows.size();
		this.lastIndex = rows.size() - 1;
		this.setTotal(rows.size());
	}

	/**
	 * Keeps the given totals as they are, without calling count.
	 */
	protected Pagination(List<Map<String, Object>> rows, int total, int totalPages, int currentPage) {
		this.rows = rows;
		this.total = total;
		this.totalPages = totalPages;
		this.currentPage = currentPage;
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}

	public void setRows(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
		this.count();
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getNumPerPage() {
		return numPerPage;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
		this.count();
	}

	/** totalPages from total and numPerPage; currentPage (from 1) from startIndex. */
	private void count() {
		if (numPerPage > 0) {
			// Rounds up. For example, total 12, numPerPage 5 and startIndex 5 give (12+4)/5 = 3
			// pages and a current page of 5/5+1 = 2.
			this.totalPages = (total + numPerPage - 1) / numPerPage;
			this.currentPage = startIndex / numPerPage + 1;
		}
	}

	abstract String getPageSql(String queryString, int startIndex, int pageSize);
}
