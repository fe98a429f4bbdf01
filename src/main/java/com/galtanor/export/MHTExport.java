/*
 * Packs the report page and its styles, scripts, images and chart files into one multipart/related
 * MIME message, which is the MHT format, and writes it as the response body. The HTML comes from
 * the param request parameter or, when that is absent, from the client report service with its
 * formula bar stripped. Each resource is read from the web application's /vision/ folder. Every
 * part carries a Content-Location under one shared base, so links in the HTML resolve to the
 * bundled parts.
 */
package com.galtanor.export;

import bof.BOFException;
import bof.oltp.GaltaNorModule;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.client.simplereport.ClientReportService;
import com.galtanor.report.SimpleReportBO;
import com.galtanor.util.ExportType;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 把SimpleReport导出为Mht格式的文件
 * 
 *
 */
public class MHTExport extends Export{

	@Override
	public void export(HttpServletRequest req, HttpServletResponse resp,
			SimpleReportBO report) throws IOException {
		try{
			// A null session is enough here, because the message is only built and serialized,
			// never sent.
			MimeMessage msg = new MimeMessage((Session)null);
			MimeMultipart content = new MimeMultipart("related"); //$NON-NLS-1$
			msg.setContent(content);
			MimeBodyPart part = new MimeBodyPart();
			part.setHeader("Content-Type", "text/html;charset=GBK"); //$NON-NLS-1$ //$NON-NLS-2$
			// importFile gives each resource this same prefix, so relative paths in the page map
			// onto their parts.
			part.setHeader("Content-Location", "http://localhost:8080/galtanor/vision/Export.html"); //$NON-NLS-1$ //$NON-NLS-2$
			//前台返回的HTML
			String clientId = req.getParameter("clientId");
			String param = req.getParameter("param");
			// HTML supplied by the client takes priority over rendering the report by clientId.
			if (param == null){
				param = getSimpleReportHTML(clientId);
			}
			
			part.setContent(param, "text/html;charset=GBK"); //$NON-NLS-1$
			content.addBodyPart(part);
			// A missing resource throws IllegalArgumentException, which is not a
			// MessagingException and so leaves this method unwrapped.
			importFile(content, "js/galtanor/chart/FusionCharts.js", "text/javascript;charset=GBK"); //$NON-NLS-1$ //$NON-NLS-2$
			importFile(content, "css/querygrid.css", "text/css;charset=GBK"); //$NON-NLS-1$ //$NON-NLS-2$
			importFile(content, "css/dropdowncontrol.css", "text/css;charset=GBK"); //$NON-NLS-1$ //$NON-NLS-2$
			importFile(content, "css/dragTable.css", "text/css;charset=GBK"); //$NON-NLS-1$ //$NON-NLS-2$
			importFile(content, "css/popupmenu.css", "text/css;charset=GBK"); //$NON-NLS-1$ //$NON-NLS-2$
			importFile(content, "css/base.css", "text/css;charset=GBK"); //$NON-NLS-1$ //$NON-NLS-2$
			importFile(content, "img/querygrid/OrderBy.gif", "image/gif"); //$NON-NLS-1$
			importFile(content, "img/querygrid/OrderAsc1.gif", "image/gif"); //$NON-NLS-1$
			importFile(content, "img/querygrid/OrderDesc1.gif", "image/gif"); //$NON-NLS-1$
			importFile(content, "img/querygrid/opProps.gif", "image/gif"); //$NON-NLS-1$
			importFile(content, "img/querygrid/opFilter.gif", "image/gif"); //$NON-NLS-1$
			importFile(content, "img/querygrid/opDelete.gif", "image/gif"); //$NON-NLS-1$
			importFile(content, "img/querygrid/opFormula.gif", "image/gif"); //$NON-NLS-1$
			importFile(content, "charts/MSColumn3DLineDY.swf","application/x-shockwave-flash"); //$NON-NLS-1$ //$NON-NLS-2$
			importFile(content, "charts/MSColumnLine3D.swf", "application/x-shockwave-flash"); //$NON-NLS-1$ //$NON-NLS-2$
			importFile(content, "charts/MSLine.swf", "application/x-shockwave-flash"); //$NON-NLS-1$ //$NON-NLS-2$
			importFile(content, "charts/Pie2D.swf", "application/x-shockwave-flash"); //$NON-NLS-1$ //$NON-NLS-2$
			importFile(content, "charts/StackedColumn3D.swf", "application/x-shockwave-flash"); //$NON-NLS-1$ //$NON-NLS-2$
			// writeTo serializes the headers and all parts, which together form the MHT file.
			msg.writeTo(resp.getOutputStream());
			
		}catch(MessagingException e){
			throw new BOFException(GaltaNorErrorCode.EXPORT_ERROR, e);
		}
	}
	
	private void importFile(MimeMultipart content, String fileName, String contentType) throws MessagingException, IOException{
		MimeBodyPart part = new MimeBodyPart();
		part.setHeader("Content-Type", contentType); //$NON-NLS-1$
		part.setHeader("Content-Location", "http://localhost:8080/galtanor/vision/" + fileName); //$NON-NLS-1$ //$NON-NLS-2$
		// Needs the session that ExportServlet stores in the state module before it calls export.
		InputStream is = GaltaNorModule.getInstance().getStateModule()
			.getSession().getServletContext().getResourceAsStream("/vision/"+fileName); //$NON-NLS-1$
		if (is == null) {
			throw new IllegalArgumentException("Stream is null " + fileName); //$NON-NLS-1$
		}
		// ByteArrayDataSource reads the whole stream into memory.
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(is, contentType)));
		content.addBodyPart(part);
	}

	@Override
	public ExportType getExportType() {
		return ExportType.MHT;
	}

	private String getSimpleReportHTML(String clientId){
		String gridHeader = ClientReportService.getInstance().getReportHTML(clientId);
		//去掉公式栏
		gridHeader = gridHeader.replaceAll("<DIV>\\s*<input.*?</DIV>", "");
		return gridHeader;
	}
}
