/*
 * Holds the app's shared string keys, endpoint addresses, numeric settings and a few mutable
 * static objects, all in one class with no methods. The string groups name Parse classes, columns
 * and cloud functions, so model classes such as ParseProject read and write Parse data through
 * these names instead of literals. Several fields are not final and three hold live objects. This
 * makes the class process-wide state that any caller can read or replace at any time.
 */
package com.calbevan.lapz.constants;

import com.calbevan.lapz.customclasses.ParseProject;
import com.parse.ParseObject;

import java.util.ArrayList;

/**
 * Has only static members, so callers use it without creating an instance.
 */
public class Constants {
	
	/**
	 * Not final, unlike the URL constants below, so code can reassign it at runtime and every
	 * later reader sees the new value. The other URLs are written out in full rather than built
	 * from this one, so reassigning it does not move them.
	 */
	public static String BASE_URL = "https://www.app-backend.example/api/";
	/**
	 * Every value here except registerToken is a complete address; registerToken holds only a path
	 * segment, so a caller must join it to a base before use. unreadCountURL and resetPasswordURL
	 * end with an open query parameter, so the caller appends the value directly, as in
	 * resetPasswordURL + email, and any escaping of that value is left to the caller.
	 */
	public static final String  fetchConversationsURL                               = "https://www.app-backend.example/api/fetchmessageconversation",
								registerToken									= "registerDeviceToken",
								sendMessageURL 									= "https://www.app-backend.example/api/sendmessage",
								unreadCountURL 									= "https://www.app-backend.example/api/messageunreadcount?fromUserObjectId=",
								resetPasswordURL 								= "https://www.app-backend.example/api/resetPassword?email=";
	
	
	/**
	 * Each value must match the server's class or column name exactly. Some names share a string
	 * and so address one column: KEY_PROJECT_HAS_BEEN_FLAGGED and KEY_HAS_BEEN_FLAGGED both hold
	 * hasBeenFlagged. KEY_USERNAME holds the same value as KEY_PROJECT_INSTITUTION, so
	 * ParseProject.getUserName reads the institution column. Changing only one value of such a
	 * pair splits callers between two columns.
	 */
	public static final String  KEY_INSTITUTION_NAME                                = "institutionName",
								KEY_INSTITUTIONS                                    = "Institutions",
								KEY_BLOCKED_USER                                    = "BlockedUsers",
								KEY_FILE_INDEX                                      = "fileIndex",
								KEY_NUM_OF_IMAGES                                   = "numberOfPhotos",
								KEY_FILE_METADATA                                   = "FileMetaDataForProcedures",
								KEY_SEARCH_KEYWORD                                  = "searchKeywords",
								KEY_PROJECT_NAME                                    = "projectName",
								KEY_PROJECT_HAS_BEEN_FLAGGED                        = "hasBeenFlagged",
								KEY_HAS_BEEN_FLAGGED                                = "hasBeenFlagged",
								KEY_PROJECT_CREATED_AT                              = "projectCreationDate",
								KEY_TIME_PUBLISHED                                  = "timePublished",
								KEY_OBJECT_ID                                       = "objectId",
								KEY_PROJECT_INSTITUTION                             = "institution",
								OFFLINE_PIN_KEY                                     = "offline_projects",
								KEY_PROJECT                                         = "Project",
								KEY_NUMBER_OF_LIKES                                 = "numberOfLikes",
								KEY_NUMBER_OF_COMMENTS                              = "numberOfComments",
								KEY_APPROVAL_STATUS                                 = "approvalStatus",
								KEY_DESCRIPTION                                     = "description",
								KEY_IS_PUBLISHED                                    = "publicPublished",
								NOTIFICATION_SOURCE                                 = "source",
								NOTIFICATION_MODULE_NAME                            = "module",
								KEY_NEW_MODULES                                     = "newModuleKey",
								SP_FIREBASE                                         = "firebasePref",
								SP_TUTORIALS                                        = "tutorialsPref",
								SP_NEW_MODULE                                       = "newModule",
								KEY_CREATED_LOCATION                                = "createdLocation",
								KEY_IS_MUTUAL                                       = "isMutual",
								KEY_MEDIA                                           = "Media",
								KEY_NUM_OF_PROJECTS                                 = "publicProjectsCount",
								KEY_TEMP_IMAGES                                     = "tempImages",
								LAST_FRONT                                          = "last_front",
								KEY_PRIVATE                                         = "private",
								KEY_FOLLOW					                        = "Follow",
								KEY_LIKE					                        = "Like",
								KEY_CREATED_AT                                      = "createdAt",
								KEY_COMMENT                                         = "Comment",
								KEY_COMMENT_STRING                                  = "comment",
								KEY_USERNAME                                        = "institution",
								KEY_AUTHOR_NAME                                     = "aurthor",
								KEY_FIREBASE_TOKEN                                  = "firebaseToken",
								KEY_SEARCH_STRING                                   = "searchString",
								KEY_RELATION_FROM_USER                              = "fromUser",
								KEY_RELATION_TO_USER                                = "toUser",
								KEY_RELATION_OWNS                                   = "owns",
								KEY_RELATION_LIKED_BY_USER                          = "likedByUser",
								KEY_RELATION_CREATED_BY                             = "createdBy",
								KEY_RELATION_PROJECT                                = "project",
								KEY_BLOCKED_USER_NAME                               = "blockedUser",
								KEY_FLAGGED_PROJECT_NAME                            = "flaggedProject",
								KEY_BY_USER_NAME                                    = "byUser",
								KEY_IS_BY_USER_ACTION                               = "isByUserAction",
								KEY_FLAGGED_PROJECT                                 = "FlaggedProjects",
								KEY_PROCEDURE_NAME                                  = "procedureName",
								KEY_PROFILE_PICTURE                                 = "profilePicture",
								KEY_REGISTER_USER                                   = "registerUser",
								KEY_USER							= "_User",
								KEY_USER_TABLE_USERNAME								= "username",
								KEY_FIRST_NAME                                      = "firstname",
								KEY_LAST_NAME                                       = "lastname",
								KEY_MOST_RECENT_IMAGE                               = "mostRecentImage",
								KEY_IS_LANDSCAPE                                    = "isLandscape",
								KEY_IS_TUTORIAL_VIEWED                              = "isTutorialViewed",
								KEY_PROJECT_IS_FEATURED                             = "isFeatured",
								KEY_VERSION                                         = "version",
								KEY_APPLICATION_USAGE_COUNTER                       = "appUsageCounter",
								KEY                                                 = "key",
								BROADCAST_ACTION_UPDATE_UI                          = "update",
								TABLE_VERSIONING                                    = "Versioning",
								RESULT_KEY_IMAGE_URL                                = "image",
								DEFAULT_PROFILE_PICTURE_NAME                        = "profilePicture.png",
								KEY_JSON_IMAGE_URL                                  = "url",
								KEY_JSON_IMAGE_TYPE                                 = "__type",
								EXPLORE_CATEGORY_NAME                               = "exploreCategoryName",
								KEY_IMAGES                                          = "Images",
								KEY_FOLLOW_OBJECT_ID                                = "followObjectId",
								IS_TOPIC_OR_CATEGORY                                = "isTopicOrCategory",
								EXPLORE_TOPIC_NAME                                  = "exploreTopicName",
								KEY_JSON_IMAGE_NAME                                 = "name";
	
