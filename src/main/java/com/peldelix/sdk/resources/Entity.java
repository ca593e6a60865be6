/*
 * Wraps one JSON entity record whose type is named by one of its keys, parses it into typed
 * sub-resources, and offers follow and like toggles. parse picks the type key, then builds only
 * the parts that type carries: activities get like, comment, owner and target data, and other
 * types get basic info plus, except for developers, follow counts and status. toggleFollow and
 * toggleLike change the local state at once, send a server operation, and flip the state back if
 * that operation fails. Online with no user session, both show a login screen instead.
 */
package com.peldelix.sdk.resources;

import android.content.Context;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.ToggleFollow;
import com.peldelix.sdk.operations.ToggleLike;
import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.strings.Localisation;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Entity extends Resource {

	/**
	 * The keys parse accepts as a type marker; a key outside this list is never picked as the
	 * entity type.
	 */
	private final static List<String> entityTypes = Arrays.asList(new String[] { "user", "game", "developer", "charity", "cause", "activity" });

    private String entityType;
    /**
     * Holds a UserBasic for users and a plain EntityBasic for developers, games, charities and
     * causes; it stays null for activities.
     */
    private EntityBasic entityBasic;
    /**
     * activityBasic, likesSummary, commentsSummary and likeStatus are filled only for activity
     * entities and stay null for every other type.
     */
    private ActivityBasic activityBasic;
    /**
     * Follow counts and status are set for users, games, charities and causes, but not for
     * developers or activities.
     */
    private RelationshipsSummary relationshipsSummary;
    private RelationshipStatus relationshipStatus;
    private LikesSummary likesSummary;
    private CommentsSummary commentsSummary;
    private LikeStatus likeStatus;
    /**
     * owner and target are set only for activities, each parsed as a full Entity from
     * relations.data.
     */
    private Entity owner;
    private Entity target;

    /**
     * Raw JSON text captured at the start of parse and returned verbatim by toString.
     */
    private String toString;

    public String getEntityType() {
        return entityType;
    }

    public EntityBasic getEntityBasic() {
        return entityBasic;
    }

    public ActivityBasic getActivityBasic() {
        return activityBasic;
    }

    public RelationshipsSummary getRelationshipsSummary() {
        return relationshipsSummary;
    }

    public RelationshipStatus getRelationshipStatus() {
        return relationshipStatus;
    }

    public LikesSummary getLikesSummary() {
        return likesSummary;
    }

    public CommentsSummary getCommentsSummary() {
        return commentsSummary;
    }

    public LikeStatus getLikeStatus() {
        return likeStatus;
    }

    public Entity getOwner() {
        return owner;
    }

    public Entity getTarget() {
        return target;
    }

    @Override
    protected void parse(JSONObject json) throws Exception {
        toString = json.toString();
        // If no key matches, findEntityKey returns null; when several type keys are present, the
        // first one the iterator yields wins.
        entityType = findEntityKey(json.keys());
        if (entityType.equals("activity")) {
            // Each sub-resource is built by a ResourceFactory over the named object and taken at
            // index 0.
            activityBasic = new ResourceFactory<ActivityBasic>(ActivityBasic.class, json.getJSONObject(entityType)).get(0);
            likesSummary = new ResourceFactory<LikesSummary>(LikesSummary.class, json.getJSONObject("likesCount")).get(0);
            commentsSummary = new ResourceFactory<CommentsSummary>(CommentsSummary.class, json.getJSONObject("commentsCount")).get(0);
            likeStatus = new ResourceFactory<LikeStatus>(LikeStatus.class, json.getJSONObject("likeStatus")).get(0);

            // Rebinds json to relations.data, so owner and target are looked up there rather than
            // at the top level; both recurse into this method as Entity records.
            json = json.getJSONObject("relations").getJSONObject("data");
            owner = new ResourceFactory<Entity>(Entity.class, json.getJSONObject("owner")).get(0);
            target = new ResourceFactory<Entity>(Entity.class, json.getJSONObject("target")).get(0);
        } else if (entityType.equals("user")) {
            entityBasic = new ResourceFactory<UserBasic>(UserBasic.class, json.getJSONObject(entityType)).get(0);
            relationshipsSummary = new ResourceFactory<RelationshipsSummary>(RelationshipsSummary.class, json.getJSONObject("relationshipsSummary")).get(0);
            relationshipStatus = new ResourceFactory<RelationshipStatus>(RelationshipStatus.class, json.getJSONObject("relationshipStatus")).get(0);
        } else if (entityType.equals("developer")) {
            // Developer basics sit one level deeper, under data, and no relationship summary or
            // status is read.
            entityBasic = new ResourceFactory<EntityBasic>(EntityBasic.class, json.getJSONObject(entityType).getJSONObject("data")).get(0);
        } else {
            // game, charity and cause take this branch, reading the same shape as user but into a
            // plain EntityBasic.
            entityBasic = new ResourceFactory<EntityBasic>(EntityBasic.class, json.getJSONObject(entityType)).get(0);
            relationshipsSummary = new ResourceFactory<RelationshipsSummary>(RelationshipsSummary.class, json.getJSONObject("relationshipsSummary")).get(0);
            relationshipStatus = new ResourceFactory<RelationshipStatus>(RelationshipStatus.class, json.getJSONObject("relationshipStatus")).get(0);
        }
    }

    @Override
    public String toString() {
        return toString;
    }

    /**
     * Scans keys in iterator order and returns the first one found in entityTypes, or null when
     * none matches.
     */
    private String findEntityKey(Iterator<?> keys) {
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (entityTypes.contains(key)) {
                return key;
            }
        }
        return null;
    }

	/**
	 * Needs entityBasic, relationshipStatus and relationshipsSummary, which parse sets only for
	 * non-developer, non-activity types. It proceeds when offline or when the session holds a
	 * user, so offline the operation is still sent, and a failure while still offline reports
	 * NoInternetConnection.
	 */
	public void toggleFollow(final Context context) {
		if ((!OperationHandler.connectivity) || Session.getInstance().has(Session.Entity.Type.USER)) {
			ToggleFollow op = new ToggleFollow();
			op.entity = entityBasic.getGuid();
			// isFollowed is read before the local flip below, so the operation carries the
			// pre-toggle status.
			op.isFollowed = relationshipStatus.isFollowing();
			op.setObserver(new OperationObserver(true) {
				@Override
				protected void onSuccess(OperationBase operation) {
					// noop
				}

				@Override
				protected void onFailure(OperationBase operation) {
					// Flips the state a second time, undoing the optimistic change made before
					// sending.
					toggleFollowLocally();
					ErrorManager.error(context, (!OperationHandler.connectivity) ? ErrorManager.Error.NoInternetConnection : ErrorManager.Error.GenericErrorOccurred);
				}
			});
			// Optimistic update: the follow state and follower count change before the server
			// answers.
			toggleFollowLocally();
			OperationHandler.getInstance().sendOperation(op);
		} else {
			// Online with no user session: shows a login prompt in a floating screen and leaves
			// all state unchanged.
			FloatingScreen fs = new FloatingScreen(context);
			fs.addContentView(new Authenticate(context, Localisation.getStrings().LogInTitle));
			LegacyLayer.getInstance().addFloatingScreen(fs);
		}
	}

    /**
     * Moves the follower count one step toward the new state, then inverts isFollowing; for
     * example, following with 10 followers becomes not following with 9. Calling it twice restores
     * both values.
     */
    private void toggleFollowLocally() {
        if (relationshipStatus.isFollowing()) {
            relationshipsSummary.setNumberOfFollowers(relationshipsSummary.getNumberOfFollowers() - 1);
        } else {
            relationshipsSummary.setNumberOfFollowers(relationshipsSummary.getNumberOfFollowers() + 1);
        }
        relationshipStatus.setFollowing(!relationshipStatus.isFollowing());
    }

	/**
	 * Needs activityBasic, likeStatus and likesSummary, so it works only on activity entities; the
	 * session and connectivity gate matches toggleFollow.
	 */
	public void toggleLike(final Context context) {
		if ((!OperationHandler.connectivity) || Session.getInstance().has(Session.Entity.Type.USER)) {
			ToggleLike op = new ToggleLike();
			op.id = activityBasic.getGuid();
			// liked is read here, before toggleLikeLocaly runs, so it holds the pre-toggle state.
			op.liked = likeStatus.isLiked();
			op.setObserver(new OperationObserver(true) {
				@Override
				protected void onSuccess(OperationBase operation) {
					// noop
				}

				@Override
				protected void onFailure(OperationBase operation) {
					toggleLikeLocaly();
					ErrorManager.error(context, (!OperationHandler.connectivity) ? ErrorManager.Error.NoInternetConnection : ErrorManager.Error.GenericErrorOccurred);
				}
			});
			// Unlike toggleFollow, the send comes before the local flip; the op fields are already
			// set above.
			OperationHandler.getInstance().sendOperation(op);
			toggleLikeLocaly();
		} else {
			FloatingScreen fs = new FloatingScreen(context);
			fs.addContentView(new Authenticate(context, Localisation.getStrings().LogInTitle));
			LegacyLayer.getInstance().addFloatingScreen(fs);
		}
	}

    /**
     * Same pattern as toggleFollowLocally for likes: liked with 5 likes becomes unliked with 4,
     * and unliked with 5 becomes liked with 6.
     */
    private void toggleLikeLocaly() {
        if (likeStatus.isLiked()) {
            likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() - 1);
        } else {
            likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() + 1);
        }
        likeStatus.setLiked(!likeStatus.isLiked());
    }
}
