/*
 * Static XML helpers for the camera protocol. serialize walks a CgiRequest tree without recursion
 * and writes it through Android's XmlSerializer, and parseXml turns a reply string into a DOM
 * Document. The get helpers pull text out of that Document by tag name, with null or 0 as the
 * fallback, while extractTagValues works on raw text instead of a DOM. Parse failures leave
 * parseXml as IOException, which WifiXmlProcess.dispatchMessage turns into a DisconnectEvent; the
 * lookup helpers report problems only through the log.
 */
package app.camera.settings;

import android.util.Xml;

import app.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 本类提供与XML处理相关的一系列常用函数
 * 
 * 
 */

public class XmlUtil {
    /**
     * While this is false, logXml drops its messages, which keeps the per-node trace of serialize
     * out of the log; log below always writes.
     */
    private static boolean debugXml = false;
    

    @SuppressWarnings("unused")
    private static void logXml(String msg, int level) {
        if(debugXml == false){
            return;
        }
        Logger.log(msg, level);
    }

    private static void log(String msg, int level) {
        Logger.log(msg, level);
    }
    /**
     * 序列化XML
     * cgiRequest为根节点，类型0为element节点，类型1为文本节点
     * 
     * @param cgiRequest 根节点
     * @return XML字符串，输入不合法时返回null
     */
    public static String serialize(CgiRequest cgiRequest) {
        // Stays null if the serializer throws IOException, so that failure also returns null.
        String xmlData = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);

            serializer.startDocument("UTF-8", null);

            CgiRequest currentRequest = cgiRequest;
            
            CgiRequest childCgiRequest = currentRequest.getFirstChild();

            // A root with no children must be a text node (type 1) and is written as a single
            // element holding its value; any other type is rejected with null.
            if (childCgiRequest == null) {
                if (cgiRequest.getType() == 1) {
                    serializer.startTag(null, cgiRequest.name);

                    if (cgiRequest.value != null) {
                        serializer.text(cgiRequest.value);
                    }

                    serializer.endTag(null, cgiRequest.name);

                    serializer.endDocument();

                    serializer.flush();
                    StringBuilder sb = new StringBuilder();
                    sb.append(writer.toString());
                    return sb.toString();

                } else {
                    log("ERROR!! format wrong!", 0);
                    return null;
                }
            }

            logXml("Pa:" + cgiRequest.name, 2);
            logXml("Chi:" + childCgiRequest.name, 2);
            // From here on, currentRequest is the element whose tag is open and childCgiRequest is
            // the next node to write inside it; a null child means currentRequest is finished.
            serializer.startTag(null, cgiRequest.name);

            logXml("-----------ST >:" + cgiRequest.name, 2);
            CgiRequest sibingCgiRequest = null;

            currentRequest = cgiRequest;

