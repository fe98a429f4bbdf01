/*
 * Handles a multipart upload POST: it checks that a user is logged in, splits the parts into the
 * "type" form field and the uploaded files, and passes both to the catalog tree module's
 * importByType. The whole import runs as one unit of work on the DAO module. It commits on
 * success, rolls back on any exception, and always answers with plain text.
 */
package bof.catalogtree;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

import bof.BOFException;
import bof.framework.Framework;
import bof.repository.IDAOModule;
import bof.state.IStateModule;

/**
 * 上传导入（multipart：字段 type 与文件）：交给资源树登记的导入器（Importer.importByType），要已登录；
 * 回答 OK 或错误信息（状态 500）。
 */
public class ImportServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(ImportServlet.class);

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		IStateModule state = (IStateModule) Framework.getInstance().getModule("StateModule");
		IDAOModule dao = (IDAOModule) Framework.getInstance().getModule("DAOModule");
		// The state module must see this request before getCurrentUser can read the logged-in user
		// from it.
		state.setRequest(request);
		String answer = "OK";
		try {
			// A missing user becomes a BOFException so it goes through the same rollback and 500
			// path as any other failure.
			if (state.getCurrentUser() == null) {
				throw new BOFException(CatalogTreeErrorCode.NO_PERMISSION);
			}
			ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
			// Part headers are decoded as GBK, so file names sent in that encoding come through
			// unchanged.
			upload.setHeaderEncoding("GBK");
			String type = null;
			List<FileItem> files = new ArrayList<FileItem>();
			// Any other form field is ignored. If "type" appears more than once, the last value
			// wins; if it never appears, type stays null and is passed on as null.
			for (Object item : upload.parseRequest(request)) {
				FileItem file = (FileItem) item;
				if (!file.isFormField()) {
					files.add(file);
				} else if (file.getFieldName().equals("type")) {
					type = file.getString();
				}
			}
			// The FileItem objects travel as a plain Object[]; an importer has to cast them back.
			CatalogTreeModule.getInstance().importByType(type, files.toArray());
			dao.doCommit();
		} catch (Exception e) {
			log.error("Import failed.", e);
			// Rolling back here undoes whatever the importer wrote before it failed.
			dao.doRollback();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			// String.valueOf turns a null exception message into the text "null" instead of
			// throwing.
			answer = String.valueOf(e.getMessage());
		}
		response.setContentType("text/plain; charset=UTF-8");
		response.getWriter().write(answer);
	}
}
