/*
 * Stores a grid's rows of cells in a report's stored result and reads them back. doSerial turns
 * the rows into Java-serialized bytes, then MIME Base64 text, then a saved Report. doUnserial
 * reverses each step into the given GridData. Both look up the report by id, so doUnserial needs a
 * result stored earlier by doSerial for that id.
 */
package com.galtanor.util;

import com.galtanor.querydata.CellData;
import com.galtanor.querydata.GridData;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.Report;
import com.galtanor.repository.ReportDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.apache.log4j.Logger;

import java.util.Base64;

public class ReportDumpHelper {

	private static final Logger log = Logger.getLogger(ReportDumpHelper.class);
	
	/**
	 * The MIME encoder breaks long output into lines, and the matching MIME decoder skips those
	 * line breaks when reading.
	 */
	private static Base64.Encoder encoder = Base64.getMimeEncoder();
	private static Base64.Decoder decoder = Base64.getMimeDecoder();
	
	public static void doSerial(GridData gd, String reportId){
		ReportDAO dao = GaltaNorDAOFactory.getReportDAO();
		Report report = dao.load(reportId);
		
		
		List<List<CellData>> data = gd.getData();
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(data);
			oos.close();
		} catch (IOException e) {
			// A serialization failure, such as a cell that cannot be serialized, is rethrown
			// unchecked before anything is written to the report.
			throw new RuntimeException(e);
		}
		
		byte[] bytes = baos.toByteArray();
		
		String resultToStore = encoder.encodeToString(bytes);

		report.setStoredResult(resultToStore);
		dao.save(report);
	}

	private static void saveToFile(GridData gd) {
		try {
			FileOutputStream fos = new FileOutputStream("c:\\temp.bin");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(gd.getData());
			oos.close();
		} catch (FileNotFoundException e) {
			// Failures here are only logged and never reach the caller.
			log.error("Error", e);
		} catch (IOException e) {
			log.error("Error", e);
		}
	}
	
	public static void doUnserial(GridData gd, String reportId){
		
		ReportDAO dao = GaltaNorDAOFactory.getReportDAO();
		Report report = dao.load(reportId);

		String storedResult = report.getStoredResult();

		List<List<CellData>> data = null;
		
		try {
			byte[] bytes = decoder.decode(storedResult);
			
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

			ObjectInputStream ois = new ObjectInputStream(bais);
			data = (List<List<CellData>>)ois.readObject();
			ois.close();
		} catch (Exception e){
			// Decoding, stream, class-lookup and cast errors all surface as one RuntimeException,
			// and gd keeps its old data.
			throw new RuntimeException(e);
		}
		
		gd.setData(data);
	}
}
