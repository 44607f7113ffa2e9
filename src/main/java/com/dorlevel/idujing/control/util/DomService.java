/*
 * Parses an XML stream into a TreeNode tree built from the reader elements whose comma-separated
 * types attribute contains the given type. Each element child of a matching reader becomes a
 * top-level node named by its name attribute. Category children recurse one level deeper, and any
 * other element becomes a leaf. Children of several matching readers all hang off the same root.
 */
package com.dorlevel.idujing.control.util;

import com.dorlevel.idujing.widget.treeview.TreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析assets/folder.xml：每种读经机（reader的types含读经机类型）的分类树，
 * category是分类（可再含分类），folder是读经机上的文件夹名
 */
public class DomService {

    public static TreeNode getFolders(InputStream inputStream, int type) throws Exception {
        TreeNode root = TreeNode.root();
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
        NodeList readers = document.getElementsByTagName("reader");
        for (int i = 0; i < readers.getLength(); i++) {
            Element reader = (Element) readers.item(i);
            // Wrapping both sides in commas matches whole entries only: types "1,12" matches type
            // 12 but not type 2.
            if (("," + reader.getAttribute("types") + ",").contains("," + type + ",")) {
                addChildren(root, reader, 0);
            }
        }
        return root;
    }

    private static void addChildren(TreeNode parent, Element element, int level) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Skips the text and whitespace nodes that lie between elements.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                TreeNode node = new TreeNode(((Element) child).getAttribute("name"));
                node.setLevel(level);
                if ("category".equals(child.getNodeName())) {
                    addChildren(node, (Element) child, level + 1);
                }
                // The node is attached only after its subtree has been filled.
                parent.addChild(node);
            }
        }
    }
}
