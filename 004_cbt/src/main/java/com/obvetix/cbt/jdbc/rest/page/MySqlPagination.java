/*
 * Builds one page of MySQL query results on top of Pagination. Each template constructor runs a
 * count query over the given SQL, then runs the same SQL with a LIMIT clause, binding the same
 * parameters to both queries. The row-list constructors only pass ready data to the superclass.
 */
package com.obvetix.cbt.jdbc.rest.page;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.util.StringUtils;

/**
 * MySql分页封装实现
 *
 */
public class MySqlPagination extends Pagination {
	private static final long serialVersionUID = 1L;

	public MySqlPagination(List<Map<String, Object>> rows) {
		super(rows);
	}

	public MySqlPagination(List<Map<String, Object>> rows, int total, int totalPages, int currentPage) {
		super(rows, total, totalPages, currentPage);
	}

	public MySqlPagination(String sql, JdbcTemplate template, int begin, int end, Object[] params) {
		if (template == null) {
			throw new IllegalArgumentException("template is null , pls initialize ... ");
		}
		if (StringUtils.isEmpty(sql)) {
			throw new IllegalArgumentException("sql is blank , pls initialize ... ");
		}
		// Wrapping the query as a derived table aliased t lets an arbitrary select be counted
		// without rewriting it.
		this.setTotal(template.queryForObject(" select count(1) from ( " + sql + " ) t", Integer.class, params));
		this.startIndex = begin;
		this.lastIndex = end;
		// begin and end are both inclusive, so begin 20 and end 29 give a page size of 10. The
		// size is set before getPageSql is called, and that call reads numPerPage.
		this.setNumPerPage(this.lastIndex - this.startIndex + 1);
		this.setRows(template.queryForList(this.getPageSql(sql, this.startIndex, this.numPerPage), params));
	}

	/**
	 * 
	 * @param sql
	 *            sql语句
	 * @param template
	 *            JdbcTemplate
	 * @param begin
	 *            开始行
	 * @param end
	 *            结束行
	 * @param params
	 *            参数Map： example: Map<String,Object> params = new
	 *            HashMap<String,Object>(); params.put("id", 3); params.put("host",
	 *            "aa"); 绑定到sql中为 id = :id and host= :host
	 */
	public MySqlPagination(String sql, NamedParameterJdbcTemplate template, int begin, int end,
			Map<String, ?> params) {
		if (template == null) {
			throw new IllegalArgumentException("template is null , pls initialize ... ");
		}
		if (StringUtils.isEmpty(sql)) {
			throw new IllegalArgumentException("sql is blank , pls initialize ... ");
		}
		// Same count-then-page order as the positional constructor, with the named parameters
		// bound in both queries.
		this.setTotal(template.queryForObject(" select count(1) from ( " + sql + " ) t", params, Integer.class));
		this.startIndex = begin;
		this.lastIndex = end;
		this.setNumPerPage(this.lastIndex - this.startIndex + 1);
		this.setRows(template.queryForList(this.getPageSql(sql, this.startIndex, this.numPerPage), params));
	}

	@Override
	String getPageSql(String queryString, int startIndex, int pageSize) {
		// MySQL's LIMIT offset,count form: startIndex 20 and pageSize 10 append " limit 20,10",
		// which returns the rows at zero-based offsets 20 through 29.
		return queryString + " limit " + startIndex + "," + pageSize;
	}

}
