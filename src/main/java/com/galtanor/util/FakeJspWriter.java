/*
 * Presents a PrintWriter as a JspWriter, forwarding print, println, write, flush and close calls
 * straight to it. It keeps no buffer of its own, so clear and clearBuffer do nothing and
 * getRemaining always reports zero.
 */
package com.galtanor.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.jsp.JspWriter;

class FakeJspWriter extends JspWriter
{
    private PrintWriter writer;

    public FakeJspWriter(PrintWriter writer)
    {
        // The superclass records a 4096-character buffer size with autoFlush off, so getBufferSize
        // reports 4096 even though this writer holds no buffer.
        super(4096, false);
        this.writer = writer;
    }

    /**
     * Nothing is held here to discard, so this simply returns.
     */
    @Override
    public void clear() throws IOException
    {
    }

    @Override
    public void clearBuffer() throws IOException
    {
    }

    @Override
    public void close() throws IOException
    {
        this.writer.close();
    }

    @Override
    public void flush() throws IOException
    {
        this.writer.flush();
    }

    /**
     * Zero because this writer has no buffer space of its own.
     */
    @Override
    public int getRemaining()
    {
        return 0;
    }

    /**
     * Uses the PrintWriter's line separator, which comes from the line.separator system property.
     */
    @Override
    public void newLine() throws IOException
    {
        this.writer.println();
    }

    /**
     * PrintWriter methods do not throw IOException; a failed write only sets its error flag, which
     * checkError reports, so these forwards never raise the declared exception.
     */
    @Override
    public void print(boolean b) throws IOException
    {
        this.writer.print(b);
    }

    @Override
    public void print(char c) throws IOException
    {
        this.writer.print(c);
    }

    @Override
    public void print(int i) throws IOException
    {
        this.writer.print(i);
    }

    @Override
    public void print(long l) throws IOException
    {
        this.writer.print(l);
    }

    @Override
    public void print(float f) throws IOException
    {
        this.writer.print(f);
    }

    @Override
    public void print(double d) throws IOException
    {
        this.writer.print(d);
    }

    @Override
    public void print(char[] s) throws IOException
    {
        this.writer.print(s);
    }

    @Override
    public void print(String s) throws IOException
    {
        this.writer.print(s);
    }

    @Override
    public void print(Object obj) throws IOException
    {
        this.writer.print(obj);
    }

    @Override
    public void println() throws IOException
    {
        this.writer.println();
    }

    @Override
    public void println(boolean x) throws IOException
    {
        this.writer.println(x);
    }

    @Override
    public void println(char x) throws IOException
    {
        this.writer.println(x);
    }

    @Override
    public void println(int x) throws IOException
    {
        this.writer.println(x);
    }

    @Override
    public void println(long x) throws IOException
    {
        this.writer.println(x);
    }

    @Override
    public void println(float x) throws IOException
    {
        this.writer.println(x);
    }

    @Override
    public void println(double x) throws IOException
    {
        this.writer.println(x);
    }

    @Override
    public void println(char[] x) throws IOException
    {
        this.writer.println(x);
    }

    @Override
    public void println(String x) throws IOException
    {
        this.writer.println(x);
    }

    @Override
    public void println(Object x) throws IOException
    {
        this.writer.println(x);
    }

    /**
     * The only abstract write method the class must supply; the superclass's other write
     * overloads, such as write(String), route through it.
     */
    @Override
    public void write(char[] cbuf, int off, int len) throws IOException
    {
        this.writer.write(cbuf, off, len);
    }
}
