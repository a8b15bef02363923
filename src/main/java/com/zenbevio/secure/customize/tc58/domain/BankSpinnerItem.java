package com.zenbevio.secure.customize.tc58.domain;

/**
 * Spinner entry where id is the key and value is the displayed text. parentId and price are
 * optional.
 */
public class BankSpinnerItem {
    private String id;
    
    private String value;
    
    private String parentId;
    
    private String price;
    
    public String getParentID() {
        return parentId;
    }
    
    public void setParentID(String parentId) {
        this.parentId = parentId;
    }
    
    public String getPrice() {
        return price;
    }
    
    public void setPrice(String price) {
        this.price = price;
    }
    
    /**
     * Leaves parentId and price null.
     */
    public BankSpinnerItem(String id, String value) {
        this.id = id;
        this.value = value;
    }
    
    /**
     * parentId links this entry to an item in another list. price is kept as a string, unparsed.
     */
    public BankSpinnerItem(String id, String value, String parentId, String price) {
        this.id = id;
        this.value = value;
        this.parentId = parentId;
        this.price = price;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 如果在使用Adapter时不使用额外的显示Layout,那么adapter会默认将对象的toString()返回值显示到界面上. 所以该toString()最好只放显示的值,不要加其他信息
     */
    @Override
    public String toString() {
        return value;// 将listItem的value设置显示进adapter
    }
    
}
