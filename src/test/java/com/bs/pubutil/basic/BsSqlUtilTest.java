/*
 * Fixes the exact SQL for a count and for ROWNUM paging. With 10 and 2, ROWNUM cuts at 20 inside
 * and RN drops the first 10 outside, leaving rows 11 to 20.
 */
package com.bs.pubutil.basic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BsSqlUtilTest {

	@Test
	public void countAndPageQueries() {
		assertEquals("SELECT COUNT(1) F_Count FROM T_USER WHERE AGE > ?",
				BsSqlUtil.formatCount("T_USER", "AGE > ?"));
		assertEquals("SELECT * FROM ( SELECT A.*, ROWNUM RN FROM ( "
				+ "SELECT ID, NAME FROM T_USER WHERE AGE > ? ORDER BY ID ) A "
				+ "WHERE ROWNUM <= 20 ) WHERE RN > 10",
				BsSqlUtil.formatPageQry("T_USER", "AGE > ?", "ID, NAME", "ID", 10, 2));
	}
}
