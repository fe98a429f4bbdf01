/*
 * An output stream that accepts every byte written to it and discards it.
 */
package com.galtanor.util;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

class FakeServletOutputStream extends ServletOutputStream
{
    public FakeServletOutputStream()
    {
    }

    @Override
    public void write(int parm1) throws IOException
    {
    }
}
