/*
 * Reads an XML task file named by the first argument, visits each "task" element and, for each
 * whose name attribute is "Tiff2Jpg", converts a multi-page TIFF into one JPEG per page, printing
 * one pipe-separated status line per task. The task's "input" and "output" child elements give the
 * source path and the output name pattern. Parse errors, conversion IOExceptions and other
 * exceptions print a "KO" code and exit with status 1. Unknown task names print "KO|05" and
 * processing continues.
 */
package brirorex;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BriroRex {

	/**
	 * Precondition: the element has a first child; text and CDATA children both yield their
	 * character data.
	 */
	public static String getDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return child.getNodeValue();
	}

	/**
	 * Returns an empty string both when the node has no attributes and when the named one is
	 * absent, so callers cannot tell missing from empty.
	 */
	public static String getAttrFromElement(Node n, String attrName) {
		if (n.hasAttributes()) {
			NamedNodeMap attributes = n.getAttributes();
			Node tmpNode = attributes.getNamedItem(attrName);
			if (tmpNode == null) {
				return "";
			} else {
				return tmpNode.getNodeValue();
			}
		}
		return "";
	}

	public static String getTagNameFromElement(Node n) {
		return n.getNodeName();
	}

	public static Element getChild(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if ((child instanceof Element) && name.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	public static String TiffToJpg(Node paramNode) throws IOException {
		String inputTiff = "";
		String outputJpg = "";
		NodeList paramNodeLst = paramNode.getChildNodes();
		// A later input or output element overwrites an earlier one; whitespace text nodes are
		// named "#text", so they never match and are never cast.
		for (int s = 0; s < paramNodeLst.getLength(); s++) {
			String tagParam = getTagNameFromElement(paramNodeLst.item(s));
			if (tagParam.equals("input")) {
				inputTiff = getDataFromElement((Element) paramNodeLst.item(s));
			} else if (tagParam.equals("output")) {
				outputJpg = getDataFromElement((Element) paramNodeLst.item(s));
			}
		}
		File tiffFile = new File(inputTiff);
		SeekableStream s = new FileSeekableStream(tiffFile);
		TIFFDecodeParam param = new TIFFDecodeParam();
		// split the output name at its last dot: base name and extension
		String[] tokens = outputJpg.split("\\.(?=[^\\.]+$)");
		ImageDecoder dec = ImageCodec.createImageDecoder("tiff", s, param);
		int np = dec.getNumPages();
		for (int i = 0; i < np; i++) {
			// one JPEG per page, numbered with four zero-padded digits
			FileOutputStream fos = new FileOutputStream(tokens[0] + "_"
					+ String.format("%4s", String.valueOf(i + 1)).replace(' ', '0') + "." + tokens[1]);
			RenderedImage op = dec.decodeAsRenderedImage(i);
			JPEGEncodeParam jpgparam = new JPEGEncodeParam();
			// Quality is on the 0 to 1 JPEG scale.
			jpgparam.setQuality(0.25f);
			ImageEncoder jpeg = ImageCodec.createImageEncoder("jpeg", fos, jpgparam);
			jpeg.encode(op);
			fos.close();
		}
		// For a five-page "scan.tif" this returns "5|scan.tif", which main prints after "OK|".
		return np + "|" + inputTiff;
	}

	public static void main(String[] args) throws Exception {

		DocumentBuilder db = null;
		Document doc = null;
		NodeList taskLst = null;
		String xmlTaskFile = args[0];
		String taskName = "";
		File file = new File(xmlTaskFile);

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the task file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			try {
				doc = db.parse(file);
			} catch (IOException e) {
				System.out.println("KO|01|" + e.getMessage());
				System.exit(1);
			} catch (SAXException e) {
				System.out.println("KO|02|" + e.getMessage());
				System.exit(1);
			}
			// Normalizing merges adjacent text nodes, so the first child read by
			// getDataFromElement holds the whole path.
			doc.getDocumentElement().normalize();
			// Matches task elements at any depth, in document order.
			taskLst = doc.getElementsByTagName("task");

			for (int s = 0; s < taskLst.getLength(); s++) {

				taskName = getAttrFromElement(taskLst.item(s), "name");
				if (taskName.equals("Tiff2Jpg")) {
					try {
						System.out.println("OK|" + TiffToJpg(taskLst.item(s)) + "|Task: " + taskName + " - Completato.");
					} catch (IOException e) {
						System.out.println("KO|03|" + e.getMessage());
						System.exit(1);
					}
				} else {
					System.out.println("KO|05|Task: " + taskName + " - Non implementato.");
				}
			}
		} catch (Exception e) {
			System.out.println("KO|99|" + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
		// Reached only when no task took an error exit.
		System.exit(0);
	}
}