            while (currentRequest != null) {
                if (childCgiRequest != null) {

                    // An element node (type 0) is opened and the walk descends into it. An element
                    // with no first child is illegal input, and the whole result becomes null even
                    // though some tags were already written.
                    if (childCgiRequest.getType() == 0) {
                        serializer.startTag(null, childCgiRequest.name);

                        logXml("-----------ST >:" + childCgiRequest.name, 2);
                        sibingCgiRequest = childCgiRequest.getFirstChild();
                        if (sibingCgiRequest == null) {
                            log("ERROR!! input is illegal!!! current node is element, but no child", 0);
                            return null;
                        }

                        logXml("Pa:" + childCgiRequest.name, 2);
                        logXml("Chi:" + sibingCgiRequest.name, 2);
                        currentRequest = childCgiRequest;
                        childCgiRequest = sibingCgiRequest;
                    } else {
                        serializer.startTag(null, childCgiRequest.name);

                        if (childCgiRequest.value != null) {
                            serializer.text(childCgiRequest.value);
                        }

                        serializer.endTag(null, childCgiRequest.name);

                        logXml("-----------ST >:" + childCgiRequest.name, 2);
                        logXml("-----------VA >:" + childCgiRequest.value, 2);
                        logXml("-----------ED >:" + childCgiRequest.name, 2);
                        // The next node to write comes from currentRequest.getNextSibling() rather
                        // than from the leaf itself; a null result makes the next pass close
                        // currentRequest.
                        childCgiRequest = currentRequest.getNextSibling();
                        if (childCgiRequest != null) {
                            logXml("Chi:" + childCgiRequest.name, 2);
                        }
                    }
                } else {
                    logXml("Chi ; null", 2);
                    // Closing the root ends the walk. For any other element, the next node comes
                    // from its parent's getNextSibling().
                    serializer.endTag(null, currentRequest.name);
                    logXml("-----------ED >:" + currentRequest.name, 2);

                    if (currentRequest == cgiRequest) {
                        logXml("finally", 2);
                        break;
                    }

                    sibingCgiRequest = currentRequest.parent.getNextSibling();

                    // With nothing left at this level, the walk moves up one element and loops
                    // with a null child, so that parent is closed on the next pass.
                    if (sibingCgiRequest == null) {
                        if (currentRequest != cgiRequest) {
                            currentRequest = currentRequest.getParent();
                            logXml("Pa:" + currentRequest.name, 2);
                        }
                        continue;
                    } else {
                        logXml("Pa:" + sibingCgiRequest.name, 2);
                    }

                    // A text node found on the way up goes to the leaf branch with its parent as
                    // the open element. An element is opened and entered, and again must have a
                    // first child.
                    if (sibingCgiRequest.getType() == 1) {
                        currentRequest = sibingCgiRequest.getParent();
                        logXml("Chi:" + sibingCgiRequest.name, 2);
                        logXml("Pa:" + currentRequest.name, 2);
                        childCgiRequest = sibingCgiRequest;
                    } else {
                        serializer.startTag(null, sibingCgiRequest.name);
                        logXml("-----------ST >:" + sibingCgiRequest.name, 2);

                        childCgiRequest = sibingCgiRequest.getFirstChild();
                        if ((childCgiRequest == null)) {
                            log("ERROR!! input is illegal!!! element no next item", 0);
                            return null;
                        }
                        logXml("Chi:" + childCgiRequest.name, 2);
                        logXml("Pa:" + sibingCgiRequest.name, 2);
                        currentRequest = sibingCgiRequest;
                    }
                }
            }

            serializer.endDocument();

            serializer.flush();

