/*
 * Reuses CSVExport's behaviour but reports TXT as its export type.
 */
package com.galtanor.export;

import com.galtanor.util.ExportType;

public class TextExport extends CSVExport {
    
	@Override
	public ExportType getExportType(){
		return ExportType.TXT;
	}
	
}
