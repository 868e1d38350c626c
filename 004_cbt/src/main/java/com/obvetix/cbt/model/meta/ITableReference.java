package com.obvetix.cbt.model.meta;

/**
 * 表参照实现接口
 * 
 */
public interface ITableReference {

	/**
	 * 得到当前表连接指定表的多表关联别名 <tablename>.<fieldname>
	 * 
	 * @param relatedEntityName 关联表名称
	 * @return sql连接字符串
	 */
	public abstract String getJoinString(String relatedEntityName, String dsName);
}
