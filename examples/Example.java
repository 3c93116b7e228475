/*
 * Calls one method from each of several utility classes and prints the results. It round-trips
 * Chinese text through GBK Base64, parses a date and adds days, builds a paged SQL query, and
 * parses XML before doing an XPath lookup and serializing it back.
 */
import com.bs.pubutil.basic.BsBase64Util;
import com.bs.pubutil.basic.BsDateTimeUtil;
import com.bs.pubutil.basic.BsSqlUtil;
import com.bs.pubutil.basic.BsXmlUtil;
import com.bs.pubutil.type.CharType;

import java.util.Date;

import org.w3c.dom.Document;

/**
 * 示例：调用几个工具类并打印其结果
 */
public class Example {

	public static void main(String[] args) {
		String enc = BsBase64Util.encodeBase64String("中文测试", CharType.GBK);
		System.out.println("Base64(GBK): " + enc + " -> " + BsBase64Util.decodeBase64String(enc, CharType.GBK));

		Date dt = BsDateTimeUtil.stringToDate("2024-02-28 13:45:00");
		// formatDateTime without a pattern gives 20240228134500. Adding 2 days crosses the 2024
		// leap day, so the result is 20240301.
		System.out.println("Date: " + BsDateTimeUtil.formatDateTime(dt) + ", +2 days: "
				+ BsDateTimeUtil.getDateByDays(dt, 2));

		System.out.println("SQL: " + BsSqlUtil.formatPageQry("T_USER", "AGE > ?", "ID, NAME", "ID", 10, 3));

		Document doc = BsXmlUtil.stringToDocument("<order><item id=\"1\">书</item><item id=\"2\">笔</item></order>");
		System.out.println("XPath: " + BsXmlUtil.getNode("/order/item[@id='2']", doc).getTextContent());
		System.out.println("XML: " + BsXmlUtil.docToString(doc));
	}
}
