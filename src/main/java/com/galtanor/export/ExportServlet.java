/*
 * Serves POST requests that download a report held in the user's session, in the format named by
 * the type parameter. init builds one exporter per supported ExportType and reads the optional
 * file-name encodings. doPost binds the session and request to the state module, checks login,
 * records an ExportStatus, finds the report by clientId, sets download headers and hands the
 * response to the exporter. Failures become a script that shows an alert in the parent window. The
 * finally block always clears ExportStatus and closes reports marked for auto-close.
 */
package com.galtanor.export;

import bof.BOFException;
import bof.oltp.GaltaNorModule;
import bof.util.StringUtil;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.report.SimpleReportBO;
import com.galtanor.util.ExportType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 此Servlet的作用是导出表格结果<br/>
 * 当我们需要将报表结果保存为Cvs、Excel、文本文件等时，就需要使用到此servlet。<br/>
 * 
 */
public class ExportServlet extends HttpServlet{
	private static final long serialVersionUID = 5614479335580970167L;
	private static final Logger log = Logger.getLogger(ExportServlet.class);
	
	private Map<ExportType, Export> map = new HashMap<ExportType, Export>();
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		// Exporter instances are created once here and reused by every request.
		map.put(ExportType.CSV, new CSVExport());
		map.put(ExportType.EXCEL, new ExcelExport());
		map.put(ExportType.TXT, new TextExport());
		map.put(ExportType.MHT, new MHTExport());
		// Either parameter may be absent; doPost then skips that conversion step.
		this.fromEncoding = config.getInitParameter("From-Encoding");
		this.toEncoding = config.getInitParameter("To-Encoding");
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Must run before any getParameter call, or the parameters are decoded with the container
		// default.
		req.setCharacterEncoding("GBK");

		// Obtained up front so the error branches can write their message to the same stream.
		ServletOutputStream oos = resp.getOutputStream();
		
		String clientId = req.getParameter("clientId");
		SimpleReportBO report = null;
		try{
			// Exporters read the session through the state module, so this must happen before
			// export runs.
			GaltaNorModule.getInstance().getStateModule().setSession(req.getSession());
			GaltaNorModule.getInstance().getStateModule().setRequest(req);
			
			if(GaltaNorModule.getInstance().getStateModule().getCurrentUser() == null){
				throw new BOFException(GaltaNorErrorCode.CLIENT_USER_NOT_LOGIN);
			}
			
			ExportStatus status = new ExportStatus();
			GaltaNorModule.getInstance().getStateModule().setSessionAttribute("ExportStatus", status);
			
			String type = req.getParameter("type");
			ExportType exportType = null;
			Export exportEngin = null;
			try{
				// valueOf throws IllegalArgumentException for an unknown name, and a known type
				// with no exporter gets the same error code. A missing type parameter makes
				// valueOf throw NullPointerException, which falls to the generic Exception branch.
				exportType = ExportType.valueOf(type);
				exportEngin = map.get(exportType);
				if(exportEngin== null){
					throw new BOFException(GaltaNorErrorCode.EXPORT_TYPE_ERROR).setDetail(type);
				}
			}catch(IllegalArgumentException ex){
				throw new BOFException(GaltaNorErrorCode.EXPORT_TYPE_ERROR).setDetail(type);
			}
			report = (SimpleReportBO)GaltaNorModule.getInstance().getStateModule().getSessionAttribute(clientId);
			if(report == null){
				throw new BOFException(GaltaNorErrorCode.EXPORT_REPORT_NOT_FOUND);
			}

			String name = report.getAlias();
			if(StringUtil.isNullOrEmpty(name)){
				name = "新建报表";
			}
			// Re-encodes the file name. The bytes are taken in fromEncoding, or the platform
			// default if it is unset, then decoded with toEncoding, or the platform default if
			// that is unset.
			byte[] buff = name.getBytes();
			if(!StringUtil.isNullOrEmpty(fromEncoding)){
				buff = name.getBytes(fromEncoding);
			}
			name = new String(buff);
			if(!StringUtil.isNullOrEmpty(toEncoding)){
				name = new String(buff, toEncoding);
			}
			resp.setContentType(exportType.getContentType());
			resp.setHeader("Content-Disposition", "attachment;filename="+name+"."+exportType.getExtension());
			// Makes the target encoding available to the exporter through the request.
			req.setAttribute("toEncoding", toEncoding);
			exportEngin.export(req, resp, report);
			resp.flushBuffer();

		}catch(BOFException e){
			log.error("Error in export", e);
			resp.setHeader("Content-Disposition", "");
			resp.setContentType("text/plain; charset=GBK");
			
			String msg = e.getMsg();
			if (msg != null){
				// Puts a backslash before each single quote and newline so the text stays inside
				// the quoted script string; for example it's becomes it\'s.
				msg = msg.replaceAll("('|\n)", "\\\\$0");
			}
			oos.write(("<script>parent.alert('导出失败：" + msg + "', '导出失败');</script>")
					.getBytes("GBK"));
			return;
		}catch(Exception e){
			log.error("Error in export", e);
			resp.setHeader("Content-Disposition", "");
			resp.setContentType("text/plain; charset=GBK");
			
			String msg = e.getMessage();
			if (msg != null){
				msg = msg.replaceAll("('|\n)", "\\\\$0");
				String nullParamMsg = GaltaNorErrorCode.EXPR_PARAME_NULL_VALUE.toString();
				// Messages containing the null-parameter error text are replaced with a fixed
				// notice.
				if (msg.indexOf(nullParamMsg)>-1){
					msg = "表达式参数值为空，不能导出！";
				}
			} 
			oos.write(("<script>parent.alert('导出失败：" + msg + "', '导出失败');</script>")
					.getBytes("GBK"));
			return;
		}catch(NoClassDefFoundError e){
			log.error("Error in export", e);
			resp.setHeader("Content-Disposition", "");
			resp.setContentType("text/plain; charset=GBK");
			String msg = e.getMessage();
			if (msg != null){
				msg = msg.replaceAll("('|\n)", "\\\\$0");
			}
			oos.write(("<script>parent.alert('导出失败，可能是所需要的类未找到：" + msg + "', '导出失败');</script>")
					.getBytes("GBK"));
			return;
		}finally{
			//把动态导出执行报表删除掉
			if (report != null && report.isAutoCloseAfterExported()){
				report.close();
				GaltaNorModule.getInstance().getStateModule().removeSessionAttribute(clientId);
			}
			GaltaNorModule.getInstance().getStateModule().removeSessionAttribute("ExportStatus");
		}		
	}
	
	private String fromEncoding;
	private String toEncoding;
}
