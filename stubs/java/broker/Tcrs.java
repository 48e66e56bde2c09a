// Broker server stand-in: writes TCRS record sets, the reply format of the broker's server, for tests and
// local runs.
package broker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One record set, all integers big-endian:
 * <pre>
 *   u32 blockLen (these 4 bytes included) | i32 retCode (0 = OK) | ustr info (tag) | ustr message
 *   u16 nFields | i32 nRecords | nFields x {ustr name; ustr desc; u8 type} | nRecords x nFields values
 *   ustr = u16 byte length + UTF-16BE
 *   types: 1 BYTE 1 byte | 2 SHORT 2 bytes | 3 INT 4 bytes | 5 TEXT ustr
 *          4 FLOAT 4 bytes: bits 31-28 decimals, 27-0 signed value; 999999999 = empty
 * </pre>
 * A reply with several sets is the sets back to back ({@link #join}).
 */
public class Tcrs {
	public static final int BYTE = 1, SHORT = 2, INT = 3, FLOAT = 4, TEXT = 5;

	private final String info;
	private int ret;
	private String message = "";
	private final List<Object[]> fields = new ArrayList<>();
	private final List<Object[]> rows = new ArrayList<>();

	/** An OK set tagged info ("" for none). */
	public Tcrs(String info) {
		this.info = info;
	}

	/** The set's string result (getStrRes on the client). */
	public Tcrs message(String m) {
		message = m;
		return this;
	}

	public Tcrs field(String name, String desc, int type) {
		fields.add(new Object[] { name, desc, type });
		return this;
	}

	/**
	 * One record, a value per field: numbers for BYTE/SHORT/INT; for FLOAT a BigDecimal (its scale
	 * is the decimal count) or an int already packed (999999999 = empty); anything for TEXT.
	 */
	public Tcrs row(Object... values) {
		rows.add(values);
		return this;
	}

	public byte[] bytes() {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buf);
			out.writeInt(ret);
			ustr(out, info);
			ustr(out, message);
			out.writeShort(fields.size());
			out.writeInt(rows.size());
			for (Object[] f : fields) {
				ustr(out, (String) f[0]);
				ustr(out, (String) f[1]);
				out.writeByte((Integer) f[2]);
			}
			for (Object[] r : rows) {
				for (int i = 0; i < fields.size(); i++)
					value(out, (Integer) fields.get(i)[2], r[i]);
			}
			return block(buf.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An error set: retCode -1, the text as its message, no fields. */
	public static byte[] error(String text) {
		Tcrs t = new Tcrs("").message(text);
		t.ret = -1;
		return t.bytes();
	}

	public static byte[] join(byte[]... sets) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (byte[] s : sets)
			buf.writeBytes(s);
		return buf.toByteArray();
	}

	/** ENOFloat packing of v with its scale as the decimal count. */
	public static int pack(BigDecimal v) {
		return (v.scale() << 28) | (v.unscaledValue().intValue() & 0x0FFFFFFF);
	}

	private static void value(DataOutputStream out, int type, Object v) throws IOException {
		switch (type) {
		case BYTE:
			out.writeByte(((Number) v).intValue());
			break;
		case SHORT:
			out.writeShort(((Number) v).intValue());
			break;
		case INT:
			out.writeInt(((Number) v).intValue());
			break;
		case FLOAT:
			out.writeInt(v instanceof BigDecimal ? pack((BigDecimal) v) : ((Number) v).intValue());
			break;
		default:
			ustr(out, v == null ? "" : v.toString());
		}
	}

	private static void ustr(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_16BE);
		out.writeShort(b.length);
		out.write(b);
	}

	private static byte[] block(byte[] body) {
		byte[] b = new byte[body.length + 4];
		int n = b.length;
		b[0] = (byte) (n >>> 24);
		b[1] = (byte) (n >>> 16);
		b[2] = (byte) (n >>> 8);
		b[3] = (byte) n;
		System.arraycopy(body, 0, b, 4, body.length);
		return b;
	}
}
