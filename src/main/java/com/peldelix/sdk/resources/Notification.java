/*
 * Parses a notification record into its basic fields plus origin and subject entities found under
 * relations.data. Origin and subject are each wrapper objects, and the wrapper key that names an
 * entity type, found by findEntityKey, holds the entity record.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Notification extends Resource {

	public enum Type {
		COMMENT,
		LIKE,
		FOLLOW,
		ACTIVITY,
	}

	/**
	 * Same type list as Entity uses; only keys in it are accepted as wrapper keys.
	 */
	private final static List<String> entityTypes = Arrays.asList(new String[] { "user", "game", "developer", "charity", "cause", "activity" });

    private NotificationBasic notificationBasic;
	private String originEntityType;
	private Entity originEntity;
	private String subjectEntityType;
	private Entity subjectEntity;

	public NotificationBasic getNotificationBasic() {
		return notificationBasic;
	}

	public Entity getOrigin() {
		return originEntity;
	}

	public Entity getSubject() {
		return subjectEntity;
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
        notificationBasic = new ResourceFactory<NotificationBasic>(NotificationBasic.class, json.getJSONObject("notification")).get(0);

		JSONObject relationsObject = json.getJSONObject("relations").getJSONObject("data");
		JSONObject originEntityObject = relationsObject.getJSONObject("origin");
		originEntityType = findEntityKey(originEntityObject.keys());
		// The object under the type key is handed to Entity.parse, which looks for a type key
		// again, so that inner object must itself carry one of these keys, e.g. origin → user →
		// user.
		originEntity = new ResourceFactory<Entity>(Entity.class, originEntityObject.getJSONObject(originEntityType)).get(0);
		
		// Subject goes through the same two-level lookup as origin.
		JSONObject subjectEntityObject = json.getJSONObject("relations").getJSONObject("data").getJSONObject("subject");
		subjectEntityType = findEntityKey(subjectEntityObject.keys());
		subjectEntity = new ResourceFactory<Entity>(Entity.class, subjectEntityObject.getJSONObject(subjectEntityType)).get(0);
	}

    /**
     * Returns the first key the iterator yields that is in entityTypes, or null when none matches.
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
}
