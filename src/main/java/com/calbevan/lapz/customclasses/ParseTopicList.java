/*
 * Wraps a Parse "Topics" row, reading its topic name and sort key from the stored keys.
 */
package com.calbevan.lapz.customclasses;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Topics")
public class ParseTopicList extends ParseObject {
  private String topic_name;
  private String orderBy;

  public ParseTopicList() {
    super();
  }

  public String getTopic_name() {
    // Returns null when the key is absent, whereas getOrderBy calls toString directly and throws a
    // NullPointerException in that case.
    return get("topic_name") != null ? get("topic_name").toString() : null;
  }

  public void setTopic_name(String topic_name) {
    this.topic_name = topic_name;
  }

  public String getOrderBy() {
    return get("orderBy").toString();
  }

  public void setOrderBy(String orderBy) {
    this.orderBy = orderBy;
  }

}
