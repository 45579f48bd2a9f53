/*
 * A Parse subclass for the project class. Its accessors read and write named columns through put
 * and the typed getters, so values set that way are saved with the object. It also keeps plain
 * Java fields such as hasPlayed, isNew, isViewed, isFavourite, version and the description list,
 * which live only in this in-memory instance. These fields are never saved and start at their
 * defaults on every instance a query returns. getUserNameWOEmailDomain caches its result in one of
 * these fields.
 */
package com.calbevan.lapz.customclasses;

import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

@ParseClassName(Constants.KEY_PROJECT)
public class ParseProject extends ParseObject {

  /**
   * Public and not saved, so any holder can change it directly.
   */
  public boolean hasPlayed = false;
  private boolean isNew = false;
  private String usernameWOAt = null;
  private boolean isViewed = false;

  private String version;

  /**
   * @return the version
   */
  public String getVersion() {
    return version;
  }

  /**
   * @param version the version to set
   */
  public void setVersion(String version) {
    this.version = version;
  }

  private String authorName;

  /**
   * Get if last set camera was front
   *
   * @return
   */
  public boolean isUsingFrontCamera() {
    // getBoolean gives false when the column is unset, so a project with no stored value reads as
    // using the back camera.
    return getBoolean(Constants.LAST_FRONT);
  }

  /**
   * set which camera was last used front:true back:false
   *
   * @param front
   */
  public void setFront(boolean front) {
    put(Constants.LAST_FRONT, front);
  }

  public void setLocation(ParseGeoPoint point) {
    put(Constants.KEY_CREATED_LOCATION, point);
  }

  /**
   * Get the name of the project
   **/
  public String getProjectName() {
    return getString(Constants.KEY_PROJECT_NAME);
  }

  /**
   * Set the name of the project
   **/
  public void setProjectName(String projectName) {
    put(Constants.KEY_PROJECT_NAME, projectName);
  }

  /**
   * Get the name of the user
   **/
  public String getUserName() {
    // KEY_USERNAME holds the same column name as KEY_PROJECT_INSTITUTION, so this getter and
    // setUserName both use the institution column.
    return getString(Constants.KEY_USERNAME);
  }

  /**
   * Set the name of the user
   *
   * @param userName
   */
  public void setUserName(String userName) {
    put(Constants.KEY_USERNAME, userName);
  }

  public JSONArray getImagesList() {
    // Returns null when the column is unset or does not hold a JSON array.
    return getJSONArray(Constants.KEY_TEMP_IMAGES);
  }

  public void setImagesList(JSONArray jsonArray) {
    put(Constants.KEY_TEMP_IMAGES, jsonArray);
  }

  public boolean isLandscape() {
    return getBoolean(Constants.KEY_IS_LANDSCAPE);
  }

  public void setLandscape(boolean isLandscape) {
    put(Constants.KEY_IS_LANDSCAPE, isLandscape);
  }

  public ParseObject getCreatedByRelation() {
    return getParseObject(Constants.KEY_RELATION_CREATED_BY);
  }

  public void setCreatedByRelation(ParseObject user) {
    put(Constants.KEY_RELATION_CREATED_BY, user);
  }

  public int getNumberOfImages() {
    // getInt gives 0 when the column is unset.
    return getInt(Constants.KEY_NUM_OF_IMAGES);
  }

  public void incrementNumberOfImages() {
    // Adds one to the local copy and is sent on save as an increment rather than a fixed value, so
    // increments from separate saves add up instead of overwriting each other.
    increment(Constants.KEY_NUM_OF_IMAGES);
  }

  public void setNumberOfImages(int count) {
    put(Constants.KEY_NUM_OF_IMAGES, count);
  }

  public void setIsPublished(boolean public_or_not) {
    put(Constants.KEY_IS_PUBLISHED, public_or_not);
  }

  /**
   * Stores an int rather than a boolean, unlike setIsPublished, so readers of this column must
   * expect a number.
   */
  public void setPrivate(int private_or_not) {
    put(Constants.KEY_PRIVATE, private_or_not);
  }

  /**
   * Also stores an int, in the column named by KEY_PROJECT_HAS_BEEN_FLAGGED.
   */
  public void setHasBeenFlagged(int has_been_flagged) {
    put(Constants.KEY_PROJECT_HAS_BEEN_FLAGGED, has_been_flagged);
  }

  public boolean getIsPublished() {
    return getBoolean(Constants.KEY_IS_PUBLISHED);
  }

  public void setProjectCreationDate(Date date) {
    put(Constants.KEY_PROJECT_CREATED_AT, date);
  }

  public Date getProjectCreationDate() {
    return getDate(Constants.KEY_PROJECT_CREATED_AT);
  }

  public void setPublishTime(Date date) {
    put(Constants.KEY_TIME_PUBLISHED, date);
  }

  public Date getPublishTime() {
    return getDate(Constants.KEY_TIME_PUBLISHED);
  }

  public String  getUserNameWOEmailDomain() {
    // Computed on the first call and then reused, so a later setUserName does not change what this
    // instance returns.
    if (usernameWOAt == null)
      usernameWOAt = Utilities.getUserNameWOEmailDomain(getUserName());
    return usernameWOAt;
  }

  private List<ParseObject> descriptions;

  public void setDescriptionList(List<ParseObject> userDescriptionList){
    this.descriptions = userDescriptionList;
  }

  public List<ParseObject> getDescriptionList(){
    return this.descriptions;
  }


  private boolean isFavourite;

  public boolean isFavourite() {
    return isFavourite;
  }

  public void setFavourite(boolean isFavourite) {
    this.isFavourite = isFavourite;
  }

  public String getAuthorName() {
    return getString(Constants.KEY_AUTHOR_NAME);
  }

  public boolean isNew() {
    return isNew;
  }

  public void setNew(boolean isNew) {
    this.isNew = isNew;
  }

  public boolean isViewed() {
    return isViewed;
  }

  public void setViewed(boolean isViewed) {
    this.isViewed = isViewed;
  }

  public String getCreatedByUsername(){
    // Requires the createdBy pointer to be set, or the chained call throws NullPointerException.
    // The pointed-to user must also have its data loaded for getString to read the username.
    return getParseObject(Constants.KEY_RELATION_CREATED_BY).getString(Constants.KEY_USER_TABLE_USERNAME);
  }
}