            xmlData = writer.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return xmlData;
    }

    /**
     * 对输入document搜索解析targetModeTag内容，然后targetValueTag标签的内容
     * 格式说明: 例如<af_mode><mode></mode></af_mode>
     * 其中"af_mode" 就是targetModeTag"mode"就是targetValueTag
     * 如果没有找到对应的标签，或者找到的element没有内容，都是返回null
     * 
     * @param document the input document
     * @param targetModeTag mode tag
     * @param targetValueTag target value tag
     * @return the value, or null.
     */
    public static String getNestedValue(Document document, String targetModeTag, String targetValueTag) {

        // getElementsByTagName searches all descendants in document order, so only the first
        // matching mode tag is used, and the value tag may sit at any depth below it. An absent
        // tag gives an empty list, which the item(0) check catches.
        NodeList modeList = document.getElementsByTagName(targetModeTag);

        if (modeList == null) {
            log("ERROR!! can't find targetModeTag " + targetModeTag, 0);
            return null;
        }

        Element modeNode = (Element) modeList.item(0);
        if (modeNode == null) {
            log("ERROR!! targetModeTag" + targetModeTag + " no element ", 0);
            return null;
        }

        NodeList valueList = modeNode.getElementsByTagName(targetValueTag);
        if (valueList == null) {
            log("ERROR!! can't find targetValueTag" + targetValueTag, 0);
            return null;
        }

        Element valueNode = (Element) valueList.item(0);
        if (valueNode == null) {
            log("ERROR!! targetModeTag" + targetValueTag + " no element ", 0);
            return null;

        }
        // Only the first child node is returned. For <cf_sound><val>1</val></cf_sound> with tags
        // cf_sound and val the result is "1"; an empty <val/> gives null, and a first child that
        // is an element gives that element's null node value.
        if (valueNode.getChildNodes().item(0) == null) {
            log("ERROR!! valueElement.getChildNodes().item(0) for "+ targetValueTag + " no value ", 0);
            return null;
        }

        return valueNode.getChildNodes().item(0).getNodeValue();
    }

    /**
     * 获取targetTag标签的内容
     * 例子如<af_mode>value</af_mode>
     * 如果没有找到对应的标签，或者找到的element没有内容，都是返回null
     * 
     * @param document the input
     * @param targetTag target tag.
     * @return return the value.
     */
    public static String getValue(Document document, String targetTag) {
        NodeList modeList = document.getElementsByTagName(targetTag);

        if (modeList == null) {
            log("ERROR!! can't find targetTag " + targetTag, 0);
            return null;
        }

        Element modeNode = (Element) modeList.item(0);
        if (modeNode == null) {
            log("ERROR!! targetTag no element " + targetTag, 0);
            return null;
        }

        // As in getNestedValue, only the first child node of the first matching element is read.
        Node valueNode = modeNode.getChildNodes().item(0);
        if (valueNode == null) {
            log("ERROR!! targetTag no node " + targetTag, 0);
            return null;
        }
        return valueNode.getNodeValue();
    }

    public static int getNestedIntValue(Document document, String targetModeTag, String targetValueTag) {
        // A missing value and non-numeric text both give 0, and the parse error is logged rather
        // than thrown. So "12" gives 12 and "on" gives 0.
        int value = 0;
        String valueString = getNestedValue(document, targetModeTag, targetValueTag);
        if (valueString == null) {
            log("ERROR!! Can't trans string to int fo null String", 0);
        } else {
            try {
                value = Integer.valueOf(valueString);
            } catch (NumberFormatException e) {
                value = 0;
                log("ERROR!! Set value as 0 for input is illegal(not number) " + valueString, 0);
                e.printStackTrace();
            }
        }
        return value;

    }

    /**
     * 默认没找到tag的话，返回0
     */
    public static int getIntValue(Document document, String tag) {

        // A null document or a missing tag gives 0. Unlike getNestedIntValue, a non-numeric value
        // is not caught here, so Integer.valueOf throws NumberFormatException to the caller.
        int value = 0;

        if (document == null) {
            log("WARNING!! iniputDocument is null for " + tag, 1);
            return 0;
        }

        String valueString = getValue(document, tag);
        if (valueString == null) {
            log("WARNING!! Can't trans string to int for null String", 1);
        } else {
            value = Integer.valueOf(valueString);
        }
        return value;
    }

    /**
     * 解析XML函数
     * 
     * @param xmlData the input XML.
     * @return the parsed document.
     */
    public static Document parseXml(String xmlData) throws IOException {
    	// A null input returns null rather than throwing, so callers must check the Document
    	// before reading from it.
    	if (null == xmlData)
    	{
    		log("WARNING!! inputData is null", 1);
    		return null;
    	}
        try {
        	ByteArrayInputStream is = new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8.name()));
		    DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
		    try {
		        // Turning off external general and parameter entities stops the parser from
		        // loading outside content that a reply refers to.
		        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (ParserConfigurationException e) {
		        // 解析器不支持这些特性时沿用默认设置
		    }
	
	        DocumentBuilder builder =  factory.newDocumentBuilder();
	        Document document =  builder.parse(is);
	        // normalize merges adjacent text nodes, so the get helpers, which read only the first
	        // child node, see an element's text as one node.
	        document.getDocumentElement().normalize();
	        return document;
        } catch (ParserConfigurationException e) {
            log("ERROR! ParserConfigurationException", 0);
            e.printStackTrace();
            throw new IOException("notify wifi disconnected for resolve XML failed");
        } catch (IOException e) {
            log("ERROR! IOException", 0);
            e.printStackTrace();
            throw new IOException("notify wifi disconnected for Can't communication");
        } catch (SAXException e) {
        	log("ERROR! SSAXEception", 0);
            e.printStackTrace();
            throw new IOException("notify wifi disconnected for resolve XML failed");
        }
    }

    /**
     * 依次提取inputXml中前targetNum个tag标签之间的内容
     */
    public static ArrayList<String> extractTagValues(String inputXml, String tag, int targetNum) {

        // Each round searches for the opening and the closing tag from the same start, takes the
        // text between them, and resumes after the closing tag; it stops early when either is
        // missing. For "<a>1</a><a>2</a>" with tag a and targetNum 3 the result is [1, 2]: the
        // first pass spans indexes 3 to 4, the second 11 to 12, and the third finds nothing. Tags
        // with attributes are not matched, and a targetNum of 0 or less returns an empty list.
        ArrayList<String> valueList = new ArrayList<String>();

        String prefixTag = "<" + tag + ">";
        String sufixTag = "</" + tag + ">";

        int startIndex = 0;
        int prefixIndex = 0;
        int sufixIndex = 0;
        for (int i = 0; i < targetNum; i++) {
            prefixIndex = inputXml.indexOf(prefixTag, startIndex);
            sufixIndex = inputXml.indexOf(sufixTag, startIndex);
            if (prefixIndex < 0 || sufixIndex < 0) {
                break;
            }
            valueList.add(inputXml.substring(prefixIndex + prefixTag.length(), sufixIndex));
            startIndex = sufixIndex + sufixTag.length();
        }

        return valueList;
    }
}