	/**
	 * Not final, so any code can change these sizes and settings at runtime, and the change is
	 * seen process-wide; their units are not stated here.
	 */
	public static int           LAPZ_MAX_DEFAULT_UPLOAD_DIMENSION                   = 256, LAPZ_IMAGE_HEIGHT = 150,
														   LAPZ_AVATAR_HEIGHT                                  = 20,
														   LAPZ_MANAGE_IMAGES_DIMENSIONS                       = 50,
														   LAPZ_DEFAULT_FLIP_SPEED                             = 500,
														   LAPZ_IMAGE_QUALITY                                  = 30;
	
	/**
	 * As a static final int initialised with a literal, this is a compile-time constant. Its value
	 * is copied into the classes that use it, so changing it requires recompiling all of them.
	 */
	public final static int LAPZ_PAGINATION_MAX_RESULT_COUNT                               = 20;
	
	/**
	 * Starts null and holds whatever project was last assigned. A screen that reads it depends on
	 * an earlier step having set it, and the value is gone if the process restarts.
	 */
	public static ParseProject currentParseProject;
	/**
	 * Starts as an empty list rather than null, so callers can add entries and test membership
	 * without a null check. ArrayList is not synchronized, so only one thread at a time may change
	 * it.
	 */
	public static ArrayList<String> likedList = new ArrayList<String>();
	/**
	 * Like currentParseProject, this is null until assigned and is shared by every caller.
	 */
	public static ParseObject currentOtherUser;
	
