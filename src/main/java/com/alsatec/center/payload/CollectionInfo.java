package com.alsatec.center.payload;

/**
 * Plain index and name pair with no Gson annotations, so Gson would use the declared field names.
 */
public class CollectionInfo {

    private int index;
    private String name;

    public void setIndex(int index){
        this.index=index;
    }

    public int getIndex(){
        return index;
    }

    public void setName(String name){
        this.name=name;
    }

    public String getName(){
        return name;
    }
}
