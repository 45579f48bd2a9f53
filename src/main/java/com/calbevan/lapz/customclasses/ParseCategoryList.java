package com.calbevan.lapz.customclasses;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;

@ParseClassName("Category")
public class ParseCategoryList extends ParseObject {

    /**
     * setCategoryName put()s into the Parse data that the getters read. setOrderBy writes only its
     * Java field, so a set order is neither returned nor saved.
     */
    private String categoryName;
    private ParseFile categoryImage;
    private String orderBy;
    private List<ParseTopicList>topicsid;

    public List<ParseTopicList>getTopicsid(){
        // Unchecked cast of the stored list.
        return (List<ParseTopicList>) get("topicsid");
    }


    public String getCategoryName() {
        // Requires the field to be present; a missing value throws on toString().
        return get("categoryName").toString();
    }

    public void setCategoryName(String categoryName) {
        put("categoryName", categoryName);
    }

    public ParseFile getCategoryImage() {
        return (ParseFile) get("categoryImage");
    }

    public String getOrderBy() {
        return get("orderBy").toString();
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

}