	/**
	 * The three request codes (101, 102, 103) are distinct so that a returned result can be
	 * matched to the request that started it. A new code must not reuse one of these values.
	 */
	public final static int ACTIVITY_REQUEST_CODE_IMAGE                                    = 101;
	public final static int ACTIVITY_REQUEST_MANAGE_IMAGES                                 = 102;
	public final static int ACTIVITY_REQUEST_LOGIN                                         = 103;
	
	public final static int DESCRIPTION_CHAR_LIMIT                                         = 160;
	
	public final static int RATING_DIALOG_DELAY_COUNT                               = 5;
	
	/**
	 * Declared as a long so it can be passed directly to APIs that take a long delay.
	 */
	public final static long SPLASH_DELAY                                        = 3000;
	
	
	/**
	 * These are the names of cloud functions and of the keys in their parameter maps, and each
	 * must match the server side exactly. Some share a string with the column keys above:
	 * CLOUD_FIELD_NO_OF_LIKES and KEY_NUMBER_OF_LIKES both hold numberOfLikes,
	 * CLOUD_FIELD_NO_OF_COMMENTS matches KEY_NUMBER_OF_COMMENTS, and CLOUD_PARAM_SEARCH_STRING
	 * matches KEY_SEARCH_STRING. Changing one of a pair without the other makes them diverge.
	 */
	public static final String                 CLOUD_METHOD_FOLLOW_COUNT                   = "queryFollowTableWithUserForKey",
											   CLOUD_METHOD_GET_FOLLOWING                  = "newQueryFollowTableWithUserForKey",
											   CLOUD_METHOD_GET_PRIVATE_PROJECTS           = "getPrivateProjects",
											   CLOUD_METHOD_UPDATE_FOLLOW_OBJECT           = "updateFollowObject",
											   CLOUD_METHOD_GET_OTHER_USER_PROJECTS_WITH_MEDIA = "newGetAnotherUserProjectsWithMedia",
											   CLOUD_METHOD_LIKE_PROJECT                   = "likeProject",
											   CLOUD_METHOD_BLOCK_USER                     = "blockUser",
											   CLOUD_METHOD_UNLIKE_PROJECT                 = "unlikeProject",
											   CLOUD_METHOD_FLAG_PROJECT                   = "flagProject",
											   CLOUD_METHOD_INCREMENT                      = "incrementField",
											   CLOUD_METHOD_COMMENT_ON_PROJECT             = "commentOnProject",
											   CLOUD_METHOD_GET_COMMENTS_ON_PROJECT        = "queryCommentsForProject",
											   CLOUD_METHOD_SEARCH_USER                    = "newSearchUsers",
											   CLOUD_METHOD_SEARCH_PROJECT                 = "newSearchPublicProjects",
											   CLOUD_PARAM_SEARCH_STRING                   = "searchString",
											   CLOUD_PARAM_PROJECT_ID                      = "projectId",
											   CLOUD_PARAM_PROJECT_SKIP                    = "skip",
											   CLOUD_PARAM_COMMENT                         = "comment",
											   CLOUD_PARAM_FIELD                           = "field",
											   CLOUD_FIELD_NO_OF_LIKES                     = "numberOfLikes",
											   CLOUD_FIELD_NO_OF_COMMENTS                  = "numberOfComments",
											   CLOUD_PARAM_VALUE                           = "value",
											   CLOUD_PARAM_OTHER_USER                      = "otherUser",
											   CLOUD_PARAM_USER_ID                         = "userId",
											   CLOUD_PARAM_OBJECT_IDS                      = "objectIds";
	
	
}
