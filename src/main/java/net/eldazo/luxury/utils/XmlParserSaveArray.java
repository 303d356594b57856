/*
 * Saves a list of image URLs as an XML file and reads it back. array2Xml writes one imgurl element
 * per entry under an imgurls root, keeping only the path of http URLs. xml2Array reads those
 * elements in order and puts the host of myapp.httpurl in front of every path that starts with
 * "/". A saved URL therefore comes back with the current server's host and the http scheme.
 */
package net.eldazo.luxury.utils;

import android.annotation.SuppressLint;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import net.eldazo.luxury.MyApplication;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

@SuppressLint("SdCardPath")
public class XmlParserSaveArray{
	/**
	 * 将xml文件格式化为array
	 * @param fileName
	 * @return
	 * @throws JDOMException
	 * @throws IOException
	 */
	public static String[] xml2Array(String fileName,MyApplication myapp) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		// external entities are never loaded
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document xmlFile = builder.build(new File(fileName));
		List<Element> elements = xmlFile.getRootElement().getChildren("imgurl");
		String[] imgurls = new String[elements.size()];
		// The result has one slot per imgurl element, in document order; a root with none gives an
		// empty array.
		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);
			String imgurl = element.getText();
			// Only the host of httpurl is used; its scheme and port are not carried over.
			Uri uri = Uri.parse(myapp.httpurl);
			if(imgurl.startsWith("/")){
				imgurls[i] = "http://"+uri.getHost() + imgurl;
			}else{
				imgurls[i] = imgurl;
			}
		}
		return imgurls;
	}
	/**
	 * 讲String[]的数组形成xml文件，并存入指定的地方
	 * @param imgurlArray
	 * @param fileName
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void array2Xml(String[] imgurlArray, String fileName) throws FileNotFoundException,IOException {
		Element imgurls = new Element("imgurls");
		Document doc = new Document(imgurls);
		for (int i = 0; i < imgurlArray.length; i++) {
			Element imgurl = new Element("imgurl");
			// Skipping two characters past "//" passes the scheme separator, so the next "/" is
			// where the path begins and the host is dropped; a URL with no path is stored as "/",
			// and values not starting with "http" are stored unchanged.
			if(imgurlArray[i].startsWith("http")){
				int index=imgurlArray[i].indexOf("/", imgurlArray[i].indexOf("//") + 2);
				String url=index < 0 ? "/" : imgurlArray[i].substring(index);
				imgurl.setText(url);
			}else{
				imgurl.setText(imgurlArray[i]);
			}			
			imgurls.addContent(imgurl);
		}
		XMLOutputter out = new XMLOutputter();
		out.setFormat(out.getFormat().setEncoding("UTF-8"));
		// The stream is closed in finally, so the file handle is released even when output throws.
		FileOutputStream stream = new FileOutputStream(new File(fileName));
		try {
			out.output(doc, stream);
		} finally {
			stream.close();
		}
	}

}
