/*
 * Contract for the macro modules and macro guides attached to a resource. It lists them by
 * resource id and writes them into an export document through a SAX TransformerHandler. It reads
 * them back from DOM elements, and it gives a resource's macro script text and the resource ids a
 * script refers to.
 */
package bof.macro;

import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 宏服务：资源上的宏模块与宏向导的读取、导出与导入.
 */
public interface IMacroService {

	List<? extends IMacroModule> getMacroModulesByResId(String resId);

	/**
	 * 把宏模块写为导出文件中的一个元素.
	 */
	void createMacroModuleElement(IMacroModule module, TransformerHandler handler) throws SAXException;

	List<? extends IMacroGuide> getMacroGuidesByResId(String resId);

	/**
	 * 把宏向导写为导出文件中的一个元素.
	 */
	void createMacroGuideElement(IMacroGuide guide, TransformerHandler handler) throws SAXException;

	/**
	 * 导入导出文件中的一个宏模块元素.
	 */
	void importMacroModule(Element element);

	/**
	 * 导入导出文件中的一个宏向导元素.
	 */
	void importMacroGuide(Element element);

	/**
	 * 资源上所有宏的脚本内容.
	 */
	String getMacroContentByResourceId(String resId);

	/**
	 * 宏脚本中引用到的资源id.
	 */
	List<String> getResourceIdsFromContent(String content);
}
