/*
 * Serves one page of a report as an HTML table over GET or POST. getReportData wraps the whole
 * request in the state module's doStartRequest and doEndRequest. In between it checks the
 * parameters and, when no one is logged in, logs in with user and pwd. It then opens the report,
 * runs the SimpleReportBO stored in session state under the report's client id, and passes the
 * requested page to dumpData. Every error path ends in fail, which writes the message as a
 * one-cell table instead of data.
 */
package com.galtanor.report;

import bof.framework.IRequestListener;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;

import com.galtanor.client.simplereport.ClientReportService;
import com.galtanor.client.simplereport.ClientReportView;
import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 取报表数据
 *
 */
public class GetReportDataServlet extends HttpServlet {
    /**
     * Shared by fail and the catch blocks of getReportData.
     */
    private static final Logger log = Logger.getLogger(GetReportDataServlet.class);
    private static final long serialVersionUID = 1L;

    /**
     * GET and POST are handled identically.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        getReportData(request,response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        getReportData(request,response);

    }

    /**
     * Reads r (report id, required), p (page index, default 0), n (rows per page, default 20) and
     * jos, where "true" in any letter case runs the report without subtotals.
     */
    private void getReportData(HttpServletRequest request,HttpServletResponse response) throws IOException{
        // doStartRequest is called before the try, so the finally block's doEndRequest always
        // pairs with it.
        IRequestListener requestListener = (IRequestListener) GaltaNorModule.getInstance().getStateModule();

        requestListener.doStartRequest(request);
        try {
            // Set before the first getParameter call, because the servlet container fixes the
            // parameter encoding when parameters are first read.
            request.setCharacterEncoding("GBK");
            String user = request.getParameter("user");
            String pwd = request.getParameter("pwd");
            String reportId = request.getParameter("r");

            String rowPerPage  = request.getParameter("n");
            String pageStr = request.getParameter("p");
            String jumpOverSubtotal = request.getParameter("jos");

            int page = 0;
            int maxRows = 20;
            if(StringUtil.isNullOrEmpty(reportId)){
                fail(request,response,"报表ID为空");
                return;
            }

            // Any integer is accepted, including negatives. A non-numeric value such as "2a" ends
            // the request with the page-number message.
            if (!StringUtil.isNullOrEmpty(pageStr)){
                try {
                    page = Integer.parseInt(pageStr);
                }catch (NumberFormatException ex){
                    fail(request,response,"页码错误");
                    return;
                }
            }

            if (! StringUtil.isNullOrEmpty(rowPerPage)){
                try {
                    maxRows = Integer.parseInt(rowPerPage);
                }catch (NumberFormatException ex){
                    fail(request,response,"每页行数错误");
                    return;
                }
            }
            // Login is only attempted when the user manager reports no logged user; otherwise user
            // and pwd are ignored.
            if(!GaltaNorModule.getInstance().getUserManagerModule().isLogged() ){
                if (!GaltaNorModule.getInstance().getUserManagerModule().login(user,pwd) ){
                    fail(request,response,"登录失败");
                    return;
                }
            }
            ClientReportService reportService = ClientReportService.getInstance();
            ClientReportView view = reportService.openQuery(reportId);
            String clientId = view.getClientId();
            // A null client id from openQuery means the report could not be opened, so no business
            // object exists to look up.
            if(clientId == null){
                fail(request,response,"打开报表失败");
                return;
            }
            // The page size is registered for this client id before the report is executed.
            reportService.setRowsPerPage(clientId, maxRows);

            // The business object is found in session state under the client id that openQuery
            // produced, and the cast assumes it is a SimpleReportBO.
            SimpleReportBO simpleReportBO = (SimpleReportBO) GaltaNorModule.getInstance().getStateModule().getSessionAttribute(clientId);
            // The subtotal setting is cleared only for this one execute call. The finally block
            // puts it back, so the stored object keeps its subtotals even when execute throws.
            if(jumpOverSubtotal != null && jumpOverSubtotal.equalsIgnoreCase("true")){
                SubtotalSetting sub = simpleReportBO.getSubtotalSetting();
                simpleReportBO.setSubtotalSetting(null);
                try{
                    simpleReportBO.execute();
                }finally {
                    simpleReportBO.setSubtotalSetting(sub);
                }
            }
            else{
                simpleReportBO.execute();
            }

            GridData gridData = simpleReportBO.getGridData(page);
            dumpData(request,response,reportService.getReportBean(clientId).getFields(),gridData);
            // The commit happens only after the whole page has been written; after that the HTTP
            // session is invalidated.
            GaltaNorModule.getInstance().getDaoModule().doCommit();
            request.getSession().invalidate();
        }catch (ServletException ex){
            log.error(ex.getMessage(),ex);
            return;
        }catch (IOException ex){
            log.error(ex.getMessage(),ex);
            try {
                fail(request, response,ex.getMessage());
            } catch (ServletException e) {
            }
            return;
        }catch (RuntimeException ex){
            log.error(ex.getMessage(),ex);
            try {
                fail(request,response,ex.getMessage());
            } catch (ServletException e) {
            }
            return ;
        }finally {
            GaltaNorModule.getInstance().getDaoModule().doRollback();
            requestListener.doEndRequest();
        }
    }

