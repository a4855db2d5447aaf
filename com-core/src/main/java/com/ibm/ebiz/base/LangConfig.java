/*
 * Holds one language entry read from the name, directory and constant attributes of a
 * configuration node. init requires all three attributes: if one is missing, getNamedItem returns
 * null and the lookup fails with NullPointerException.
 */
package com.ibm.ebiz.base;

import com.ibm.ebiz.exception.InvalidConfigException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class LangConfig extends ObjectBase {
    private String name;
    private String directory;
    private String constantTable;

    public String getConstantTable() {
        return constantTable;
    }
    public String getDirectory() {
        return directory;
    }
    public String getName() {
        return name;
    }
    protected void init(Node node) throws InvalidConfigException {
        enter("init(Node)");
        NamedNodeMap nodeMap = node.getAttributes();
        name = nodeMap.getNamedItem("name").getNodeValue();
        directory = nodeMap.getNamedItem("directory").getNodeValue();
        constantTable = nodeMap.getNamedItem("constant").getNodeValue();
        leave("init(Node)");
    }
}
