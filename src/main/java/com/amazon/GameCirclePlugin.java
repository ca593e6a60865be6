/*
 * Connects game-engine scripts to the AmazonGamesClient services. Public methods start profile,
 * leaderboard, achievement and sync requests. Each result comes back as a string message to the
 * receiver object GameCircleManager, through a UnitySendMessage method found by reflection. One
 * lazily created instance holds the reflected UnityPlayer members and uses the current Activity to
 * reach the UI thread. The instance is also the sync callback, the revert callback and the file
 * filter, so the extension filter and auto-unpack flag set on it shape later sync callbacks.
 */
package com.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.LoadIconResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetLeaderboardsResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.Leaderboard;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;
import com.amazon.ags.api.whispersync.RevertMultiFileCallback;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileCallback;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileProgressRequest;
import com.amazon.ags.constants.IconSize;
import com.amazon.ags.constants.LeaderboardFilter;
import com.amazon.ags.constants.whispersync.ConflictStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the sync callback, revert callback and FilenameFilter interfaces so the same object
 * can be passed as all three to the sync client.
 */
public class GameCirclePlugin implements SynchronizeMultiFileCallback, RevertMultiFileCallback, FilenameFilter
{
    /**
     * When true, the new-data and reverted-data callbacks unpack the synced files themselves
     * before sending their message to the script side.
     */
    private boolean _shouldAutoUnpackSyncedData = true;
    /**
     * An empty value means accept() lets every regular file through.
     * whisperSyncSynchronizeProgress overwrites it on each call.
     */
    private String _filenameFilterExtension = "";

    /**
     * The reflected members below stay null when the lookup in instance() fails. getActivity() and
     * UnitySendMessage() then fall back to _activity and to logging.
     */
    private static GameCirclePlugin _instance;
    private static Class<?> _unityPlayerClass;
    private static Field _unityPlayerActivityField;
    private static Method _unitySendMessageMethod;
    /**
     * Public so a host without the UnityPlayer field can supply the activity; getActivity()
     * returns it only when the reflected field is missing or reading it throws.
     */
    public static Activity _activity = null;

    private static String TAG = "Amazon";

    /**
     * On the first call it resolves UnityPlayer, its currentActivity field and its static
     * UnitySendMessage(String, String, String) by reflection. Lookup failures are only logged, so
     * an instance is still created. Later calls return the same object.
     */
    public static GameCirclePlugin instance() 
    {
        if(_instance == null) {

            try {
                _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
                _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
            } catch (ClassNotFoundException e) {
              Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
            } catch (NoSuchFieldException e) {
              Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
            } catch (Exception e) {
                Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
            }
            
            // The package name is read once here from whichever activity getActivity() finds at
            // that moment.
            _instance = new GameCirclePlugin();
            _instance.packageName = getActivity().getPackageName();
        }

        return _instance;
    }
    
    /**
     * Reads the static currentActivity field, so the object passed to get() is ignored. Any
     * exception from the read falls through to the _activity fallback.
     */
    private static Activity getActivity()
    {
    	if( _unityPlayerActivityField != null )
    	{
	    	try{
	    		return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
	    	} catch( Exception e ) {
	          Log.i(TAG, "error getting currentActivity: " + e.getMessage());
	        }
    	}
    	
    	return _activity;
    }
    
