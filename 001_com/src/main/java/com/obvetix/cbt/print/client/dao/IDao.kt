/*
 * Table name and column definition text for a settings table.
 */
package com.obvetix.cbt.print.client.dao

interface IDao {
    val tableName: String
    val structure: String
}
