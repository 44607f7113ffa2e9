/*
 * Holds one row of the book list: display text, depth, parent link, expansion and chosen state,
 * plus a count of checked children that callers keep up to date.
 */
package com.dorlevel.idujing.wifi.tree;

/**
 * 树形列表的一项：0 书，1 目录，2 章节；子项的parendId等于父项的getId()（即内容文字）
 */
public class Element {
    private String contentText;
    private int level;
    private String parendId;
    private boolean hasChildren;
    private boolean isExpanded;
    // 章节所在的书
    private String grandParent = "";
    /**
     * Stays empty unless the longer constructor is used.
     */
    private String groupName = "";
    private boolean isChoiced;
    // 选中的子项数
    private int checkedNums;

    /**
     * This constructor leaves grandParent and groupName empty, isChoiced false and checkedNums 0.
     */
    public Element(String contentText, int level, String parendId, boolean hasChildren, boolean isExpanded) {
        this.contentText = contentText;
        this.level = level;
        this.parendId = parendId;
        this.hasChildren = hasChildren;
        this.isExpanded = isExpanded;
    }

    /**
     * Adds grandParent and groupName on top of the five basic fields.
     */
    public Element(String contentText, int level, String parendId, boolean hasChildren, boolean isExpanded,
                   String grandParent, String groupName) {
        this(contentText, level, parendId, hasChildren, isExpanded);
        this.grandParent = grandParent;
        this.groupName = groupName;
    }

    /**
     * The id is the display text itself, so two items with the same text share an id and match the
     * same children.
     */
    public String getId() {
        return contentText;
    }

    public String getContentText() {
        return contentText;
    }

    public int getLevel() {
        return level;
    }

    public String getParendId() {
        return parendId;
    }

    public String getGrandParent() {
        return grandParent;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean isChoiced() {
        return isChoiced;
    }

    public void setChoiced(boolean isChoiced) {
        this.isChoiced = isChoiced;
    }

    public int getCheckedNums() {
        return checkedNums;
    }

    /**
     * Only stores the value; nothing here derives it from the children.
     */
    public void setCheckedNums(int checkedNums) {
        this.checkedNums = checkedNums;
    }
}
