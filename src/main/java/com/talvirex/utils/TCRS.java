package com.talvirex.utils;

import com.talvirex.quote.ENOFloat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Record set reader. A reply body is one or more record sets (RS) back to back, with no count and
 * no outer header; bytes after the last valid RS (cipher zero padding) are ignored. All integers
 * are big-endian.
 * <pre>
 * RS:
 *   u32  blockLen   bytes of this RS, these 4 included (at least 18)
 *   i32  retCode    0 = OK, other = error set                    -> IsError()
 *   ustr info       tag, e.g. "sys.menu", "sys.conf", "hq.fs", "" -> getRecordInfo()
 *   ustr message    error text when retCode != 0 (getErrMsg), else string result (getStrRes)
 *   u16  nFields
 *   i32  nRecords
 *   nFields  x { ustr name; ustr desc; u8 type }
 *   nRecords x nFields values, by type:
 *     1 BYTE 1 byte signed | 2 SHORT 2 bytes signed | 3 INT 4 bytes
 *     4 FLOAT 4 bytes packed ENOFloat | 5 TEXT ustr
 * ustr = u16 byte length, then that many bytes of UTF-16BE (no BOM, no terminator)
 * </pre>
 * Data that breaks these rules gives an error set (no exception). Missing fields and records read
 * as "", 0 and an empty ENOFloat.
 */
public class TCRS {
	private final static int BYTE = 1, SHORT = 2, INT = 3, FLOAT = 4, TEXT = 5;

	private byte[] m_data;
	private int m_nRet;
	private String m_strInfo, m_strMsg;
	private String[] m_names, m_descs;
	private byte[] m_types;
	private Vector<Object[]> m_recs = new Vector<Object[]>();
	private int m_nCur;

	public TCRS(byte[] data) {
		this(data, 0);
	}

	private TCRS(byte[] data, int offset) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
			int len = in.readInt();
			if (len < 18 || len > data.length - offset)
				throw new IOException();
			in = new DataInputStream(new ByteArrayInputStream(data, offset + 4, len - 4));
			m_nRet = in.readInt();
			m_strInfo = readUStr(in);
			m_strMsg = readUStr(in);
			int nFields = in.readUnsignedShort();
			int nRecords = in.readInt();
			m_names = new String[nFields];
			m_descs = new String[nFields];
			m_types = new byte[nFields];
			for (int i = 0; i < nFields; i++) {
				m_names[i] = readUStr(in);
				m_descs[i] = readUStr(in);
				m_types[i] = in.readByte();
			}
			for (int r = 0; r < nRecords; r++) {
				Object[] rec = new Object[nFields];
				for (int i = 0; i < nFields; i++) {
					switch (m_types[i]) {
					case BYTE: rec[i] = Integer.valueOf(in.readByte()); break;
					case SHORT: rec[i] = Integer.valueOf(in.readShort()); break;
					case INT:
					case FLOAT: rec[i] = Integer.valueOf(in.readInt()); break;
					case TEXT: rec[i] = readUStr(in); break;
					default: throw new IOException();
					}
				}
				m_recs.addElement(rec);
			}
			m_data = new byte[len];
			System.arraycopy(data, offset, m_data, 0, len);
		} catch (Exception e) {
			m_nRet = -1;
			m_strInfo = "";
			m_strMsg = "数据格式错误。";
			m_names = m_descs = new String[0];
			m_types = new byte[0];
			m_recs.removeAllElements();
		}
	}

	private static String readUStr(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readUnsignedShort()];
		in.readFully(b);
		return new String(b, "UTF-16BE");
	}

	/** Every RS from offset on; at least one element (an error set when none is valid). */
	public static TCRS[] buildMRS(byte[] data, int offset) {
		Vector<TCRS> v = new Vector<TCRS>();
		TCRS rs = new TCRS(data, offset);
		v.addElement(rs);
		while (rs.m_data != null) {
			offset += rs.m_data.length;
			rs = new TCRS(data, offset);
			if (rs.m_data != null)
				v.addElement(rs);
		}
		return v.toArray(new TCRS[0]);
	}

	/** This set's own bytes, as read (null for malformed data). */
	public byte[] getData() {
		return m_data;
	}

	public String getRecordInfo() {
		return m_strInfo;
	}

	public String getStrRes() {
		return m_strMsg;
	}

	public String getErrMsg() {
		return m_strMsg;
	}

	public boolean IsError() {
		return m_nRet != 0;
	}

	/** Appends (b true) or prepends other's records; they must have this set's fields. */
	public void addRecords(TCRS other, boolean b) {
		m_recs.addAll(b ? m_recs.size() : 0, other.m_recs);
	}

	/** Records are parsed when the set is built, so there is no offset index to rebuild. */
	public void setRecordOffs() {
	}

	public boolean IsEof() {
		return m_nCur < 0 || m_nCur >= m_recs.size();
	}

	public void moveFirst() {
		m_nCur = 0;
	}

	public void moveNext() {
		m_nCur++;
	}

	public void moveTo(int i) {
		m_nCur = i;
	}

	public int getRecords() {
		return m_recs.size();
	}

	public int getFields() {
		return m_types.length;
	}

	public String getFieldName(int i) {
		return i < 0 || i >= m_names.length ? "" : m_names[i];
	}

	public String getFieldDesc(int i) {
		return i < 0 || i >= m_descs.length ? "" : m_descs[i];
	}

	public int getFieldType(int i) {
		return i < 0 || i >= m_types.length ? 0 : m_types[i];
	}

	private int indexOf(String name) {
		for (int i = 0; i < m_names.length; i++)
			if (m_names[i].equals(name))
				return i;
		return -1;
	}

	private Object value(int i) {
		if (IsEof() || i < 0 || i >= m_types.length)
			return null;
		return m_recs.elementAt(m_nCur)[i];
	}

	/** Field as text: numbers in decimal, FLOAT fields as ENOFloat.toString(); "" when missing. */
	public String toString(int i) {
		Object v = value(i);
		if (v == null)
			return "";
		if (m_types[i] == FLOAT)
			return new ENOFloat(((Integer) v).intValue()).toString();
		return v.toString();
	}

	public String toString(String name) {
		return toString(indexOf(name));
	}

	public String getString(int i) {
		return toString(i);
	}

	public String getString(String name) {
		return toString(indexOf(name));
	}

	public String getUniString(int i) {
		return toString(i);
	}

	public String getUniString(String name) {
		return toString(indexOf(name));
	}

	/** The raw field (a FLOAT field gives its packed int); TEXT is parsed, 0 when not a number. */
	public int getInt(int i) {
		Object v = value(i);
		if (v instanceof Integer)
			return ((Integer) v).intValue();
		try {
			return Integer.parseInt(((String) v).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public short getShortInt(int i) {
		return (short) getInt(i);
	}

	public short getShortInt(String name) {
		return (short) getInt(indexOf(name));
	}

	public byte getByte(int i) {
		return (byte) getInt(i);
	}

	public byte getByte(String name) {
		return (byte) getInt(indexOf(name));
	}

	public ENOFloat getENOFloat(int i) {
		return new ENOFloat(getInt(i));
	}

	public ENOFloat getENOFloat(String name) {
		return new ENOFloat(getInt(indexOf(name)));
	}
}
