/*
 * Maps a long-text column to a Java String for Hibernate. Reads drain the column's character
 * stream into a string, and writes send the string as a character stream of its own length. Null
 * maps to SQL NULL in both directions. Strings are immutable, so the copy, cache and merge hooks
 * hand back the same object.
 */
package bof.repository;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * 把长文本列（CLOB/LONGVARCHAR/TEXT）映射为 String 的 Hibernate 类型，按字符流读写。
 */
public class StringClobType implements UserType {

	/**
	 * Declares a single CLOB column to Hibernate.
	 */
	private static final int[] SQL_TYPES = { Types.CLOB };

	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@SuppressWarnings("rawtypes")
	public Class returnedClass() {
		return String.class;
	}

	public boolean equals(Object x, Object y) {
		return x == null ? y == null : x.equals(y);
	}

	public int hashCode(Object x) {
		return x.hashCode();
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
		// Only the first name is read, because the type maps to one column.
		Reader reader = rs.getCharacterStream(names[0]);
		if (reader == null) {
			return null;
		}
		try {
			StringBuilder text = new StringBuilder();
			// Reads in chunks of 4096 chars, so a 10,000-char value fills the buffer three times
			// before read returns -1.
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				text.append(buffer, 0, count);
			}
			return text.toString();
		} catch (IOException e) {
			throw new HibernateException("Read long text column " + names[0] + " failed", e);
		} finally {
			try {
				// Closing in finally releases the stream even when reading fails; a failure to
				// close is ignored because the text is already collected.
				reader.close();
			} catch (IOException e) {
				// 已读完
			}
		}
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
		if (value == null) {
			st.setNull(index, Types.CLOB);
		} else {
			String text = (String) value;
			// The length passed is the string's char count, which matches what the StringReader
			// yields.
			st.setCharacterStream(index, new StringReader(text), text.length());
		}
	}

	public Object deepCopy(Object value) {
		return value;
	}

	public boolean isMutable() {
		return false;
	}

	public Serializable disassemble(Object value) {
		return (Serializable) value;
	}

	public Object assemble(Serializable cached, Object owner) {
		return cached;
	}

	public Object replace(Object original, Object target, Object owner) {
		return original;
	}
}
