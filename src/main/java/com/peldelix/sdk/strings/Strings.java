/*
 * Holds the SDK's user-facing texts as public mutable String fields, grouped by screen. A subclass
 * per locale fills the fields in its constructor, and Localisation hands one cached instance to
 * callers, who read the fields directly.
 */
package com.peldelix.sdk.strings;

/**
 * Not abstract, so a bare new Strings() compiles but leaves each field at the Java default of
 * null; any field a locale subclass forgets to assign likewise reaches the UI as null instead of
 * falling back to English.
 */
public class Strings {
	
	// Login Activity
	public String LogInConnectWithFacebook;
	public String LogInWithEmail;
	
	// Signup view
	public String SignUpTitle;
	public String TermsAndConditionsText;
	public String TermsAndConditions;
	public String OkButton;
	public String OrText;
	public String BackButton;
	public String CancelButton;
	public String PostButton;
	public String SendButton;
	public String SaveButton;
	public String ConnectionLostTitle;
	public String ConnectionLostMessage;
	public String NoInternetConnection;
	public String LeaveButton;
	public String Followers;
	public String Following;
	public String CopyContentTitle;
	public String PullDownToRefresh;
	public String PullUpToLoadMore;
	public String ReleaseToRefresh;
	public String ReleaseToLoadMore;
	public String InviteFriends;
	public String ErrorAlertMessageTitle;
	public String TimestampJustNow;
	/**
	 * Subclasses store java.util.Formatter patterns in the Timestamp* count fields; en_US uses
	 * "%1.0f…", which takes a floating-point argument, so 42.0 formats to "42s", while passing an
	 * Integer throws IllegalFormatConversionException.
	 */
	public String TimestampSeconds;
	public String TimestampMinutes;
	public String TimestampHours;
	public String TimestampDays;
	public String TimestampWeeks;
	/**
	 * A second yesterday label exists at ChatViewTimestampYesterday; en_US fills them with
	 * different capitalisation, so they are not interchangeable.
	 */
	public String TimestampYesterday;
	public String TakeScreenshotOption;
	public String TakePhotoOption;
	public String ChooseExistingPhotoOption;
	public String ChoosePhoto;
	public String RetakePhotoButton;
	public String UsePhotoButton;
	public String WelcomePageTitle;
	public String WelcomePageActionText;
	
	// Menu
	public String MenuTitle;

	// Log in view
	public String LogInTitle;
	public String LogInEmailPlaceholder;
	public String LogIn;
	public String LogInForgotPassword;
	public String LogInSignUp;
	public String LogInEmailEmptyErrorMessage;
	public String LogInPasswordEmptyErrorMessage;
	public String LogInInvalidCredentialsErrorMessage;
	
	/**
	 * Declared apart from the other SignUp* messages; en_US fills it with the minimum password
	 * length text.
	 */
	public String SignUpPasswordInvalidErrorMessage;
	
	public String EmailTitle;
	public String PasswordTitle;
	public String SignUpUsernamePlaceholder;
	public String SignUpPassword2Placeholder;
	public String SignUpUsernameEmptyErrorMessage;
	public String SignUpEmailEmptyErrorMessage;
	public String SignUpEmailInvalidErrorMessage;
	public String SignUpPasswordEmptyErrorMessage;
	public String SignUpReenterPasswordEmptyErrorMessage;
	/**
	 * Separate from SignUpPasswordInvalidErrorMessage, so a mismatch and a too-short password can
	 * show different texts.
	 */
	public String SignUpPasswordMismatchErrorMessage;
	public String SignUpUsernameInUseErrorMessage;
	public String SignUpEmailInUseErrorMessage;
	public String SignUpGenericErrorMessage;
	public String SignUpUsernameInvalidErrorMessage;
	
	public String ForgotPasswordTitle;
	public String ForgotPasswordDirections;
	public String RememberPasswordConfirmationTitle;
	public String RememberPasswordConfirmationDirections;
	public String RememberPasswordEmailEmptyErrorMessage;
	public String RememberPasswordEmailInvalidErrorMessage;
	public String RememberPasswordEmailInvalidCredentialsErrorMessage;
	
