package com.calbevan.lapz.customclasses;

import com.calbevan.lapz.constants.Constants;
import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Maps to the class named by Constants.KEY_LIKE; changing that value remaps this model.
 */
@ParseClassName(Constants.KEY_LIKE)
public class ParseLike extends ParseObject {

  /**
   * Set ParseUser for which the like was done
   *
   * @param likedByUser
   */
  public void setLikedByUser(ParseUserLapz likedByUser) {
    // Field names come from Constants and must match the backend columns.
    put(Constants.KEY_RELATION_LIKED_BY_USER, likedByUser);
  }

  /**
   * Get ParseProject for which the like was done
   */
  public ParseObject getProject() {
    return getParseObject(Constants.KEY_RELATION_PROJECT);
  }

  /**
   * Set ParseProject for which the like was done
   *
   * @param project
   */
  public void setProject(ParseObject project) {
    put(Constants.KEY_RELATION_PROJECT, project);
  }
}
