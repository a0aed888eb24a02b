package org.synorel.businessdata.component;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the accession numbers of the items of an item-table component. A regular item table
 * names each item as &lt;Item AccNum="..."/&gt;, an iPackager one as
 * &lt;Item&gt;&lt;AccNum&gt;...&lt;/AccNum&gt;&lt;/Item&gt;.
 */
public class ItemTableDataAccess {
	private final NodeList items;

	/**
	 * Parses the whole table here, so malformed XML fails at construction and never at a later
	 * read.
	 */
	public ItemTableDataAccess(byte[] table) throws ParserConfigurationException, SAXException, IOException {
		// Matches Item elements at any depth, in document order.
		items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(table))
				.getElementsByTagName("Item");
	}

	/**
	 * @return accession numbers of a regular item table
	 */
	public List<String> getAccnumList() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < items.getLength(); i++)
			result.add(((Element) items.item(i)).getAttribute("AccNum"));
		return result;
	}

	/**
	 * @return accession numbers of an iPackager item table
	 */
	public List<String> getAccnumListForIpackage() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < items.getLength(); i++)
			result.add(((Element) items.item(i)).getElementsByTagName("AccNum").item(0).getTextContent());
		return result;
	}
}
