/*
 * Supplies the English texts and serves as the fallback table: Localisation maps "en_US" to this
 * class and also constructs it directly when the locale lookup finds nothing or reflection fails.
 * The constructor only assigns string literals to the inherited fields, so building it has no
 * other side effect, and each call yields a separate object.
 */
package com.peldelix.sdk.strings;

public class en_US extends Strings {
	
	/**
	 * Must stay public and take no arguments: Localisation creates it reflectively with
	 * Class.newInstance, which throws IllegalAccessException on an inaccessible constructor and
	 * InstantiationException when no no-argument constructor exists.
	 */
	public en_US() {
		
		LogInConnectWithFacebook = "Connect with Facebook";
		LogInWithEmail = "Log in with email";
		
		SignUpTitle = "Sign up";
		TermsAndConditionsText = "By creating an account, you accept our Terms and Conditions.";
		// Repeats word for word a phrase found inside TermsAndConditionsText.
		TermsAndConditions = "Terms and Conditions";
		OkButton = "OK";
		OrText = "OR";
		BackButton = "Back";
		CancelButton = "Cancel";
		PostButton = "Post";
		SendButton = "Send";
		SaveButton = "Save";
		ConnectionLostTitle = "Connection Lost";
		ConnectionLostMessage = "Uh oh! Looks like your internet connection is lost. Please reconnect.";
		NoInternetConnection = "No internet connection";
		LeaveButton = "Leave";
		Followers = "Followers";
		Following = "Following";
		CopyContentTitle = "Message options";
		PullDownToRefresh = "Pull down to refresh";
		PullUpToLoadMore = "Pull up to load more";
		ReleaseToRefresh = "Release to refresh";
		ReleaseToLoadMore = "Release to load more";
		InviteFriends = "Invite friends";
		ErrorAlertMessageTitle = "Oops!";
		TimestampJustNow = "just now";
		// Format patterns: width 1 with zero decimals, so String.format(TimestampSeconds, 42.0)
		// gives "42s" and 3.6 rounds to "4s"; an int argument throws instead.
		TimestampSeconds = "%1.0fs";
		TimestampMinutes = "%1.0fm";
		TimestampHours = "%1.0fh";
		TimestampDays = "%1.0fd";
		TimestampWeeks = "%1.0fw";
		// Capitalised, unlike ChatViewTimestampYesterday below, which is lowercase.
		TimestampYesterday = "Yesterday";
		TakeScreenshotOption = "Take screenshot";
		TakePhotoOption = "Take photo";
		ChooseExistingPhotoOption = "Choose existing";
		ChoosePhoto = "Choose Image";
		RetakePhotoButton = "Retake";
		UsePhotoButton = "Use";
		WelcomePageTitle = "Chat with other users, follow your friends and more!";
		WelcomePageActionText = "Join Now!";

		MenuTitle = "Social Bar";
		
		LogInTitle = "Log In";
		LogInEmailPlaceholder = "Email or username";
		LogIn = "Log in";
		LogInForgotPassword = "Forgot your password?";
		LogInSignUp = "Sign up with email";
		LogInEmailEmptyErrorMessage = "Please enter your email or username to tell us who you are";
		LogInPasswordEmptyErrorMessage = "We can't let you in without a password!";
		LogInInvalidCredentialsErrorMessage = "We don't have an account with that information";
		
		// The six-character minimum lives only in this text; nothing here enforces it, so changing
		// the rule elsewhere means editing this literal too.
		SignUpPasswordInvalidErrorMessage = "Your password must be at least 6 characters long";
		SignUpUsernamePlaceholder = "Username";
		EmailTitle = "Email";
		PasswordTitle = "Password";
		SignUpPassword2Placeholder = "Re-enter password";
		SignUpUsernameEmptyErrorMessage = "What's your username going to be?";
		SignUpEmailEmptyErrorMessage = "Please enter the email you want to use to log in";
		SignUpEmailInvalidErrorMessage = "Hmm, that doesn't look right. Please check and try again!";
		SignUpPasswordEmptyErrorMessage = "You need to pick a password to keep your account private";
		SignUpReenterPasswordEmptyErrorMessage = "Enter your password again to verify";
		SignUpPasswordMismatchErrorMessage = "The passwords don't match. Try again.";
		SignUpUsernameInUseErrorMessage = "Sorry, that username is taken!";
		SignUpEmailInUseErrorMessage = "We already have an account for this email address...";
		SignUpGenericErrorMessage = "Oops, something went wrong. Please try again!";
		// The four-character minimum and character limits are stated only in the text, not checked
		// here.
		SignUpUsernameInvalidErrorMessage = "Username must be min 4 characters. No special characters or spaces.";
		
		ForgotPasswordTitle = "Forgot Password?";
		ForgotPasswordDirections = "No problem, just enter the email you used to sign up, and we'll send you a link to create a new one!";
		RememberPasswordConfirmationTitle = "Email sent";
		// The seven-day expiry is just wording; no code in this class relates to the link's
		// lifetime.
		RememberPasswordConfirmationDirections = "Please check your email inbox (or spam folder) for an email from us with a password reset link. This link will expire in 7 days.";
		RememberPasswordEmailEmptyErrorMessage = "We need your email address to send a password reset link";
		RememberPasswordEmailInvalidErrorMessage = "There's something wrong with this email address";
		RememberPasswordEmailInvalidCredentialsErrorMessage = "Hmm, we don't have an account for this email address";
		
		ActivityTitle = "Activity";
		ActivityNewStatusButton = "Status";
		ActivityNewPhotoButton = "Photo";
		ActivityPostPlaceholder = "What's up?";
		ActivityAllNoActivitiesPlaceholderTitle = "Missing in action!";
		ActivityAllNoActivitiesPlaceholderMessage = "There is no activity here yet. Why don\u2019t you start something?";
		// %d needs an integer argument: 5 gives "5 new activities"; the singular field below gives
		// "1 new activity" for 1.
		ActivityMoreActivityButton = "%d new activities";
		ActivityOneMoreActivityButton = "%d new activity";
		ActivityInAppPurchaseAnonymousUser = "Someone";
		ActivityInAppPurchaseCTA = "Get it now";
		
		// Lowercase with no count, meant to follow a number placed by the caller.
		ViewCommentsLink = "comments";
		ViewCommentLink = "comment";
		CommentsTitle = "Comments";
		CommentsPostPlaceholder = "Leave a comment...";
		CommentsMoreCommentsButton = "See older comments...";
		
		LikesTitle = "Likes";
		ViewLikesLink = "likes";
		ViewLikeLink = "like";
		
		ProfileSendChatMessageButton = "Start Chat";
		UploadProfilePictureFailure = "Failed to upload your picture, please try again";
		
		LeaderboardsListTitle = "Leaderboards";
		LeaderboardNoScore = "No score yet";
		LeaderboardRank = "Rank";
		LeaderboardWorldButton = "World";
		LeaderboardSuggestedPlayers = "Suggested";
		LeaderboardPlaceholderTitle = "Oh no!";
		LeaderboardWorldNoScoresMessage = "No players have submitted a score for this leaderboard. Be the first one!";
		
		AchievementsTitle = "Achievements";
		
		SettingsTitle = "Settings";
		SettingsItemPrivacyPolicy = "Privacy Policy";
		SettingsItemLogOut = "Log out";
		SettingsSharePurchases = "Post on Your Behalf";
		
		HelpAndSupportTitle = "Help & Support";
		
		AchievementUnlockTitle = "Achievement unlocked!";
		
		TopNotificationHighscoreMessageLoggedIn = "New highscore saved!";
		TopNotificationSaveGameMessageLoggedIn = "Awesome, you're in! Now everything will be saved.";
		TopNotificationAchievementMessageLoggedOut = "Do you want to save this achievement?";
		TopNotificationHighscoreMessageLoggedOut = "Do you want to save this score?";
		TopNotificationSaveGameMessageLoggedOut = "Uh oh, you're not logged in, so nothing will be saved";
		TopNotificationButtonLoggedOut = "View";
		
		NotificationTitle = "Notifications";
		// The double-asterisk-wrapped bracket token is part of the literal and passes through this
		// class unchanged.
		NotificationCommentedOnActivity = "**[OTHER_USER_DISPLAY_NAME]** commented on your activity, say something back...";
		NotificationLikedActivity = "**[OTHER_USER_DISPLAY_NAME]** liked your activity, OMG!";
		NotificationLikedComment = "**[OTHER_USER_DISPLAY_NAME]** liked your comment, good work.";
		NotificationFollowUser = "**[OTHER_USER_DISPLAY_NAME]** is following you, you're so popular!";
		NotificationPlaceholderTitle = "No notifications?";
		NotificationPlaceholderMessage = "No one has liked or commented on your activity yet. So get cracking and do something!";
		
		AppWallTitle = "Apps For You";
		
		ChatListTitle = "Chat";
		ChatListPlaceholderTitle = "No chats?";
		ChatListPlaceholderMessage = "Go on, say something awesome to your friends!";
		ChatInputFieldPlaceholder = "Say something!";
		ChatListBlockUser = "Block";
		ChatViewTimestampYesterday = "yesterday";
		ChatViewMessageFailure = "Your message could not be delivered. Please try again later.";
		ChatLogInFailure = "Chat is currently unavailable";
		ChatListCreateGroup = "Create new group";
		// Assigned out of declaration order; these are independent field writes, so order does not
		// matter.
		GroupChatCreateNoFollowingsAlertMessage = "You need to follow some users to create a group chat.";
		GroupChatRemoveUser = "Remove";
		GroupChatAddParticipants = "Add participants";
		GroupNameHint = "Enter group name";
		CreateGroupTitle = "Create Group";
		EditGroupTitle = "Edit Group";
		GroupChatNoName = "Please enter a group name";
		// The minimum of two participants is only in this message text.
		GroupChatNoParticipants = "A group needs at least 2 participants";
		// The trailing space is part of the literal.
		ChatUploadImageFail = "Failed to send. Tap to retry. ";
		ChatListImageText = "Image";
		
		InviteByFacebook = "Invite via Facebook";
		InviteByMessage = "Invite via Message";
		InviteByWhatsapp = "Invite via Whatsapp";
		InviteByEmail = "Invite via Email";
		CopyLink = "Copy Link";
		InviteOther = "Other";
		// Runs straight from "awesome!" into the download address with no space; the bracketed app
		// tokens stay as written here.
		InviteByMessageMessage = "Yo! Join me on [APP_NAME], it's awesome!https://www.sdk-host.example/download/?=[APP_GUID]";
		// Shares the app-name token with InviteByMessageMessage.
		InviteByEmailSubject = "Join me on [APP_NAME]";
	}

}
