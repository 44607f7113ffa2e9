/*
 * A tree node holding an id, a parent id, a name and attached data, with a child list and a parent
 * link that callers must keep in step. Its level is counted by walking parent links, so it stays 0
 * until setParent is called.
 */
package com.dorlevel.idujing.util.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的一个节点；pId等于另一个节点的id时挂在那个节点下面
 */
public class Node {
    private String id;
    private Object pId;
    private String name;
    public Object bean;
    // 可以直接播放的节点
    public boolean isSong;
    private boolean isExpand;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node(String id, Object pId, String name, Object bean, boolean isSong) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.bean = bean;
        this.isSong = isSong;
    }

    public String getId() {
        return id;
    }

    Object getpId() {
        return pId;
    }

    public List<Node> getChildren() {
        return children;
    }

    Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * 层级：根节点为0
     */
    public int getLevel() {
        // Example: a child of a root gives 0 + 1 = 1; each ancestor adds one recursive call.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }
}
