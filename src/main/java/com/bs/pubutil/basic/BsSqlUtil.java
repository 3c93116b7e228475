/*
 * Builds SQL strings by plain concatenation: a count query, and page or row-range queries that
 * wrap a select in two subqueries filtered on ROWNUM. formatPageQry turns a page number into a row
 * range and passes it to formatRecordQry.
 */
package com.bs.pubutil.basic;

/**
 * 功能说明：使用Sql语句常用方法
 */
public class BsSqlUtil {
    /**
     * 生成统计语句"SELECT COUNT(1) F_Count FROM 表名 WHERE 条件"
     * @param tableName
     * @param condition
     * @return
     */
    public static String formatCount(String tableName, String condition){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(1) F_Count ");
        sql.append("FROM ").append(tableName).append(" ");
        // condition is appended as written, so callers must pass a non-empty predicate such as
        // "1=1".
        sql.append("WHERE ").append(condition);
        return sql.toString();
    }

    /**
     * 拼出“SELECT FROM WHERE ORDER BY”语句后按页号格式化为分页查询
     * @return
     */
    public static String formatPageQry(String tableName, String condition,
            String fields, String order, int pageSize, int page){
        StringBuilder selSql = new StringBuilder();
        selSql.append("SELECT ").append(fields).append(" ");
        selSql.append("FROM ").append(tableName).append(" ");
        selSql.append("WHERE ").append(condition).append(" ");
        selSql.append("ORDER BY ").append(order).append(" ");

        return formatPageQry(selSql.toString(), pageSize, page);
    }

    /**
     * 根据前置sql格式化sql（分页）
     * @param selSql
     * @param pageSize
     * @param page
     * @return
     */
    public static String formatPageQry(String selSql, int pageSize, int page){
        // Pages start at 1. For example, pageSize 10 and page 3 give begNo 20 and endNo 30, which
        // selects rows 21 to 30. Page 0 gives endNo 0 and returns no rows.
        int begNo = pageSize * (page-1);
        int endNo = pageSize * page;

        return formatRecordQry(selSql, begNo, endNo);
    }

    /**
     * 格式化sql（固定区间），用ROWNUM取第begNo之后到第endNo条记录
     * @return
     */
    public static String formatRecordQry(String selSql, int begNo, int endNo){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ( ");
        sql.append("SELECT A.*, ROWNUM RN FROM ( ");
        sql.append(selSql);
        sql.append(") A ");
        // The inner ROWNUM filter caps rows after selSql's ORDER BY. The outer filter on the
        // materialized RN column drops the first begNo rows.
        sql.append("WHERE ROWNUM <= ").append(endNo).append(" ) ");
        sql.append("WHERE RN > ").append(begNo);
        return sql.toString();
    }
}
