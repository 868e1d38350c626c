package com.obvetix.cbt.print.client.general

/**
 * 提供实体序列化支持，实体类应使用 [com.obvetix.cbt.print.client.annotations.EntityKey] 注解主键
 * 主键的名称必须配置在 CONSTANT 中
 * @see OraFieldNamer
 * @see com.obvetix.cbt.print.client.util.jdbc.JdbcRow
 * @see com.obvetix.cbt.print.client.util.jdbc.JdbcResultSet
 * @see com.obvetix.cbt.print.client.annotations.EntityKey
 */
interface IEntitySupport {
}
