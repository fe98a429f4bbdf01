/*
 * Entity that holds an Excel template file and its definition for one BusinessView, each as Base64
 * text in a CLOB column of t_exceltemplate. Hibernate persists the two Base64 string properties.
 * The transient byte-array accessors convert to and from that text on every call, so callers can
 * work with raw bytes.
 */
package com.galtanor.repository;

import java.io.Serializable;
import java.util.Base64;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

/**
 * 业务视图的 Excel 模板与其定义，以 Base64 文本存放
 */
@Entity
@Table(name = "t_exceltemplate")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class ExcelTemplate implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private BusinessView view;
	private String excelTemplateBase64;
	private String excelDefineBase64;

	@Id
	@Column(name = "c_templateid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Lazy many-to-one, so getView may return a proxy, and reading that proxy needs an open
	 * session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "c_viewid")
	public BusinessView getView() {
		return view;
	}

	public void setView(BusinessView view) {
		this.view = view;
	}

	@Column(name = "c_exceltemplate")
	@Type(type = "bof.repository.StringClobType")
	public String getExcelTemplateBase64() {
		return excelTemplateBase64;
	}

	public void setExcelTemplateBase64(String excelTemplateBase64) {
		this.excelTemplateBase64 = excelTemplateBase64;
	}

	@Column(name = "c_exceldefine")
	@Type(type = "bof.repository.StringClobType")
	public String getExcelDefineBase64() {
		return excelDefineBase64;
	}

	public void setExcelDefineBase64(String excelDefineBase64) {
		this.excelDefineBase64 = excelDefineBase64;
	}

	@Transient
	public byte[] getExcelTemplate() {
		// Decodes the text again on each call and returns a fresh array. Changes to that array
		// reach the stored text only when it is passed back to setExcelTemplate.
		return decode(excelTemplateBase64);
	}

	public void setExcelTemplate(byte[] excelTemplate) {
		// Replaces the Base64 text; for example, the bytes {1, 2, 3} become "AQID".
		this.excelTemplateBase64 = encode(excelTemplate);
	}

	@Transient
	public byte[] getExcelDefine() {
		return decode(excelDefineBase64);
	}

	public void setExcelDefine(byte[] excelDefine) {
		this.excelDefineBase64 = encode(excelDefine);
	}

	private static String encode(byte[] data) {
		// The basic encoder writes no line breaks. Null maps to null, so passing null clears the
		// column.
		return data == null ? null : Base64.getEncoder().encodeToString(data);
	}

	private static byte[] decode(String text) {
		// The MIME decoder skips line separators, so stored text that was wrapped into lines still
		// decodes. Text written by encode has no line breaks.
		return text == null ? null : Base64.getMimeDecoder().decode(text);
	}
}
