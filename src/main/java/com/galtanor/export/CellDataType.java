package com.galtanor.export;

/**
 * 单元格的数据类型，由于Cell没有记录这个值，需要知道所处理的Cell是通过该值来判断的<br/>
 * 以下两个值应和POI中的值进行区别，避免重复
 * 
 *
 */
enum CellDataType{
	/**
	 * FreeQuery处理的公式,这里的公式不再是POI公式，而是由FreeQuery处理的FreeQuery语法公式
	 */
    FQ_FORMULA,
    /**
     * 普通文本的数据，会转换为Excel表达式中的文本
     */
    FQ_NORMAL
}
