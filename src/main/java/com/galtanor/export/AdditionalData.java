package com.galtanor.export;

/**
 * 表示在固定的位置添加的数据<br/>
 * 这个数据可以是公式或是一般的文本数据。<br/>
 * 添加的位置由row和col进行定位<br/>
 * 
 */
class AdditionalData{
    
	/**
	 * 数据出现的行号
	 */
    int row;
    
    /**
     * 数据出现的列号
     */
    short col;
    
    /**
     * 数据的类型
     */
    CellDataType cellDataType;
    
    /**
     * 数据的值<br/>
     */
    String value;
}
