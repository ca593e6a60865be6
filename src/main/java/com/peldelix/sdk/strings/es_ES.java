/*
 * Supplies the Spanish text for the user-facing labels, messages and notifications by assigning
 * string fields inherited from Strings inside one constructor, so an instance is filled in as soon
 * as it is built. Some values are Java format patterns (%d, %1.0f) whose argument type has to
 * match the specifier. Others carry bracketed tokens such as [OTHER_USER_DISPLAY_NAME] or
 * [APP_NAME] that this class never replaces. Any field of Strings not assigned here keeps whatever
 * value Strings itself gives it.
 */
package com.peldelix.sdk.strings;

/**
 * Declares no fields of its own: each name assigned below must already exist in Strings, or the
 * assignment does not compile.
 */
public class es_ES extends Strings
{
	/**
	 * The assignments run after the Strings constructor has finished, so code inside the Strings
	 * constructor that read these fields would still see their values from before this body.
	 */
	public es_ES()
	{
		// Login page 
		LogInConnectWithFacebook = "Conéctate con Facebook";
		LogInWithEmail = "Iniciar sesión con email";
		
		// Sign up page
		SignUpTitle = "Regístrate";
		// The shorter TermsAndConditions text on the next line appears word for word inside this
		// sentence. The two are separate fields, so editing one does not update the other.
		TermsAndConditionsText = "Al registrarte, aceptas nuestros Términos y Condiciones.";
		TermsAndConditions= "Términos y Condiciones";
		OkButton = "OK";
		OrText = "O";
		BackButton = "Volver";
		CancelButton = "Cancelar";
		PostButton = "Publicar";
		SendButton = "Enviar";
		SaveButton = "Guardar";
		ConnectionLostTitle = "Pérdida de conexión";
		ConnectionLostMessage = "Parece que has perdido la conexión a Internet. Por favor, intenta volver a conectarte.";
		NoInternetConnection = "No tienes conexión a internet";
		LeaveButton = "Salir";
		Followers = "Seguidores";
		Following = "Siguiendo";
		CopyContentTitle = "Opciones de mensaje";
		InviteFriends = "Invitar amigos";
		ErrorAlertMessageTitle = "¡Oops!";
		
		// Timestamps
		TimestampJustNow = "ahora";
		// These are Java format patterns. %1.0f needs a float or double argument; an int or long
		// throws IllegalFormatConversionException. It prints the value with no decimals and a
		// minimum width of 1, rounding half up, so 42.6 gives "43s" and 5.0 gives "5s".
		TimestampSeconds = "%1.0fs";
		TimestampMinutes = "%1.0fm";
		TimestampHours = "%1.0fh";
		TimestampDays = "%1.0fd";
		// Unlike the other units, weeks use a three-letter suffix, so 2.0 yields "2sem".
		TimestampWeeks = "%1.0fsem";
		// Capitalised, unlike ChatViewTimestampYesterday further down, which is a separate
		// lowercase field.
		TimestampYesterday = "Ayer";
		
		// New Activity item options
		TakeScreenshotOption = "Captura de pantalla";
		TakePhotoOption = "Hacer foto";
		ChooseExistingPhotoOption = "Seleccionar foto existente";
		ChoosePhoto = "Elegir imagen";
		RetakePhotoButton = "Repetir";
		UsePhotoButton = "Usar";
		
		// Welcome page 
		WelcomePageTitle = "Chatea con otros usuarios, sigue a tus amigos y más!";
		WelcomePageActionText = "¡Únete ahora!";
		MenuTitle = "Social Bar";
		LogInTitle = "Iniciar Sesión";
		LogInEmailPlaceholder = "Email o nombre de usuario";
		LogIn = "Iniciar sesión";
		LogInForgotPassword = "¿Olvidaste tu contraseña?";
		LogInSignUp = "Regístrate con email";
		LogInEmailEmptyErrorMessage = "Introduce tu email o nombre de usuario para decirnos quién eres";
		LogInPasswordEmptyErrorMessage = " No podemos dejarte entrar sin una contraseña!";
		LogInInvalidCredentialsErrorMessage = "No tenemos una cuenta con esos datos";
		// The limits stated in these messages (6 characters for passwords, 4 for usernames) are
		// only text. Nothing in this class enforces them, so changing a rule elsewhere needs the
		// wording changed here too.
		SignUpPasswordInvalidErrorMessage = "Tu contraseña debe tener al menos 6 caracteres";
		SignUpUsernamePlaceholder = "Nombre de usuario";
		EmailTitle = "Email";
		PasswordTitle = "Contraseña";
		SignUpPassword2Placeholder = "Vuelve a introducir la contraseña";
		SignUpUsernameEmptyErrorMessage = "¿Cuál va a ser tu nombre de usuario?";
		SignUpEmailEmptyErrorMessage = "Por favor introduce el email que deseas utilizar para iniciar sesión";
		SignUpEmailInvalidErrorMessage = "Hmm, no se ve bien. Por favor revisa e inténtalo de nuevo!";
		SignUpPasswordEmptyErrorMessage = "Tienes que escoger una contraseña para mantener tu cuenta privada";
		SignUpReenterPasswordEmptyErrorMessage = "Escribe tu contraseña de nuevo para verificarla";
		SignUpPasswordMismatchErrorMessage = "Las contraseñas no coinciden. Inténtalo de nuevo.";
		SignUpUsernameInUseErrorMessage = "Lo sentimos, ese nombre de usuario ya existe!";
		SignUpEmailInUseErrorMessage = "Ya tenemos una cuenta para esta dirección de correo electrónico ...";
		SignUpGenericErrorMessage = "Vaya, algo salió mal. Por favor, inténtelo de nuevo!";
		SignUpUsernameInvalidErrorMessage = "Nombre de usuario debe ser mínimo de 4 caracteres. Sin caracteres especiales o espacios.";
		
		//Forgot password page
		ForgotPasswordTitle = "¿Olvidaste tu contraseña?";
		ForgotPasswordDirections = "No hay problema, simplemente introduce el email que utilizaste para registrarte y te enviaremos un enlace para crear una nueva!";
		RememberPasswordConfirmationTitle = "Correo electrónico enviado";
		// The seven-day expiry appears only as wording. No value in this class sets or reads that
		// period.
		RememberPasswordConfirmationDirections = "Revisa tu buzón de correo electrónico (o carpeta de correo no deseado) de un correo electrónico de nosotros con un vínculo de restablecimiento de contraseña. Este enlace se vencerán en 7 días.";
		RememberPasswordEmailEmptyErrorMessage = "Necesitamos tu dirección de correo electrónico para enviar un enlace de restablecimiento de contraseña";
		RememberPasswordEmailInvalidErrorMessage = "Hay algo mal con esta dirección de correo electrónico";
		RememberPasswordEmailInvalidCredentialsErrorMessage = "Hmm, no tenemos una cuenta para esta dirección de correo electrónico";	
		
		// Activities page
		ActivityTitle = "Actividad";
		ActivityNewStatusButton = "Estado";
		ActivityNewPhotoButton = "Foto";
		ActivityPostPlaceholder = "¿Qué pasa?";
		ActivityAllNoActivitiesPlaceholderTitle = "Desaparecido en combate!";
		ActivityAllNoActivitiesPlaceholderMessage = "No hay actividad aquí todavía. ¿Por qué no empiezas algo?";
		// %d needs an integral argument; a float or double throws
		// IllegalFormatConversionException. With 3 this prints "3 nuevas actividades". The
		// singular form is a separate field on the next line, so the choice between them by count
		// is not made in this class.
		ActivityMoreActivityButton = "%d nuevas actividades";
		ActivityOneMoreActivityButton = "%d nueva actividad";
		ActivityInAppPurchaseAnonymousUser = "Alguien";
		ActivityInAppPurchaseCTA = "Consíguelo ahora";	
				
		// Comments/Likes.
		ViewCommentsLink = "comentarios";
		ViewCommentLink = "comentario";
		CommentsTitle = "Comentarios";
		CommentsPostPlaceholder = "Deja un comentario ...";
		CommentsMoreCommentsButton = "Ver los comentarios más antiguos ...";
		LikesTitle = "Gustos";
		ViewLikesLink = "gustos";
		ViewLikeLink = "me gusta";		
		
		// Profile page
		ProfileSendChatMessageButton = "Iniciar chat";
		UploadProfilePictureFailure = "Error al cargar foto, por favor intentalo de nuevo";
		
		// Leaderboards page
		LeaderboardsListTitle = "Tablas de clasificación";
		LeaderboardNoScore = "Sin clasificaciones";
		LeaderboardRank = "Posición";
		LeaderboardWorldButton = "Mundo";
		LeaderboardSuggestedPlayers = "Sugerido";
		LeaderboardPlaceholderTitle = "¡Oh, no!";
		LeaderboardWorldNoScoresMessage = "¡No hay jugadores que han presentado una puntuación de esta clasificación. ¡Sé el primero!";
		
		//Achivements page
		AchievementsTitle = "Logros";
		
		// Settings page
		SettingsTitle = "Ajustes";		
		
		// Settings list.
		SettingsItemPrivacyPolicy = "Política de Privacidad";
		// Shares the text "Salir" with LeaveButton, but the two are separate fields and changing
		// one leaves the other as it is.
		SettingsItemLogOut = "Salir";
		SettingsSharePurchases = "Publicar en tu nombre";
		
		// Help and help page
		HelpAndSupportTitle = "Ayuda y Soporte";
		
		// Top notifications
		AchievementUnlockTitle = "Logro desbloqueado!";		
		TopNotificationHighscoreMessageLoggedIn = "Puntuación guardada!";
		TopNotificationSaveGameMessageLoggedIn = "Impresionante! Ahora todo se guardará.";
		TopNotificationAchievementMessageLoggedOut = "¿Quieres guardar este logro?";
		TopNotificationHighscoreMessageLoggedOut = "¿Quieres guardar esta puntuación?";
		TopNotificationSaveGameMessageLoggedOut = "O no, no estás conectado, por lo que nada se guardará";
		TopNotificationButtonLoggedOut = "Ver";
		
		// Notifications page
		NotificationTitle = "Notificaciones";
		// [OTHER_USER_DISPLAY_NAME] is literal text, not a format specifier, so String.format
		// would pass it through unchanged. It is spelled identically in all four notification
		// strings, and this class performs no substitution of it.
		NotificationCommentedOnActivity = "**[OTHER_USER_DISPLAY_NAME]** comento tu actividad, dile algo a cambio ...";
		NotificationLikedActivity = "A **[OTHER_USER_DISPLAY_NAME]** gusto tu actividad, ODM!";
		NotificationLikedComment = "**[OTHER_USER_DISPLAY_NAME]** gusto tu comentario, buen trabajo.";
		NotificationFollowUser = "**[OTHER_USER_DISPLAY_NAME]** te está siguiendo, eres tan popular!"; 
		NotificationPlaceholderTitle = "Ninguna notificación?";
		NotificationPlaceholderMessage = "Nadie ha gustado o comentado tu actividad todavía. Así que manos a la obra y haz algo!";
		
		// App wall page.
		AppWallTitle = "Apps para ti";
		
		// Chat list page.
		ChatListTitle = "Chatear";
		ChatListPlaceholderTitle = "¿No hay chats?";
		ChatListPlaceholderMessage = "Vamos, dile algo impresionante a tus amigos!";
		ChatInputFieldPlaceholder = "Di algo!";
	
		// Chat view page.
		ChatListBlockUser = "Bloquear";
		ChatViewTimestampYesterday = "ayer";
		ChatViewMessageFailure = "Tu mensaje no pudo ser entregado. Por favor, inténtalo de nuevo más tarde.";
		ChatLogInFailure = "Chat no esta disponible en este momento";

		// Group Chat.
		ChatListCreateGroup = "Crear nuevo grupo";
		GroupChatCreateNoFollowingsAlertMessage = "Es necesario que sigas algunos usuarios para crear un grupo de chat.";
		GroupChatRemoveUser = "Eliminar";
		GroupChatAddParticipants = "Añade participantes";
		GroupNameHint = "Introduce el nombre del grupo";
		CreateGroupTitle = "Crear grupo";
		EditGroupTitle = "Editar grupo";
		GroupChatNoName = "Por favor selecciona un nombre";
		GroupChatNoParticipants = "Se requiere minimo 2 participantes para crear un grupo.";
		
		ChatUploadImageFail = "No se pudo enviar. Pulsa para volver a intentarlo.";
		ChatListImageText = "Imagen";

		InviteByFacebook = "Invitar por Facebook";
		InviteByMessage = "Invitar por mensaje";
		InviteByWhatsapp = "Invitar por Whatsapp";
		InviteByEmail = "Invitar por email";
		CopyLink = "Copiar enlace";
		InviteOther = "Otro";
		// Holds two bracketed tokens, [APP_NAME] and [APP_GUID], which stay literal in this class.
		// The email subject on the next line uses only [APP_NAME].
		InviteByMessageMessage = "¡Únete a mí en [APP_NAME], es genial! https://www.sdk-host.example/download/?=[APP_GUID]";
		InviteByEmailSubject = "Únete a mí en [APP_NAME]";
	}
}