	public String ActivityTitle;
	public String ActivityNewStatusButton;
	public String ActivityNewPhotoButton;
	public String ActivityPostPlaceholder;
	public String ActivityAllNoActivitiesPlaceholderTitle;
	public String ActivityAllNoActivitiesPlaceholderMessage;
	/**
	 * Plural/singular pair with the next field; both hold a %d pattern in en_US, and the caller
	 * picks which one by the count, e.g. 1 selects ActivityOneMoreActivityButton.
	 */
	public String ActivityMoreActivityButton;
	public String ActivityOneMoreActivityButton;
	public String ActivityInAppPurchaseAnonymousUser;
	public String ActivityInAppPurchaseCTA;
	
	/**
	 * Plural/singular pairs here and in ViewLikesLink/ViewLikeLink carry no number; en_US fills
	 * them with bare lowercase words to sit after a count the caller supplies.
	 */
	public String ViewCommentsLink;
	public String ViewCommentLink;
	public String CommentsTitle;
	public String CommentsPostPlaceholder;
	public String CommentsMoreCommentsButton;
	
	public String LikesTitle;
	public String ViewLikesLink;
	public String ViewLikeLink;
	
	public String ProfileSendChatMessageButton;
	public String UploadProfilePictureFailure;
	
	public String LeaderboardsListTitle;
	public String LeaderboardNoScore;
	public String LeaderboardRank;
	public String LeaderboardWorldButton;
	public String LeaderboardSuggestedPlayers;
	public String LeaderboardPlaceholderTitle;
	public String LeaderboardWorldNoScoresMessage;
	
	public String AchievementsTitle;
	
	public String SettingsTitle;
	public String SettingsItemPrivacyPolicy;
	public String SettingsItemLogOut;
	public String SettingsSharePurchases;
	
	public String HelpAndSupportTitle;
	
	public String AchievementUnlockTitle;
	
	/**
	 * The logged-in group has no achievement message, while the logged-out group does, so the two
	 * sets are not symmetric.
	 */
	public String TopNotificationHighscoreMessageLoggedIn;
	public String TopNotificationSaveGameMessageLoggedIn;
	
	public String TopNotificationAchievementMessageLoggedOut;
	public String TopNotificationHighscoreMessageLoggedOut;
	public String TopNotificationSaveGameMessageLoggedOut;
	public String TopNotificationButtonLoggedOut;
	
	public String NotificationTitle;
	/**
	 * en_US puts a literal bracketed user-name token in these texts; nothing in this class
	 * substitutes it.
	 */
	public String NotificationCommentedOnActivity;
	public String NotificationLikedActivity;
	public String NotificationLikedComment;
	public String NotificationFollowUser;
	public String NotificationPlaceholderTitle;
	public String NotificationPlaceholderMessage;

	public String AppWallTitle;
	
	public String ChatListTitle;
	public String ChatListPlaceholderTitle;
	public String ChatListPlaceholderMessage;
	public String ChatInputFieldPlaceholder;
	public String ChatListBlockUser;
	public String ChatViewTimestampYesterday;
	public String ChatViewMessageFailure;
	public String ChatLogInFailure;
	public String ChatListCreateGroup;
	public String GroupChatRemoveUser;
	public String GroupChatAddParticipants;
	public String GroupNameHint;
	public String CreateGroupTitle;
	public String EditGroupTitle;
	public String GroupChatNoName;
	public String GroupChatNoParticipants;
	/**
	 * Declared here but assigned earlier in en_US; order of field declarations has no effect on
	 * the values.
	 */
	public String GroupChatCreateNoFollowingsAlertMessage;
	public String ChatUploadImageFail;
	public String ChatListImageText;
	
	public String InviteByFacebook;
	public String InviteByMessage;
	public String InviteByWhatsapp;
	public String InviteByEmail;
	public String CopyLink;
	public String InviteOther;
	/**
	 * en_US puts the bracketed app tokens in this text and in InviteByEmailSubject; they are
	 * stored unchanged.
	 */
	public String InviteByMessageMessage;
	public String InviteByEmailSubject;

}
