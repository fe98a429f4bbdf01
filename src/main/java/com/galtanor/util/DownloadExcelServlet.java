/*
 * Handles a POST that sends a session-held query's Excel template back as an .xls attachment. Each
 * request is bracketed by the state module's start and end hooks. It requires a logged-in user and
 * finds the query object in session by the bvClientId parameter. The file name is the query alias,
 * or a fixed default, re-encoded through the configured encodings. Failures are logged and
 * answered with a script that calls alert on the parent window instead of a file.
 */
package com.galtanor.util;

import bof.BOFException;
import bof.framework.IRequestListener;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.metadata.BusinessViewBO;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class DownloadExcelServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(DownloadExcelServlet.class);

    /**
     * Charset names read from servlet init parameters; when either is null or empty, that side of
     * the file-name re-encoding uses the platform default charset.
     */
    private String fromEncoding;
    private String toEncoding;

    @Override
    public void init(ServletConfig config) throws ServletException
    {
        fromEncoding = config.getInitParameter("From-Encoding");
        toEncoding = config.getInitParameter("To-Encoding");
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        ServletOutputStream oos = response.getOutputStream();
        IRequestListener requestListener = (IRequestListener) GaltaNorModule.getInstance().getStateModule();
        // Started before the try so the finally block always pairs it with doEndRequest, even when
        // a check throws.
        requestListener.doStartRequest(request);
        try
        {
            request.setCharacterEncoding("GBK");
            if (GaltaNorModule.getInstance().getStateModule().getCurrentUser() == null)
            {
                throw new BOFException(GaltaNorErrorCode.CLIENT_USER_NOT_LOGIN);
            }
            String bvClientId = request.getParameter("bvClientId");
            BusinessViewBO bvBO = (BusinessViewBO) GaltaNorModule.getInstance().getStateModule().getSessionAttribute(bvClientId);
            if (bvBO == null)
            {
                throw new BOFException(GaltaNorErrorCode.BUSINESSVIEW_VIEW_DELETED);
            }
            String name = bvBO.getAlias();
            if (StringUtil.isNullOrEmpty(name))
            {
                name = "可视化查询模板";
            }
            // Example: with From-Encoding GBK and To-Encoding ISO-8859-1, the alias is encoded as
            // GBK bytes, and each byte then becomes one Latin-1 character in the header.
            byte buff[] = (StringUtil.isNullOrEmpty(this.fromEncoding) ? name.getBytes() : name.getBytes(this.fromEncoding));
            name = (StringUtil.isNullOrEmpty(this.toEncoding) ? new String(buff) : new String(buff, this.toEncoding));
            response.setHeader("Content-Disposition", "attachment;filename=" + name + ".xls");
            InputStream excelTemplateStream = bvBO.getExcelTemplate();
            // With no template stream, no body is written and only the headers are flushed.
            if (excelTemplateStream != null)
            {
                HSSFWorkbook wb = new HSSFWorkbook(excelTemplateStream);
                wb.write(oos);
                oos.close();
            }
            response.flushBuffer();
        }
        catch (BOFException e)
        {
            log.error("Error in download", e);
            // The attachment header is blanked and the content type switched so the error script
            // goes out as text rather than as a file.
            response.setHeader("Content-Disposition", "");
            response.setContentType("text/plain; charset=GBK");
            oos.write(("<script>parent.alert('下载失败：" + escapeScript(e.getMsg()) + "', '下载失败');</script>").getBytes("GBK"));
        }
        catch (Exception e)
        {
            log.error("Error in download", e);
            response.setHeader("Content-Disposition", "");
            response.setContentType("text/plain; charset=GBK");
            oos.write(("<script>parent.alert('下载失败：" + escapeScript(e.getMessage()) + "', '下载失败');</script>").getBytes("GBK"));
        }
        catch (NoClassDefFoundError e)
        {
            // NoClassDefFoundError is an Error, not an Exception, so the branch above does not
            // catch it.
            log.error("Error in download", e);
            response.setHeader("Content-Disposition", "");
            response.setContentType("text/plain; charset=GBK");
            oos.write(("<script>parent.alert('下载失败，可能是所需要的类未找到：" + escapeScript(e.getMessage()) + "', '下载失败');</script>").getBytes("GBK"));
        }
        finally
        {
            requestListener.doEndRequest();
        }
    }

    /**
     * 转义后可安全放入单引号包围的脚本字符串中；null 原样返回
     */
    private static String escapeScript(String text)
    {
        if (text == null)
        {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled again; '<' becomes \x3c so no literal '<' reaches the script text.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3c");
    }
}
