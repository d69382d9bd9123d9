package com.alsatec.center.payload;

/**
 * Plain type and summary pair with no Gson annotations, so Gson would use the declared field names.
 */
public class CollectionInfo {

    private int type;
    private String summary;

    public void setType(int type){
        this.type=type;
    }

    public int getType(){
        return type;
    }

    public void setSummary(String summary){
        this.summary=summary;
    }

    public String getSummary(){
        return summary;
    }
}
