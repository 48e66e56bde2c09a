/*
 * Writes record sets byte by byte with rs and checks what TCRS reads back from them. It covers the
 * header strings, each field's name, desc and type, and typed cells read by index and by name. It
 * also covers cursor moves, error sets, bodies that are cut short or malformed, and buildMRS
 * splitting several sets placed back to back.
 */
package com.talvirex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class TCRSTest {
	/** One record set: fields are "name:type" (desc = upper-case name), cells row by row. */
	static byte[] rs(int ret, String info, String msg, String[] fields, Object... cells) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeInt(ret);
		ustr(o, info);
		ustr(o, msg);
		o.writeShort(fields.length);
		// With no fields there are no rows, and the check avoids a division by zero.
		o.writeInt(fields.length == 0 ? 0 : cells.length / fields.length);
		for (String f : fields) {
			ustr(o, f.split(":")[0]);
			ustr(o, f.split(":")[0].toUpperCase());
			o.writeByte(Integer.parseInt(f.split(":")[1]));
		}
		for (int i = 0; i < cells.length; i++) {
			switch (fields[i % fields.length].split(":")[1]) {
			case "1": o.writeByte((Integer) cells[i]); break;
			case "2": o.writeShort((Integer) cells[i]); break;
			case "5": ustr(o, (String) cells[i]); break;
			default: o.writeInt((Integer) cells[i]);
			}
		}
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		// The leading length counts its own 4 bytes as well as the rest of the set.
		new DataOutputStream(r).writeInt(4 + b.size());
		b.writeTo(r);
		return r.toByteArray();
	}

	/**
	 * Writes the byte length, two bytes per char, then the chars as UTF-16BE.
	 */
	static void ustr(DataOutputStream o, String s) throws IOException {
		o.writeShort(s.length() * 2);
		o.writeChars(s);
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] p : parts)
			b.write(p, 0, p.length);
		return b.toByteArray();
	}

	/**
	 * price:4 cells are read back both as ENOFloat and as plain ints.
	 */
	static final String[] FIELDS = {"isok:1", "exchid:2", "vol:3", "price:4", "~name:5"};

	@Test
	public void readsEachTypeByIndexAndNameAndMovesTheCursor() throws IOException {
		TCRS t = new TCRS(rs(0, "hq.info", "custid=1", FIELDS, -1, 2, 70000, 0x200004D2, "浦发银行", 1, -3, 5, 0x2FFFFFFB, "600000"));
		assertFalse(t.IsError());
		assertEquals("hq.info", t.getRecordInfo());
		assertEquals("custid=1", t.getStrRes());
		assertEquals(5, t.getFields());
		assertEquals(2, t.getRecords());
		assertEquals("~name", t.getFieldName(4));
		assertEquals("PRICE", t.getFieldDesc(3));
		assertEquals(4, t.getFieldType(3));
		// Index 5 is past the last field, so the name is empty.
		assertEquals("", t.getFieldName(5));

		// The type-1 cell is read as a signed byte, so -1 stays -1.
		assertEquals(-1, t.getByte(0));
		assertEquals(-1, t.getByte("isok"));
		assertEquals(2, t.getShortInt("exchid"));
		assertEquals(70000, t.getInt(2));
		assertEquals("70000", t.toString("vol"));
		assertEquals(0x200004D2, t.getInt(3));
		assertEquals("12.34", t.getENOFloat(3).toString());
		assertEquals("12.34", t.toString(3));
		assertEquals("浦发银行", t.getUniString("~name"));
		// "name" is not "~name", so the lookup finds no field and gives "".
		assertEquals("", t.toString("name"));

		t.moveNext();
		assertEquals(-3, t.getShortInt(1));
		assertEquals("-0.05", t.getENOFloat("price").toString());
		// The text cell "600000" converts to the int 600000.
		assertEquals(600000, t.getInt(4));
		assertEquals("600000", t.getString(4));
		t.moveNext();
		assertTrue(t.IsEof());
		assertEquals("", t.getString("~name"));
		// The cursor past the last row and the cursor at row -1 both count as end of data. Reads
		// there give 0, "" or an ENOFloat of "0".
		t.moveTo(-1);
		assertTrue(t.IsEof());
		assertEquals(0, t.getShortInt(0));
		assertEquals("0", t.getENOFloat(3).toString());
		t.moveFirst();
		assertEquals("浦发银行", t.toString(4));
	}

	@Test
	public void errorSetsAndBrokenBodiesNeverThrow() throws IOException {
		byte[] err = rs(-1, "", "密码错误", new String[0]);
		// 26 = 4 length + 4 return code + 2 empty info + 10 for a message of 4 chars + 2 field
		// count + 4 row count.
		assertEquals(26, err.length);
		TCRS t = new TCRS(err);
		assertTrue(t.IsError());
		assertEquals("密码错误", t.getErrMsg());
		assertTrue(t.IsEof());

		byte[] ok = rs(0, "", "", FIELDS, 1, 2, 3, 4, "x");
		// Each of these inputs gives an error set with no rows and a non-empty message. buildMRS
		// still returns one set for each.
		for (byte[] bad : new byte[][] {null, {}, {0, 0, 0}, Arrays.copyOf(ok, ok.length - 1), "garbage bytes here!!".getBytes()}) {
			t = new TCRS(bad);
			assertTrue(t.IsError());
			assertTrue(t.IsEof());
			assertEquals(0, t.getRecords());
			assertEquals("", t.toString(0));
			assertTrue(t.getErrMsg().length() > 0);
			assertEquals(1, TCRS.buildMRS(bad, 0).length);
		}
	}

	@Test
	public void severalSetsInOneBodyWithPadding() throws IOException {
		byte[] menu = rs(0, "sys.menu", "", new String[] {"uid:3", "puid:3"}, 1, -1, 2, 1);
		byte[] conf = rs(0, "sys.conf", "", new String[] {"key:5"}, "market");
		// Seven zero bytes follow the two sets; buildMRS adds no set for them.
		byte[] body = cat(menu, conf, new byte[7]);
		TCRS[] mrs = TCRS.buildMRS(body, 0);
		assertEquals(2, mrs.length);
		assertEquals("sys.menu", mrs[0].getRecordInfo());
		assertEquals("sys.conf", mrs[1].getRecordInfo());
		// getData returns exactly the bytes of its own set, so that set can be parsed again on its
		// own.
		assertArrayEquals(conf, mrs[1].getData());
		assertEquals("market", new TCRS(mrs[1].getData()).toString(0));
		// A TCRS built from the whole body reads only the first set, with menu's 2 rows.
		assertEquals(2, new TCRS(body).getRecords());
		// a cut-off last set is dropped, an error set stays
		assertEquals(1, TCRS.buildMRS(cat(menu, Arrays.copyOf(conf, 20)), 0).length);
		assertTrue(TCRS.buildMRS(cat(menu, rs(-2, "", "x", new String[0])), 0)[1].IsError());

		// The two menu rows are appended, giving 4 in all; row 3 is menu's second row, whose uid
		// is 2.
		mrs[0].addRecords(new TCRS(menu), true);
		assertEquals(4, mrs[0].getRecords());
		mrs[0].moveTo(3);
		assertEquals(2, mrs[0].getInt(0));
	}
}
