/*
 * Stand-in for WebLogic's weblogic.servlet.jsp.ByteWriter (part of the WebLogic server, which cannot be had):
 * only the members that com.galtanor.util.FakeByteWriter implements.
 */
package weblogic.servlet.jsp;

import java.io.IOException;

/**
 * A JSP writer that also takes the bytes of pre-encoded text.
 */
public interface ByteWriter {

	void setInitCharacterEncoding(String encoding, boolean fixed);

	void write(byte[] bytes, String text) throws IOException;
}