    /**
     * Writes a header row of field aliases, then one row per grid row. Fixed markup uses the
     * platform default charset, while report text is encoded as GBK to match the declared content
     * type.
     */
    private void dumpData(HttpServletRequest request,HttpServletResponse response,List<ReportField> fields,GridData gridData) throws IOException{
        response.setContentType("text/html; charset=GBK");
        OutputStream out = response.getOutputStream();
        out.write("<HTML>".getBytes());
        out.write("<HEAD>".getBytes());
        out.write("  <TITLE>GaltaNor Get Report Data</TITLE>".getBytes());
        out.write("  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">".getBytes());
        out.write("</HEAD>".getBytes());
        out.write("<BODY>".getBytes());

        out.write("<TABLE><TR>".getBytes());
        for(ReportField field: fields){
            out.write("<TD>".getBytes());
            out.write(StringUtil.replaceHTML(field.getAlias()).getBytes("GBK"));
            out.write("</TD>".getBytes());
        }
        out.write("</TR>".getBytes());

        for(List<CellData> row:gridData.getData()){
            out.write("<TR>".getBytes());
            for(CellData data:row){
                out.write("<TD>".getBytes());
                // Date and time cells use the display value, and numbers are written with
                // String.valueOf. Strings go through replaceHTML. Any type not listed writes
                // nothing, so its cell stays empty.
                switch (data.getType()){
                    case DATE:
                    case DATETIME:
                    case TIME:
                        out.write(StringUtil.nullToEmpty(StringUtil.replaceHTML(data.getDisplayValue())).getBytes("GBK"));
                        break;
                    case DOUBLE:
                        out.write(StringUtil.nullToEmpty(String.valueOf(data.getDoubleValue())).getBytes());
                        break;
                    case INTEGER:
                        out.write(StringUtil.nullToEmpty(String.valueOf(data.getIntValue())).getBytes());
                        break;
                    case STRING:
                        out.write(StringUtil.nullToEmpty(StringUtil.replaceHTML(data.getStringValue())).getBytes("GBK"));
                        break;
                }
                out.write("</TD>".getBytes());
            }
            out.write("</TR>".getBytes());
        }
        out.write("</TABLE>".getBytes());
        out.flush();
    }

    /**
     * Logs msg and writes the same head as dumpData plus a single cell holding msg. When called
     * from a catch block it can follow output that dumpData already wrote to the same stream.
     */
    private void fail(HttpServletRequest request,HttpServletResponse response,String msg) throws ServletException, IOException {
        log.error(msg);
        response.setContentType("text/html; charset=GBK");
        OutputStream out = response.getOutputStream();
        out.write("<HTML>".getBytes());
        out.write("<HEAD>".getBytes());
        out.write("  <TITLE>GaltaNor Get Report Data</TITLE>".getBytes());
        out.write("  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">".getBytes());
        out.write("</HEAD>".getBytes());
        out.write("<BODY>".getBytes());
        out.write("<TABLE><TR><TD>".getBytes());
        out.write(StringUtil.nullToEmpty(StringUtil.replaceHTML(msg)).getBytes("GBK"));
        out.write("</TD></TR>".getBytes());
        out.write("</TABLE>".getBytes());
        out.flush();

    }
}
