/*
 * Attaches an uploaded Excel template and a layout define to a business view held in the user's
 * session. doPost binds the request and session to the shared state module, rejects users who are
 * not logged in, then walks the parsed multipart parts. The file part named excelTemplate supplies
 * the template bytes, and any plain form field names the session attribute holding the view. The
 * view's own define replaces the built-in XML when it can be read. The browser gets a script
 * calling parent.dialog.finishedUpLoad, with the error quoted by toScriptString on failure.
 */
package com.galtanor.util;

import bof.BOFException;
import bof.oltp.GaltaNorModule;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.metadata.BusinessViewBO;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

/**
 * The servlet for uploading excel file.
 * 
 *
 */
public class UploadExcelServlet extends HttpServlet {

	private static final Logger log = Logger.getLogger(UploadExcelServlet.class);
	
	/** Version. */
	private static final long serialVersionUID = 1L;
       

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		
		ServletOutputStream sos = response.getOutputStream();		
		
		FileItemFactory  factory = new DiskFileItemFactory ();
		 
		ServletFileUpload upload = new ServletFileUpload(factory);
		      upload.setHeaderEncoding("GBK"); 
		BusinessViewBO bv               = null;
		String excelDefineStr			= null;
		byte [] excelTemplate  			= null;
		try {
			// Session and request are bound first so that the login check and the later session
			// lookup of the view both go through the same state module.
			GaltaNorModule.getInstance().getStateModule().setSession(request.getSession());
			GaltaNorModule.getInstance().getStateModule().setRequest(request); 
			
			if(GaltaNorModule.getInstance().getStateModule().getCurrentUser() == null) {
				throw new BOFException(GaltaNorErrorCode.CLIENT_USER_NOT_LOGIN);
			}
			
			List items = upload.parseRequest(request);
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                FileItem item = (FileItem) iter.next();      
                if( !item.isFormField()) {
                     if(item.getFieldName().equals("excelDefine")){
                    	 // an uploaded excel define is ignored
                     }   
                     else if(item.getFieldName().equals("excelTemplate")){
                    	 excelTemplate = item.get();
                     }          
               
                } 
                else {
                	// Each form field's value is used as a session attribute name, so when several
                	// form fields arrive the last one parsed decides bv.
                	String bvClientId = item.getString();
                	bv = (BusinessViewBO) GaltaNorModule.getInstance().getStateModule().getSessionAttribute(bvClientId);
                }
            }
            
            // default define, used when the business view has none
            excelDefineStr ="<?xml version=\"1.0\" encoding=\"GBK\" ?>" +
   					"<xls>" +
   					"<fixed>" +
   					"<formula row=\"0\" col=\"0\" value=\"CurrentReportName\" />" +
   					" </fixed>" +
   					"<body field-data-start-row=\"5\">" +
   					"<field-header row=\"3\" col=\"0\" type=\"FIELD-ORDER\" value=\"0\" />" +
   					"</body>" +
   					"<tail tail-start-row=\"8\">" +
   					"<normal-data row=\"9\" col=\"0\" value=\"审核人\" />" +
   					"</tail>" +
   					"</xls>";
            // Any failure while reading the view's own define leaves the default string in place.
            try {
            	excelDefineStr = new String(bv.getExcel().getExcelDefine());
            }
            catch (Exception e) {
			}
        	bv.setExcelTemplateDefine(excelTemplate, excelDefineStr.getBytes());
			sos.write("<script>parent.dialog.finishedUpLoad(true,'上传成功')</script>".getBytes());
		}
		catch (Exception e) {
			
			log.error("Error", e);
			
			// The error path declares an HTML page in GBK so the declared charset matches the
			// bytes written below.
			response.setHeader("Content-Disposition", "");
			response.setContentType("text/html; charset=GBK");
			sos.write(("<script>parent.dialog.finishedUpLoad(true,"+toScriptString(e.getMessage())+");</script>").getBytes("GBK"));
		}
	}

	/**
	 * Quotes a message as a javascript string literal that is safe inside a script tag.
	 */
	private static String toScriptString(String message) {
		if (message == null) {
			return "null";
		}
		// Backslash is escaped first so the backslashes added for quotes and line breaks are not
		// doubled. Angle brackets become \x3c and \x3e so a message cannot close the script tag;
		// for example, it's<b> becomes 'it\'s\x3cb\x3e'.
		return "'" + message.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n")
				.replace("<", "\\x3c").replace(">", "\\x3e") + "'";
	}
}
