/*
 * Adapts a JspWriter to the WebLogic ByteWriter interface by ignoring the byte array and writing
 * only the string form; setting the initial encoding does nothing.
 */
package com.galtanor.util;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import weblogic.servlet.jsp.ByteWriter;

/**
 * 编码转换辅助类
 */
public class FakeByteWriter implements ByteWriter
{
    private JspWriter writer;

    public FakeByteWriter(JspWriter writer)
    {
        this.writer = writer;
    }

    @Override
    public void setInitCharacterEncoding(String parm1, boolean parm2)
    {
    }

    @Override
    public void write(byte parm1[], String parm2) throws IOException
    {
        this.writer.write(parm2);
    }
}