    /**
     * Invokes the static method with a null receiver. The arguments are the receiver object name,
     * the method name to call and a string payload. Without the reflected method the message is
     * only logged, so no result reaches the script side.
     */
    private void UnitySendMessage(String go, String m, String p)
    {
    	if( _unitySendMessageMethod != null )
    	{
	    	try{
				_unitySendMessageMethod.invoke(null, go, m, p);
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
    	}
    	else
    	{
    		Log.i(TAG, "UnitySendMessage: " + go + ", " + m + ", " + p);
    	}
    }

    /**
     * Set in instance() from the activity's package name.
     */
    public String packageName;


    
    // ========================== SETUP CODE
    
    public void init(final boolean hasNoLocalGameProgress, final boolean supportsLeaderboards, final boolean supportsAchievements, final boolean supportsWhisperSync)
    {
    	// The feature set and the client initialization are built inside a task posted to the
    	// activity's UI thread, so this call returns before initialization starts.
    	getActivity().runOnUiThread(new Runnable(){
    		public void run()
    		{
    			// Starts empty and gains one feature per true flag. For example, flags (true,
    			// false, true) give Leaderboards and Whispersync only.
    			EnumSet<AmazonGamesFeature> supportedFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
		    	if( supportsLeaderboards )
		    		supportedFeatures.add(AmazonGamesFeature.Leaderboards);
		    	
		    	if( supportsAchievements)
		    		supportedFeatures.add(AmazonGamesFeature.Achievements);
		    	            	
		    	if( supportsWhisperSync)
		    		supportedFeatures.add(AmazonGamesFeature.Whispersync);
		            	            	
		    	// Initializes with the Application, not the Activity, and passes the listener
		    	// whose two callbacks report readiness to the script side.
		    	AmazonGamesClient.initialize(GameCirclePlugin.getActivity().getApplication(), new AmazonGamesCallback() {
		            
		            @Override
		            public void onServiceReady() {

		                if( hasNoLocalGameProgress )
		                {
		                	// sync up the game data if this is a fresh start of the game
		                	instance().whisperSyncSynchronize(ConflictStrategy.AUTO_RESOLVE_TO_CLOUD.name());
		                }
		            	// whisperSyncSynchronize only posts its work to the UI thread, so
		            	// serviceReady is sent before that sync actually runs.
		            	GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "serviceReady", "");
		            }
		            
		            @Override
		            public void onServiceNotReady(AmazonGamesStatus reason) {
		                // The payload is the enum constant name of the status, which the script
		                // side can match by name.
		                GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "serviceNotReady", reason.name());
		            }
		            
		        }, supportedFeatures);
    		}
    	});
    }
    

    
    // ========================== PROFILES
    
    public void requestLocalPlayerProfile()
    {
    	getActivity().runOnUiThread(new Runnable(){
    		public void run()
    		{
		        // Sends the player's alias on success or the error's string form on failure, each
		        // under its own message name.
		        AmazonGamesClient.getInstance().getProfilesClient().getLocalPlayerProfile().setCallback(new AGResponseCallback<RequestPlayerProfileResponse>() {
		            
		            @Override
		            public void onComplete(RequestPlayerProfileResponse response) {
		            	if (response.isError())
		            		GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "playerAliasFailed", response.getError().toString());
		            	else
		            		GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "playerAliasReceived", response.getPlayer().getAlias());
		            }
		        });
    		}
    	});
    }
    

    
    // ========================== LEADERBOARDS
    
    public void submitScore(String leaderboardId, long score)
    {
    	// Unlike init and the sync methods, this and the other leaderboard and achievement calls
    	// run on the caller's thread rather than posting to the UI thread.
    	LeaderboardsClient leaderboard = AmazonGamesClient.getInstance().getLeaderboardsClient();
    	leaderboard.submitScore(leaderboardId, score).setCallback(new AGResponseCallback<SubmitScoreResponse>() {
            
            @Override
            public void onComplete(SubmitScoreResponse response) {
            	if( response.isError() )
            		GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "submitScoreFailed", response.getError().toString());
            	else
            		GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "submitScoreSucceeded", "");
            }
        });
    }
    
   
    
    public void showLeaderboardsOverlay()
    {
    	LeaderboardsClient leaderboard = AmazonGamesClient.getInstance().getLeaderboardsClient();
    	leaderboard.showLeaderboardsOverlay();
    }
    
    public void requestLeaderboards()
    {
    	LeaderboardsClient leaderboard = AmazonGamesClient.getInstance().getLeaderboardsClient();
    	
    	// On success it sends a JSON array with one object per leaderboard, holding id, name,
    	// displayText and scoreFormat. A leaderboard whose JSON building throws is logged and left
    	// out, and the rest are still sent.
    	leaderboard.getLeaderboards().setCallback(new AGResponseCallback<GetLeaderboardsResponse>() {

            @Override
            public void onComplete(GetLeaderboardsResponse response) {
                if (!response.isError()) {

                	JSONArray jsonArray = new JSONArray();
                    List<Leaderboard> leaderboards  =  response.getLeaderboards();
                    for( Leaderboard l : leaderboards )
                    {
                    	JSONObject obj = new JSONObject();
                    	try{
	                    	obj.put("id", l.getId());
	                    	obj.put("name", l.getName());
	                    	obj.put("displayText", l.getDisplayText());
	                    	obj.put("scoreFormat", l.getScoreFormat().name());
	                    	jsonArray.put(obj);
                    	} catch( JSONException e ) {
                    		Log.i(TAG, "error creating JSON for leaderboard: " + e.getMessage());
                    	}
                    }

                    GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "requestLeaderboardsSucceeded", jsonArray.toString());

                } else {
                	
                	GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "requestLeaderboardsFailed", response.getError().toString());
                }
            }
        });
    }
    
    public void requestLocalPlayerScore(String leaderboardId, int scope)
    {
    	// scope is an ordinal index into LeaderboardFilter, so the script side must use the same
    	// constant order.
    	LeaderboardFilter filter = LeaderboardFilter.fromOrdinal(scope);
    	LeaderboardsClient leaderboard = AmazonGamesClient.getInstance().getLeaderboardsClient();
    	
    	leaderboard.getLocalPlayerScore(leaderboardId, filter).setCallback(new AGResponseCallback<GetPlayerScoreResponse>() {
            
            @Override
            public void onComplete(GetPlayerScoreResponse response) {

                if(response.isError())
                	GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "requestLocalPlayerScoreFailed", response.getError().toString());
                else
                {
                	// Rank and score are joined with a triple bar. For example, rank 3 and score
                	// 1500 give "3|||1500", which the receiver must split.
                	String res = response.getRank() + "|||" + response.getScoreValue();
                	GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "requestLocalPlayerScoreSucceeded", res );
                }
            }
        });
    }

    public void requestScores(String leaderboardId, int scope, int startRank, int count)
    {
    	LeaderboardFilter filter = LeaderboardFilter.fromOrdinal(scope);
    	LeaderboardsClient leaderboard = AmazonGamesClient.getInstance().getLeaderboardsClient();
    	
    	// leaderboardId, startRank and count are passed to the client unchanged; paging rules are
    	// left to it.
    	leaderboard.getScores(leaderboardId, filter, startRank, count).setCallback(new AGResponseCallback<GetScoresResponse>() {
	          
	        @Override
	        public void onComplete(GetScoresResponse response) {

	            if(response.isError())
	            	GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "requestScoresFailed", response.getError().toString());
                else
                {
                	// A single try covers the whole payload, so any JSONException drops the entire
                	// result and sends requestScoresFailed with the exception message instead.
                	try{
                	JSONObject rootObject = new JSONObject();
                	rootObject.put("id", response.getLeaderboardId());
                	rootObject.put("name", response.getLeaderboardName());
                	rootObject.put("displayText", response.getDisplayText());
                	rootObject.put("scoreFormat", response.getScoreFormat().name());
                	
                	JSONArray scoresArray = new JSONArray();
                	
                	// getNumScores() is only logged; the JSON holds just the entries in the
                	// getScores() list.
                	Log.i(TAG, "total scores retrieved: " + response.getNumScores());
                	
                	List<Score> scores  =  response.getScores();
                	for( Score s : scores )
                	{
                		JSONObject obj = new JSONObject();
                		// Each score becomes an object with the player alias, rank, display string
                		// and raw value, collected under the root object's "scores" key.
                		obj.put("playerAlias", s.getPlayer().getAlias());
                		obj.put("rank", s.getRank());
                		obj.put("scoreString", s.getScoreString());
                		obj.put("scoreValue", s.getScoreValue());
                		scoresArray.put(obj);
                	}
                	
                	rootObject.put("scores", scoresArray);
                	
                	GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "requestScoresSucceeded", rootObject.toString() );
                	} catch( JSONException e ) {
                		Log.i(TAG, "error creating JSON for GetScoresResponse: " + e.getMessage());
                		GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "requestScoresFailed", e.getMessage());
                	}
                }
	        }
        });
    }
    

    
    // ========================== ACHIEVEMENTS

    public void updateAchievementProgress(String achievementId, float progress, String userData)
    {
    	// The progress value and userData string go to the client as given, and only success or
    	// the error text is reported back.
    	AchievementsClient acClient = AmazonGamesClient.getInstance().getAchievementsClient();
    	
    	acClient.updateProgress(achievementId, progress, userData).setCallback(new AGResponseCallback<UpdateProgressResponse>() {
	          
	        @Override
	        public void onComplete(UpdateProgressResponse result) {
	             
	        	if( result.isError() )
	            	GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "updateAchievementFailed", result.getError().toString());
	        	else
	        		GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "updateAchievementSucceeded", "");
	        }
        });
    }
    
    public void setPopUpLocation(String location)
    {
    	// valueOf needs the exact, case-sensitive name of a PopUpLocation constant. Any other
    	// string throws IllegalArgumentException from this call.
    	AmazonGamesClient.getInstance().setPopUpLocation(PopUpLocation.valueOf(location));
    }
    
    public void showAchievementsOverlay()
    {
        AchievementsClient acClient = AmazonGamesClient.getInstance().getAchievementsClient();
        acClient.showAchievementsOverlay();
    }
    
    public void loadIcon(final String achievementId)
    {
        AchievementsClient acClient = AmazonGamesClient.getInstance().getAchievementsClient();
        
        // The result handler needs achievementId to name the cached file, which is why the
        // parameter is final.
        acClient.loadIcon(achievementId, IconSize.LARGE, true).setCallback(new AGResponseCallback<LoadIconResponse>(){
            
            @Override
            public void onComplete(LoadIconResponse result) {
                if(result.isError()){
                	GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "loadIconFailed", result.getError().toString());
                } else {
                	
                	try {
                		// The icon is written to <cache dir>/<achievementId>.png. For example, id
                		// "ach1" gives <cache>/ach1.png, and that absolute path is the success
                		// payload.
                		String cacheDir = getActivity().getCacheDir().getAbsolutePath();
                		String file = cacheDir + "/" + achievementId + ".png"; 
                		// FileOutputStream truncates an existing file, so a later load of the same
                		// achievement replaces the earlier icon.
                		FileOutputStream fos = new FileOutputStream(file);
                		fos.write(result.getImage());
                		fos.close();
                		
                    	GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "loadIconSucceeded", file);
                    	
                	} catch( FileNotFoundException e ) {
                		Log.i(TAG, "error creating file: " + e.getMessage());
                		// A file that cannot be created is reported as loadIconFailed with the
                		// exception message, just like a failure from the service.
                		GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "loadIconFailed", e.getMessage());
                	} catch ( IOException e ){
                		Log.i(TAG, "error writing file: " + e.getMessage());
                		// Write errors take the same failure path.
                		GameCirclePlugin.this.UnitySendMessage("GameCircleManager", "loadIconFailed", e.getMessage());
                	}
                }
            }
        });
    }
    
    
    
    // ========================== WHISPERSYNC

    
    public void setShouldAutoUnpackSyncedData(boolean shouldAutoUnpackSyncedData)
    {
    	// Takes effect in the next onNewGameData or onRevertedGameData callback.
    	_shouldAutoUnpackSyncedData = shouldAutoUnpackSyncedData;
    }
    
    public void whisperSyncSynchronizeProgress(final String description, final String filenameExtensionFilter, final String conflictStrategy)
    {
    	// Stored before the task is posted so that accept() sees this extension while the sync
    	// scans files. A later call replaces it for every sync after that.
    	_filenameFilterExtension = filenameExtensionFilter;
        
        getActivity().runOnUiThread(new Runnable(){
        	public void run()
        	{
	            // The plugin is passed as both the result callback and the file filter, so its
	            // delegate methods and accept() take part in this sync.
	            SynchronizeMultiFileProgressRequest request = new SynchronizeMultiFileProgressRequest(GameCirclePlugin.this);
	            // ConflictStrategy.valueOf throws IllegalArgumentException if conflictStrategy
	            // does not name a constant exactly.
	            request.setConflictStrategy(ConflictStrategy.valueOf(conflictStrategy));
	            request.setFilter(GameCirclePlugin.this);
	            request.setDescription(description);
	            AmazonGamesClient.getInstance().getWhisperSyncClient().synchronizeProgress(request);
        	}
        });
    }
    
    public void whisperSyncSynchronize(final String conflictStrategy)
    {
    	getActivity().runOnUiThread(new Runnable(){
    		public void run()
    		{
    			// Unlike the progress variant, this request sets no filter and no description, so
    			// accept() and _filenameFilterExtension are not applied here.
    			SynchronizeMultiFileProgressRequest request = new SynchronizeMultiFileProgressRequest(GameCirclePlugin.this);
    			request.setConflictStrategy(ConflictStrategy.valueOf(conflictStrategy));
    			AmazonGamesClient.getInstance().getWhisperSyncClient().synchronize(request);
    		}
    	});
    }
    
    public void whisperSyncRequestRevert()
    {
    	getActivity().runOnUiThread(new Runnable(){
    		public void run()
    		{
    			// The plugin receives the revert outcome through onRevertedGameData,
    			// onRevertFailure and the other callback methods.
    			AmazonGamesClient.getInstance().getWhisperSyncClient().requestRevert(GameCirclePlugin.this);
    		}
    	});
    }

    public void unpackNewMultiFileGameData()
    {
    	getActivity().runOnUiThread(new Runnable(){
    		public void run()
    		{
    			try {
    				// Manual counterpart to the auto-unpack in the delegates. An IOException is
    				// only logged, and no message goes to the script side.
    				AmazonGamesClient.getInstance().getWhisperSyncClient().unpackNewMultiFileGameData();
    			} catch (IOException e) {
    				Log.i(TAG, "error unpacking new game data: " + e.getMessage());
    			}
    		}
    	});
    }




    
    // ========================== WHISPERSYNC DELEGATES

    @Override
    public void onAlreadySynchronized() {
    	// Each sync and revert delegate forwards its event under a message name equal to the
    	// callback name, with an empty payload unless an error code is given.
    	UnitySendMessage("GameCircleManager", "onAlreadySynchronized", "");
    }

    @Override
    public void onConflictDeferral() {
    	UnitySendMessage("GameCircleManager", "onConflictDeferral", "");
    }

    @Override
    public void onGameUploadSuccess() {
    	UnitySendMessage("GameCircleManager", "onGameUploadSuccess", "");
    }

    @Override
    public void onSynchronizeFailure(ErrorCode errorCode) {
    	// The payload is the error code's string form.
    	UnitySendMessage("GameCircleManager", "onSynchronizeFailure", errorCode.toString());
    }

    @Override
    public void onNewGameData() {
    	// With auto-unpack on, the new files are unpacked here before the script is told.
    	if( _shouldAutoUnpackSyncedData )
    	{
    		try {
    			Log.i(TAG, "auto unpacking new game data");
    			AmazonGamesClient.getInstance().getWhisperSyncClient().unpackNewMultiFileGameData();
    		} catch (IOException e) {
    			Log.i(TAG, "error unpacking new game data: " + e.getMessage());
    		}
    	}
    	
    	// Sent whether or not unpacking happened or failed, so the script cannot tell from this
    	// message that the files are in place.
    	UnitySendMessage("GameCircleManager", "onNewGameData", "");
    }

    @Override
    public void onPlayerCancelled() {
    	UnitySendMessage("GameCircleManager", "onPlayerCancelled", "");
    }

    @Override
    public void onRevertFailure(ErrorCode errorCode) {
    	UnitySendMessage("GameCircleManager", "onRevertFailure", errorCode.toString());
    }

    @Override
    public void onRevertedGameData() {
    	// Reverted data is unpacked with the same call that handles new data, under the same flag.
    	if( _shouldAutoUnpackSyncedData )
    	{
    		try {
    			Log.i(TAG, "auto unpacking reverted game data");
    			AmazonGamesClient.getInstance().getWhisperSyncClient().unpackNewMultiFileGameData();
    		} catch (IOException e) {
    			Log.i(TAG, "error unpacking new game data: " + e.getMessage());
    		}
    	}
    	
    	// As with new data, this is sent even when the unpack just above threw.
    	UnitySendMessage("GameCircleManager", "onRevertedGameData", "");
    }

    /**
     * Decides which files under the scanned directory take part in a progress sync. Three named
     * directories are excluded. Any other directory is accepted. Regular files must end with the
     * stored extension when one is set.
     */
    @Override
    public boolean accept(File dir, String filename) {
    	File file = new File(dir, filename);
    	
    	// Only these three directory names are rejected; any other directory, including nested
    	// ones, is accepted.
    	if (file.isDirectory()) {
    		if (filename.equals(".amazonGamesService") || 
    			filename.equals("cache")               ||
				filename.equals("lib"))  
    		{
    			return false;
    		}
    	} else if (!file.isDirectory() && _filenameFilterExtension.length() != 0 && !filename.endsWith(_filenameFilterExtension)) {
    		// With extension ".sav", "slot1.sav" is accepted and "log.txt" is rejected. With an
    		// empty extension, every regular file reaches the final return.
    		return false;
    	}
    	return true;
    }
}
